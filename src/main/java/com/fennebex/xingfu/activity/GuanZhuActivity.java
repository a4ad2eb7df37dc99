/*
 * Two-page screen in which a pager and two header tabs stay in sync, with page 0 tied to the
 * tv_mingshi header and page 1 to tv_shouke. Tapping a header calls setCurrentItem, and swiping
 * fires onPageSelected; both paths apply the same pattern of red text plus a visible underline on
 * the active header. The adapter builds a MinShiListView for page 0 and a ShowKeListView for any
 * other position, and returns the exact view it added.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.MinShiListView;
import com.fennebex.xingfu.activity.view.ShowKeListView;
import com.umeng.analytics.MobclickAgent;

public class GuanZhuActivity extends Activity implements OnClickListener {
	private RelativeLayout rl_showke;
	private RelativeLayout rl_minshi;
	private ViewPager vp_content;
	private TextView tv_mingshi;
	private TextView tv_shouke;
	private TextView tv_bottom_tag_01, tv_bottom_tag_02;//下标的显示
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.guan_zhu_activity_view);
		initView();

	}

	private void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		tv_mingshi = (TextView) findViewById(R.id.tv_mingshi);
		tv_bottom_tag_01 = (TextView) findViewById(R.id.tv_bottom_tag_01);
		tv_shouke = (TextView) findViewById(R.id.tv_shouke);
		tv_bottom_tag_02 = (TextView) findViewById(R.id.tv_bottom_tag_02);
		rl_showke = (RelativeLayout) findViewById(R.id.rl_showke);
		rl_minshi = (RelativeLayout) findViewById(R.id.rl_minshi);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The pager fires no selection event for its first page, so page 0's header look at
		// startup comes from the layout.
		vp_content.setAdapter(new ContentPagerAdapter());
		vp_content.setOnPageChangeListener(new ContentChangeListener());
		rl_showke.setOnClickListener(this);
		rl_minshi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_showke:
			// setCurrentItem calls onPageSelected when the page changes, and this block then
			// styles again after it returns, so its colours are the ones that stay; it must match
			// onPageSelected.
			vp_content.setCurrentItem(1);
			tv_mingshi.setTextColor(new Color().parseColor("#000000"));
			tv_bottom_tag_01.setVisibility(View.GONE);
			tv_shouke.setTextColor(new Color().parseColor("#ff2d47"));
			tv_bottom_tag_02.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_minshi:
			vp_content.setCurrentItem(0);
			tv_mingshi.setTextColor(new Color().parseColor("#ff2d47"));
			tv_bottom_tag_01.setVisibility(View.VISIBLE);
			tv_shouke.setTextColor(new Color().parseColor("#000000"));
			tv_bottom_tag_02.setVisibility(View.GONE);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	private class ContentPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at two, so instantiateItem's else branch only ever serves position 1.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new list view is built each time the pager instantiates this position, including
			// after destroyItem has removed an earlier one.
			if (position == 0) {
				MinShiListView minShiListViewIntent = new MinShiListView(
						GuanZhuActivity.this);
				container.addView(minShiListViewIntent.getView());
				return minShiListViewIntent.getView();
			} else {
				ShowKeListView ShowKeListViewIntent = new ShowKeListView(
						GuanZhuActivity.this);
				container.addView(ShowKeListViewIntent.getView());
				return ShowKeListViewIntent.getView();
			}
		}
	}

	// 为分页控制器设置监听器
	private class ContentChangeListener implements OnPageChangeListener {
		// 当前页面正在被滑动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 当页面选择改变时调用
		@Override
		public void onPageSelected(int page) {
			// Page 0 makes tv_mingshi red #ff2d47 and shows the first underline, and the other
			// header goes black without an underline; any other page reverses this.
			if (page == 0) {
				tv_mingshi.setTextColor(new Color().parseColor("#ff2d47"));
				tv_bottom_tag_01.setVisibility(View.VISIBLE);
				tv_shouke.setTextColor(new Color().parseColor("#000000"));
				tv_bottom_tag_02.setVisibility(View.GONE);
			} else {
				tv_mingshi.setTextColor(new Color().parseColor("#000000"));
				tv_bottom_tag_01.setVisibility(View.GONE);
				tv_shouke.setTextColor(new Color().parseColor("#ff2d47"));
				tv_bottom_tag_02.setVisibility(View.VISIBLE);
			}
		}

		// 当滚动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
