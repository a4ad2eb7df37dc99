/*
 * Shows at most the first five comments from a list of maps. Each row holds the commenter's name
 * and head picture, a time text from getBetweenTime, the comment text, an optional picture and a
 * floor label. Rows keep their child views in a HoldView set as the view tag, so the lookups
 * happen only when a row is first inflated. Tapping the picture opens PhotoViewPagerActivity at
 * page 0, passing a JSON list that holds just that picture's path.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.PhotoViewPagerActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class PunLunMessageListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList dataList = new ArrayList();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PunLunMessageListAdapter(Context context, ArrayList list) {
		mContext = context;
		dataList = list;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// Caps the rows at five: a list of 8 gives 5, and a list of 3 gives 3.
		return dataList.size() <=5?dataList.size():5;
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
		HoldView holdView;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.ping_lun_message_item, null);
			holdView = new HoldView();
			holdView.iv_head_pic = (RoundedImageView) convertView
					.findViewById(R.id.iv_head_pic);
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holdView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holdView.iv_imageview = (ImageView) convertView
					.findViewById(R.id.iv_imageview);
			holdView.tv_lou_num = (TextView) convertView
					.findViewById(R.id.tv_lou_num);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		final Map item = (Map) dataList.get(position);

		holdView.tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		imageLoader.displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))),
				holdView.iv_head_pic, options);
		imageLoader.displayImage(CommonUtils.getImagePath(
				CommonUtils.nullToEmpty(item.get("discussion_pic"))),
				holdView.iv_imageview, options);
		holdView.tv_time.setText(CommonUtils.getBetweenTime(CommonUtils
				.nullToEmpty(item.get("create_time"))));
		holdView.tv_content.setText(CommonUtils.nullToEmpty(item
				.get("discussion_content")));
		// The floor label counts from 1, so position 0 shows 1楼.
		holdView.tv_lou_num.setText((position + 1) + "楼");
		// Both views are made visible first because a recycled row may have hidden them. The
		// checks below hide them again when their field is empty.
		holdView.iv_imageview.setVisibility(View.VISIBLE);
		holdView.tv_content.setVisibility(View.VISIBLE);

		// A new one-element list is built on each bind and captured by that row's listener, so
		// each row opens its own picture.
		final ArrayList imageList =  new ArrayList();
		// The raw stored value goes into the list, not the getImagePath result used for display.
		imageList.add(CommonUtils.nullToEmpty(item.get("discussion_pic")));
		holdView.iv_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PhotoViewPagerActivity.class);
				intent.putExtra("page", 0);
				intent.putExtra("image_list", GJsonUtils.objectToJson(imageList));
				mContext.startActivity(intent);
			}
		});
		// The border is light red when sex equals 女 and bright blue for any other value, including
		// a missing one.
		if (CommonUtils.nullToEmpty(item.get("sex")).equals("女")) {
			holdView.iv_head_pic.setBorderColor(mContext.getResources()
					.getColor(android.R.color.holo_red_light));
		} else {
			holdView.iv_head_pic.setBorderColor(mContext.getResources()
					.getColor(android.R.color.holo_blue_bright));
		}
		// A missing key also becomes an empty string through nullToEmpty, so it hides the picture
		// too.
		if (CommonUtils.nullToEmpty(item.get("discussion_pic")).length() == 0) {
			holdView.iv_imageview.setVisibility(View.GONE);
		}
		if (CommonUtils.nullToEmpty(item.get("discussion_content")).length() == 0) {
			holdView.tv_content.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds one row's child views; it is created with the row and reused along with it.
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
