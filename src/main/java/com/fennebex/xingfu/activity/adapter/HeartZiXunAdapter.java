/*
 * Binds maps to rows made of a full-width image and an optional caption. It extends BaseAdapter
 * directly and takes its image options from ImageLoaderUtils instead of the shared base class, so
 * its image behaviour follows that helper.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.view.ScaleScreenImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class HeartZiXunAdapter extends BaseAdapter {
	private ArrayList mDataList;
	private DisplayImageOptions imOptions;
	private Context mContext;
	public HeartZiXunAdapter(Context context, ArrayList dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		imOptions = ImageLoaderUtils.getOptions();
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
			convertView = View.inflate(mContext, R.layout.zi_xun_content_list_item, null);
		}
		Map item = (Map) mDataList.get(position);
		ScaleScreenImageView iv_image_zixun = (ScaleScreenImageView) convertView.findViewById(R.id.iv_image_zixun);
		TextView tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
		// The caption is hidden when miaoshu is empty and shown otherwise; both cases are set
		// because a recycled row keeps the visibility of the item it last showed.
		if (CommonUtils.nullToEmpty(item.get("miaoshu")).length() == 0) {
			tv_bottom.setVisibility(View.GONE);
		}else{
			tv_bottom.setVisibility(View.VISIBLE);
		}
		tv_bottom.setText(""+CommonUtils.nullToEmpty(item.get("miaoshu")));
		// Resetting to the placeholder before the load starts keeps a recycled row from showing
		// the previous item's picture while the new one is fetched.
		iv_image_zixun.setImageResource(R.drawable.null_pic_three);
		ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("info_pic"))), iv_image_zixun, imOptions);
		return convertView;
	}
}
