/*
 * Shows a two-tab pager of teacher classroom and abroad study pages linked to a tab strip, plus a
 * live-stream button. Tapping the button opens an action sheet whose first item opens
 * CaiJiActivity.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.CaiJiActivity;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.view.NavigationTabStrip;

public class XingFuXueView extends CommonActivityView implements View.OnClickListener{
	private ViewPager vp_content;
	private NavigationTabStrip top_tap;
	private TextView tv_zhibo;
	public XingFuXueView(Context mContext) {
		super(mContext);
		inflateView(R.layout.xing_fu_xue_view);
		initView();
	}

	private void initView() {
		vp_content = (ViewPager) chView.findViewById(R.id.vp_content);
		top_tap = (NavigationTabStrip) chView.findViewById(R.id.top_tap);
		tv_zhibo = (TextView) chView.findViewById(R.id.tv_zhibo);
		
		vp_content.setAdapter(new vpPagerAdapter());
		top_tap.setViewPager(vp_content, 0);
		tv_zhibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zhibo:
			  showDialog();
			break;
		}
	}
	
	private void  showDialog(){
		new AlertView(
				"直播",
				null, "取消", null,
				new String[] {"开始直播","预约直播" }, mContext,
				AlertView.Style.ActionSheet, new AlertViewOnItemClickListener())
				.setCancelable(true).show();
	}
	private class AlertViewOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(Object o, int position) {
			// Only the first item, start live, is handled; the second item and cancel close the
			// sheet without further action.
			if (position == 0) {
				Intent caiJiIntent = new Intent(mContext, CaiJiActivity.class);
				mContext.startActivity(caiJiIntent);
			}
		}
	}
	
	/**
	 * Two pages: position 0 is TeacherClassRoom, position 1 the XingFuAbroadStudy page.
	 */
	private class vpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call builds a fresh page object, so whenever the pager recreates position 1,
			// XingFuAbroadStudy issues its five requests again.
			if(position==0){
				TeacherClassRoom teacherClassRoom = new TeacherClassRoom(mContext);
				container.addView(teacherClassRoom.getView());
				return teacherClassRoom.getView();
			}else if (position ==1) {
				XingFuAbroadStudy xingFuAbroadStudy = new XingFuAbroadStudy(mContext);
				container.addView(xingFuAbroadStudy.getView());
				return xingFuAbroadStudy.getView();
			}
			// getCount returns 2, so the pager only asks for positions 0 and 1 and this fallback
			// is not reached.
			return super.instantiateItem(container, position);
		}
	}
}
