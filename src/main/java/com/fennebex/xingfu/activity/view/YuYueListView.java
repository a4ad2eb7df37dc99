package com.fennebex.xingfu.activity.view;

import android.content.Context;

import com.fennebex.xingfu.R;

/**
 * The bookings page of MineManager ("我的预约"). The app names no endpoint that makes or lists
 * bookings (the sheet's "预约直播" entry does nothing), so the list stays empty.
 */
public class YuYueListView extends CommonActivityView {

	public YuYueListView(Context mContext) {
		super(mContext);
		inflateView(R.layout.common_list_view);
	}
}
