/*
 * Renders each row of a teacher classroom list from a row map: its "fengmian" map supplies a cover
 * image and a type code, and its "childList" supplies entries that become small cards inside the
 * row. Type "1" routes the header, the cards and a trailing "more" tile to teacher screens, and
 * type "2" routes them to class and school screens, passing the type and the entry id as extras.
 * getView reuses the row shell through a ViewHolder but rebuilds every card on each bind. Rows
 * with any other type code get the cover image and the cards' base layout, but this pass sets no
 * title, card text or click handlers for them.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AdvancedClassesActivity;
import com.fennebex.xingfu.activity.MoreClassesActivity;
import com.fennebex.xingfu.activity.MoreTeacherActivity;
import com.fennebex.xingfu.activity.TeacherStyleActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

// 名师学堂 列表
public class TeacherClassRoomContentListAdapter extends CommonBaseAdapter {
	/**
	 * Row maps supplied by the caller; the adapter keeps this reference rather than a copy of the
	 * rows.
	 */
	private List mDataList;

	public TeacherClassRoomContentListAdapter(Context mContext,
			List dataList) {
		super(mContext);
		this.mDataList = dataList;

	}

	@Override
	public int getCount() {
		// The row count is the list size, so the constructor needs a non-null list.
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
		ViewHolder holder = null;
		// The four row views are looked up only when a view is first inflated; the holder stored
		// as the tag skips the findViewById calls on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(mContext, R.layout.teacher_classroom_list_item,
							null);
			holder.ll_teacher_list = (LinearLayout) convertView
					.findViewById(R.id.ll_teacher_list);
			holder.rl_teachers = (RelativeLayout) convertView
					.findViewById(R.id.rl_teachers);
			holder.iv_all_teacher = (ImageView) convertView
					.findViewById(R.id.iv_all_teacher);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row map must carry a "fengmian" map and a "childList" list, because both are
		// dereferenced below without a null check.
		final Map item = (Map) mDataList.get(position);
		final Map fengmian = (Map) item.get("fengmian");
		final List childList = (List) item.get("childList");
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(fengmian.get("teacher_img_path"))),
				holder.iv_all_teacher, imOptions);
		// The type code sets both the title and the destination, and the code itself is forwarded
		// as the "teacher_img_type" extra.
		if(CommonUtils.nullToEmpty(fengmian.get("teacher_img_type")).equals("1")){
			holder.tv_title.setText("名师风采");
			holder.rl_teachers.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent moreTeacherIntent=new Intent(mContext, MoreTeacherActivity.class);
					moreTeacherIntent.putExtra("teacher_img_type", "1");
					mContext.startActivity(moreTeacherIntent);
				}
			});
		}else if(CommonUtils.nullToEmpty(fengmian.get("teacher_img_type")).equals("2")){
			holder.tv_title.setText("进阶学堂");
			holder.rl_teachers.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent moreClassesIntent=new Intent(mContext, MoreClassesActivity.class);
					moreClassesIntent.putExtra("teacher_img_type", "2");
					mContext.startActivity(moreClassesIntent);
				}
			});
		}
		// Cards from the row previously bound to this recycled view are cleared first; without
		// this they would pile up on every scroll.
		holder.ll_teacher_list.removeAllViews();
		// The loop runs one step past the last child: indexes 0 to size-1 build a card each, and
		// index size adds the "more" tile, so 3 children give 4 views and an empty list gives only
		// the tile.
		for(int i=0;i<=childList.size();i++){
			if(i==childList.size()){
				View teacherItem=View.inflate(mContext, R.layout.more_teacher_tag, null);
				RelativeLayout rl_more=(RelativeLayout) teacherItem.findViewById(R.id.rl_more);
				// The "more" tile opens the same screen as the row header for the same type.
				if(CommonUtils.nullToEmpty(fengmian.get("teacher_img_type")).equals("1")){
					rl_more.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent moreTeacherIntent=new Intent(mContext, MoreTeacherActivity.class);
							moreTeacherIntent.putExtra("teacher_img_type", "1");
							mContext.startActivity(moreTeacherIntent);
						}
					});
				}else if(CommonUtils.nullToEmpty(fengmian.get("teacher_img_type")).equals("2")){
					rl_more.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent moreClassesIntent=new Intent(mContext, MoreClassesActivity.class);
							moreClassesIntent.putExtra("teacher_img_type", "2");
							mContext.startActivity(moreClassesIntent);
						}
					});
				}
				holder.ll_teacher_list.addView(teacherItem);
			}else{
				// Each card is inflated fresh, so no visibility or listener carries over from an
				// earlier row.
				View teacherItem=View.inflate(mContext, R.layout.teacher_list_item, null);
				LinearLayout ll_teacher=(LinearLayout) teacherItem.findViewById(R.id.ll_teacher);
				ImageView iv_image=(ImageView) teacherItem.findViewById(R.id.iv_image);
				TextView tv_name=(TextView) teacherItem.findViewById(R.id.tv_name);
				TextView tv_sign=(TextView) teacherItem.findViewById(R.id.tv_sign);
				// Teacher cards show name, the "teacher_PT" text and the head image; the id is
				// copied to a final local so the click listener can capture it.
				if(CommonUtils.nullToEmpty(fengmian.get("teacher_img_type")).equals("1")){
					tv_name.setText(CommonUtils.nullToEmpty(((Map)childList.get(i)).get("teacher_name")));
					tv_sign.setText(CommonUtils.nullToEmpty(((Map)childList.get(i)).get("teacher_PT")));
					final String teacher_id = CommonUtils.nullToEmpty(((Map)childList.get(i)).get("teacher_id"));
					ImageLoader.getInstance().displayImage(
							CommonUtils.getImagePath(
									CommonUtils.nullToEmpty(((Map)childList.get(i)).get("teacher_head_img"))),
							iv_image, imOptions);
					ll_teacher.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent teacherStyleIntent=new Intent(mContext, TeacherStyleActivity.class);
							teacherStyleIntent.putExtra("teacher_img_type", "1");
							// TeacherStyleActivity receives both the type and the chosen teacher
							// id.
							teacherStyleIntent.putExtra("teacher_id", teacher_id);
							mContext.startActivity(teacherStyleIntent);
						}
					});
					
				}else if(CommonUtils.nullToEmpty(fengmian.get("teacher_img_type")).equals("2")){
					// School cards show the school name and image and carry "school_id" to
					// AdvancedClassesActivity.
					tv_name.setText(CommonUtils.nullToEmpty(((Map)childList.get(i)).get("school_name")));
					final String school_id = CommonUtils.nullToEmpty(((Map)childList.get(i)).get("school_id"));
					ImageLoader.getInstance().displayImage(
							CommonUtils.getImagePath(
									CommonUtils.nullToEmpty(((Map)childList.get(i)).get("school_img"))),
							iv_image, imOptions);
					ll_teacher.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent advancedClassesIntent=new Intent(mContext, AdvancedClassesActivity.class);
							advancedClassesIntent.putExtra("teacher_img_type", "2");
							advancedClassesIntent.putExtra("school_id", school_id);
							mContext.startActivity(advancedClassesIntent);
						}
					});
					// The second text line is hidden only for schools; because cards are freshly
					// inflated, teacher cards keep the layout's default visibility.
					tv_sign.setVisibility(View.GONE);
				}
				holder.ll_teacher_list.addView(teacherItem);
			}
		}
		return convertView;
	}

	/**
	 * Caches only the row-level views; card views are not cached since they are rebuilt on each
	 * bind.
	 */
	private class ViewHolder {
		private LinearLayout ll_teacher_list;
		private ImageView iv_all_teacher;
		private RelativeLayout rl_teachers;
		private TextView tv_title;
	}
}
