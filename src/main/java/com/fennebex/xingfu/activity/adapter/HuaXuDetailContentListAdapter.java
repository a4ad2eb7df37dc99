/*
 * Binds each section map in the given list to a hua_xu_detail_content_list_item row, reading
 * content_title, content_text and content_pic. The list is held by reference and read only by
 * position.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * The sections of a feature below its header: a heading, a picture and a text each.
 */
public class HuaXuDetailContentListAdapter extends CommonBaseAdapter {
	private ArrayList contentList;

	public HuaXuDetailContentListAdapter(Context mContext, ArrayList contentList) {
		super(mContext);
		this.contentList = contentList;
	}

	@Override
	public int getCount() {
		return contentList.size();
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
			convertView = View.inflate(mContext, R.layout.hua_xu_detail_content_list_item, null);
		}
		Map item = (Map) contentList.get(position);
		TextView tv_top = (TextView) convertView.findViewById(R.id.tv_top);
		ImageView iv_image_zixun = (ImageView) convertView.findViewById(R.id.iv_image_zixun);
		TextView tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
		tv_top.setText(CommonUtils.nullToEmpty(item.get("content_title")));
		// The four leading spaces indent the first line of the section's text.
		tv_bottom.setText("    " + CommonUtils.nullToEmpty(item.get("content_text")));
		// Resets a recycled row to the placeholder first, so the previous section's picture does
		// not show while the new one loads.
		iv_image_zixun.setImageResource(R.drawable.null_pic_three);
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("content_pic"))),
				iv_image_zixun, imOptions);
		return convertView;
	}
}
