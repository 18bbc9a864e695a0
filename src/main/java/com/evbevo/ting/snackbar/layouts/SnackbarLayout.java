/*
 * A LinearLayout that caps its own measured width and height. onMeasure shrinks the size in each
 * incoming MeasureSpec to maxWidth or maxHeight, keeps the parent's mode, and then lets
 * LinearLayout measure as usual. Each setter stores a new cap and calls requestLayout, so the cap
 * takes effect on the next measure pass.
 */
package com.evbevo.ting.snackbar.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SnackbarLayout extends LinearLayout {
	/**
	 * The default Integer.MAX_VALUE leaves every spec unchanged, because the maxWidth < size test
	 * can never pass.
	 */
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;

	public SnackbarLayout(Context context) {
		super(context);
	}

	public SnackbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SnackbarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureSpecSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureSpecModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		// For example, maxWidth 600 with AT_MOST 1080 becomes AT_MOST 600, and an EXACTLY 1080
		// spec becomes EXACTLY 600; a spec already at or below the cap passes through unchanged.
		if (maxWidth < measureSpecSizeWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, measureSpecModeWidth);
		}
		int measureSpecSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int measureSpecModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		if (maxHeight < measureSpecSizeHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, measureSpecModeHeight);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置最大宽度
	 * */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		this.requestLayout();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		this.requestLayout();
	}

}
