package com.fennebex.xingfu.activity.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid of an event's pictures (activity_pic); the caller opens the viewer on a click.
 */
public class ActivityImageListAdapter extends ImageListAdapter {

	public ActivityImageListAdapter(Context mContext, ArrayList dataList) {
		super(mContext, dataList);
		picKey = "activity_pic";
	}
}
