/*
 * Builds a non-cancelable dialog that shows a bonus number of up to three digits as digit images,
 * with a caption image chosen by the device language. Builder setters store texts, a content view
 * and two click listeners. create inflates the layout, fills the digit and caption images, and
 * wires each listener that was set to its button, passing the new dialog and the matching button
 * constant.
 */
package com.lorbemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbemex.demogame.R;

import java.util.Locale;

/**
 * The Builder produces a BonusDialog that shows a bonus as digit images, with a localised caption
 * image.
 */
public class BonusDialog extends Dialog {
	public BonusDialog(Context context) {
		super(context);
	}

	public BonusDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		private DialogInterface.OnClickListener positiveButtonClickListener;

		private DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * Digit drawables indexed by value, so index n shows digit n; only digits 0 to 9 exist.
		 */
		private final int[] mBonusRsid = { R.drawable.dialog_bonus_value0, R.drawable.dialog_bonus_value1, R.drawable.dialog_bonus_value2,
				R.drawable.dialog_bonus_value3, R.drawable.dialog_bonus_value4, R.drawable.dialog_bonus_value5, R.drawable.dialog_bonus_value6,
				R.drawable.dialog_bonus_value7, R.drawable.dialog_bonus_value8, R.drawable.dialog_bonus_value9 };

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence; the cast to String throws ClassCastException when
			// the resource carries styling.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener; 
			return this;
		}

		/**
		 * String overload of the same setter: stores the text and listener without a resource
		 * lookup.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public BonusDialog create(int Bonus) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final BonusDialog dialog = new BonusDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView bonus_img1 = layout.findViewById(R.id.id_dialog_bonus_value1);
			ImageView bonus_img2 = layout.findViewById(R.id.id_dialog_bonus_value2);
			ImageView bonus_img3 = layout.findViewById(R.id.id_dialog_bonus_value3);

			ImageView bonus_txt = layout.findViewById(R.id.id_dialog_bonus_txt);
			// Checks run in the order Chinese, German, Korean, and any other language falls back
			// to the English caption.
			if (isZh()) { // 中文
				bonus_txt.setImageResource(R.drawable.dialog_bonus_txt);
			} else if (isDe()) { // 德文
				bonus_txt.setImageResource(R.drawable.dialog_bonus_txt_de);
			} else if (isKo()) {  //韩文
				bonus_txt.setImageResource(R.drawable.dialog_bonus_txt_ko);				
			} else {
				bonus_txt.setImageResource(R.drawable.dialog_bonus_txt_en);
			}

			if (Bonus > 0) {
				// Splits Bonus into hundreds, tens and ones: 205 gives 2, 0, 5 and 57 gives 0, 5,
				// 7. Bonus must stay at most 999 so value1 indexes the ten-entry table.
				int value1 = Bonus / 100;
				int value2 = (Bonus - value1*100) / 10;
				int value3 = Bonus - value1*100 - value2*10;
				bonus_img1.setVisibility(View.VISIBLE);
				bonus_img1.setImageResource(mBonusRsid[value1]);
				bonus_img2.setVisibility(View.VISIBLE);
				bonus_img2.setImageResource(mBonusRsid[value2]);
				bonus_img3.setVisibility(View.VISIBLE);
				bonus_img3.setImageResource(mBonusRsid[value3]);
				// Leading zeros are hidden but inner ones kept: 57 shows two images, 7 shows one,
				// and 205 keeps its middle zero.
				if (value1 == 0) {
					bonus_img1.setVisibility(View.GONE);
					if (value2 == 0) {
						bonus_img2.setVisibility(View.GONE);
					}
				}
			} else {
				// A zero or negative bonus shows a single 0 in the middle image; the other two
				// keep whatever visibility the layout gives them.
				bonus_img2.setVisibility(View.VISIBLE);
				bonus_img2.setImageResource(mBonusRsid[0]);
			}

			// A button without a listener gets no click handler, and the handler does not dismiss
			// the dialog itself, so the listener must do that.
			if (positiveButtonClickListener != null) {
				layout.findViewById(R.id.dialog_btnleft).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (negativeButtonClickListener != null) {
				layout.findViewById(R.id.dialog_btnright).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}

			// With cancel by back key and by outside touch both off, the dialog closes only when
			// code dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			return dialog;
		}

		/**
		 * Compares only the ending of the language code, such as zh; isDe and isKo do the same for
		 * de and ko.
		 */
		protected boolean isZh() {
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.endsWith("zh")) // 中文
				return true;
			else
				return false;
		}
		protected boolean isDe() {
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.endsWith("de")) // 德文
				return true;
			else
				return false;
		}

		protected boolean isKo() {
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.endsWith("ko")) // 韩文
				return true;
			else
				return false;
		}
	}
}
