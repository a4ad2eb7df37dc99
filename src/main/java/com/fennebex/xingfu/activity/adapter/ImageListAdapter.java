/*
 * Binds each map in the list to an image_list_item cell by loading the picture stored under
 * picKey. The key is read on every getView call, so a subclass constructor that reassigns picKey
 * after super() applies it to all cells.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Grid of a show's pictures (show_pic); the caller opens the viewer on a click. Subclasses name
 * another picture key.
 */
public class ImageListAdapter extends CommonBaseAdapter {
	private ArrayList dataList;
	/**
	 * The default key; ActivityImageListAdapter replaces it with activity_pic in its constructor.
	 */
	protected String picKey = "show_pic";

	public ImageListAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		this.dataList = dataList;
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
		// Only the picture is bound; a recycled cell keeps its old image until the loader replaces
		// it.
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		Map item = (Map) dataList.get(position);
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get(picKey))),
				iv_image, imOptions);
		return convertView;
	}
}
