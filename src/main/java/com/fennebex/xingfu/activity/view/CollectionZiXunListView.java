/*
 * Shows the user's saved collection entries of type 3 as audio rows, with pull-down refresh and
 * load-more when scrolling stops at the bottom. queryMyCollection sends the asynchronous
 * queryMyCollection.do request and stores whether it is a refresh. whenAsyncTaskFinished uses that
 * flag to either replace or extend audioList before redrawing the adapter. The mLoading flag keeps
 * load-more requests from overlapping, a footer is hidden after each response and shown on
 * scrolling, and tapping a row opens the audio detail screen with its radio_id.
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

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AudioDetailActivity;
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

public class CollectionZiXunListView extends CommonActivityView implements WhenAsyncTaskFinished {
	private ListView lv_content;
	private SharedPreferences sp;
	private View load_more_view;

	private SwipeRefreshLayout swipeRefreshLayout;// 顶部刷新控件

	/**
	 * Raw row maps from the server's collectionList, shared by the adapter and the click listener
	 * so that positions match indices.
	 */
	private ArrayList audioList = new ArrayList();
	DisplayImageOptions imOption;
	private ZiXunListAdapter ziXunListAdapter;


	/**
	 * Written when a request starts and read in the callback, so it reflects the latest request
	 * sent.
	 */
	private boolean mIsRefresh = true;

	/**
	 * Blocks load-more while a request is pending; a refresh ignores it and always sends.
	 */
	private boolean mLoading = false;


	/**
	 * The call order matters: chView must exist before initView looks up its children, and the
	 * list, refresh control and footer must exist before initData fires the first request.
	 */
	public CollectionZiXunListView(Context mContext) {
		super(mContext);
		inflateView(R.layout.collection_list_view);
		initView();
		initData();
	}

	private void initData() {
		// The user id for each request is read from the "user" preference file, with -1 sent when
		// none is stored.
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


		lv_content.setAdapter(ziXunListAdapter = new ZiXunListAdapter());
		lv_content.setOnItemClickListener(new ContentItemClickListener());
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));

		// Added after the items, the footer takes position audioList.size(), which is why the
		// click listener checks the bounds.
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
		// Reports the bottom as reached only when the last adapter position is on screen and its
		// bottom edge is within the list's height; the child index is last visible minus first
		// visible, e.g. 20 - 13 = 7.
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
		requestMap.put("collection_type", 3);
		// Refresh asks for page 0; load-more sends the current row count, so with 20 rows held it
		// sends 20.
		if (mIsRefresh) {
			requestMap.put("page", 0);
		}else {
			requestMap.put("page", audioList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, mContext, this, "queryMyCollection.do").execute();
	}

	/**
	 * 将秒数格式化为时长
	 */
	private String getFormatTime(int s) {
		// Minutes are not capped and seconds are not zero-padded: 45 gives "00′45″", 125 gives
		// "2′5″" and 3600 gives "60′0″".
		int time = s;
		// 只包含秒
		if (time < 60) {
			return "00′" + time + "″";
		}
		return time / 60 + "′" + time % 60 + "″";

	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Reset before the return code is read, so the spinner, loading flag and footer are
		// restored whatever the server answers.
		swipeRefreshLayout.setRefreshing(false);
		mLoading = false;
		// Hides the footer by giving it a negative bottom padding equal to its own height.
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// A code other than "0000" changes no rows and shows no message here.
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryMyCollection.do")) {
				// A missing or empty list adds nothing; on a refresh the current rows are cleared first.
				if (mIsRefresh) {
					audioList.clear();
				}
				if (resMap.get("collectionList") != null && ((List<Map>) resMap.get("collectionList")).size() > 0) {
					audioList.addAll((List<Map>) resMap.get("collectionList"));
				}
				ziXunListAdapter.notifyDataSetChanged();
			}
		}
	}

	private class ContentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on the footer fall outside audioList and do nothing.
			if (position < audioList.size()) {
				Map item = (Map) audioList.get(position);
				Intent audioDetailIntent = new Intent(mContext, AudioDetailActivity.class);
				audioDetailIntent.putExtra("radio_id", CommonUtils.nullToEmpty(item.get("radio_id")));
				mContext.startActivity(audioDetailIntent);
			}
		}
	}

	private class ZiXunListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return audioList.size();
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
				convertView = View.inflate(mContext, R.layout.audio_collection_list_item, null);
			}
			Map item = (Map) audioList.get(position);
			ImageView iv_image_pic = (ImageView) convertView.findViewById(R.id.iv_image_pic);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(item.get("radio_bg_pic")), iv_image_pic, imOption);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("radio_title")));
			tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			// radio_time is treated as seconds and converted from a numeric value, with null read
			// as 0.
			tv_time.setText("时长：" + getFormatTime((int) CommonUtils.null2DoubleZero(item.get("radio_time"))));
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
			// Any scroll state change makes the footer visible again by removing the negative
			// padding.
			load_more_view.setPadding(0, 0, 0, 0);
			// Load-more runs only when scrolling has stopped and the bottom edge is reached.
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
