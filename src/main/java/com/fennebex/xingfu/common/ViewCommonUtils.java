package com.fennebex.xingfu.common;

import android.content.Context;

public class ViewCommonUtils {

	/**
	 * dp to px at the screen's density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
