/*
 * Shows the rows returned for the stored user_id in a pull-to-refresh list that loads more rows
 * when scrolled to the bottom. queryMyMindAsk sends the request through CommonAsyncTask, and
 * whenAsyncTaskFinished either replaces or extends askList, which ContentListAdapter renders.
 * mIsRefresh and isLoading are shared between a request and its reply: the first decides whether
 * the reply replaces or appends, the second blocks further scroll-triggered loads until the reply
 * arrives. Tapping a row opens its detail screen by mindask_id, and a footer view is revealed
 * during scrolling and hidden after each reply.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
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
 * 我的回答
 */
public class MineAnswerActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener {

	/**
	 * Set by queryMyMindAsk and read when the reply arrives: true replaces askList, false appends
	 * to it.
	 */
	private boolean mIsRefresh = true;// true ：刷新
	/**
	 * True from the moment a request is sent until its reply arrives; only the scroll listener
	 * checks it.
	 */
	private boolean isLoading = false;// 是否正在加载列表
	private SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新控件
	private ListView lv_content;// 内容列表
	private ContentListAdapter contentListAdapter;
	private ImageView iv_back;
	private TextView tv_edit;
	private View load_more_view;// 更多信息视图
	private SharedPreferences sp;// 用户信息
	/**
	 * Raw list of row maps from the server; its size doubles as the paging value for load-more
	 * requests.
	 */
	private ArrayList askList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_mine_answer);
		initView();
		// initView runs first so the adapter, refresh layout and footer exist before the reply to
		// initData's request touches them.
		initData();
	}

	// 初始化数据
	private void initData() {
		sp = getSharedPreferences("user", 0);
		queryMyMindAsk(true);
	}

	private void initView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_edit = (TextView) findViewById(R.id.tv_edit);

		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		// 刷新进度条颜色
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The adapter reads askList directly, so list changes show only after
		// notifyDataSetChanged.
		lv_content.setAdapter(contentListAdapter = new ContentListAdapter());
		lv_content.setOnItemClickListener(new ContentItemClickListener());
		// Both flags true pause image loading while scrolling and flinging; the subclass also
		// triggers load-more.
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), true, true));
		// The footer counts as one extra row in getCount(), which isListViewReachBottomEdge relies
		// on.
		setbottom(lv_content);
		iv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
	}

	// 更多视图
	private void setbottom(ListView view) {
		load_more_view = View.inflate(MineAnswerActivity.this,
				R.layout.load_more_view, null);
		view.addFooterView(load_more_view);

	}

	// 列表是否滑动到底部
	public boolean isListViewReachBottomEdge(final ListView listView) {
		boolean result = false;
		// The last visible position equals getCount()-1 only when the footer row is on screen;
		// e.g. 20 rows plus the footer give getCount() 21, so position 20 must be visible.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			// The footer must also be fully shown: its bottom edge may not extend past the list's
			// height.
			result = (listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}

	// 获取列表数据
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void queryMyMindAsk(boolean isRefresh) {
		mIsRefresh = isRefresh;
		isLoading = true;
		Map requestMap = new HashMap();
		// -1 is sent when no user_id has been stored.
		requestMap.put("user_id", sp.getInt("user_id", -1));
		requestMap.put("rows", 20);
		// Refresh sends the string "0"; load-more sends the current row count as a number, e.g. 20
		// after one full page of 20 rows, rather than a page index.
		if (mIsRefresh) {
			// 当用户刷新时，page参数为0
			requestMap.put("page", "0");
		} else {
			// 当用户加载更多时，page参数值为列表list.size()
			requestMap.put("page", askList.size());
		}
		// The reply comes back to whenAsyncTaskFinished with servletName "queryMyMindAsk.do".
		new CommonAsyncTask(requestMap, this, this, "queryMyMindAsk.do")
				.execute();
	}

	// 异步下载完成后操作
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		// 停止刷新
		swipeRefreshLayout.setRefreshing(false);
		// The spinner, loading flag and footer are reset before returnCode is checked, so a failed
		// request also ends loading and allows another attempt.
		isLoading = false;
		// A bottom padding of minus the footer's height hides it while it stays in the list;
		// onScrollStateChanged restores zero padding.
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());

		if (returnCode.equals("0000")
				&& servletName.equals("queryMyMindAsk.do")) {
			// A missing or empty list changes nothing, so a refresh that returns no rows keeps the
			// rows already shown, and old rows are cleared only once new ones are in hand.
			if (resMap.get("myMindAskList") != null
					&& ((List) resMap.get("myMindAskList")).size() > 0) {
				if (mIsRefresh) {
					askList.clear();
				}
				askList.addAll((List) resMap.get("myMindAskList"));
				contentListAdapter.notifyDataSetChanged();

			}
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.tv_edit://提问
			Intent sendQuestionIntent = new Intent(
					MineAnswerActivity.this,
					SendQuestionActivityTwo.class);
			startActivity(sendQuestionIntent);
			break;

		default:
			break;
		}
	}

	// 下拉刷新
	private class RefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {

		/**
		 * Pull-to-refresh calls queryMyMindAsk(true) without checking isLoading.
		 */
		@Override
		public void onRefresh() {
			// 开始刷新，设置当前状态为刷新状态
			queryMyMindAsk(true);
		}

	}

	// 适配器
	private class ContentListAdapter extends BaseAdapter {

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

		@SuppressWarnings({ "rawtypes" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled row is passed in; the child views are looked up
				// again on every call.
				convertView = View.inflate(MineAnswerActivity.this, R.layout.mine_answer_list_item, null);
			}
			Map item = (Map) askList.get(position);
			TextView tv_lable = (TextView) convertView.findViewById(R.id.tv_lable);//标签控件
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);//问题标题
			TextView tv_scan_num = (TextView) convertView.findViewById(R.id.tv_scan_num);//浏览量
			TextView tv_message_num = (TextView) convertView.findViewById(R.id.tv_message_num);//留言量
			TextView tv_time= (TextView) convertView.findViewById(R.id.tv_time);//时间
			//获取标签集合
			List MyMindAskLabel = (List) item.get("MyMindAskLabel");
			//组装标签
			String label_names = "";
			// Label names are joined with three spaces, e.g. labels A and B give "A   B"; no
			// labels give an empty string.
			if(MyMindAskLabel!=null && MyMindAskLabel.size()>0){
				for (int i = 0; i < MyMindAskLabel.size(); i++) {
					if(i==0){
						label_names += ((Map)MyMindAskLabel.get(i)).get("label_name");
					}else{
						label_names += "   "+((Map)MyMindAskLabel.get(i)).get("label_name");
					}
				}
			}
			tv_lable.setText(label_names);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("mindask_title")));
			// Counts arrive as numbers and are truncated to int before display, so 12.0 shows as
			// 12.
			tv_scan_num.setText("观看："+(int)CommonUtils.null2DoubleZero(item.get("read_num")));
			tv_message_num.setText("留言："+(int)CommonUtils.null2DoubleZero(item.get("count")));
			tv_time.setText(CommonUtils.nullToEmpty(item.get("create_time")));
			return convertView;
		}

	}

	// 点击监听
	private class ContentItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer sits at position askList.size(), so this check ignores taps on it.
			if (position < askList.size()) {
				Map item = (Map) askList.get(position);
				Intent answerDetailIntent = new Intent(MineAnswerActivity.this,
						AnswerDetailActivity.class);
				// mindask_id is cast to String, so it must arrive as text in the row map.
				answerDetailIntent.putExtra("mindask_id", (String) item
						.get("mindask_id"));
				startActivity(answerDetailIntent);
			}
		}
	}

	// 列表滑动监听
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Any scroll state change reveals the footer again, undoing the negative padding set
			// after the last reply.
			load_more_view.setPadding(0, 0, 0, 0);
			// 用户手指离开屏幕，滑动停止状态
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading
					&& isListViewReachBottomEdge(lv_content)) {
				// Load-more fires only when scrolling has stopped, no request is pending and the
				// footer is fully visible.
				queryMyMindAsk(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}

	}

	// 友盟统计代码
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time this page.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
