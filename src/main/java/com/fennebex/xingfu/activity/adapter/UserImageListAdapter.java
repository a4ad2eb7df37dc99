/*
 * Shows a user's images followed by one extra add tile: positions below the data size load
 * "image_path" through ImageLoader, and the final position shows a fixed add-image drawable.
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

@SuppressWarnings("unchecked")
public class UserImageListAdapter extends BaseAdapter {

	private Context mContext;
	
	private ArrayList dataList;
	
	private DisplayImageOptions options;
	
	public UserImageListAdapter(Context context, ArrayList list) {
		this.mContext = context;
		this.dataList = list;
		// Empty and failed URIs both fall back to the same placeholder, and loaded images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three)
		.cacheInMemory(true).cacheOnDisc(true)
		.build();
	}

	@Override
	public int getCount() {
		// One extra slot for the add tile, so an empty list still yields one item.
		return dataList.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.image_list_item, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		if(position < dataList.size()) {
			Map item = (Map) dataList.get(position);
			// The stored path goes through getImagePath and then getImageTwoPath before loading.
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImageTwoPath(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("image_path")))),
					iv_image, options);
		} else {
			// The last position always gets the add drawable, replacing whatever image the
			// recycled view showed.
			iv_image.setImageResource(R.drawable.add_image_two);
		}
		return convertView;
	}


}
