package com.fennebex.xingfu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Description:四比三等比率的FrameLayout
 */
public class FourAndThreeFrameLayout extends FrameLayout {

	public FourAndThreeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FourAndThreeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourAndThreeFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Height is set to three quarters of the layout-params width, e.g. 400 px gives 300 px.
		// The width must be a fixed pixel size: MATCH_PARENT (-1) yields 0.
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.height = layoutParams.width * 3 / 4;
		setLayoutParams(layoutParams);
		super.onDraw(canvas);
	}
}
