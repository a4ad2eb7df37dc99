/*
 * Binds each map in the given list to a recycled hua_xu_item row, reading feature_title,
 * create_time, feature_pic and feature_id. The list is held by reference, so the caller can refill
 * it and call notifyDataSetChanged. mContext and imOptions come from CommonBaseAdapter, and
 * mContext also starts the detail screen.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.HuaXuDetail;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 花絮 list of the study page: picture, title and date of each feature. A row opens HuaXuDetail
 * with its feature_id.
 */
public class AbroadStudyListAdatper extends CommonBaseAdapter {
	/**
	 * A raw list of maps; getView casts each element to Map.
	 */
	private ArrayList huaXuList;

	public AbroadStudyListAdatper(Context mContext, ArrayList huaXuList) {
		super(mContext);
		this.huaXuList = huaXuList;
	}

	@Override
	public int getCount() {
		return huaXuList.size();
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
			convertView = View.inflate(mContext, R.layout.hua_xu_item, null);
		}
		Map item = (Map) huaXuList.get(position);
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		tv_title.setText(CommonUtils.nullToEmpty(item.get("feature_title")));
		tv_time.setText(CommonUtils.nullToEmpty(item.get("create_time")));
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("feature_pic"))),
				iv_image, imOptions);
		// Captured on each call, so a recycled row's listener is replaced by one carrying the
		// feature of its new position.
		final String feature_id = CommonUtils.nullToEmpty(item.get("feature_id"));
		convertView.findViewById(R.id.rl_hua_xu_item).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent huaXuDetailIntent = new Intent(mContext, HuaXuDetail.class);
				huaXuDetailIntent.putExtra("feature_id", feature_id);
				// Started from mContext without a new-task flag, so the adapter expects an
				// Activity context.
				mContext.startActivity(huaXuDetailIntent);
			}
		});
		return convertView;
	}
}
