/*
 * Binds each map in the list to a teachers_greadview_item cell, reading a name, a title line and a
 * picture under keys fixed at construction. The public constructor supplies the teacher keys. The
 * protected one lets subclasses such as MoreClassesAdapter reuse the same cell with their own
 * keys. The list is held by reference and read only by position.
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

import java.util.List;
import java.util.Map;

/**
 * Grid of teachers: head picture, name and title (teacher_PT). The caller handles the clicks.
 */
public class MoreTeachersAdapter extends CommonBaseAdapter {
	private List mDataList;
	/**
	 * Fixed per instance; signKey may be null, while the other two are looked up on every item.
	 */
	private final String nameKey, signKey, pictureKey;

	public MoreTeachersAdapter(Context mContext, List dataList) {
		this(mContext, dataList, "teacher_name", "teacher_PT", "teacher_head_img");
	}

	/** The same cell read under other keys; with no signKey the title line is hidden. */
	protected MoreTeachersAdapter(Context mContext, List dataList, String nameKey, String signKey, String pictureKey) {
		super(mContext);
		this.mDataList = dataList;
		this.nameKey = nameKey;
		this.signKey = signKey;
		this.pictureKey = pictureKey;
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
		}
		Map item = (Map) mDataList.get(position);
		ImageView iv_image_view = (ImageView) convertView.findViewById(R.id.iv_image_view);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
		tv_name.setText(CommonUtils.nullToEmpty(item.get(nameKey)));
		// signKey is fixed for the whole adapter, so every cell of one adapter either always hides
		// or always shows this line, and the GONE set here never needs undoing.
		if (signKey == null) {
			tv_sign.setVisibility(View.GONE);
		} else {
			// Reached only with a non-null signKey, e.g. teacher_PT from the public constructor.
			tv_sign.setText(CommonUtils.nullToEmpty(item.get(signKey)));
		}
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get(pictureKey))),
				iv_image_view, imOptions);
		return convertView;
	}
}
