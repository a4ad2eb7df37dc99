/*
 * Abstract base for list adapters that keeps the Context used to inflate rows and one set of image
 * display options shared by its subclasses.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.fennebex.xingfu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class CommonBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected DisplayImageOptions imOptions;
	protected SharedPreferences sp;
	public CommonBaseAdapter(Context mContext) {
		this.mContext = mContext;
		// One placeholder drawable covers loading, an empty URI and failure, so a row shows it
		// until its image arrives; RGB_565 uses half the bitmap memory of ARGB_8888, and images
		// are cached in memory and on disk.
		imOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three).showImageOnLoading(R.drawable.null_pic_three).cacheInMemory(true).cacheOnDisc(true).build();
	}
}
