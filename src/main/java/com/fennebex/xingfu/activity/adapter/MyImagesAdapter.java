/*
 * Shows images from a list of maps keyed by image_path, and marks each image that also appears in
 * a second list supplied by the caller. Both lists are held by reference. Changes the caller makes
 * to either list only appear once the adapter view is refreshed.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class MyImagesAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList dataList;
	private ArrayList deleteImageList;
	private DisplayImageOptions options;

	public MyImagesAdapter(Context context, ArrayList list,
			ArrayList deleteImageList) {
		mContext = context;
		dataList = list;
		this.deleteImageList = deleteImageList;
		// Empty or failing URIs show null_pic_three, and loaded images are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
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
			convertView = View.inflate(mContext, R.layout.image_list_item, null);

		}
		ImageView iv_image = (ImageView) convertView
				.findViewById(R.id.iv_image);
		ImageView iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
		Map item = (Map) dataList.get(position);
		// contains uses equals, so a row is marked when the delete list holds an equal map, not
		// only the same object. The tag is set to GONE otherwise because a recycled view may still
		// show it.
		if (deleteImageList.contains(dataList.get(position))) {
			iv_tag.setVisibility(View.VISIBLE);
		} else {
			iv_tag.setVisibility(View.GONE);
		}
		// The stored path goes through getImagePath and then getImageTwoPath before it is loaded.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageTwoPath(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("image_path")))),
				iv_image, options);
		return convertView;
	}

}
