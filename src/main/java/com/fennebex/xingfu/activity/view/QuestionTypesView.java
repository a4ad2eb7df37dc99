/*
 * Shows a pull-to-refresh, paged list of posts for one label id, fetched from "queryMindAsk.do" 20
 * rows at a time. The constructor adds a header and a load-more footer to the list, then runs the
 * first query. Pulling down and scrolling to the bottom both call the same query. The async
 * callback replaces or appends to askList according to the shared mIsRefresh flag. Tapping a row
 * opens AnswerDetailActivity with that post's mindask_id.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AnswerDetailActivity;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组视图
 * 
 */
public class QuestionTypesView extends CommonActivityView implements WhenAsyncTaskFinished {

	/* 内容页容器的数据 */
	private ArrayList askList = new ArrayList();
	/* 内容页列表适配器 */
	private ContainerListAdapter containerListAdapter;
	/* 加载更多的View */
	private View load_more_view;
	/* 整个视图的ListView */
	private ListView lv_container;
	/* 刷新控件 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/* 是否属于下拉刷新 */
	private boolean mIsRefresh = true;
	/*一级标签的ID */
	private String label_id;
	/*进度框*/
	private ProgressDialog progressDialog;
	private SharedPreferences sp;

	
	public QuestionTypesView(Context mContext,String label_id) {
		super(mContext);
		this.label_id = label_id;
		// initView must run before initData, because the first query uses swipeRefreshLayout and
		// its callback touches load_more_view and containerListAdapter.
		inflateView(R.layout.question_types_view);
		initView();
		initData();
	}

	private void initData() {
		// Mode 0 is Context.MODE_PRIVATE; sp is set here, just before queryMindAsk(true) reads
		// teacher_id from it.
		sp = mContext.getSharedPreferences("user", 0);
		queryMindAsk(true);

	}

	private void initView() {
		lv_container = (ListView) chView.findViewById(R.id.lv_container);
		swipeRefreshLayout = (SwipeRefreshLayout) chView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		
		// The adapter reads askList directly, so changing that list and calling
		// notifyDataSetChanged is all a refresh needs.
		lv_container.setAdapter(containerListAdapter = new ContainerListAdapter(mContext));
		lv_container.setOnScrollListener(new onContentScrollListener());
		lv_container.setOnItemClickListener(new onAudioItemClickListener());

		// With a header and a footer added, the header is position 0, askList item i is position i
		// + 1, and the footer comes last.
		setbottom(lv_container);
		addTag();
	}

	/**
	 * 添加标题栏
	 */
	private void addTag(){
		View view = View.inflate(mContext, R.layout.question_types_view_tag, null);
		lv_container.addHeaderView(view );
	}
	/**
	 * 设置底部
	 */
	private void setbottom(ListView listView) {
		// The footer is never removed; each response hides it with a negative bottom padding equal
		// to its height, and the scroll listener shows it again.
		load_more_view = View.inflate(mContext, R.layout.load_more_view, null);
		listView.addFooterView(load_more_view);

	}

	/**
	 * ListView是否到达底部
	 * 
	 * @param listView
	 */
	public boolean isListViewReachBottomEdge(final ListView listView) {
		boolean result = false;
		// getCount includes the header and footer, so this checks that the footer is the last
		// visible position. Example: with first visible 5, last visible 12 and count 13, the child
		// at index 7 is measured, and the list is at the bottom only if that child's bottom fits
		// within the list height.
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

	public String getBetweenTime(String create_time) {
		// Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label in days, hours or minutes; if
		// parsing fails, the empty string is returned.
		String time = "";
		SimpleDateFormat sdfrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date from = sdfrom.parse(create_time); // 将给定的字符串中的日期提取出来
			Date to = new Date(); // 获取当前的日期
			long between = (to.getTime() - from.getTime());// 毫秒;
			// Each division truncates. Example: 90 minutes is 5,400,000 ms, which is under a day
			// and over an hour, so it becomes "1小时前". Exactly 3,600,000 ms is not greater than one
			// hour, so it gives "60分钟前".
			if (between >= (24 * 3600 * 1000)) {
				between = between / 1000 / 60 / 60 / 24;
				time = (int) between + "天前";
			} else if (between < (24 * 3600 * 1000) && between > 1 * 3600 * 1000) {
				between = between / 1000 / 60 / 60;
				time = (int) between + "小时前";
			} else {
				between = between / 1000 / 60;
				time = (int) between + "分钟前";
			}
		} catch (Exception e) {

		}
		return time;
	}

