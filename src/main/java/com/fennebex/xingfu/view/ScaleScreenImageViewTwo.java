/*
 * Sets an ImageView's height from a bitmap's aspect ratio at a width the caller gives. The height
 * is worked out only inside setImageBitmap, so the target width and any height cap must be set
 * before the bitmap. Only the layout height changes; the width is left to the layout.
 */
package com.fennebex.xingfu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 *
 * 功能描述:这个类是等比例拉伸控件
 */
public class ScaleScreenImageViewTwo extends ImageView {

	public ScaleScreenImageViewTwo(Context context) {
		super(context);
	}

	public ScaleScreenImageViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleScreenImageViewTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int bmW = -1;
	private int bmH = -1;

	private int mImageWeith = 0;

	private int maxHeight = -1;

	public void setImageWeith(int imageWeith) {
		mImageWeith = imageWeith;

	}

	@Override
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		bmW = bm.getWidth();
		bmH = bm.getHeight();

		// With no target width set (0), the bitmap is shown without resizing the view.
		if (mImageWeith > 0) {

			// Example: target width 600 and a 1200x800 bitmap give es 0.5 and height 400; with a
			// cap of 300 the height becomes 300.
			float es = (float) mImageWeith / (float) bmW;
			int height = (int) (bmH * es);

			// The view needs layout params already, so it must be attached to a parent or given
			// params first.
			ViewGroup.LayoutParams params = getLayoutParams();
			if (maxHeight > 0 && height > maxHeight) {
				params.height = maxHeight;
			}else{
				params.height = height;
			}

			setLayoutParams(params);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {


		super.onDraw(canvas);
	}
}
