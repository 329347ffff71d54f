/*
 * Draws the percentage text over the normal spinner only while mWithText is set, using the value
 * last passed to setProgress.
 */
package com.syrovan.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * The busy spinner over the video. With text on, it also shows the progress percent in its
 * middle; with text off it is a plain busy indicator.
 */
public class HMProgressBar extends ProgressBar {

	private boolean mWithText;
	private int mPercent;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Converts 12sp to pixels with the display metrics, so the text follows the user's font
		// scale.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	public void setLoadingWithText(boolean withText) {
		mWithText = withText;
		invalidate();
	}

	/** Percent 0..100. ProgressBar's constructor calls this too, so it may use no Paint. */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		mPercent = progress;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mWithText) {
			// Centres the text vertically: ascent is negative, so with a height of 100, ascent -11
			// and descent 3, the baseline lands at 50 + 4 = 54.
			float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mPercent + "%", getWidth() / 2f, y, mPaint);
		}
	}
}
