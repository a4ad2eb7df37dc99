/*
 * Sets up a two-page ViewPager and keeps the header tabs in step with whichever page is current.
 * The pager builds each page fresh from one of the two collection list views every time it
 * instantiates that page. Both paths to a page change end in setTab: a tab click sets the page and
 * calls it directly, and a swipe reaches it through onPageSelected. The tab state is only the text
 * colours and the underline visibility; no page index is stored here.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.CollectionXinFuShowListView;
import com.fennebex.xingfu.activity.view.CollectionZiXunListView;
import com.umeng.analytics.MobclickAgent;

/**
 * The user's collections in two pages: page 0 the collected shows (CollectionXinFuShowListView),
 * page 1 the collected programmes (CollectionZiXunListView), switched by the two header tabs or
 * by swiping.
 */
public class MineCollectionActivity extends Activity implements OnClickListener {
	private ViewPager vp_content;
	/**
	 * Tab labels whose text colour marks the current page.
	 */
	private TextView tv_tag_one, tv_tag_two;
	private TextView tv_bottom_tag_01, tv_bottom_tag_02;//下标的显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mine_collection_activity_view);
		initView();
	}

	private void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		tv_tag_one = (TextView) findViewById(R.id.tv_tag_one);
		tv_tag_two = (TextView) findViewById(R.id.tv_tag_two);
		tv_bottom_tag_01 = (TextView) findViewById(R.id.tv_bottom_tag_01);
		tv_bottom_tag_02 = (TextView) findViewById(R.id.tv_bottom_tag_02);
		// No setTab call is made during setup, so until the first page change the tabs look as the
		// layout defines them, while the pager starts on page 0.
		vp_content.setAdapter(new ContentPagerAdapter());
		vp_content.setOnPageChangeListener(new ContentChangeListener());
		findViewById(R.id.rl_one).setOnClickListener(this);
		findViewById(R.id.rl_two).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_one:
			// ViewPager fires onPageSelected only when the page actually changes, so the direct
			// setTab call still updates the tabs when the tapped page is already current.
			vp_content.setCurrentItem(0);
			setTab(0);
			break;
		case R.id.rl_two:
			vp_content.setCurrentItem(1);
			setTab(1);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the tab of the given page in #ff2d47 and shows its underline.
	 */
	private void setTab(int page) {
		// Any page other than 0 is treated as page 1. For example, page 1 turns tab one black with
		// its underline gone, and turns tab two #ff2d47 with its underline shown.
		tv_tag_one.setTextColor(Color.parseColor(page == 0 ? "#ff2d47" : "#000000"));
		tv_bottom_tag_01.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		tv_tag_two.setTextColor(Color.parseColor(page == 0 ? "#000000" : "#ff2d47"));
		tv_bottom_tag_02.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
	}

	private class ContentPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at two pages; instantiateItem treats every position other than 0 as the
			// programmes list.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The dropped page view is not kept, so a later visit to it builds a new list view
			// through instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			if (position == 0) {
				// Each call constructs a new list-view helper and adds only its root view; the
				// helper object itself is not stored here.
				view = new CollectionXinFuShowListView(MineCollectionActivity.this).getView();
			} else {
				view = new CollectionZiXunListView(MineCollectionActivity.this).getView();
			}
			container.addView(view);
			return view;
		}
	}

	private class ContentChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int page) {
			// Swipes reach the tabs only through this callback.
			setTab(page);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
