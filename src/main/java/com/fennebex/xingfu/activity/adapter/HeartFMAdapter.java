/*
 * Binds maps describing audio programmes to rows that show a cover image, title, author name and
 * counts of views and saves, using the shared image options from CommonBaseAdapter. It holds no
 * listeners or state beyond the list given to the constructor.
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

public class HeartFMAdapter extends CommonBaseAdapter {
	private ArrayList mDataList;
	public HeartFMAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		this.mDataList = dataList;
	}
	@Override
	public int getCount() {
		return mDataList.size();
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
		if(convertView == null){
			// A row is inflated only when no recycled view is passed in; every field is set below
			// on each call, so nothing from the previous item remains.
			convertView = View.inflate(mContext, R.layout.heart_fm_activity_list_item, null);
		}
		Map item = (Map) mDataList.get(position);
		ImageView iv_audio_pic = (ImageView) convertView.findViewById(R.id.iv_audio_pic);
		TextView tv_audio_name = (TextView) convertView.findViewById(R.id.tv_audio_name);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_scan_num = (TextView) convertView.findViewById(R.id.tv_scan_num);
		TextView tv_save_num = (TextView) convertView.findViewById(R.id.tv_save_num);
		ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("radio_bg_pic"))), iv_audio_pic, imOptions);
		tv_audio_name.setText(CommonUtils.nullToEmpty(item.get("radio_title")));
		tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		// read_num and collection pass through null2DoubleZero and an int cast, so 25.0 shows as
		// "25".
		tv_scan_num.setText((int)CommonUtils.null2DoubleZero(item.get("read_num"))+"");
		tv_save_num.setText((int)CommonUtils.null2DoubleZero(item.get("collection"))+"");
		return convertView;
	}
}
