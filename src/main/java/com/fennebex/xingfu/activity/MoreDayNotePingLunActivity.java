/*
 * Shows the comments on one log entry, given by the mindask_log_id extra, and lets a logged-in
 * user post a new comment. queryMindAskLogDiscussion fetches a page of comments. Its isRrfresh
 * flag decides whether the response replaces punLunMessageList or is appended to it, and isLoading
 * keeps the scroll listener from sending a second page request while one is pending.
 * Pull-to-refresh reloads from page 0, scrolling to rest at the end of the list loads the next
 * page, and a successful post clears the input and fetches the rows after those shown. Every
 * response comes back through whenAsyncTaskFinished, which branches on the service name.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日记评论
 * 
 */
public class MoreDayNotePingLunActivity extends Activity implements
		OnClickListener, WhenAsyncTaskFinished {
	private ListView lv_content;
	private ContentAdapter contentAdapter;
	private ImageView iv_back;
	private TextView tv_send;
	ProgressDialog progressDialog;
	/**
	 * Holds the mode of the most recent query. The response handler reads it, so if a newer query
	 * starts before an older one answers, the newer mode applies.
	 */
	private boolean isRrfresh = true;
	/**
	 * Set true when a query starts and false when any query response arrives, whatever its return
	 * code, so a failed load does not block later loads.
	 */
	private boolean isLoading = false;
	private EditText et_ping_lun_content;
	private DisplayImageOptions imOption;
	private SharedPreferences sp;
	private ArrayList punLunMessageList = new ArrayList();
	private SwipeRefreshLayout swipeRefreshLayout;
	private View load_more_view;
	/**
	 * Read here once, but onClick and addMindAskLogDiscussion read the preference again. A login
	 * made after this screen opened is therefore seen.
	 */
	private int user_id = -1;
	private String mindask_log_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_more_share_ping_lun);
		initView();
		initData();
	}

	private void initData() {
		// The starting intent must carry extras with this key, because getExtras() is dereferenced
		// directly.
		mindask_log_id = getIntent().getExtras().getString("mindask_log_id");
		imOption = ImageLoaderUtils.getOptions();
		// A missing "user_id" in the "user" preferences gives -1, which onClick treats as not
		// logged in.
		sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		queryMindAskLogDiscussion(true);
	}

	private void initView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_ping_lun_content = (EditText) findViewById(R.id.et_ping_lun_content);
		tv_send = (TextView) findViewById(R.id.tv_send);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		lv_content.setAdapter(contentAdapter = new ContentAdapter());
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), true, true));
		// The footer counts in the ListView's item count. When the last visible position equals
		// count - 1, the footer itself is on screen.
		setbottom(lv_content);
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);

	}

	// 设置加载更多
	private void setbottom(ListView lv) {
		load_more_view=View.inflate(this, R.layout.load_more_view, null);
		lv.addFooterView(load_more_view);
	}

	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row data is read straight from punLunMessageList in getView, so getItem and
			// getItemId are not relied on.
			return punLunMessageList.size();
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
			HoldView holdView;
			// View-holder pattern: child views are looked up once per inflated row and kept in the
			// tag for recycled rows.
			if (convertView == null) {
				convertView = View.inflate(MoreDayNotePingLunActivity.this,
						R.layout.ping_lun_message_item, null);
				holdView = new HoldView();
				holdView.iv_head_pic = (RoundedImageView) convertView
						.findViewById(R.id.iv_head_pic);
				holdView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdView.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holdView.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holdView.iv_imageview = (ImageView) convertView
						.findViewById(R.id.iv_imageview);
				holdView.tv_lou_num = (TextView) convertView
						.findViewById(R.id.tv_lou_num);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			final Map item = (Map) punLunMessageList.get(position);
			holdView.tv_name.setText(CommonUtils.nullToEmpty(item
					.get("user_name")));
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
					.get("head_img"))), holdView.iv_head_pic, imOption);
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
					.get("discussion_pic"))), holdView.iv_imageview, imOption);
			holdView.tv_time.setText(getBetweenTime(CommonUtils
					.nullToEmpty(item.get("create_time"))));
			holdView.tv_content.setText(CommonUtils.nullToEmpty(item
					.get("discussion_content")));
			// The floor label is the 1-based position, so position 0 shows "1楼".
			holdView.tv_lou_num.setText((position + 1) + "楼");
			// Recycled rows may have had these hidden for an earlier item, so they are made
			// visible again and hidden below only if this item's field is empty.
			holdView.iv_imageview.setVisibility(View.VISIBLE);
			holdView.tv_content.setVisibility(View.VISIBLE);
			// The viewer gets a one-image list and starts at page 0.
			final ArrayList imageList = new ArrayList();
			imageList.add(CommonUtils.nullToEmpty(item.get("discussion_pic")));
			holdView.iv_imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent photoViewPager = new Intent(
							MoreDayNotePingLunActivity.this,
							PhotoViewPagerActivity.class);
					photoViewPager.putExtra("page", 0);
					photoViewPager.putExtra("image_list",
							GJsonUtils.objectToJson(imageList));
					startActivity(photoViewPager);
				}
			});
			// The avatar border is red only when sex is "女". Any other value, including a missing
			// one, gives blue.
			if (CommonUtils.nullToEmpty(item.get("sex")).equals("女")) {
				holdView.iv_head_pic.setBorderColor(getResources().getColor(
						android.R.color.holo_red_light));
			} else {
				holdView.iv_head_pic.setBorderColor(getResources().getColor(
						android.R.color.holo_blue_bright));
			}
			if (CommonUtils
					.nullToEmpty(item.get("discussion_pic")).length() == 0) {
				holdView.iv_imageview.setVisibility(View.GONE);
			}
			if (CommonUtils.nullToEmpty(item.get("discussion_content"))
					.length() == 0) {
				holdView.tv_content.setVisibility(View.GONE);
			}
			return convertView;
		}

		class HoldView {
			RoundedImageView iv_head_pic;
			TextView tv_name;
			TextView tv_content;
			TextView tv_time;
			ImageView iv_imageview;
			TextView tv_lou_num;
		}
	}

	/**
	 * 时间格式化
	 */
	public String getBetweenTime(String time) {
		String reTime = "";
		// The input must match "yy-MM-dd HH:mm:ss". Any parse failure is swallowed and an empty
		// string is returned.
		SimpleDateFormat dfs = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		Date begin;
		try {
			begin = dfs.parse(time);
			long between = (System.currentTimeMillis() - begin.getTime());// 得到两者的毫秒数
			// Exactly 24 hours or more gives days, for example 90,000,000 ms gives "1天前". Between
			// 1 and 24 hours gives hours, for example 7,200,000 ms gives "2小时前". Exactly one hour
			// fails the strict > test and shows "60分钟前".
			if (between >= (24 * 60 * 60 * 1000)) {
				long day = between / (1000) / 60 / 60 / 24;
				reTime = (int) day + "天前";
			} else if (between < (24 * 60 * 60 * 1000)
					&& between > (60 * 60 * 1000)) {
				long day = between / (1000) / 60 / 60;
				reTime = (int) day + "小时前";
			} else {
				long day = between / (1000) / 60;
				reTime = (int) day + "分钟前";
			}

		} catch (Exception ex) {

		}
		return reTime;
	}

	/**
	 * 获取日志评论列表
	 */
	private void queryMindAskLogDiscussion(boolean isRrfresh) {
		// Stored in the field so the response handler knows whether to clear the list first.
		this.isRrfresh = isRrfresh;
		isLoading = true;
		Map requestMap = new HashMap();
		requestMap.put("mindask_log_id", mindask_log_id);
		if (isRrfresh) {
			requestMap.put("page", 0);
		} else {
			// Appending uses the current row count as the page value. With 20 comments shown, the
			// request asks for page 20.
			requestMap.put("page", punLunMessageList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, this, this,
				"queryMindAskLogDiscussion.do").execute();
	}

	/**
	 * 评论日志
	 */
	private void addMindAskLogDiscussion(String pingLunContent) {
		// Unlike the query, this sends no loading flag. Its response only triggers a follow-up
		// query.
		Map requestMap = new HashMap();
		requestMap.put("mindask_log_id", mindask_log_id);
		requestMap.put("discussion_content", pingLunContent);
		requestMap.put("discussion_user_id", sp.getInt("user_id", -1));
		new CommonAsyncTask(requestMap, this, this, "addMindAskLogDiscussion.do")
				.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			// A user id of -1 opens LoginActivity and keeps the typed text in place.
			if (sp.getInt("user_id", -1) == -1) {
				Intent loginIntent = new Intent(
						MoreDayNotePingLunActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// Trimming means whitespace-only input is rejected with a toast.
				if (et_ping_lun_content.getText().toString().trim().length() == 0) {
					Toast.makeText(MoreDayNotePingLunActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					addMindAskLogDiscussion(et_ping_lun_content.getText()
							.toString().trim());

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// The refresh spinner is stopped for every response, including post responses and
		// failures.
		swipeRefreshLayout.setRefreshing(false);
		if (servletName.equals("queryMindAskLogDiscussion.do")) {
			isLoading = false;
		}
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryMindAskLogDiscussion.do")) {
				if (resMap.get("MindAskDiscussionList") != null
						&& ((List) resMap.get("MindAskDiscussionList")).size() > 0) {
					// The list is cleared only when a refresh returns at least one row. A refresh
					// that comes back empty keeps the old comments.
					if (isRrfresh) {
						punLunMessageList.clear();
					}
					punLunMessageList.addAll((List) resMap
							.get("MindAskDiscussionList"));
					contentAdapter.notifyDataSetChanged();
					// A negative bottom padding equal to the footer's height hides the load-more
					// footer. This happens only when rows arrive.
					load_more_view.setPadding(0,0 , 0, -load_more_view.getHeight());
				}
			}
			if (servletName.equals("addMindAskLogDiscussion.do")) {
				et_ping_lun_content.setText("");
				// After posting, the next query appends from the current row count, so only rows
				// beyond those shown are added.
				queryMindAskLogDiscussion(false);
			}
		}
	}

	// 刷新监听
	private class RefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			queryMindAskLogDiscussion(true);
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
			// The footer is shown again on every scroll state change. It is hidden only when a
			// query returns rows.
			load_more_view.setPadding(0, 0, 0, 0);
			// Loading more requires three things: the list is at rest, no query is pending, and
			// the last position, which is the footer, is visible.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				queryMindAskLogDiscussion(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the Umeng session, which onPause closes.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
