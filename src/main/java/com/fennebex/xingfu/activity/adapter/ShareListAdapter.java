/*
 * Shows a feed of shared posts from a list of maps. Each row holds a picture area, the poster's
 * head picture and name, read and comment counts, an optional description and an hours-ago label.
 * Rows are inflated once and keep their views in a Holder tag. The picture area's size is set only
 * at inflation, from the screen width read in the constructor. Tapping the picture area opens
 * ShareDetailActivity with the share id, the poster's user id and the list's current size.
 */
package com.fennebex.xingfu.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.ShareDetailActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ShareListAdapter extends BaseAdapter {
	ArrayList dataList;
	private Context mContext;
	/**
	 * Display width in pixels, read once when the adapter is built.
	 */
	private int with;
	DisplayImageOptions imOptions;
	private String[] testText;

	public ShareListAdapter(ArrayList dataList, Context context) {
		mContext = context;
		this.dataList = dataList;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		with = wm.getDefaultDisplay().getWidth();
		imOptions = new DisplayImageOptions.Builder()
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.share_list_item, null);
			holder.fl_parent = (FrameLayout) convertView
					.findViewById(R.id.fl_parent);
			holder.iv_share_pic = (ImageView) convertView
					.findViewById(R.id.iv_share_pic);
			holder.iv_image_pic = (RoundedImageView) convertView
					.findViewById(R.id.iv_image_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_read_num = (TextView) convertView
					.findViewById(R.id.tv_read_num);
			holder.iv_pinglun_num = (TextView) convertView
					.findViewById(R.id.iv_pinglun_num);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
			// picture area spans the screen width at a 4:3 ratio
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.fl_parent
					.getLayoutParams();
			params.width = with;
			params.height = params.width * 3 / 4;
			holder.fl_parent.setLayoutParams(params);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Map item = (Map) dataList.get(position);
		holder.fl_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shareDetailIntent = new Intent(mContext,
						ShareDetailActivity.class);
				shareDetailIntent.putExtra("share_id",
						CommonUtils.nullToEmpty(item.get("share_id")));
				// user_id is read as a double and truncated, so 42.0 is sent as the int 42 and a
				// missing value as 0.
				shareDetailIntent.putExtra("attention_user_id", (int) CommonUtils.null2DoubleZero(item.get("user_id")));
				// page carries the number of rows in the list, not this row's position.
				shareDetailIntent.putExtra("page", dataList.size());
				mContext.startActivity(shareDetailIntent);
			}
		});
		// Placeholders are set before loading starts, so a recycled row does not show the previous
		// post's pictures while the new ones load.
		holder.iv_share_pic.setImageResource(R.drawable.null_pic_three);
		holder.iv_image_pic.setImageResource(R.drawable.null_pic_one);
		// Each map needs an imageList value that is a List, possibly empty. Only its first element
		// is used: share_pic is displayed, and a non-empty miaoshu fills tv_content. An empty
		// imageList keeps the placeholder and hides the text.
		if (((List) item.get("imageList")).size() > 0) {
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils
							.nullToEmpty(((Map) (((List) item.get("imageList"))
									.get(0))).get("share_pic"))),
					holder.iv_share_pic, imOptions);
			if (CommonUtils.nullToEmpty(
					((Map) (((List) item.get("imageList")).get(0)))
							.get("miaoshu")).length() > 0) {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(CommonUtils
						.nullToEmpty(((Map) (((List) item.get("imageList"))
								.get(0))).get("miaoshu")));
			} else {
				holder.tv_content.setVisibility(View.GONE);
			}

		} else {
			holder.tv_content.setVisibility(View.GONE);
		}
		// The head path passes through getImagePath twice before loading.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils
						.getImagePath(CommonUtils.nullToEmpty(item
								.get("head_img")))), holder.iv_image_pic,
				imOptions);
		holder.tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		holder.tv_read_num.setText("阅读"
				+ (int) CommonUtils.null2DoubleZero(item.get("read_num")));
		holder.iv_pinglun_num.setText("评论"
				+ (int) CommonUtils.null2DoubleZero(item.get("count")));
		// The label is the whole number of hours from getTimeDistance followed by 小时前, so a post
		// 90 minutes old shows 1小时前.
		holder.tv_time.setText(getTimeDistance(CommonUtils
				.nullToEmpty(item.get("create_time")))
				+ "小时前");
		// The border is light red when sex equals 女 and bright blue for any other value, including
		// a missing one.
		if (CommonUtils.nullToEmpty(item.get("sex")).equals("女")) {
			holder.iv_image_pic.setBorderColor(mContext.getResources()
					.getColor(android.R.color.holo_red_light));
		} else {
			holder.iv_image_pic.setBorderColor(mContext.getResources()
					.getColor(android.R.color.holo_blue_bright));
		}
		return convertView;
	}

	/**
	 * Parses the text as yy-MM-dd HH:mm:ss in the default time zone and returns the whole hours
	 * elapsed, truncated toward zero. Unparsable or null text returns 0, and a future time gives a
	 * negative number. For 2 h 59 min elapsed, 10740000 / 1000 / 60 / 60 gives 2.
	 */
	private int getTimeDistance(String date) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		long betweenTime = 0;
		try {
			Date minDate = mDateFormat.parse(date);
			betweenTime = System.currentTimeMillis() - minDate.getTime();
			betweenTime = betweenTime / 1000 / 60 / 60;
			return (int) (betweenTime);
		} catch (Exception e) {
			return (int) (betweenTime);
		}
	}

	/**
	 * Child views of one row, filled when the row is inflated and reused with it.
	 */
	private class Holder {
		RoundedImageView iv_image_pic;
		public FrameLayout fl_parent;
		public ImageView iv_share_pic;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_read_num;
		public TextView iv_pinglun_num;
		public TextView tv_content;
	}
}
