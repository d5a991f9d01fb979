/*
 * A GridView that always measures to the full height of its rows, for use inside a scrolling
 * parent such as a list row.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，放在ListView的行里时展开到全部高度
 */
public class FullGridView extends GridView {

	public FullGridView(Context context) {
		super(context);
	}

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as all its rows, so the list row shows every cell.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// expandSpec uses AT_MOST with a size shifted right by two, because MeasureSpec keeps the
		// mode in the top two bits and the size must fit in the rest.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
