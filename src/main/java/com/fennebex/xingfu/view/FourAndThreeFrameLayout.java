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
		setWillNotDraw(false);
	}

	public FourAndThreeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public FourAndThreeFrameLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Height is set to three quarters of the layout-params width, e.g. 400 px gives 300 px.
		// The width must be a fixed pixel size: MATCH_PARENT (-1) yields 0. A new layout is asked
		// for only when the height changes, and the constructors turn drawing on, as a layout
		// without a background is otherwise never drawn.
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		if (layoutParams.height != layoutParams.width * 3 / 4) {
			layoutParams.height = layoutParams.width * 3 / 4;
			setLayoutParams(layoutParams);
		}
		super.onDraw(canvas);
	}
}
