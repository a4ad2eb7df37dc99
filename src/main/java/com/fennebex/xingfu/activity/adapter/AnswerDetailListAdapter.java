/*
 * Binds a list of discussion maps to rows that each show the poster, a relative time, the text, a
 * praise count and any nested replies. getView reads one map per position and fills the recycled
 * row. For a non-empty "huifuList" it also inflates one extra row per reply into
 * ll_discuss_content. Reply and praise taps are not handled here; they are forwarded with the
 * row's ids to the OnViewListener given through setOnViewClickListener. That listener can be set
 * before or after rows are bound, because it is read only when a tap happens.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnswerDetailListAdapter extends CommonBaseAdapter {
	/**
	 * Each element is cast to Map in getView, so the list must hold maps keyed by the field names
	 * read there.
	 */
	private ArrayList mDataList;
	private Map ans_user_id;
	/**
	 * Null until setOnViewClickListener is called; every click handler checks it and drops the tap
	 * while it is null.
	 */
	private OnViewListener viewListener;
	public AnswerDetailListAdapter(Context mContext, ArrayList dataList, Map ans_user_id) {
		super(mContext);
		this.mDataList = dataList;
		this.ans_user_id = ans_user_id;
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
			convertView = View.inflate(mContext, R.layout.answer_detail_list_item, null);
		}
		final Map item = (Map) mDataList.get(position);
		LinearLayout ll_discuss_content = (LinearLayout) convertView.findViewById(R.id.ll_discuss_content);
		RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
		LinearLayout ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
		TextView tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);
		ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))), iv_head_pic, imOptions);
		tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		tv_time.setText(getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
		tv_content.setText(CommonUtils.nullToEmpty(item.get("discussion_content")));
		// praise is read through null2DoubleZero and cast to int, which drops any fraction, so 3.0
		// shows as "3".
		tv_praise_num.setText((int) CommonUtils.null2DoubleZero(item.get("praise")) + "");
		// These ids are captured by the handlers below; listeners are set again on every bind, so
		// a recycled row reports the ids of its current item, not the one it showed before.
		final String discussion_id = CommonUtils.nullToEmpty(item.get("discussion_id"));
		final String discussion_user_id = CommonUtils.nullToEmpty(item.get("discussion_user_id"));
		final String reply_discussion_user_id = CommonUtils.nullToEmpty(item.get("reply_discussion_user_id"));
		final String teacher_id = CommonUtils.nullToEmpty(item.get("teacher_id"));
		
		tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewListener != null) {
					// Top-level reply: the fourth argument is "0" and the discussion's own id is
					// passed again as the last id, unlike the "1" and reply_discussion_last_id
					// sent from a nested reply.
					viewListener.reply(discussion_id, discussion_user_id, reply_discussion_user_id, "0", discussion_id);
				}
			}
		});
		ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewListener!=null){
					viewListener.zan(discussion_id, discussion_user_id, teacher_id);
				}
			}
		});
		// A recycled row still holds the reply views of the item it showed before; without
		// clearing, replies from earlier items would pile up under this one.
		ll_discuss_content.removeAllViews();
		if (item.get("huifuList") != null && ((List)item.get("huifuList")).size() > 0) {
			// When replies exist, the reply action moves to the last nested row, so the top-level
			// reply link is hidden; the else branch must show it again because a recycled row may
			// still have it hidden.
			tv_reply.setVisibility(View.GONE);
			List huifuList = (List) item.get("huifuList");
			for (int i = 0; i < huifuList.size(); i++) {
				final Map pingLunItem = (Map) huifuList.get(i);
				// Inflated fresh for each reply on every bind, so a discussion with 5 replies
				// creates 5 views each time it is bound.
				View view = View.inflate(mContext, R.layout.answer_detail_list_item_text, null);
				TextView tv_answer_content = (TextView) view.findViewById(R.id.tv_answer_content);
				TextView tv_reply_ = (TextView) view.findViewById(R.id.tv_reply);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.zan);
				TextView tv_name_ = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_reply_user_name = (TextView) view.findViewById(R.id.tv_reply_user_name);
				TextView tv_time_ = (TextView) view.findViewById(R.id.tv_time);
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
				LinearLayout ll_zan_ = (LinearLayout) view.findViewById(R.id.ll_zan);
				tv_answer_content.setText(CommonUtils.nullToEmpty(pingLunItem.get("discussion_content")));
				tv_name_.setText(CommonUtils.nullToEmpty(pingLunItem.get("user_name")));
				tv_reply_user_name.setText(CommonUtils.nullToEmpty(pingLunItem.get("pinglun_user_name")));
				// Nested rows use CommonUtils.getBetweenTime, not this class's method.
				tv_time_.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(pingLunItem.get("create_time"))));
				tv_num.setText((int) CommonUtils.null2DoubleZero(pingLunItem.get("praise")) + "");
				final String discussion_id_ = CommonUtils.nullToEmpty(pingLunItem.get("discussion_id"));
				final String discussion_user_id_ = CommonUtils.nullToEmpty(pingLunItem.get("discussion_user_id"));
				final String reply_discussion_user_id_ = CommonUtils.nullToEmpty(pingLunItem.get("reply_discussion_user_id"));
				final String reply_discussion_last_id_ = CommonUtils.nullToEmpty(pingLunItem.get("reply_discussion_last_id"));
				// Only the last reply gets a reply link; with 3 replies only index 2 shows it.
				if (i == huifuList.size() - 1) {
					tv_reply_.setVisibility(View.VISIBLE);
				} else {
					tv_reply_.setVisibility(View.GONE);
				}
				tv_reply_.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewListener != null) {
							viewListener.reply(discussion_id_, discussion_user_id_, reply_discussion_user_id_, "1", reply_discussion_last_id_);
						}
					}
				});
				ll_zan_.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewListener != null) {
							// Praise on a nested reply sends the reply's own ids together with the
							// parent discussion's teacher_id.
							viewListener.zan(discussion_id_,discussion_user_id_,teacher_id);
						}
					}
				});
				ll_discuss_content.addView(view);
			}
		}else{
			tv_reply.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void setOnViewClickListener(OnViewListener viewListener){
		this.viewListener = viewListener;
	}
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into elapsed whole days, hours or minutes followed
	 * by a suffix, and returns "" when parsing throws. Example: 90,000,000 ms elapsed is at least
	 * 86,400,000, giving 1 day; 7,200,000 ms gives 2 hours; 1,500,000 ms gives 25 minutes.
	 */
	public String getBetweenTime(String time) {
		String result = "";
		// A new formatter is built on each call and uses the device's default time zone, so the
		// stored time is read as local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			long between = (System.currentTimeMillis() - date.getTime());
			// Integer division truncates at each unit, so 47 hours elapsed reports 1 day.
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

	/**
	 * Implemented by the host screen to act on taps; the adapter only passes the row's ids
	 * through.
	 */
	public interface OnViewListener {
		void reply(String discussion_id, String discussion_user_id, String replyId, String lastId, String reply_discussion_last_id);
		void zan(String discussion_id, String discussion_user_id, String teacher_id);
		void liuyanZan();
	}
}
