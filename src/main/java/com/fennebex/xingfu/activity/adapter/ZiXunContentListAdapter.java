/*
 * Shows content blocks, each with an "info_pic" image and a "miaoshu" description indented by four
 * spaces. Tapping an image opens PhotoViewPagerActivity at that row's position, with the separate
 * image list sent as JSON, but only when the position falls inside that list.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.PhotoViewPagerActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.view.ScaleScreenImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class ZiXunContentListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList dateList;
	/**
	 * Separate from the row list; a row's position is used as the index into it, so the two lists
	 * line up by position.
	 */
	private ArrayList ImageList;
	DisplayImageOptions imOptions;
	public ZiXunContentListAdapter(Context mContext,
			ArrayList dateList,ArrayList ImageList) {
		this.mContext=mContext;
		this.dateList=dateList;
		this.ImageList=ImageList;
		// Empty and failed URIs show the same placeholder, and images are cached in memory and on
		// disk.
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	@Override
	public int getCount() {
		return dateList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.zi_xun_content_list_item, null);
		}
		Map item=(Map) dateList.get(position);
		ScaleScreenImageView iv_image_zixun = (ScaleScreenImageView) convertView
				.findViewById(R.id.iv_image_zixun);
		TextView tv_bottom=(TextView) convertView.findViewById(R.id.tv_bottom);
		tv_bottom.setText("    "+CommonUtils.nullToEmpty(item.get("miaoshu")));
		// The placeholder is set before loading so a recycled view does not show the previous
		// row's image while the new one loads.
		iv_image_zixun.setImageResource(R.drawable.null_pic_three);
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils
						.nullToEmpty(item.get("info_pic"))), iv_image_zixun,
				imOptions);	
		iv_image_zixun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps on rows beyond the image list are ignored: 5 rows with 3 images leave the
				// last two taps doing nothing.
				if(position<ImageList.size()){
					Intent photoViewPager=new Intent(mContext,PhotoViewPagerActivity.class);
					photoViewPager.putExtra("page", position);
					// The whole image list is sent, together with the page to start on.
					photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(ImageList));
					mContext.startActivity(photoViewPager);
				}
			}
		});
		return convertView;
	}

}
