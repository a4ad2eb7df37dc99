/*
 * Shows a paged list of shared items with pull-to-refresh and automatic load-more at the bottom.
 * queryShare sends the number of rows already held as the page value, along with a batch size of
 * 20, to queryShare.do. whenAsyncTaskFinished then appends the returned shareList, stops the
 * refresh spinner and hides the footer. The canRefresh and canAddMore flags stop a second request
 * of each kind from starting while one is pending. Image loading is paused while the list scrolls
 * or flings.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.ShareListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareView extends CommonActivityView implements WhenAsyncTaskFinished {
	private ListView lv_share_list;
	/**
	 * Holds the server rows in arrival order. Its size doubles as the paging offset in each
	 * request.
	 */
	private ArrayList dataList = new ArrayList<>();
	private ShareListAdapter shareListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Load-more footer: any scroll-state change shows it by setting zero padding, and each
	 * queryShare.do response hides it with negative padding.
	 */
	private View load_more_view;
	/**
	 * These flags block a second load-more or refresh until a response arrives. Any queryShare.do
	 * response sets them back to true.
	 */
	boolean canAddMore = true;
	boolean canRefresh = true;
	ProgressDialog progressDialog;

	public ShareView(Context mContext) {
		super(mContext);
		inflateView();
	}

	private void inflateView() {
		chView = View.inflate(mContext, R.layout.share_view, null);
		lv_share_list = (ListView) chView.findViewById(R.id.lv_share_list);
		swipeRefreshLayout = (SwipeRefreshLayout) chView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);// 设置下拉刷新动画颜色值
		lv_share_list.setDividerHeight(0);
		shareListAdapter = new ShareListAdapter(dataList, mContext);
		// The footer is added before setAdapter, because older Android versions reject
		// addFooterView once an adapter is set.
		setbottom(lv_share_list);
		lv_share_list.setAdapter(shareListAdapter);
		lv_share_list.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), true, true));
		lv_share_list.setOnTouchListener(new ListTouchListener());
		// Starts the first load with an empty list, so the page sent is 0.
		queryShare(false);
	}
	// 底部添加加载更多
	private void setbottom(ListView view) {
		load_more_view = View.inflate(mContext, R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}

	private void queryShare(boolean isRefresh) {
		if (isRefresh) {
			// Clearing first resets the offset. For example, after 40 rows are loaded, a refresh
			// sends page 0, whereas a load-more would send 40.
			dataList.clear();
			shareListAdapter.notifyDataSetChanged();
		}
		Map requestMap = new HashMap<>();
		// The page value is a row count, not a page index. After a first batch of 20, the next
		// request sends 20.
		requestMap.put("page", dataList.size());
		requestMap.put("rows", "20");
		new CommonAsyncTask(requestMap, mContext, ShareView.this,
				"queryShare.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Both queryShare.do branches release the flags and hide the footer. Responses for any
		// other servlet only cancel the dialog.
		if (returnCode.equals("0000") && servletName.equals("queryShare.do")) {
			canAddMore = true;
			canRefresh = true;
			dataList.addAll((List) resMap.get("shareList"));
			shareListAdapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
			// 隐藏"加载更多"的View
			load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		} else if (servletName.equals("queryShare.do")) {
			canAddMore = true;
			canRefresh = true;
			swipeRefreshLayout.setRefreshing(false);
			load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			CommonUtils.showToast(returnMsg, mContext);
		}
	}

	/**
	 * 重写滚动监听
	 * 
	 * @param imageLoader
	 *            读取图片
	 * @param pauseOnScroll
	 *            是否暂停滚动
	 */
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			load_more_view.setPadding(0, 0, 0, 0);
			// getCount includes the footer, so this fires when the footer itself is the last
			// visible item. For example, with 20 rows the count is 21, and last position 20
			// triggers a load.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& canAddMore) {
				canAddMore = false;
				queryShare(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}

	private class ListTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed, so the list still scrolls and the swipe
			// refresh still works.
			return false;
		}

	}

	/**
	 * 下拉刷新监听
	 */
	private class RefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			// A pull made while a refresh is pending is ignored until a response resets the flag.
			if (canRefresh) {
				canRefresh = false;
				queryShare(true);
			}
		}
	}
}
