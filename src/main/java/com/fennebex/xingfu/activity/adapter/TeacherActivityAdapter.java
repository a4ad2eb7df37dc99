/*
 * Binds a list in which each row shows up to two entries side by side, each a picture with a
 * title, in one of two modes. The map passed in as type decides the mode on every getView call.
 * Type "1" reads teacher fields (tv_title, tv_pic_path, tv_id) and opens
 * TeacherStyleDetailActivity. Any other value reads radio fields (radio_title, radio_bg_pic,
 * radio_id) and opens AudioDetailActivity. Rows are recycled through a ViewHolder, and images load
 * through the ImageLoader singleton with options from ImageLoaderUtils.
 */
package com.fennebex.xingfu.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AudioDetailActivity;
import com.fennebex.xingfu.activity.TeacherStyleDetailActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * mContext and imOptions are not declared here, so they are inherited fields; super(mContext) runs
 * first, and the constructor then assigns imOptions.
 */
public class TeacherActivityAdapter extends CommonBaseAdapter{

	/**
	 * dataList must hold one List of Maps per row, and Maps past index 1 are ignored; the map
	 * itself is kept and read on each bind, so changing its "type" entry switches the mode at the
	 * next redraw.
	 */
	public TeacherActivityAdapter(Context mContext,ArrayList dataList,Map type) {
		super(mContext);
		this.mDataList = dataList;
		this.imOptions = ImageLoaderUtils.getOptions();
		this.mType = type;
	}
	private ArrayList mDataList;
	private Map mType;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Both modes use one layout, so any recycled view is reused as is and every field it shows
		// is bound again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_teacher_list_item, null);
			holder.ll_item_one = (LinearLayout)convertView.findViewById(R.id.ll_item_one);
			holder.ll_item_two = (LinearLayout)convertView.findViewById(R.id.ll_item_two);
			holder.tv_name_one = (TextView)convertView.findViewById(R.id.tv_name_one);
			holder.tv_name_two = (TextView)convertView.findViewById(R.id.tv_name_two);
			holder.iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
			holder.iv_head_pic_01 = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic_01);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final List itemList = (List)mDataList.get(position);
		// Only the exact string "1" selects the teacher branch; any other value, or none, takes
		// the radio branch.
		if(CommonUtils.nullToEmpty((mType.get("type"))).equals("1")){
			// The body reads fixed indices 0 and 1 rather than i, so each pass binds the same
			// cells; an entry with no Maps binds nothing.
			for(int i=0;i<itemList.size();i++){
				if(itemList.size() == 1){
					// INVISIBLE keeps the second cell's space in the row, and VISIBLE restores the
					// cell on a recycled row.
					holder.ll_item_two.setVisibility(View.INVISIBLE);
				}else{
					holder.ll_item_two.setVisibility(View.VISIBLE);
				}
				holder.tv_name_one.setText(CommonUtils.nullToEmpty(((Map) itemList.get(0)).get("tv_title")));
				ImageLoader.getInstance().displayImage(
						CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) itemList.get(0)).get("tv_pic_path"))),
						holder.iv_head_pic, imOptions);
				// The id is copied into a final local at bind time, so the click sends the id this
				// row showed then; tv_type is always "1" on this branch.
				final String tv_id_01 = CommonUtils.nullToEmpty(((Map) itemList.get(0)).get("tv_id"));
				holder.iv_head_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent teacherStyleDetailIntent = new Intent(mContext,TeacherStyleDetailActivity.class);
						teacherStyleDetailIntent.putExtra("tv_type", "1");
						teacherStyleDetailIntent.putExtra("tv_id", tv_id_01);
						mContext.startActivity(teacherStyleDetailIntent);
					}
				});
				// The second cell is bound only when a second Map exists; otherwise it stays
				// invisible.
				if(itemList.size() > 1){
					holder.tv_name_two.setText(CommonUtils.nullToEmpty(((Map) itemList.get(1)).get("tv_title")));
					ImageLoader.getInstance().displayImage(
							CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) itemList.get(1)).get("tv_pic_path"))),
							holder.iv_head_pic_01, imOptions);
					final String tv_id_02 = CommonUtils.nullToEmpty(((Map) itemList.get(1)).get("tv_id"));
					holder.iv_head_pic_01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent teacherStyleDetailIntent = new Intent(mContext,TeacherStyleDetailActivity.class);
							teacherStyleDetailIntent.putExtra("tv_type", "1");
							teacherStyleDetailIntent.putExtra("tv_id", tv_id_02);
							mContext.startActivity(teacherStyleDetailIntent);
						}
					});
				}
			}
			return convertView;
		}else{
			// Radio mode mirrors the teacher branch but uses the radio_* keys and opens
			// AudioDetailActivity.
			for(int i=0;i<itemList.size();i++){
				if(itemList.size() == 1){
					holder.ll_item_two.setVisibility(View.INVISIBLE);
				}else{
					holder.ll_item_two.setVisibility(View.VISIBLE);
				}
				holder.tv_name_one.setText(CommonUtils.nullToEmpty(((Map) itemList.get(0)).get("radio_title")));
				ImageLoader.getInstance().displayImage(
						CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) itemList.get(0)).get("radio_bg_pic"))),
						holder.iv_head_pic, imOptions);
				final String radio_id = CommonUtils.nullToEmpty(((Map) itemList.get(0)).get("radio_id"));
				// Unlike the teacher branch, this click casts mContext to Activity, so this mode
				// needs an Activity context or the tap throws ClassCastException.
				holder.iv_head_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent audioDetailIntent = new Intent(mContext,AudioDetailActivity.class);
						audioDetailIntent.putExtra("radio_id", radio_id);
						((Activity)mContext).startActivity(audioDetailIntent);
					}
				});
				if(itemList.size() > 1){
					holder.tv_name_two.setText(CommonUtils.nullToEmpty(((Map) itemList.get(1)).get("radio_title")));
					ImageLoader.getInstance().displayImage(
							CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) itemList.get(1)).get("radio_bg_pic"))),
							holder.iv_head_pic_01, imOptions);
					final String radio_id_01 = CommonUtils.nullToEmpty(((Map) itemList.get(1)).get("radio_id"));
					holder.iv_head_pic_01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent audioDetailIntent = new Intent(mContext,AudioDetailActivity.class);
							audioDetailIntent.putExtra("radio_id", radio_id_01);
							((Activity)mContext).startActivity(audioDetailIntent);
						}
					});
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the lookups for the single row layout that both modes share.
	 */
	private class ViewHolder{
		private TextView tv_name_one;
		private TextView tv_name_two;
		private RoundedImageView iv_head_pic;
		private RoundedImageView iv_head_pic_01;
		private LinearLayout ll_item_one;
		private LinearLayout  ll_item_two;
	}
	
	
	

}
