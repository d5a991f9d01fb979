/*
 * A SeekBar that, while pressed, draws a white "page/total" hint at the thumb's horizontal
 * position. Every constructor sets up the paint once, and the text size follows the user's font
 * scale.
 */
package com.welrotro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 拖动时在滑块上方显示页码提示（当前页/总页数）的SeekBar
 */
public class SeekBarHint extends SeekBar {
	private Paint hintPaint;

	public SeekBarHint(Context context) {
		super(context);
		init();
	}

	public SeekBarHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hintPaint.setColor(Color.WHITE);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		// 12 sp is converted to pixels with scaledDensity.
		hintPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The hint shows only while the thumb is held. Progress and max are zero-based pages.
		if (isPressed() && getMax() > 0) {
			int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			// Example: a width of 220 with 10 px padding on each side and progress 5 of max 10
			// gives x = 10 + 200 × 5 / 10 = 110, and the text "6/11".
			float x = getPaddingLeft() + trackWidth * getProgress() / (float) getMax();
			// A baseline at minus ascent puts the top of the text at the view's top edge.
			canvas.drawText((getProgress() + 1) + "/" + (getMax() + 1), x, -hintPaint.ascent(), hintPaint);
		}
	}
}
