/*
 * A Button that centers its left drawable and its text as one block. The view lays content out
 * from the left, and onDraw shifts the canvas so that the block's measured width sits in the
 * middle.
 */
package com.welrotro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左侧图标和文字一起居中的按钮
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context) {
		super(context);
		init();
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Laid out from the left; onDraw moves icon and text to the middle together.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the first line's text width is measured, plus the icon and its padding when a left
		// drawable is set.
		float bodyWidth = getPaint().measureText(getText().toString());
		Drawable drawableLeft = getCompoundDrawables()[0];
		if (drawableLeft != null) {
			bodyWidth += getCompoundDrawablePadding() + drawableLeft.getIntrinsicWidth();
		}
		canvas.save();
		// Content starts at paddingLeft, so it is shifted to half the free width. Example: a 200
		// px button with 60 px text, a 24 px icon and 8 px drawable padding gives a 92 px body;
		// with paddingLeft 10 the shift is (200 − 92) / 2 − 10 = 44.
		canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
		super.onDraw(canvas);
		// restore undoes the shift, so later drawing is unaffected.
		canvas.restore();
	}
}
