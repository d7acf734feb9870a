/*
 * A GridView that measures itself to the full height of all its rows, so a scrolling parent can
 * hold it with nothing cut off.
 */
package com.android.hht.superstudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 
 * 不滚动的GridView
 * 
 */
public class NoScroolGridView extends GridView {
	public NoScroolGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScroolGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScroolGridView(Context context) {
		super(context);
	}

	/**
	 * Integer.MAX_VALUE >> 2 is 536870911, the largest size that fits beside a MeasureSpec's two
	 * mode bits. Passed as AT_MOST, it lets the height grow to the content.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

	}

}
