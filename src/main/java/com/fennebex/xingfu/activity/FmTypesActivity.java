/*
 * Shows a swipeable tab strip with one page per label fetched from the server, then opens on the
 * label whose id came in the launching intent. onCreate builds the views before initData, so the
 * adapter and tab strip already exist when the queryAllLabel.do request starts. The reply arrives
 * in whenAsyncTaskFinished, which fills labelList, notifies the adapter and picks the starting
 * page. The inner pager adapter reads labelList for its page count, titles and each page's
 * label_id, and gets each page's content from an FmTypesView built for that id.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.FmTypesView;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmTypesActivity extends Activity implements
		WhenAsyncTaskFinished, OnClickListener {
	private PagerSlidingTabStrip tabs;
	private ViewPager vp_container;
	private ContainerPagerAdapter containerPagerAdapter;
	/**
	 * Raw label maps shared by the reply handler and the adapter; each entry is read as a Map with
	 * label_id and label_name keys. It stays empty until a successful reply, so the pager starts
	 * with zero pages.
	 */
	private ArrayList labelList = new ArrayList();
	private ProgressDialog progressDialog;
	private ImageView iv_back;
	/**
	 * Stays 0 when no label matches label_id, so the first tab is opened in that case.
	 */
	private int tag_item;
	private String label_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fm_types_activity_view);
		initView();
		initData();
	}

	private void initData() {
		// Requires the launching intent to carry extras. label_id may still be null, and then no
		// entry matches and page 0 opens.
		label_id = getIntent().getExtras().getString("label_id");
		queryAllLabel();
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		vp_container = (ViewPager) findViewById(R.id.vp_container);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The adapter is attached before setViewPager so the strip can take its titles from it; it
		// reports zero pages until data arrives.
		vp_container.setAdapter(containerPagerAdapter = new ContainerPagerAdapter());
		tabs.setViewPager(vp_container);
		
		// Pressed or selected tabs get #333333, and the empty state set is the fallback that gives
		// #999999 to every other tab. The first matching state set wins, so the empty set must
		// stay last.
		tabs.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_selected }, new int[] {} }, new int[] {
				new Color().parseColor("#333333"), new Color().parseColor("#333333"),
				new Color().parseColor("#999999") }));
		iv_back.setOnClickListener(this);
	}

	private void queryAllLabel() {
		Map<String, String> requestMap = new HashMap<String, String>();
		// The dialog is opened as non-cancelable and is closed in whenAsyncTaskFinished; the
		// request carries no parameters.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				FmTypesActivity.this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap,
				FmTypesActivity.this, FmTypesActivity.this, "queryAllLabel.do");
		commonAsyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Acts only on a success code for this request with a non-empty list. Any other reply
		// leaves the pager empty, with only the dialog dismissed.
		if (returnCode.equals("0000") && servletName.equals("queryAllLabel.do")
				&& resMap.get("labelList") != null
				&& ((List) resMap.get("labelList")).size() > 0) {
			labelList.addAll((List) resMap.get("labelList"));
			// Called right after labelList changes, because the pager checks its known count
			// against what the adapter reports.
			containerPagerAdapter.notifyDataSetChanged();
			// The loop has no break, so when two labels share the id the later index wins: matches
			// at 1 and 4 open page 4.
			for (int i = 0; i < labelList.size(); i++) {
				if (CommonUtils.nullToEmpty(
						((Map) labelList.get(i)).get("label_id"))
						.equals(label_id)) {
					tag_item = i;
				}
			}
			vp_container.setCurrentItem(tag_item);
		} else {
			return;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	private class ContainerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CommonUtils.nullToEmpty(((Map) labelList.get(position))
					.get("label_name"));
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
			// This local label_id shadows the field and holds this page's own id.
			String label_id = CommonUtils.nullToEmpty(((Map) labelList
					.get(position)).get("label_id"));
			FmTypesView fmTypesView = new FmTypesView(FmTypesActivity.this,
					label_id);
			// The same view is added and returned, which lets isViewFromObject compare by identity
			// and lets destroyItem remove it.
			container.addView(fmTypesView.getView());
			return fmTypesView.getView();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called as a pair so the analytics library can
		// time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
