/*
 * Shows question categories as swipeable pages with a tab strip, one page per label returned by
 * "queryAllLabel.do". labelList starts empty, so the pager has no pages until the response
 * arrives. The handler then fills the list, notifies the adapter and jumps to the label whose id
 * matches the label_id extra. Each page is a QuestionTypesView built for its label's id.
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
import com.fennebex.xingfu.activity.view.QuestionTypesView;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部问题的类别
 * 
 */
public class MoreQuestionActivity extends Activity implements OnClickListener,
		WhenAsyncTaskFinished {

	private ViewPager vp_container;
	private PagerSlidingTabStrip tabs;
	private ContainerPagerAdapter containerPagerAdapter;
	private ProgressDialog progressDialog;
	private ImageView iv_back;
	/**
	 * Defaults to 0, so the first tab is shown if no label matches. If several labels match, the
	 * loop keeps the last one.
	 */
	private int tag_item;
	private String label_id;
	private ArrayList labelList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_more_question);
		initView();
		initData();
	}

	private void initData() {
		// The starting intent must carry extras, because getExtras() is dereferenced directly.
		label_id = getIntent().getExtras().getString("label_id");
		queryAllLabel();
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		vp_container = (ViewPager) findViewById(R.id.vp_container);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		vp_container.setAdapter(containerPagerAdapter = new ContainerPagerAdapter());
		tabs.setViewPager(vp_container);
		// States are matched in order. Pressed and selected tabs get #333333, and the empty state
		// set at the end catches everything else, giving #999999.
		tabs.setTextColor(new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected },
				new int[] {} }, new int[] { new Color().parseColor("#333333"),
				new Color().parseColor("#333333"),
				new Color().parseColor("#999999") }));
		iv_back.setOnClickListener(this);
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
			// A label without label_name gets an empty tab title.
			return CommonUtils.nullToEmpty(((Map) labelList.get(position))
					.get("label_name"));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's view itself as the key object, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// This local label_id is the page's own id and shadows the field that holds the id to
			// preselect.
			String label_id = CommonUtils.nullToEmpty(((Map) labelList
					.get(position)).get("label_id"));
			QuestionTypesView questionTypesView = new QuestionTypesView(
					MoreQuestionActivity.this, label_id);
			container.addView(questionTypesView.getView());
			return questionTypesView.getView();
		}
	}

	/**
	 * 请求接口获取所有问题的类别
	 */
	private void queryAllLabel() {
		Map requestMap = new HashMap();
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MoreQuestionActivity.this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryAllLabel.do")
				.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000") && servletName.equals("queryAllLabel.do")) {
			if (resMap.get("labelList") != null
					&& ((List) resMap.get("labelList")).size() > 0) {
				// Appended without clearing. The only request is the one sent from initData.
				labelList.addAll((List) resMap.get("labelList"));
				containerPagerAdapter.notifyDataSetChanged();
				for (int i = 0; i < labelList.size(); i++) {
					if (CommonUtils
							.nullToEmpty(((Map) labelList.get(i)).get("label_id"))
							.equals(label_id)) {
						tag_item = i;
					}
				}
				// Called after the adapter is notified, so the pager already has the page at this
				// index.
				vp_container.setCurrentItem(tag_item);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the Umeng session, which onPause ends.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
