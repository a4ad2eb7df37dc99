/*
 * Shows up to the first five comment maps of the list as ping_lun_message_item rows. Each row has
 * a head picture, a name, a relative time, the comment text and a floor number. The row layout's
 * picture slot is always hidden here. The list is held by reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * The first comments of a programme; the rest are on the "more comments" screen.
 */
public class AudioDetailListAdapter extends CommonBaseAdapter {

	private ArrayList mDataList;

	public AudioDetailListAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		this.mDataList = dataList;
	}

	/**
	 * For example, 3 comments give 3 rows and 12 give 5; getView is asked only for positions 0 to
	 * 4, so entries from the sixth on are never bound here.
	 */
	@Override
	public int getCount() {
		// At most 5 rows; the caller shows its "more" footer from 6 comments on.
		return mDataList.size() <= 5 ? mDataList.size() : 5;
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ping_lun_message_item, null);
		}
		Map item = (Map) mDataList.get(position);
		RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		ImageView iv_imageview = (ImageView) convertView.findViewById(R.id.iv_imageview);
		TextView tv_lou_num = (TextView) convertView.findViewById(R.id.tv_lou_num);
		// Hidden on every bind, whether the row is new or recycled, so this adapter never shows
		// that picture.
		iv_imageview.setVisibility(View.GONE);
		tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		tv_content.setText(CommonUtils.nullToEmpty(item.get("discussion_content")));
		// The helper turns create_time into relative text before it is displayed.
		tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))),
				iv_head_pic, imOptions);
		// Floor numbers start at 1 and follow list position, e.g. position 0 shows "1楼".
		tv_lou_num.setText((position + 1) + "楼");
		return convertView;
	}
}
