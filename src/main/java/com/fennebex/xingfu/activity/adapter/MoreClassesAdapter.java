package com.fennebex.xingfu.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * Grid of schools: picture and name, in the teacher grid's cell. School cells have no title line.
 */
public class MoreClassesAdapter extends MoreTeachersAdapter {

	public MoreClassesAdapter(Context mContext, List dataList) {
		super(mContext, dataList, "school_name", null, "school_img");
	}
}
