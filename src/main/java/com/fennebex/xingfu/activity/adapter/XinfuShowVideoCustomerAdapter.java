/*
 * Lays customer head images out in rows. The constructor works out how many 35dp slots fit across
 * the screen, and each row then fills a horizontal layout with up to that many heads, taken from
 * the slice of the list starting at num * position.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class XinfuShowVideoCustomerAdapter extends CommonBaseAdapter {

	private ArrayList mDataList;

	/**
	 * Heads per row: a 1080-pixel display where 35dp is 105 pixels gives 1080 / 105 = 10.
	 */
	private int num;

	public XinfuShowVideoCustomerAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		this.mDataList = dataList;
		// number of head images that fit in one row
		this.num = wm.getDefaultDisplay().getWidth()
				/ ViewCommonUtils.dip2px(mContext, 35);
	}

	@Override
	public int getCount() {
		// Ceiling division: 23 items with num 10 give 2 full rows plus 1, i.e. 3 rows, while 20
		// items give exactly 2.
		return (mDataList.size() % (num)) == 0 ? mDataList.size()
				/ (num) : mDataList.size() / (num) + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.common_linearlayout,
					null);
		}
		LinearLayout horizontal_linearLayout = (LinearLayout) convertView
				.findViewById(R.id.horizontal_linearLayout);
		// Heads from the previously bound row are removed before refilling the recycled view.
		horizontal_linearLayout.removeAllViews();
		// The bound is the count of items left from this row's start, and i < num caps it at one
		// row: row 2 of 23 items with num 10 holds indexes 20 to 22.
		for (int i = 0; i < mDataList.size() - num * position; i++) {
			if(i < num) {
				View child = View.inflate(mContext,
						R.layout.common_customer_head_image, null);
				RoundedImageView iv_head_pic = (RoundedImageView) child.findViewById(R.id.iv_head_pic);
				ImageLoader.getInstance().displayImage(
						CommonUtils.getImagePath(
								CommonUtils.nullToEmpty(((Map)mDataList.get(num * position + i)).get("head_img"))
								), iv_head_pic, 
						imOptions);
				child.findViewById(R.id.iv_head_pic).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				horizontal_linearLayout.addView(child);
			}
		}
		return convertView;
	}
}
