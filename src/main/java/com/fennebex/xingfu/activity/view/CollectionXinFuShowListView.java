/*
 * Shows the user's saved collection entries of type 1 in a list that reloads from the top on
 * pull-down and appends rows when scrolling stops at the bottom. Both paths go through
 * queryMyCollection, which sends an asynchronous queryMyCollection.do request and records whether
 * it was a refresh. whenAsyncTaskFinished then clears or extends xinFuList and redraws the
 * adapter. The mLoading flag and a footer whose padding is toggled link the scroll listener to the
 * callback, and tapping a row opens its detail screen.
 */
package com.fennebex.xingfu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.XinFuShowDetail;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionXinFuShowListView extends CommonActivityView implements WhenAsyncTaskFinished {
	private ListView lv_content;
	private SharedPreferences sp;
	private View load_more_view;

	private SwipeRefreshLayout swipeRefreshLayout;// 顶部刷新控件

	/**
	 * Holds the raw maps from the server's collectionList; the adapter and the click listener both
	 * index into it, so list positions match row indices.
	 */
	private ArrayList xinFuList = new ArrayList();
	DisplayImageOptions imOption;
	private XinFuShowListAdapter xinFuShowListAdapter;

	/**
	 * Set by queryMyCollection and read by the callback, so it describes the most recent request
	 * when a response is handled.
	 */
	private boolean mIsRefresh = true;

	/**
	 * True from a request's start until its callback runs; only load-more requests are dropped
	 * while it is set, and a refresh always goes out.
	 */
	private boolean mLoading = false;


	/**
	 * inflateView must run first because initView searches chView, and initView must create the
	 * adapter, refresh control and footer before initData starts the first request whose callback
	 * uses them.
	 */
	public CollectionXinFuShowListView(Context mContext) {
		super(mContext);
		inflateView(R.layout.collection_list_view);
		initView();
		initData();
	}

	private void initData() {
		sp = mContext.getSharedPreferences("user", Activity.MODE_PRIVATE);
		imOption = ImageLoaderUtils.getOptions();
		queryMyCollection(true);
	}

	private void initView() {

		lv_content = (ListView) chView.findViewById(R.id.lv_content);

		swipeRefreshLayout =
				(SwipeRefreshLayout) chView.findViewById(R.id.swipeRefreshLayout);
		((SwipeRefreshLayout) swipeRefreshLayout).setOnRefreshListener(new RefreshListener());
		((SwipeRefreshLayout) swipeRefreshLayout).setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);


		lv_content.setAdapter(xinFuShowListAdapter = new XinFuShowListAdapter());
		lv_content.setOnItemClickListener(new ContentItemClickListener());
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));

		// The footer is added after the items, so it sits at position xinFuList.size() and falls
		// outside the click listener's bounds check.
		setbottom(lv_content);
	}

	private void setbottom(ListView view) {
		load_more_view = View.inflate(mContext, R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}

	/**
	 * 判断ListView是否滑动到底部
	 */
	public boolean isListViewReachBottomEdge(ListView listView) {
		// True only when the last adapter position, the footer here, is visible and its bottom
		// lies within the list's height. Example: with 21 positions, first visible 13 and last
		// visible 20, the child checked is at index 20 - 13 = 7.
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}

	private void queryMyCollection (boolean isRefresh) {
		if (!isRefresh && mLoading) {
			return;
		}
		mLoading = true;
		mIsRefresh = isRefresh;
		Map requestMap = new HashMap();
		requestMap.put("user_id", sp.getInt("user_id", -1));
		requestMap.put("collection_type", 1);
		// The page value is 0 on refresh and otherwise the number of rows already held, so after
		// two full batches of 20 a load-more sends page 40.
		if (mIsRefresh) {
			requestMap.put("page", 0);
		}else {
			requestMap.put("page", xinFuList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, mContext, this, "queryMyCollection.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// These resets run before the return code is checked, so the spinner stops, loading is
		// allowed again and the footer hides even on a server error.
		swipeRefreshLayout.setRefreshing(false);
		mLoading = false;
		// A negative bottom padding equal to the footer's height pulls it out of view; the scroll
		// listener sets the padding back to zero to show it.
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryMyCollection.do")) {
				// A missing or empty list adds nothing; on a refresh the current rows are cleared first.
				if (mIsRefresh) {
					xinFuList.clear();
				}
				if (resMap.get("collectionList") != null && ((List<Map>) resMap.get("collectionList")).size() > 0) {
					xinFuList.addAll((List<Map>) resMap.get("collectionList"));
				}
				xinFuShowListAdapter.notifyDataSetChanged();
			}
		} else {
			// Any code other than "0000" shows the server's message and leaves the current rows as
			// they are.
			Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
		}
	}

	private class ContentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < xinFuList.size()) {
				Map item = (Map) xinFuList.get(position);
				Intent xinFuShowDetailIntent = new Intent(mContext, XinFuShowDetail.class);
				xinFuShowDetailIntent.putExtra("share_id", CommonUtils.nullToEmpty(item.get("share_id")));
				xinFuShowDetailIntent.putExtra("page", position);
				xinFuShowDetailIntent.putExtra("attention_user_id", (int)CommonUtils.null2DoubleZero(item.get("user_id")));
				mContext.startActivity(xinFuShowDetailIntent);
			}
		}
	}

	private class XinFuShowListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return xinFuList.size();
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
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.collection_happy_show_view, null);
			}
			Map item = (Map) xinFuList.get(position);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			ImageView iv_image_pic = (ImageView) convertView.findViewById(R.id.iv_image_pic);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("share_title")));
			tv_time.setText("发布日期：" + CommonUtils.nullToEmpty(item.get("create_time")));
			ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(item.get("share_pic_path")), iv_image_pic, imOption);
			return convertView;
		}
	}
	/**
	 * 下拉刷新动做监听器
	 */
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			queryMyCollection(true);
		}
	}

	/**
	 * 滚动监听器
	 */

	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Every scroll state change, including the start of a drag, reveals the footer while
			// the next page may be loading.
			load_more_view.setPadding(0, 0, 0, 0);
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isListViewReachBottomEdge(lv_content)) {
				queryMyCollection(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}

	}
}
