/*
 * Inflates the shared swipe-list layout only; no adapter, data or listener is attached.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;

import com.fennebex.xingfu.R;

public class MineVideoView extends CommonActivityView 
{
	public MineVideoView(Context mContext) 
	{
		super(mContext);
		
		inflateView(R.layout.common_swipe_list_view);
	}
}
