/*
 * Shows a confirmation dialog with a tip text and OK and Cancel buttons, reporting the choice to
 * its host activity. getInstance stores the tip in the fragment arguments, onAttach takes the
 * activity as the listener, onCreate reads the tip back, and onCreateDialog builds the view. The
 * platform calls these in that order, so both fields are set before the buttons exist. Each button
 * calls the listener first and then cancels the dialog.
 */
package com.lorbemex.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbemex.demogame.R;

public class NoticeFragment extends DialogFragment {
	private static final String NOTICE_TIPS = "param_tips";
	private String mTipsString = "";

	private Button mNoticeOK;
	private Button mNoticeCancel;
	private TextView mNoticeTips;
	private OnNoticeBtnListener mListener;

	public interface OnNoticeBtnListener {
		public void onOK();

		public void onCancel();
	}

	public static NoticeFragment getInstance(Context context, String tips) {
		NoticeFragment fragment = new NoticeFragment();
		Bundle args = new Bundle();
		// Kept in the arguments rather than a field, since the platform keeps arguments when it
		// recreates the fragment.
		args.putString(NOTICE_TIPS, tips);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnNoticeBtnListener; otherwise attaching throws,
			// with a message naming the activity.
			mListener = (OnNoticeBtnListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnNoticeBtnListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTipsString = getArguments().getString(NOTICE_TIPS);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Diglog_Transparent));
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
		final AlertDialog dialog = builder.setView(dialogView).create();

		// A transparent window background and zero view spacing leave the inflated layout alone to
		// define what shows around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setView(dialogView, 0, 0, 0, 0);
		mNoticeTips = dialogView.findViewById(R.id.notice_action_tips);
		mNoticeTips.setText(mTipsString);
		mNoticeOK = dialogView.findViewById(R.id.notice_action_ok);
		mNoticeOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onOK();
				dialog.cancel();
			}
		});
		mNoticeCancel = dialogView.findViewById(R.id.notice_action_cancel);
		mNoticeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCancel();
				dialog.cancel();
			}
		});

		return dialog;
	}
}
