package com.fennebex.xingfu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the full width it is given (the screen's width when nothing limits it)
 * and a height that keeps its picture's aspect ratio. Without a picture it measures as usual.
 */
public class ScaleScreenImageView extends ImageView {

	public ScaleScreenImageView(Context context) {
		super(context);
	}

	public ScaleScreenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleScreenImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// For example, a 200x100 picture at width 600 gives height 300.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
