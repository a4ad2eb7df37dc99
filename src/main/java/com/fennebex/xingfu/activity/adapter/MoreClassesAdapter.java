package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Grid of schools: picture and name, in the teacher grid's cell. School cells have no title line.
 */
public class MoreClassesAdapter extends CommonBaseAdapter {
	private List mDataList;

	public MoreClassesAdapter(Context mContext, List dataList) {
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.teachers_greadview_item, null);
			convertView.findViewById(R.id.tv_sign).setVisibility(View.GONE);
		}
		Map item = (Map) mDataList.get(position);
		ImageView iv_image_view = (ImageView) convertView.findViewById(R.id.iv_image_view);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(CommonUtils.nullToEmpty(item.get("school_name")));
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("school_img"))),
				iv_image_view, imOptions);
		return convertView;
	}
}
