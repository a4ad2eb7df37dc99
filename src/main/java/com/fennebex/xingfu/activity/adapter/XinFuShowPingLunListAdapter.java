/*
 * Lists comments on a share, showing at most five. Each row shows the user name, content, a time
 * text built from "create_time" by getBetweenTime, a head image whose border color follows the
 * "sex" field, and a floor label from the position. Row views are cached in a HoldView tag.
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

public class XinFuShowPingLunListAdapter extends CommonBaseAdapter {

	private ArrayList mDataList = new ArrayList();
	
	public XinFuShowPingLunListAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		// Caps the rows at five: 8 comments show 5 rows, 3 comments show 3.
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
		HoldView holdView;
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.ping_lun_message_item,
					null);
			holdView = new HoldView();
			holdView.iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holdView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holdView.iv_imageview = (ImageView) convertView.findViewById(R.id.iv_imageview);
			holdView.tv_lou_num = (TextView) convertView.findViewById(R.id.tv_lou_num);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		Map item = (Map) mDataList.get(position);
		// The extra image view is hidden on every bind.
		holdView.iv_imageview.setVisibility(View.GONE);
		holdView.tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		holdView.tv_content.setText(CommonUtils.nullToEmpty(item.get("discussion_content")));
		holdView.tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(
						CommonUtils.nullToEmpty(item.get("head_img"))
						), holdView.iv_head_pic, 
				imOptions);
		// Floor labels are 1-based: position 0 shows "1楼".
		holdView.tv_lou_num.setText((position+1)+"楼");
		// The border color is set on every bind so recycled views never keep the previous color;
		// any value other than "女" gets blue.
		if(CommonUtils.nullToEmpty(item.get("sex")).equals("女")) {
			holdView.iv_head_pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_light));
		} else {
			holdView.iv_head_pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_blue_bright));
		}
		return convertView;
	}
	
	/**
	 * Holds the six row views found when a row is first inflated.
	 */
	class HoldView {
		RoundedImageView iv_head_pic;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		ImageView iv_imageview;
		TextView tv_lou_num;
	}

}
