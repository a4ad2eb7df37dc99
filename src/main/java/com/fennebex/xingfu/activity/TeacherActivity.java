/*
 * Shows a teacher's profile header above a two-column list of that teacher's videos or audio
 * recordings, with pull-to-refresh, scroll-to-bottom paging and a follow/unfollow toggle. onCreate
 * builds the views first, then initData reads the stored user and the teacher_id extra and starts
 * the profile and video requests. Every request goes through CommonAsyncTask and comes back to
 * whenAsyncTaskFinished, which picks its handling by servlet name. The fields mType, mIsRefresh,
 * the shared type map and the two lists carry state between each request and its response, so a
 * response only lands if its tab is still the selected one.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.TeacherActivityAdapter;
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

public class TeacherActivity extends Activity implements WhenAsyncTaskFinished,OnClickListener{
	private ListView lv_content;
	/**
	 * Stored user id, -1 when none is saved; re-read in onResume so a login made elsewhere is used
	 * by later requests.
	 */
	private int user_id=-1;
	private SwipeRefreshLayout swipeRefreshLayout; 
	private View load_more_view;
	private TeacherActivityAdapter teacherActivityAdapter;
	private ProgressDialog progressDialog;
	private String teacher_id="";
	private ImageView iv_back;
	private DisplayImageOptions ImOptions;
	private SharedPreferences sp;
	private RoundedImageView iv_head_pic;
	private TextView tv_name;
	private ImageView iv_guan_zhu;
	private TextView tv_video;
	private TextView tv_audio;
	/**
	 * The same map instance is handed to the adapter, so writing "type" here ("1" video, "2"
	 * audio) is seen by the adapter without passing it again.
	 */
	private Map type=new HashMap();
	private TextView tv_introduice;
	private boolean isAttention=false;
	/**
	 * Rows for the adapter: each element is a list of one or two raw items built by resetData.
	 */
	private ArrayList videoList=new ArrayList();
	/**
	 * Raw items as received, one per entry; its size is sent as the paging offset.
	 */
	private ArrayList minVideoList=new ArrayList();
	/**
	 * Whether the pending list request replaces the lists (true) or appends to them (false); read
	 * when the response arrives.
	 */
	private boolean mIsRefresh =true;
	/**
	 * Selected tab, 1 video or 2 audio; responses for the other tab are ignored and scroll paging
	 * follows this value.
	 */
	private int mType=1; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_teacher);
		// Views and the adapter must exist before initData, because the requests it starts write
		// into them when they return.
		initView();
		initData();
	}
	/**
	 * 初始化变量
	 */
	private void initData() {
		sp=getSharedPreferences("user", Context.MODE_PRIVATE);  
	    user_id=sp.getInt("user_id", -1);  
	    // Throws if the activity is started without extras; teacher_id is required by every
	    // request below.
	    teacher_id=getIntent().getExtras().getString("teacher_id");
	    ImOptions = ImageLoaderUtils.getOptions();
	    type.put("type", "1");
	    queryTeacherIntroduce();
	    queryMyMindAsk(true);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_content=(ListView) findViewById(R.id.lv_content);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,  android.R.color.holo_orange_light, android.R.color.holo_red_light);
		lv_content.setAdapter(teacherActivityAdapter=new TeacherActivityAdapter(this,videoList,type));
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(),true,true));
		setbottom(lv_content);
		addTeacherInfo();
		iv_back.setOnClickListener(this);
	}
	/**
	 * 底部加载更多
	 * @param lv_content2  该list
	 */
	private void setbottom(ListView lv_content2) {
		 // The footer is shown by setting its padding to 0 while scrolling and hidden again after
		 // each list response by a negative bottom padding equal to its height.
		 load_more_view=View.inflate(this, R.layout.load_more_view, null);
	     lv_content2.addFooterView(load_more_view);
	}
	private void addTypes() {
	}
	public boolean isListViewReachBottomEdge(final  ListView listView) {
		// True only when the last adapter position (header and footer count too) is visible and
		// its view's bottom fits inside the list's height, i.e. the list is scrolled fully down.
		boolean result=false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			if (listView.getHeight() >= bottomChildView.getBottom())
				result=true;
			else
				result=false;
				
		}
		return result;
	}
	private void addTeacherInfo() {
		// The profile is added as a list header, so it scrolls with the items and shifts item
		// positions by one.
		View view=View.inflate(this, R.layout.activity_teacher_info, null);
		iv_head_pic=(RoundedImageView) view.findViewById(R.id.iv_head_pic);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		iv_guan_zhu=(ImageView) view.findViewById(R.id.iv_guan_zhu);
		tv_video=(TextView) view.findViewById(R.id.tv_video);
		tv_audio=(TextView) view.findViewById(R.id.tv_audio);
		tv_introduice=(TextView) view.findViewById(R.id.tv_introduice);
		lv_content.addHeaderView(view);
		iv_guan_zhu.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_audio.setOnClickListener(this);
		
	}
	/**
	 * 查询老师的简介
	 */
	private void queryTeacherIntroduce() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("teacher_id", teacher_id);
		new CommonAsyncTask(requestMap, this,
				this, "queryTeacherIntroduce.do").execute();
		
	}
	/**
	 * 查询老师的视频
	 */
	private void queryMyMindAsk(boolean isRefresh) {
		// Switches the shared state to the video tab before sending, so the response passes the
		// mType==1 check.
		mIsRefresh = isRefresh;
		type.put("type", "1");
		mType=1;
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		if (mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			// Paging offset is the number of raw items already loaded, e.g. 40 after two full
			// pages of 20.
			requestMap.put("page", minVideoList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, this, this, "queryTeacherSelfTV.do")
				.execute();
	}
	/**
	 * 查询老师的音频
	 */
	private void queryMyRadio(boolean isRefresh) {
		// Same flow as queryMyMindAsk but for audio, setting type "2" and mType 2.
		mIsRefresh = isRefresh;
		type.put("type", "2");
		mType=2;
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		if (mIsRefresh ) {
			requestMap.put("page", 0);
		} else {
			requestMap.put("page", minVideoList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, this,
				this, "queryMyRadio.do").execute();
		
	}
	/**
	 * 关注老师
	 */
	private void addTeacherAttention() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
	    requestMap.put("user_id", user_id);	   
		new CommonAsyncTask(requestMap, this,this, "addTeacherAttention.do").execute();
	}
	/**
	 * 取消老师关注
	 */
	private void cancelTeacherAttention() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
	    requestMap.put("user_id", user_id);
	    // Only the cancel request shows a progress dialog; every response dismisses it.
	    progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
	    new CommonAsyncTask(requestMap, this,this, "cancelTeacherAttention.do").execute();
		
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {		
		// Runs for every servlet, so the dialog and the refresh spinner stop whichever request
		// finished.
		CommonUtils.cancelProgressDialog(progressDialog);
		 swipeRefreshLayout.setRefreshing(false);
		String  returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String	returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// On any non-"0000" code the message from the server is shown and nothing else changes.
		if(returnCode.equals("0000")){
			if(servletName.equals("queryTeacherIntroduce.do")){
				setTeacherInfo(resMap);
			}
			// A video response that arrives after switching to audio is dropped here.
			if(servletName.equals("queryTeacherSelfTV.do") && mType==1){
				// An empty or missing tvList leaves the current rows as they are, even on a
				// refresh.
				if(resMap.get("tvList")!=null && ((List)resMap.get("tvList")).size()>0){
					if(mIsRefresh){
						videoList.clear();
						minVideoList.clear();
					}
					minVideoList.addAll((List)resMap.get("tvList"));
					videoList.addAll(resetData((List)resMap.get("tvList")));
					teacherActivityAdapter.notifyDataSetChanged();
				}
				load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			}
			// The audio branch notifies the adapter even when radioList is empty.
			if(servletName.equals("queryMyRadio.do") && mType==2){
				if(resMap.get("radioList")!=null && ((List)resMap.get("radioList")).size()>0){
					if(mIsRefresh){
						videoList.clear();
						minVideoList.clear();
						minVideoList.clear();
					}
					minVideoList.addAll((List)resMap.get("radioList"));
					videoList.addAll((List)resetData((List)resMap.get("radioList")));
				}
				teacherActivityAdapter.notifyDataSetChanged();
				load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			}
			if(servletName.equals("addTeacherAttention.do")){
				if(returnCode.equals("0000")){
					iv_guan_zhu.setImageResource(R.drawable.guan_zhu_05);
					isAttention=true;
				}else{
					Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
				}
			}
			if(servletName.equals("cancelTeacherAttention.do")){
				if(returnCode.equals("0000")){
					iv_guan_zhu.setImageResource(R.drawable.guan_zhu_04);
					isAttention=false;
				}else{
					Toast.makeText(this, "你还未关注", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 将获取到的list重新组织分类，判断是偶数还是基数list
	 */
	private ArrayList resetData(List rList) {
		// Pairs consecutive items into rows of two for the two-column list; e.g. items a,b,c,d,e
		// give [[a,b],[c,d],[e]], with the last row holding one item when the count is odd.
		ArrayList resultList=new ArrayList();
		ArrayList minList=null;
		for (int i = 0; i < rList.size(); i++) {
			// Even index starts a new row; it is added at once only if it is the last item,
			// otherwise the next odd index completes and adds it.
			if(i%2==0){
				minList=new ArrayList();
				minList.add(rList.get(i));
				if(i==rList.size()-1&&minList!=null)resultList.add(minList);
			}else{
				minList.add(rList.get(i));
				if(minList!=null)resultList.add((ArrayList)minList);
			}
		}
		return resultList;
	}
	/**
	 * 
	 * @param resMap 设置老师简介
	 */
	private void setTeacherInfo(Map resMap) {
		ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("teacher_head_img"))), iv_head_pic, ImOptions);
		tv_name.setText(CommonUtils.nullToEmpty(resMap.get("teacher_name")));
		tv_introduice.setText(CommonUtils.nullToEmpty(resMap.get("teacher_introduce")));
		// isAttention "1" means the user already follows this teacher; anything else, including a
		// missing value, counts as not followed.
		if(CommonUtils.nullToEmpty(resMap.get("isAttention")).equals("1")){
			iv_guan_zhu.setImageResource(R.drawable.guan_zhu_05);
			isAttention=true;
		}else{
			iv_guan_zhu.setImageResource(R.drawable.guan_zhu_04);
			isAttention=false;
		}
	}

	
	@Override
	public void onClick(View v) {
		Intent loginIntent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_guan_zhu:
			// A non-empty stored password is taken as being logged in; otherwise the login screen
			// opens and no request is sent.
			String password=getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "");
			if(password.length()!=0){
				if(!isAttention){
					addTeacherAttention();
				}else{
					cancelTeacherAttention();
				}
			}else{
				loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.tv_video:
			// The rows are cleared and shown empty before the new request so the other tab's items
			// don't stay visible while loading.
			videoList.clear();
			minVideoList.clear();
			teacherActivityAdapter.notifyDataSetChanged();
			queryMyMindAsk(true);
			tv_video.setBackgroundColor(Color.WHITE);
			tv_video.setTextColor(Color.parseColor("#666666"));
			tv_audio.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_audio.setTextColor(Color.parseColor("#999999"));
			break;
		case R.id.tv_audio:
			videoList.clear();
			minVideoList.clear();
			teacherActivityAdapter.notifyDataSetChanged();
			queryMyRadio(true);
			tv_audio.setBackgroundColor(Color.WHITE);
			tv_audio.setTextColor(Color.parseColor("#666666"));
			tv_video.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_video.setTextColor(Color.parseColor("#999999"));

			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		user_id=sp.getInt("user_id", -1);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 滑动监听
	 * 
	 */
	private class ListScrollListener extends PauseOnScrollListener {
		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			load_more_view.setPadding(0, 0, 0, 0);
			// Loads the next page for the selected tab once scrolling stops with the list at its
			// bottom edge.
			if (scrollState == SCROLL_STATE_IDLE&& isListViewReachBottomEdge(lv_content)) {
				if(mType==1)queryMyMindAsk(false);
				else queryMyRadio(false);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}

	}
	/**
	 * 下拉刷新
	 * 
	 */
	private class RefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Reloads the selected tab from offset 0 and the profile, which also refreshes the
			// follow state.
			if(mType==1)queryMyMindAsk(true);
			else queryMyRadio(true);
			queryTeacherIntroduce();
		}
	}
}