	/**
	 * 下拉刷新监听
	 * 
	 */
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			queryMindAsk(true);
		}
	}
	
	/**
	 * 查询吐槽列表
	 * 
	 * @param isRefresh
	 *            是否为下拉刷新
	 */
	private void queryMindAsk(boolean isRefresh) {
		// A load-more request is dropped while a pull-to-refresh is running, so an append can't
		// race a replace.
		if (!isRefresh && swipeRefreshLayout.isRefreshing()) {
			return;
		}
		// Kept in a field because whenAsyncTaskFinished, which runs later, needs it to choose
		// between replacing and appending.
		mIsRefresh = isRefresh;
		Map requestMap = new HashMap();
		requestMap.put("mindask_label", label_id);
		if ("".equals(sp.getString("teacher_id", ""))) {
			requestMap.put("user_type", "");
		} else {
			requestMap.put("user_type", "1");
		}
		if (isRefresh) {
			requestMap.put("page", 0);
		} else {
			// For load-more, the number of rows already loaded is sent as page, e.g. 40 after two
			// full pages.
			requestMap.put("page", askList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, mContext, this, "queryMindAsk.do")
				.execute();
	}
	

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Every response stops the spinner and hides the footer, whatever its return code.
		CommonUtils.cancelProgressDialog(progressDialog);
		swipeRefreshLayout.setRefreshing(false);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		if (returnCode.equals("0000")) {

			if (servletName.equals("queryMindAsk.do")) {
				// A missing or empty list leaves askList unchanged, even on a refresh.
				if (resMap.get("mindAskList") != null
						&& ((List) resMap.get("mindAskList")).size() > 0) {
					if (mIsRefresh) {
						askList.clear();
						askList.addAll((List) resMap.get("mindAskList"));
					} else {
						askList.addAll((List) resMap.get("mindAskList"));
					}
				}
				containerListAdapter.notifyDataSetChanged();
			}

		}
	}
	
	/**
	 * Item点击监听 ： 列表
	 * 
	 */
	private class onAudioItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Only positions between the header (0) and the footer (askList.size() + 1) map to
			// askList, at position - 1.
			if (position > 0 && position <= askList.size()) {
				Map map = (Map) askList.get(position - 1);
				Intent answerDetailIntent = new Intent(mContext,
						AnswerDetailActivity.class);
				answerDetailIntent.putExtra("mindask_id",
						(String) map.get("mindask_id"));
				mContext.startActivity(answerDetailIntent);
			}
		}

	}
	
	/**
	 * 内容页列表适配
	 * 
	 */
	private class ContainerListAdapter extends CommonBaseAdapter {

		public ContainerListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return askList.size();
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
			View view = convertView;
			if (view == null) {
				view = View.inflate(mContext, R.layout.happy_heart_answer_item,
						null);
			}
			Map map = (Map) askList.get(position);
			RoundedImageView iv_head_pic = (RoundedImageView) view
					.findViewById(R.id.iv_head_pic);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_message_num = (TextView) view
					.findViewById(R.id.tv_message_num);
			TextView tv_scan_num = (TextView) view
					.findViewById(R.id.tv_scan_num);
			// For "0" the row shows "匿名" and passes an empty image URI instead of head_img.
			if (CommonUtils.nullToEmpty(map.get("is_show_user_name")).equals(
					"0")) {
				tv_name.setText("匿名");
				ImageLoader.getInstance().displayImage("", iv_head_pic,
						imOptions);
			} else {
				tv_name.setText(CommonUtils.nullToEmpty(map.get("user_name")));
				ImageLoader.getInstance().displayImage(
						CommonUtils.getImagePath(CommonUtils .nullToEmpty(map.get("head_img"))),
						iv_head_pic, imOptions);
			}
			tv_title.setText(CommonUtils.nullToEmpty(map.get("mindask_title")));
			tv_content.setText(CommonUtils.nullToEmpty(map
					.get("mindask_content")));
			tv_message_num.setText("留言:"
					+ (int) CommonUtils.null2DoubleZero(map.get("count")));
			tv_scan_num.setText("观看："
					+ (int) CommonUtils.null2DoubleZero(map.get("read_num")));
			tv_time.setText(getBetweenTime(CommonUtils.nullToEmpty(map
					.get("create_time"))));
			return view;
		}

	}
	
	
	
	/**
	 * ListView滚动监听
	 * 
	 */
	private class onContentScrollListener implements
			android.widget.AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			load_more_view.setPadding(0, 0, 0, 0);
			// A page is requested only when scrolling comes to rest with the list at its bottom
			// edge.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (isListViewReachBottomEdge(lv_container)) {
					queryMindAsk(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
