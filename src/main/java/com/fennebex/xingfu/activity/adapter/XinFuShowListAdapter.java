/*
 * Binds feed cards built from item maps. Items with "share_type" "2" show a cover with a play icon
 * and collection and praise counts. Other items with a non-empty "imageList" show its first image,
 * that image's description, the image count, and discussion and read counts in the same two count
 * fields. Items with neither get the image cancelled and cleared and those fields blanked. After
 * the branch, title, read count and author are set for every item, and the screen width read in
 * the constructor is handed to the image view on each bind.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.view.ScaleScreenImageViewTwo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XinFuShowListAdapter extends CommonBaseAdapter {

	private ArrayList mDataList = new ArrayList();

	/**
	 * Default display width in pixels, read once when the adapter is built.
	 */
	private int windowWith;

	public XinFuShowListAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		this.mDataList = dataList;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		windowWith = width;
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
		// No holder is used here, so every view is looked up again on each bind.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.xin_fu_list_item_view, null);
		}
		Map item = (Map) mDataList.get(position);
		ScaleScreenImageViewTwo iv_show_pic = (ScaleScreenImageViewTwo) convertView
				.findViewById(R.id.iv_show_pic);
		TextView scan_num = (TextView) convertView.findViewById(R.id.scan_num);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
		TextView tv_shou_cang = (TextView) convertView
				.findViewById(R.id.tv_shou_cang);
		ImageView iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
		RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.rl_content);
		ImageView iv_shou_cang_tag = (ImageView) convertView
				.findViewById(R.id.iv_shou_cang_tag);
		ImageView iv_zan_tag = (ImageView) convertView
				.findViewById(R.id.iv_zan_tag);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_pic_num = (TextView) convertView.findViewById(R.id.tv_pic_num);
		// The image view gets the stored width before any image is loaded into it.
		iv_show_pic.setImageWeith(windowWith);
		if (CommonUtils.nullToEmpty(item.get("share_type")).equals("2")) {
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
							.get("share_pic_path"))), iv_show_pic, imOptions);
			// The double from null2DoubleZero is cast to int, so a count of 12.0 shows as "12".
			tv_shou_cang.setText(""
					+ (int) CommonUtils
							.null2DoubleZero(item.get("collection")));
			tv_zan.setText(""
					+ (int) CommonUtils.null2DoubleZero(item.get("praise")));
			// Fixed tag icons for the share_type "2" layout.
			iv_shou_cang_tag.setImageResource(R.drawable.love_01);
			iv_zan_tag.setImageResource(R.drawable.zan_01);
			iv_play.setVisibility(View.VISIBLE);
			tv_pic_num.setVisibility(View.GONE);
			tv_content.setVisibility(View.GONE);
		} else if (item.get("imageList") != null
				&& ((List) item.get("imageList")).size() > 0) {
			// Only the first entry of "imageList" is shown; its "share_pic" and "miaoshu" are cast
			// to String, so they must be strings or null.
			String path = (String) ((Map) ((List) item.get("imageList"))
					.get(0)).get("share_pic");
			String miaoshu = CommonUtils.nullToEmpty((String) ((Map) ((List) item.get("imageList"))
					.get(0)).get("miaoshu"));
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils
							.nullToEmpty(path)), iv_show_pic, imOptions);
			// In this branch the same two fields show "discussion" and "read_num" instead of
			// collection and praise.
			tv_shou_cang.setText(""
					+ (int) CommonUtils.null2DoubleZero(item
							.get("discussion")));
			tv_zan.setText(""
					+ (int) CommonUtils.null2DoubleZero(item
							.get("read_num")));
			// The description is shown only when non-empty and hidden otherwise, so a recycled
			// view never keeps a previous item's text.
			if(miaoshu.length() > 0) {
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(miaoshu);
			} else {
				tv_content.setVisibility(View.GONE);
			}
			iv_play.setVisibility(View.GONE);
			tv_pic_num.setVisibility(View.VISIBLE);
			// The count is the list size plus a unit suffix, e.g. 3 images give "3张".
			tv_pic_num.setText(((List) item.get("imageList")).size() + "张");
		} else {
			// The pending load is cancelled before clearing, so a late result for the previous
			// item cannot land on this view.
			ImageLoader.getInstance().cancelDisplayTask(iv_show_pic);
			iv_show_pic.setImageDrawable(null);
			tv_shou_cang.setText("");
			tv_zan.setText("");
			tv_content.setVisibility(View.GONE);
			iv_play.setVisibility(View.GONE);
			tv_pic_num.setVisibility(View.GONE);
		}
		if (CommonUtils.nullToEmpty(item.get("share_title")).length() > 0) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("share_title")));
		} else {
			tv_title.setVisibility(View.GONE);
		}
		// "read_num" is shown here for every item, including image items that also show it in the
		// second count field.
		scan_num.setText(""
				+ (int) CommonUtils.null2DoubleZero(item.get("read_num")));
		tv_name.setText("作者："
				+ CommonUtils.nullToEmpty(item.get("user_name")));
		return convertView;
	}
}
