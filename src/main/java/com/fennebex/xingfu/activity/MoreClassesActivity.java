/*
 * Shows a grid of items fetched page by page from the "selectSchool.do" service into one list that
 * also backs the grid adapter. onCreate builds the views and sends the first request, and
 * whenAsyncTaskFinished appends each returned page and refreshes the grid. When scrolling stops
 * with the last cell fully visible, another request is sent, using the number of rows already
 * loaded as the page value. Tapping a cell opens AdvancedClassesActivity with that row's
 * school_id.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.MoreClassesAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名师课堂四周迷你课堂列表
 */
public class MoreClassesActivity extends Activity implements
		WhenAsyncTaskFinished, OnClickListener {
	private GridView gv_classes;
	/**
	 * Shared with MoreClassesAdapter. It is only ever appended to, so a grid position is also an
	 * index into this list for the click listener.
	 */
	private List dataList = new ArrayList();
	private MoreClassesAdapter moreClassesAdapter;
	private ProgressDialog progressDialog;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.more_classes_activity);
		// initView must come first because it creates moreClassesAdapter, which the response
		// handler notifies after the request started by initData returns.
		initView();
		initData();

	}

	private void initData() {
		selectSchool();
	}

	private void initView() {
		gv_classes = (GridView) findViewById(R.id.gv_classes);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		gv_classes.setAdapter(moreClassesAdapter = new MoreClassesAdapter(this,
				dataList));
		gv_classes.setOnItemClickListener(new ContentListItemClickListener());
		// Passing true, true makes the image loader pause while the grid is dragged and while it
		// flings.
		gv_classes.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), true, true));

	}

	/**
	 * 判断listview是否到底
	 */
	public boolean isListViewReachBottomEdge(final GridView listView) {
		boolean result = false;
		// The grid counts as at its bottom only if the last item is on screen and its child view
		// ends within the grid's height. For example, with 20 items, first visible 12 and last
		// visible 19, child 7 is checked.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			if (listView.getHeight() >= bottomChildView.getBottom()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 四周迷你课堂列表显示
	 */
	private void selectSchool() {
		Map requestMap = new HashMap();
		requestMap.put("rows", "20");
		// The page value is the current row count. After one full page of 20 rows the next request
		// sends page 20.
		requestMap.put("page", dataList.size());
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MoreClassesActivity.this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "selectSchool.do")
				.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is dismissed before the return code is checked, so failed requests also close
		// it.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// An empty or missing schoolList leaves the grid unchanged. A later scroll to the bottom
		// sends the same page value again.
		if (returnCode.equals("0000") && servletName.equals("selectSchool.do")) {
			if (resMap.get("schoolList") != null
					&& ((List) resMap.get("schoolList")).size() > 0) {
				dataList.addAll((List) resMap.get("schoolList"));
				moreClassesAdapter.notifyDataSetChanged();

			}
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

	private class ContentListItemClickListener implements
			OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map item = (Map) dataList.get(position);
			Intent advancedClassesIntent = new Intent(MoreClassesActivity.this,
					AdvancedClassesActivity.class);
			// The value "1" is passed for every cell tapped here.
			advancedClassesIntent.putExtra("teacher_img_type", "1");
			advancedClassesIntent.putExtra("school_id",
					CommonUtils.nullToEmpty(item.get("school_id")));
			MoreClassesActivity.this.startActivity(advancedClassesIntent);
		}
	}

	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Loading more is tried only when scrolling comes to rest, not on each scroll frame.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (isListViewReachBottomEdge(gv_classes)) {
					selectSchool();
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount,
					totalItemCount);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session is opened here and closed in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
