/*
 * Draws a rounded horizontal bar near the top of the game area showing progress out of 1100, an
 * icon bitmap at its left end and an elapsed-time label. The constructor records a start time.
 * draw recomputes the label only when the progress value differs from the one last drawn, and
 * otherwise moves the start time to now. startTimer resets both the start time and the remembered
 * progress.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lorbemex.utils.DateUtil;

import java.util.Locale;

public class SpringProgressView {// 顶部的进度条
	private static final float RADIO_POS_HEIGHT = 0.033333335f;
	private static final int ProgHeight = 20;
	private static final int ProgWidth = 200;
	private static final int ProgSize = 10;
	/**
	 * Static, so each constructor call overwrites it for every instance; the constructor sets it
	 * to 10 dp.
	 */
	private static int mXoffest = 0;
	private static int mYoffset = 0;

	private Context mContext;
	private int max = 1100;// 最大进度
	private int x, y;
	private Bitmap bitmap;
	private static final int[] SECTION_COLORS = { 0xFFFFB90F, 0xFFFFFF00, 0xFFFF0000 };
	private int mWidth, mHeight, mSize;
	private String mTime = "";

	private RectF rect = new RectF();
	private int mfake = 0;

	private long mPressureStartmillis = -1;
	private int mProgress = 100; // 上次绘制的进度

	private Paint mPaint = new Paint();

	public SpringProgressView(Context context, int gameWidth, int gameHeight, Bitmap bitmap) {
		mContext = context;
		mWidth = Util.dp2px(context, ProgWidth);
		mHeight = Util.dp2px(context, ProgHeight);
		mSize = Util.dp2px(context, ProgSize);
		mXoffest = Util.dp2px(context, 10);
		this.bitmap = bitmap;
		x = gameWidth / 2 - mWidth / 2;
		y = (int) (gameHeight * RADIO_POS_HEIGHT);
		mPressureStartmillis = DateUtil.getCurrentTimeMillis();   //获取系统现在的时间 得到的是long型的结果
	}

	protected boolean isZh() {   //看是设置成中文还是英文
		Locale locale = mContext.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches on the ending of the locale's language code, such as zh, to pick Chinese unit
		// words.
		if (language.endsWith("zh")) // 中文
			return true;
		else
			return false;
	}

	public void startTimer() {// 重新开始计时
		mPressureStartmillis = DateUtil.getCurrentTimeMillis();
		// Back to 100, the same as the initial value, so a following draw with progress 100 takes
		// the branch that restarts the clock.
		mProgress = 100;
	}

	public void draw(Canvas canvas, int progress) {

 		canvas.save(Canvas.MATRIX_SAVE_FLAG); // 保存画布状态
 		canvas.translate(x, y);
 		mPaint.setAntiAlias(true);  // 设置画笔为抗锯齿
		int round = mHeight/2;//圆形   进度条

		mPaint.setColor(android.graphics.Color.rgb(0xff, 0xff, 0xff));
		RectF rectBg = new RectF(0, 0, mWidth, mHeight);
		canvas.drawRoundRect(rectBg, round, round, mPaint);
		
		mPaint.setColor(0xFFFF6EB4);
		rectBg  = new RectF(2, 2, mWidth-2, mHeight-2);
		canvas.drawRoundRect(rectBg, round, round, mPaint);
		
		float section = progress*1.0f/max;
		// Fill width scales with progress over max: with max 1100 and progress 550 the right edge
		// is (mWidth - 3) * 0.5.
		RectF rectProgressBg  = new RectF(3, 3, (mWidth-3)*section, mHeight-3);
		mPaint.setColor(SECTION_COLORS[0]);
		canvas.drawRoundRect(rectProgressBg, round, round, mPaint);

		// The icon square sits left of the bar origin, shifted right by mXoffest and reaching 10
		// px above and below the bar.
		rect.set(-mHeight - 10 + mXoffest, -10, 10 + mXoffest, mHeight + 10);
		canvas.drawBitmap(bitmap, null, rect, null);

		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(mSize);  //字号
		android.graphics.Paint.FontMetrics fm = mPaint.getFontMetrics();  //得到字体度量
		// 水平居中
		mPaint.setTextAlign(Paint.Align.CENTER);// 居中显示
		if (progress != mProgress) {
			
			if (isZh()) {
				mTime = DateUtil.getDuration(mPressureStartmillis, DateUtil.getCurrentTimeMillis(), "分", "秒");
			}else{
				mTime = DateUtil.getDuration(mPressureStartmillis, DateUtil.getCurrentTimeMillis(), "Mins", "Secs");
			}
			mProgress = progress;
		} else {
			mPressureStartmillis = DateUtil.getCurrentTimeMillis();
		}
		canvas.drawText(mTime, mWidth / 2,  
				y- mfake +mHeight*0 - (fm.ascent + fm.descent) * 0,  
				mPaint);
		canvas.restore();
	}
}
