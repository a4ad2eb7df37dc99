/*
 * Fills each row of a class list from a list of maps, one map per row, read by the keys
 * tv_pic_path, tv_title, tv_time, count and read_num. The row count follows the list given to the
 * constructor, which is kept by reference rather than copied. Rows reuse recycled classes_item
 * views. Each bind looks the child views up again and overwrites the picture and all four texts,
 * so nothing from the previous row stays visible.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class MingShiClassesAdapter extends CommonBaseAdapter {
	private int itemWidth;
	private ArrayList mDataList = new ArrayList();

	public MingShiClassesAdapter(Context mContext, ArrayList dataList) {
		super(mContext);
		mDataList = dataList;
		imOptions = ImageLoaderUtils.getOptions();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// itemWidth is the display width in pixels, less twice what dip2px returns for 10.
		itemWidth = wm.getDefaultDisplay().getWidth()
				- ViewCommonUtils.dip2px(mContext, 10) * 2;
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
			convertView = View.inflate(mContext, R.layout.classes_item, null);
		}
		// Each element must be a Map; any other element type fails this cast with a
		// ClassCastException.
		Map item = (Map) mDataList.get(position);
		RoundedImageView iv_head_pic = (RoundedImageView) convertView
				.findViewById(R.id.iv_head_pic);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_ping_lun_num = (TextView) convertView
				.findViewById(R.id.tv_ping_lun_num);
		TextView tv_scan_num = (TextView) convertView
				.findViewById(R.id.tv_scan_num);

		RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.rl_content);
		// The placeholder is set before loading starts, so a recycled row shows it instead of the
		// previous row's picture until the new image arrives.
		iv_head_pic.setImageResource(R.drawable.null_pic_four);
		String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
				.get("tv_pic_path")));
		ImageLoader.getInstance().displayImage(path, iv_head_pic, imOptions);
		tv_title.setText(CommonUtils.nullToEmpty(item.get("tv_title")));
		tv_time.setText(CommonUtils.nullToEmpty(item.get("tv_time")));
		// Counts pass through null2DoubleZero and are truncated to int before they become text, so
		// a stored 12.0 shows as 12 and a missing value shows as 0.
		tv_ping_lun_num.setText((int) CommonUtils.null2DoubleZero(item
				.get("count")) + "");
		tv_scan_num.setText((int) CommonUtils.null2DoubleZero(item
				.get("read_num")) + "");
		return convertView;
	}

}
