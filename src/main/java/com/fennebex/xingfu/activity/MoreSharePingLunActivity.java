/*
 * Shows the discussion thread for one share, named by the "share_id" extra, in a list that loads
 * more entries in pages and lets a logged-in user post a text reply. Queries and posts both go
 * through CommonAsyncTask, and each reply comes back through whenAsyncTaskFinished, which branches
 * on the servlet name. A pull-down refresh asks for page 0 and replaces the list, while scrolling
 * to the footer asks with the current item count and appends. The pendingQueries counter keeps a
 * load-more from starting while a list query is unanswered. The user id is read from the "user"
 * preferences on create and again on resume.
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

public class MoreSharePingLunActivity extends Activity implements View.OnClickListener,WhenAsyncTaskFinished{
	private ListView lv_content;
	private ImageView iv_back;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Holds whether the latest call to queryShareDiscussion was a refresh. The reply handler reads
	 * it to decide whether to clear the list, so it reflects the last request sent, not the one
	 * whose reply arrives.
	 */
	private boolean isRrfresh = true;
	/**
	 * Counts list queries sent but not yet answered. It rises in queryShareDiscussion, falls only
	 * when a "newQueryShareDiscussion.do" reply arrives, and the scroll listener loads more only
	 * at zero.
	 */
	private int pendingQueries = 0;
	ProgressDialog progressDialog;
	private ContentAdapter contentAdapter;
	private DisplayImageOptions imOption;
	/**
	 * Holds the Map rows exactly as the server returns them. Its size doubles as the page value
	 * sent on the next load.
	 */
	private ArrayList punLunMessageList = new ArrayList();
	private String share_id = "";
	private View load_more_view;
	private EditText et_ping_lun_content;
	private TextView tv_send;
	private SharedPreferences sp;
	/**
	 * -1 means no user is stored in preferences.
	 */
	private int user_id = -1;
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
		// getExtras() is used without a check, so the launching Intent must carry extras.
		share_id = this.getIntent().getExtras().getString("share_id");
		imOption = ImageLoaderUtils.getOptions();
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		// The first load is a non-refresh query, so with the empty list it sends page 0 and
		// appends.
		queryShareDiscussion(false);
	}

	private void initView() {
		lv_content = (ListView)findViewById(R.id.lv_content);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		et_ping_lun_content = (EditText)findViewById(R.id.et_ping_lun_content);
		tv_send = (TextView)findViewById(R.id.tv_send);
		swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		// 设置下拉进度的主题颜色
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
						android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// The adapter reads punLunMessageList directly, so every change to the list needs
		// notifyDataSetChanged afterwards.
		lv_content.setAdapter(contentAdapter = new ContentAdapter());
		// Pauses image loading while the list scrolls or flings, and also triggers load-more at
		// the bottom.
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));
		setbottom(lv_content);
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}
	
	/**
	 * Adds a footer that stays last in the list; its bottom padding is switched between its
	 * negative height and 0 to hide or show it.
	 */
	private void setbottom(ListView lv_content2) {
		load_more_view = View.inflate(this, R.layout.load_more_view, null);//添加listview底布局用于加载更多
		lv_content2.addFooterView(load_more_view);
	}
	
	/**
	 * Turns a "yy-MM-dd HH:mm:ss" time into a label using truncating division. For example, 25
	 * hours gives 90,000,000 ms, which is at least a day, and 90,000,000/1000/60/60/24 = 1 gives
	 * "1天前". Exactly one hour is not above the hour bound, so it falls through to minutes and
	 * reads "60分钟前". Text that fails to parse is swallowed and gives "".
	 */
	public String getBetweenTime(String time) {
		String str = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss"); 
		try {
			Date date = formatter.parse(time);
			long timeOne_date = date.getTime();  
			long timeTwo_date = System.currentTimeMillis();  
			long between = timeTwo_date - timeOne_date;
			
			if(between >= 24*60*60*1000){
				between = (between/1000/60/60)/24;
				str = (int) between+"天前";
			}else if(between < 24*60*60*1000  && between > 60*60*1000){
				between = between/1000/60/60;
				str = (int) between+"小时前";
			}else {
				between = between/1000/60;
				str = (int) between+"分钟前";
			}
		} catch (Exception e) {
		}
		return str;
	}
	
	
	private class ContentAdapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			if(convertView == null){
				convertView = View.inflate(MoreSharePingLunActivity.this, R.layout.ping_lun_message_item, null);
				holdView = new HoldView();
				holdView .iv_head_pic = (RoundedImageView)convertView.findViewById(R.id.iv_head_pic);
				holdView .tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holdView .tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holdView .tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				holdView .iv_imageview = (ImageView)convertView.findViewById(R.id.iv_imageview);
				holdView .tv_lou_num = (TextView)convertView.findViewById(R.id.tv_lou_num);
				convertView.setTag(holdView);
			}else{
				holdView =(HoldView)convertView.getTag();
			}
			// Each entry must be a Map. Missing keys pass through nullToEmpty and show as blank
			// text.
			final Map item = (Map)punLunMessageList.get(position);
			holdView.tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))),
					holdView.iv_head_pic, imOption);
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("discussion_pic"))),
					holdView.iv_imageview, imOption);
			holdView.tv_time.setText(getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
			holdView.tv_content.setText(CommonUtils.nullToEmpty(item.get("discussion_content")));
			// The floor number is position plus one, so the first row reads "1楼".
			holdView.tv_lou_num.setText((position+1)+"楼");
			// Both views are made visible before the checks below, because a recycled row may have
			// been hidden for an earlier entry.
			holdView.iv_imageview.setVisibility(View.VISIBLE);
			holdView.tv_content.setVisibility(View.VISIBLE);
			// A one-element list, so the photo viewer opens this entry's picture at page 0.
			final ArrayList imageList = new ArrayList();
			imageList.add(CommonUtils.nullToEmpty(item.get("discussion_pic")));
			holdView.iv_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoViewPager = 
							new Intent(MoreSharePingLunActivity.this, PhotoViewPagerActivity.class);
					photoViewPager.putExtra("page", 0);
					photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(imageList));
					MoreSharePingLunActivity.this.startActivity(photoViewPager);
				}
			});
			// A "女" value gives a red border; any other or missing value gives blue.
			if(CommonUtils.nullToEmpty(item.get("sex")).equals("女")){
				holdView .iv_head_pic.setBorderColor(getResources().getColor(android.R.color.holo_red_light));
			}else {
				holdView .iv_head_pic.setBorderColor(getResources().getColor(android.R.color.holo_blue_bright));
			}
			
			if(CommonUtils.nullToEmpty(item.get("discussion_pic")).length() == 0){
				holdView.iv_imageview.setVisibility(View.GONE);
			}
			if(CommonUtils.nullToEmpty(item.get("discussion_content")).length() == 0){
				holdView.tv_content.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class HoldView{
			RoundedImageView iv_head_pic;
			TextView tv_name;
			TextView tv_time;
			TextView tv_content;
			ImageView iv_imageview;
			TextView tv_lou_num;
		}
	}
	
	
	/**
	 * A refresh sends page 0. Otherwise the page is the number of rows already held, for example
	 * 20 after one full load. Each call asks for 20 rows.
	 */
	private void queryShareDiscussion(boolean isRefresh) {
		this.isRrfresh = isRefresh;
		pendingQueries++;

		Map requestMap = new HashMap();
		requestMap.put("share_id", share_id);
		if (this.isRrfresh) {
			requestMap.put("page", 0);
		} else {
			requestMap.put("page", punLunMessageList.size());
		}
		requestMap.put("rows", "20");
		new CommonAsyncTask(requestMap, this, this, "newQueryShareDiscussion.do").execute();
	}
	
	/**
	 * Also sends the current item count as page with 20 rows, and any shareDiscussionList in the
	 * reply is appended after the existing rows. The progress dialog opened here is closed in
	 * whenAsyncTaskFinished.
	 */
	private void AddShareDiscussion(String discussion_type,String discussion_pic,String discussion_content) {

		Map requestMap = new HashMap();
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", 20);
		requestMap.put("share_id", share_id);
		requestMap.put("user_id", user_id);
		requestMap.put("discussion_pic", discussion_pic);
		requestMap.put("discussion_type", discussion_type);
		requestMap.put("discussion_content", discussion_content);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newAddShareDiscussion.do").execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_send:
				// Reads the preference at click time, so a login finished elsewhere is seen. With
				// no stored user, it opens LoginActivity instead of posting.
				if (sp.getInt("user_id", -1) == -1) {
					Intent loginIntent = new Intent(MoreSharePingLunActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				}else {
					if(et_ping_lun_content.getText().toString().trim().length() == 0){
						Toast.makeText(MoreSharePingLunActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					}else {
						// Posts type "2" with no picture and trimmed text. Blank or
						// whitespace-only input is stopped above with a toast.
						AddShareDiscussion("2","",et_ping_lun_content.getText().toString().trim());
					}
				}
				break;
			default:
				break;
		}
	}
	
	/*
	 * 异步执行结束
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Cancels the dialog for every reply, including list queries that never opened it.
		CommonUtils.cancelProgressDialog(progressDialog);
		if (servletName.equals("newQueryShareDiscussion.do")) {
			// Only list replies touch the counter and the refresh spinner, and they do so even on
			// a failing return code.
			pendingQueries--;
			swipeRefreshLayout.setRefreshing(false);
		}
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Any other return code leaves the list and the input as they are.
		if (returnCode.equals("0000")) {
			if (servletName.equals("newQueryShareDiscussion.do")) {
				// A missing or empty list keeps the existing rows, so a refresh that returns
				// nothing does not clear them.
				if (resMap.get("shareDiscussionList") != null && ((List) resMap.get("shareDiscussionList")).size() > 0) {
					if (isRrfresh) {
						punLunMessageList.clear();
					}
					punLunMessageList.addAll(((List) resMap.get("shareDiscussionList")));
					contentAdapter.notifyDataSetChanged();
					// Bottom padding equal to minus the footer height hides the footer once new
					// rows arrive. The scroll listener sets it back to 0.
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
				}
			}
			if (servletName.equals("newAddShareDiscussion.do")) {
				// Clears the input on every successful post, whether or not rows come back.
				et_ping_lun_content.setText("");
				if (resMap.get("shareDiscussionList") != null && ((List) resMap.get("shareDiscussionList")).size() > 0) {
					punLunMessageList.addAll(((List) resMap.get("shareDiscussionList")));
					contentAdapter.notifyDataSetChanged();
				}
			}
			
		}
	}

	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Shows the footer again on any change of scroll state.
			load_more_view.setPadding(0, 0, 0, 0);
			//滚动到最后则加载更多
			if (scrollState == SCROLL_STATE_IDLE 
					&& view.getLastVisiblePosition() == (view.getCount() - 1) && pendingQueries == 0) {
				// Runs only when scrolling stops with the last position visible and no list query
				// unanswered. The footer counts as that last position.
				queryShareDiscussion(false);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}
	
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Not gated by pendingQueries, so a refresh can overlap a load-more.
			queryShareDiscussion(true);
		}
	}
	
	protected void onResume() {  
	    super.onResume();  
	    // Read again here so that a user id saved after returning from LoginActivity is picked up.
	    user_id = sp.getInt("user_id", -1);
	    MobclickAgent.onResume(this);  
	}  
	
	@Override  
	public void onPause() {  
	    super.onPause(); 
	    MobclickAgent.onPause(this);  
	}  
}
