/*
 * Lists the comments on one radio item, with pull-to-refresh, a load-more request when the list is
 * scrolled to its footer, and a box for posting a new comment. The list query and the post both go
 * through CommonAsyncTask and come back to whenAsyncTaskFinished, which branches on the servlet
 * name. isRrfresh and isLoading carry state from each request to its reply: the first decides
 * whether the reply replaces the list or is appended to it, and the second stops a scroll from
 * sending a second load while one is still pending. After a post succeeds, the text box is cleared
 * and the list is reloaded from the start.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAudioPingLunActivity extends Activity implements
		View.OnClickListener, WhenAsyncTaskFinished {
	private ListView lv_content;
	private TextView tv_send;
	private EditText et_ping_lun_content;
	/**
	 * Taken from the "radio_id" extra and sent with both the list query and the post.
	 */
	private String radio_id = "";
	private ImageView iv_back;
	/**
	 * Overwritten by every list query and read by its reply: true clears the list before adding,
	 * false appends.
	 */
	private boolean isRrfresh = true;
	/**
	 * Set when a list query starts and cleared when any list reply arrives, whatever its return
	 * code.
	 */
	private boolean isLoading = false;
	/**
	 * Holds the raw Maps from each reply, one per comment; ContentAdapter reads rows straight from
	 * it.
	 */
	private ArrayList punLunMessageList = new ArrayList<>();
	private ContentAdapter contentAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DisplayImageOptions imOption;
	private SharedPreferences sp;
	/**
	 * Re-read in onResume, so a login made in LoginActivity is picked up when the user returns.
	 */
	private int user_id = -1;
	ProgressDialog progressDialog;
	private View load_more_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_more_share_ping_lun);
		initView();
		initData();
	}

	private void initData() {
		radio_id = getIntent().getExtras().getString("radio_id");
		imOption = ImageLoaderUtils.getOptions();
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		// The list is still empty here, so a load-more request sends page 0, the same as a refresh
		// would.
		queryRadioDiscussionById(false);
	}

	private void initView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_ping_lun_content = (EditText) findViewById(R.id.et_ping_lun_content);
		tv_send = (TextView) findViewById(R.id.tv_send);
		/** 相应下拉刷新的控件 */
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

		// 设置下拉刷新时的颜色值
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		lv_content.setAdapter(contentAdapter = new ContentAdapter());
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), true, true));
		// The footer is the last list row; ListScrollListener uses that to detect when the list is
		// scrolled to the end.
		setbottom(lv_content);
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	private void setbottom(ListView view) {
		load_more_view = View.inflate(this, R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}

	private void queryRadioDiscussionById(boolean isRefresh) {
		this.isRrfresh = isRefresh;
		isLoading = true;
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		if (isRrfresh) {
			requestMap.put("page", 0);
		} else {
			// "page" carries the number of items already loaded: with 40 comments shown, the next
			// request sends page 40 and rows "20".
			requestMap.put("page", punLunMessageList.size());
		}
		requestMap.put("rows", "20");
		CommonAsyncTask commonTask = new CommonAsyncTask(requestMap, this,
				this, "queryRadioDiscussionById.do");
		commonTask.execute();
	}

	/**
	 * Posts the trimmed text from the box under the current user_id, with an empty picture and
	 * discussion_type 0.
	 */
	private void addRadioDiscussion() {
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("discussion_content", et_ping_lun_content.getText()
				.toString().trim());
		requestMap.put("discussion_user_id", user_id);
		requestMap.put("discussion_pic", "");
		requestMap.put("discussion_type", 0);

		// Only the post shows a progress dialog; list queries rely on the swipe indicator.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);

		CommonAsyncTask commonTask = new CommonAsyncTask(requestMap, this,
				this, "addRadioDiscussion.do");
		commonTask.execute();
	}

	/** 下拉刷新的监听器 */
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			queryRadioDiscussionById(true);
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
			// Any scroll state change clears the negative bottom padding set after a load, so the
			// footer shows again.
			load_more_view.setPadding(0, 0, 0, 0);
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The count includes the footer row, so this fires when the footer is the last
				// visible row. An idle stop there issues a new request unless one is still loading.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
					queryRadioDiscussionById(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}

	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		@SuppressWarnings({ "unchecked" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MoreAudioPingLunActivity.this,
						R.layout.ping_lun_message_item, null);
			}
			Map resMap = (Map) punLunMessageList.get(position);
			RoundedImageView iv_head_pic = (RoundedImageView) convertView
					.findViewById(R.id.iv_head_pic);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			TextView tv_lou_num = (TextView) convertView
					.findViewById(R.id.tv_lou_num);
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap
							.get("head_img"))), iv_head_pic, imOption);
			tv_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));
			tv_time.setText(CommonUtils.getBetweenTime(CommonUtils
					.nullToEmpty(resMap.get("create_time"))));
			tv_content.setText(CommonUtils.nullToEmpty(resMap
					.get("discussion_content")));
			// Floor numbers follow list position: the first row shows "1楼".
			tv_lou_num.setText((position + 1) + "楼");
			return convertView;
		}

		class HoldView {
			ImageView iv_imageview;
			RoundedImageView iv_head_pic;
			TextView tv_name, tv_time, tv_content, tv_lou_num;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			// Reads the preference directly rather than the user_id field; -1 sends the user to
			// LoginActivity instead of posting.
			if (sp.getInt("user_id", -1) == -1) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// Text that is blank after trimming shows a toast and sends nothing.
				if (et_ping_lun_content.getText().toString().trim().length() == 0) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					addRadioDiscussion();
				}
			}
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		if (servletName.equals("queryRadioDiscussionById.do")) {
			// Resetting these before the return code is checked means a failed load does not block
			// later loads or leave the spinner running.
			isLoading = false;
			swipeRefreshLayout.setRefreshing(false);
		}
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		if (returnCode.equals("0000")) {
			if (servletName.equals("queryRadioDiscussionById.do")) {
				// A missing or empty list leaves the items and the footer unchanged.
				if (resMap.get("discussionList") != null) {
					// Example: a refresh reply with 20 comments empties the list and adds them; a
					// load-more reply with 20 more makes 40 rows.
					if (((List) resMap.get("discussionList")).size() > 0) {
						if (isRrfresh) {
							punLunMessageList.clear();
						}
						punLunMessageList.addAll((List) resMap
								.get("discussionList"));
						contentAdapter.notifyDataSetChanged();
						// Hides the footer by pulling its bottom edge up by its full height until
						// the next scroll state change.
						load_more_view.setPadding(0, 0, 0, -load_more_view
								.getHeight());
					}
				}
			}
			if (servletName.equals("addRadioDiscussion.do")) {
				et_ping_lun_content.setText("");
				// Reloads from offset 0 so the list is rebuilt and includes the comment just
				// posted.
				queryRadioDiscussionById(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the id used by addRadioDiscussion after a login on another screen.
		user_id = sp.getInt("user_id", -1);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
