/*
 * Binds maps describing posted questions to rows with the author, relative posting time, title,
 * content and counts of messages and views. Authors who chose not to show their name appear under
 * an anonymous label with the placeholder avatar. Relative time comes from the class's own
 * getBetweenTime, which works the same way as the one in AnswerDetailListAdapter.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class HappyHeartListAdapter extends CommonBaseAdapter {

	private ArrayList mDataList = new ArrayList<>();
	public HappyHeartListAdapter(Context mContext, ArrayList dataList) {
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
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.happy_heart_answer_item, null);
		}
		Map item = (Map) mDataList.get(position);
		RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_message_num = (TextView) convertView.findViewById(R.id.tv_message_num);
		TextView tv_scan_num = (TextView) convertView.findViewById(R.id.tv_scan_num);

		// A value of "0" in is_show_user_name hides the author: the name becomes the anonymous
		// label, and an empty URI is passed so the showImageForEmptyUri placeholder from
		// CommonBaseAdapter appears instead of the head image. Both branches set the name and the
		// image, which matters when the row is recycled from an item whose author was shown.
		if (CommonUtils.nullToEmpty(item.get("is_show_user_name")).equals("0")) {
			tv_name.setText("匿名");
			ImageLoader.getInstance().displayImage("", iv_head_pic, imOptions);
		}else{
			tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))), iv_head_pic, imOptions);
		}
		tv_title.setText(CommonUtils.nullToEmpty(item.get("mindask_title")));
		tv_content.setText(CommonUtils.nullToEmpty(item.get("mindask_content")));
		// count and read_num pass through null2DoubleZero and an int cast, so 12.0 shows as 12
		// after the label.
		tv_message_num.setText("留言:" + (int) CommonUtils.null2DoubleZero(item.get("count")));
		tv_scan_num.setText("观看：" + (int) CommonUtils.null2DoubleZero(item.get("read_num")));
		tv_time.setText(getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
		return convertView;
	}
	/**
	 * Elapsed time is truncated to whole days once it reaches 86,400,000 ms, to whole hours above
	 * 3,600,000 ms, and to minutes otherwise; for example, 10,800,000 ms gives 3 hours. Parse
	 * errors are swallowed and the result is "".
	 */
	public String getBetweenTime(String time) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			long between = (System.currentTimeMillis() - date.getTime());
			if (between >= 1000l * 60 * 60 * 24) {
				between = between / 1000 / 60 / 60 / 24;
				result = ((int) between) + "天前";
			} else if (between < 1000l * 60 * 60 * 24 && between > 1000l * 60 * 60) {
				between = between / 1000 / 60 / 60;
				result = ((int) between) + "小时前";
			} else {
				between = between / 1000 / 60;
				result = ((int) between) + "分钟前";
			}
		} catch (Exception e) {
		}
		return result;
	}
}
