/*
 * Shows one question with its comments, and lets the user comment, reply, praise, share or delete
 * it. onCreate builds the views and starts queryMindAskDetail; each request runs through
 * CommonAsyncTask with this activity as callback, and whenAsyncTaskFinished dispatches on the
 * endpoint name. The detail response fills the header and starts a teacher-comment query. That
 * response starts the general-comment query, whose response rebuilds pinLunList for the adapter.
 * Both comment queries hit the same endpoint, so the fields type and mIsRefresh, set when a
 * request starts, tell the shared callback which list to fill and whether to reset it.
 */
package com.fennebex.xingfu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.AnswerDetailListAdapter;
import com.fennebex.xingfu.activity.adapter.AnswerDetailListAdapter.OnViewListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回答详情
 * 
 * @include answer_detail_activity_view
 * */
@SuppressLint("InflateParams")
public class AnswerDetailActivity extends Activity implements
		WhenAsyncTaskFinished, OnClickListener, OnLayoutChangeListener,
		OnViewListener {

	private ListView lv_content;
	/**
	 * Set in addQuestion from the inflated header view, as are tv_time, tv_title, tv_content,
	 * iv_head_pic, ll_tags, tv_answer_num and iv_heart; the other views come from the activity
	 * layout in initView.
	 */
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_content;
	private RoundedImageView iv_head_pic;
	private LinearLayout ll_tags;
	private TextView tv_answer_num;
	private TextView tv_send;
	private EditText et_discussion;
	private LinearLayout ll_bottom;
	private ImageView iv_heart;
	private TextView tv_scan_num;
	private ImageView iv_back;
	private ImageView iv_share;
	private ImageView iv_more;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView tv_ping_lun_content;
	private TextView tv_cancel;
	
	InputMethodManager inputManager;
	
	private SharedPreferences sp;
	private DisplayImageOptions imOptions;
	/**
	 * Holds the label maps from the detail response's MyMindAskLabel list; initTags reads
	 * label_name from each map to build one tag view per entry.
	 */
	private ArrayList myMindAskLabel = new ArrayList();
	/**
	 * Shared by reference with the adapter and refilled in whenAsyncTaskFinished, where every
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList pinLunList = new ArrayList(); 	// 评论列表
	/**
	 * Same map object handed to the adapter in initView; whenAsyncTaskFinished stores the poster's
	 * id in it under the key ans_user_id once the detail arrives.
	 */
	private Map ans_user_id = new HashMap();					// 回答者ID
	
	private int screenHeight = 0;// 屏幕高度
	/**
	 * Set in initData to screenHeight / 3. For example, a 1920-pixel screen gives 640, so
	 * onLayoutChange counts only a change of more than 640 pixels in the root's bottom as the
	 * keyboard opening or closing.
	 */
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值

	/**
	 * Chooses what tv_send posts. Tapping tv_ping_lun_content sets 1, and the adapter's reply
	 * callback sets 2 together with the reply target fields below.
	 */
	private int ans_Type = 1; 		// 1 是回答， 2 是回复
	private String firstImage = "";	// 默认分享图片
	
	private String current_Ask_id;				// 回复的问题ID
	private String current_discussion_id;				// 回复的评论ID
	private String reply_discussion_last_id;			// 直接被回复人信息
	private String reply_discussion_user_id;			// 回复人的ID
	
	private String mindask_id;
	/**
	 * Set by each comment query when it starts and read when its response arrives; true means the
	 * target list is cleared before the new rows are added.
	 */
	private boolean mIsRefresh = true;
	private View load_more_view;
	/**
	 * Routes the shared queryMindAskDiscussion.do response. It is 1 after
	 * queryMindAskDiscussionTwo, so rows go into teacherList, and 0 after queryMindAskDiscussion,
	 * so rows go into pinLunList. It holds the value from whichever request started last.
	 */
	private int type = 1;
	private int requestType = 0;
	private String replyType = "";
	
	private ProgressDialog progressDialog;
	private View activityRootView;
	private AnswerDetailListAdapter answerDetailListAdapter; 
	
	/**
	 * Recomputed by setAskInfo on each detail response; showMoreDialog shows the delete entry only
	 * when this is true.
	 */
	private boolean canDelete = false;		// 是否可以删除
	
	/**
	 * Filled only by teacher-query responses. Its size also serves as an offset: the teacher query
	 * pages by it, and the general query subtracts it from the size of pinLunList.
	 */
	private ArrayList teacherList = new ArrayList();			// 老师的评论
	private ArrayList customerList = new ArrayList();

	/**
	 * initView runs before initData, so the header views and load_more_view exist before the
	 * detail request, whose callback uses them, is started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去除标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.answer_detail_activity_view);	
		initView();
		initData();
	}
	
	/**
	 * Reads mindask_id from the launching intent's extras. getExtras() returns null when no extras
	 * were sent, so the caller must pass a bundle with that key. It then sets the keyboard
	 * threshold and starts the detail request.
	 */
	private void initData(){
		imOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three)
        .cacheInMemory(true).cacheOnDisc(true).build();
		// These prefs hold user_id, which defaults to -1 and is treated as not logged in by
		// onClick and zan, and teacher_id.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Bundle bundle = getIntent().getExtras();
		mindask_id = bundle.getString("mindask_id");
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 屏幕高度
		keyHeight = screenHeight / 3;// 阀值设置为屏幕高度的1/3
		
		queryMindAskDetail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers the root layout listener that onLayoutChange uses to detect the soft keyboard.
		activityRootView.addOnLayoutChangeListener(this);
	}
	
	private void initView() {
		activityRootView = findViewById(R.id.root_layout);
		lv_content = (ListView) findViewById(R.id.lv_content);
		et_discussion = (EditText) findViewById(R.id.et_discussion);
		tv_send = (TextView) findViewById(R.id.tv_send);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_scan_num = (TextView) findViewById(R.id.tv_scan_num);
		
		tv_ping_lun_content = (TextView) findViewById(R.id.tv_ping_lun_content);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Hands the adapter the same pinLunList and ans_user_id objects that whenAsyncTaskFinished
		// fills later.
		lv_content.setAdapter(answerDetailListAdapter = new AnswerDetailListAdapter(this, pinLunList, ans_user_id));
		// Pauses image loading while the list scrolls or flings. When scrolling stops at the
		// bottom, the listener loads the next page of general comments.
		lv_content.setOnScrollListener(new ListScrollListener(
				ImageLoader.getInstance(), true, true));
		answerDetailListAdapter.setOnViewClickListener(this);
		// The footer's padding is reset to 0 to show it while a general-comment request runs and
		// made negative to collapse it when any response arrives.
		setbottom(lv_content);
		addQuestion();
		
		tv_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		tv_ping_lun_content.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}
	
	/**
	 * 监听ListView滚动
	 * */
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		/**
		 * Checks only when scrolling comes to rest. Only the general list is paged here; the shown
		 * code always calls the teacher query with isRefresh true.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			if(scrollState == SCROLL_STATE_IDLE){
				if(isListViewReachBottomEdge(lv_content)){
					queryMindAskDiscussion(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}
	
	/**
	 * Inflates load_more_view and adds it as the list footer. As the last adapter position, it is
	 * the item that isListViewReachBottomEdge tests.
	 */
	private void setbottom(ListView view) {
		load_more_view = View.inflate(AnswerDetailActivity.this,
				R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}
	
	/**
	 * 判定是否滑到底部
	 * */
	public boolean isListViewReachBottomEdge(final ListView listView) {
		// True only when the last adapter position, the footer, is visible and its bottom edge
		// lies within the list's height. getCount includes the header and the footer, so with 20
		// comments it returns 22 and the last visible position must be 21. getChildAt takes an
		// index among the visible children, which is why the first visible position is subtracted.
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			if (listView.getHeight() >= bottomChildView.getBottom())
				result = true;
			else
				result = false;
		}
		return result;
	}
	/**
	 * 初始化问题
	 * */
	private void addQuestion(){
		// Inflates the question header, keeps its views in fields for setAskInfo and initTags, and
		// adds it as the list's header row.
		View view = View.inflate(this, R.layout.answer_detail_list_question, null);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		iv_head_pic = (RoundedImageView) view.findViewById(R.id.iv_head_pic);
		ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
		tv_answer_num = (TextView) view.findViewById(R.id.tv_answer_num);
		iv_heart = (ImageView) view.findViewById(R.id.iv_heart);
		lv_content.addHeaderView(view);
	}
	
	/**
	 * 初始化tags
	 * */
	private void initTags(){
		// Removing the old views first keeps a later detail response from duplicating the tags.
		ll_tags.removeAllViews();
		for (int i = 0; i < myMindAskLabel.size(); i++) {
			View view = View.inflate(this, R.layout.answer_detail_activity_view_tags_item, null);
			TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
			tv_tag.setText(CommonUtils.nullToEmpty(((Map) myMindAskLabel.get(i)).get("label_name")));
			ll_tags.addView(view);
		}
	}
	
	/**
	 * Fills the header from the detail response map. When is_show_user_name is 0, it shows the
	 * anonymous label and passes an empty image URI, which imOptions renders as the null_pic_three
	 * placeholder.
	 */
	private void setAskInfo(Map resMap){
		if(CommonUtils.nullToEmpty(resMap.get("is_show_user_name")).equals("0")){
			tv_name.setText("匿名");
			ImageLoader.getInstance().displayImage("", iv_head_pic, imOptions);
		}else{
			tv_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("head_img"))), iv_head_pic, imOptions);
		}
		tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(resMap.get("create_time"))));
		tv_title.setText(CommonUtils.nullToEmpty(resMap.get("mindask_title")));
		tv_content.setText(CommonUtils.nullToEmpty(resMap.get("mindask_content")));
		// Counts are read through null2DoubleZero and cast to int, so a value of 12.0 shows as 12.
		tv_scan_num.setText("" + (int)CommonUtils.null2DoubleZero(resMap.get("read_num")));
		tv_answer_num.setText("相关回复(" + (int)CommonUtils.null2DoubleZero(resMap.get("count")) + ")");

		// canDelete is true only when the poster's user_id equals the stored one; when no id is
		// stored, the default -1 is compared.
		if((int)CommonUtils.null2DoubleZero(resMap.get("user_id")) == sp.getInt("user_id", -1)){
			canDelete = true;
		}else{
			canDelete = false;
		}
		
		// Cleared first so that labels from an earlier response are not kept when the new response
		// has none.
		myMindAskLabel.clear();
		if(resMap.get("MyMindAskLabel") != null && ((List)resMap.get("MyMindAskLabel")).size() > 0){
			myMindAskLabel.addAll((List)resMap.get("MyMindAskLabel"));
		}
		// mood values 1, 2 and 3 select heart_smile, heart_curious and heart_no_wey; any other
		// value, including a missing one, selects heart_weep. Each resource is cast to
		// AnimationDrawable and started.
		if(CommonUtils.nullToEmpty(resMap.get("mood")).equals("1")){
			iv_heart.setImageResource(R.anim.heart_smile);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_heart.getDrawable();
			animationDrawable.start();
		}else if(CommonUtils.nullToEmpty(resMap.get("mood")).equals("2")){
			iv_heart.setImageResource(R.anim.heart_curious);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_heart.getDrawable();
			animationDrawable.start();
		}else if(CommonUtils.nullToEmpty(resMap.get("mood")).equals("3")){
			iv_heart.setImageResource(R.anim.heart_no_wey);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_heart.getDrawable();
			animationDrawable.start();
		}else{
			iv_heart.setImageResource(R.anim.heart_weep);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_heart.getDrawable();
			animationDrawable.start();
		}
		initTags();
	}
	
	/**
	 * 查询问题详情
	 * */
	private void queryMindAskDetail() {
		// Shows a blocking progress dialog; the result arrives in whenAsyncTaskFinished under
		// queryMindAskDetail.do.
		Map requestMap = new HashMap();
		requestMap.put("mindask_id", mindask_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryMindAskDetail.do")
				.execute();
	}
	
	/**
	 * 查询问题评论
	 * */
	private void queryMindAskDiscussion(boolean isRefresh) {
		// Requests general comments with an empty discussion_user_type and 20 rows. Setting the
		// footer's padding to 0 shows it until a response collapses it again.
		type = 0;
		mIsRefresh = isRefresh;
		Map requestMap = new HashMap();
		requestMap.put("mindask_id", mindask_id);
		requestMap.put("discussion_user_type", "");
		if(mIsRefresh){
			requestMap.put("page", 0);
		}else{
			// page carries the number of general entries already held, teacher entries excluded,
			// not a page index. With 20 general entries held the request sends page=20, rows=20.
			requestMap.put("page", pinLunList.size() - teacherList.size());
		}
		requestMap.put("rows", 20);
		load_more_view.setPadding(0, 0, 0, 0);
		new CommonAsyncTask(requestMap, this, this, "queryMindAskDiscussion.do")
				.execute();
	}
	
	/**
	 * 查询老师评论
	 * */
	private void queryMindAskDiscussionTwo(boolean isRefresh) {
		// Requests teacher comments with discussion_user_type 1. Unlike the general query, it
		// leaves the footer alone. When its response has returnCode 0000 or 0003, it chains
		// queryMindAskDiscussion(true).
		type = 1;
		mIsRefresh = isRefresh;
		Map requestMap = new HashMap();
		requestMap.put("mindask_id", mindask_id);
		requestMap.put("discussion_user_type", "1");
		if(mIsRefresh){
			requestMap.put("page", 0);
		}else{
			requestMap.put("page", teacherList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, this, this, "queryMindAskDiscussion.do")
				.execute();
	}
	
	/**
	 * 添加问题评论
	 * */
	private void addMindAskDiscussion() {
		// Posts the trimmed input as a new comment with the stored user_id and teacher_id; onClick
		// has already rejected empty text.
		Map requestMap = new HashMap();
		requestMap.put("mindask_id", mindask_id);
		requestMap.put("discussion_content", et_discussion.getText().toString().trim());
		requestMap.put("discussion_user_id", sp.getInt("user_id", -1));
		requestMap.put("discussion_pic", "");
		requestMap.put("discussion_type", 0);
		requestMap.put("teacher_id", sp.getString("teacher_id", ""));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addMindAskDiscussion.do")
				.execute();
	}
	
	/**
	 * 添加问题评论回复
	 * */
	private void addMindAskDiscussionReply() {
		// Posts a reply to the target stored by reply(). The sender is the stored user_id and the
		// addressee is reply_discussion_user_id.
		Map requestMap = new HashMap();
		requestMap.put("mindask_id", current_Ask_id);
		requestMap.put("discussion_id", current_discussion_id);
		requestMap.put("reply_discussion_user_id", sp.getInt("user_id", -1));
		requestMap.put("discussion_user_id", reply_discussion_user_id);
		requestMap.put("reply_discussion_last_id", reply_discussion_last_id);
		requestMap.put("reply_discussion_type", replyType);
		requestMap.put("discussion_content", et_discussion.getText().toString().trim());
		requestMap.put("discussion_pic", "");
		requestMap.put("discussion_type", 0);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addMindAskDiscussionReply.do")
				.execute();
	}
	
	
	/**
	 * 增加点赞问题
	 * */
	private void addPraiseMindAsk(String id, String user_id, String teacher_id) {
		// Praises a comment, always with type 1. whenAsyncTaskFinished handles the response
		// outside its returnCode branches.
		Map requestMap = new HashMap();
		requestMap.put("id", id);
		requestMap.put("user_id", user_id);
		requestMap.put("type", "1");
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("discussion_user_id", sp.getInt("user_id", -1));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addPraiseMindAsk.do")
				.execute();
	}
	
	/**
	 * 删除问题
	 * */
	private void deleteMindAsk() {
		// Deletes this question as the stored user; on returnCode 0000 the activity finishes.
		Map requestMap = new HashMap();
		requestMap.put("mindask_id", mindask_id);
		requestMap.put("user_id", sp.getInt("user_id", -1));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "deleteMindAsk.do")
				.execute();
	}
	
	/**
	 * Every response first dismisses the progress dialog, ends any pull-to-refresh animation and
	 * collapses the footer, whichever request it answers.
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		swipeRefreshLayout.setRefreshing(false);
		// A negative bottom padding equal to the footer's height hides the footer without removing
		// it from the list.
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// For add, reply and delete, any returnCode other than 0000 shows returnMsg as a toast;
		// the query endpoints get no toast here.
		if(!returnCode.equals("0000") && (servletName.equals("addMindAskDiscussion.do")
				|| servletName.equals("addMindAskDiscussionReply.do")
				|| servletName.equals("deleteMindAsk.do"))){
			CommonUtils.showToast(returnMsg, AnswerDetailActivity.this);
		}
		
		if(returnCode.equals("0000")){
			if (servletName.equals("queryMindAskDetail.do")) {
				setAskInfo(resMap);
				// Stored as a string of the int value, so 42.0 becomes "42".
				ans_user_id.put("ans_user_id", "" + (int) CommonUtils.null2DoubleZero(resMap.get("user_id")));
				// Starts the comment chain; the teacher query runs first, and its response starts
				// the general query.
				queryMindAskDiscussionTwo(true);
			}
			if(servletName.equals("queryMindAskDiscussion.do")){
				if(type == 1){
					if(resMap.get("MindAskDiscussionList") != null && 
							((List)resMap.get("MindAskDiscussionList")).size() > 0){
						if(mIsRefresh){
							teacherList.clear();
						}
						teacherList.addAll((List) resMap.get("MindAskDiscussionList"));
					}
					// Continues the chain with the general list, which is rebuilt from page 0.
					queryMindAskDiscussion(true);
				}else{
					if(resMap.get("MindAskDiscussionList") != null && 
							((List)resMap.get("MindAskDiscussionList")).size() > 0){
						if(mIsRefresh){
							pinLunList.clear();
						}
						// On a refresh, teacher comments are added ahead of the entries of the
						// page just fetched.
						if(mIsRefresh){
							pinLunList.addAll((List) teacherList);
						}
						pinLunList.addAll((List) resMap.get("MindAskDiscussionList"));
					}
					// Called whether or not any rows were added.
					answerDetailListAdapter.notifyDataSetChanged();
				}
			}
			if(servletName.equals("addMindAskDiscussion.do")){
				// After posting, both lists are reloaded, starting from the teacher query, and the
				// input is cleared.
				queryMindAskDiscussionTwo(true);
				et_discussion.setText("");
			}
			if(servletName.equals("addMindAskDiscussionReply.do")){
				queryMindAskDiscussionTwo(true);
				et_discussion.setText("");
			}
			if(servletName.equals("deleteMindAsk.do")){
				finish();
			}
		}else if(returnCode.equals("0003")){ 
			if(servletName.equals("queryMindAskDiscussion.do")){
				if(type == 1){
					queryMindAskDiscussion(true);
				}else{
					// A refresh drops the old rows, so a teacher entry changed since (a reply or a
					// praise) is not listed twice.
					if(mIsRefresh){
						pinLunList.clear();
					}
					if(resMap.get("MindAskDiscussionList") != null && 
							((List)resMap.get("MindAskDiscussionList")).size() > 0){
						if(mIsRefresh){
							pinLunList.clear();
						}
						pinLunList.addAll((List) resMap.get("MindAskDiscussionList"));
					}
					// On 0003 the fetched page goes in first and teacherList is appended after it,
					// unless every teacher entry is already present.
					if(!pinLunList.containsAll(teacherList)){
						pinLunList.addAll((List) teacherList);
					}
					answerDetailListAdapter.notifyDataSetChanged();
				}
			}
		}

		// Any returnCode other than 0000 for a praise request is reported with the already-praised
		// toast.
		if(servletName.equals("addPraiseMindAsk.do")){
			if(returnCode.equals("0000")){
				queryMindAskDiscussionTwo(true);
			}else{
				Toast.makeText(AnswerDetailActivity.this, "您已经赞过了！！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 下拉刷新
	 * */
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		/**
		 * Pull-to-refresh restarts from the teacher query, so both lists are rebuilt; the spinner
		 * stops in whenAsyncTaskFinished.
		 */
		@Override
		public void onRefresh() {
			queryMindAskDiscussionTwo(true);
		}
	}

	/**
	 * Single handler for the top-bar and bottom-bar controls, keyed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_more:
			showMoreDialog();
			break;
		case R.id.tv_cancel:
			// Hides the keyboard; onLayoutChange then sees the root grow, clears the draft and
			// hides the bottom bar.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.tv_send:
			// 判断是否为登录，未未登录则直接进行登录，如果是已登录则进行回复操作
			if(sp.getInt("user_id", -1) == -1){
				Intent loginIntent = new Intent(AnswerDetailActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			}else{
				// Whitespace-only input is rejected with a toast before any request is made.
				if(et_discussion.getText().toString().trim().length() == 0){
					Toast.makeText(AnswerDetailActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				if(sp.getInt("user_id", -1) != -1){
					if(ans_Type == 1){
						addMindAskDiscussion();
					}else{
						addMindAskDiscussionReply();
					}
				}
			}
			break;
		case R.id.iv_share:
			popDialog();
			break;
		case R.id.tv_ping_lun_content:
			// Switches back to posting a new comment, so a reply target stored earlier is no
			// longer used by tv_send.
			ans_Type = 1;
			showSoftKey();
			break;
		}
	}
	
	/**
	 * 显示键盘
	 * */
	private void showSoftKey(){
		// The bottom bar is made visible before requesting focus and showSoftInput, because a view
		// that is gone cannot take focus.
		ll_bottom.setVisibility(View.VISIBLE);
		et_discussion.requestFocus(); 
		inputManager.showSoftInput(et_discussion, 0);
	}
	
	/**
	 * 显示更多选项
	 * */
	private void showMoreDialog(){
		// Builds the more sheet. tv_02 and tv_05 are always hidden, and tv_04, the delete entry,
		// appears only when canDelete is set. tv_01 calls bottomDialog.delete() and then opens the
		// share sheet.
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(AnswerDetailActivity.this, R.layout.share_more_dialog_view, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		tv_02.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		if(canDelete){
			tv_04.setVisibility(View.VISIBLE);
		}else{
			tv_04.setVisibility(View.GONE);
		}
		
		/** 分享 */
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomDialog.delete();
				popDialog();
			}
		});
		/** 收藏 */
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomDialog.hint();
			}
		});
		/** 举报 */
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomDialog.hint();
				Toast.makeText(AnswerDetailActivity.this, "已举报", Toast.LENGTH_SHORT).show();
			}
		});
		/** 删除 */
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomDialog.hint();
				deleteMindAsk();
			}
		});
		/** 取消 */
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomDialog.hint();
			}
		});
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
	
	/**
	 * 分享
	 * */
	private void popDialog() {
		// Share sheet with two targets, ShareWeiXin and ShareWeiXinFriend. Both receive the
		// current header title, the page link built from mindask_id, and imageUrl.
		final BottomDialog bottomDialog = new BottomDialog(AnswerDetailActivity.this);
		View view = View.inflate(AnswerDetailActivity.this,
				R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin = (RelativeLayout) view.findViewById(R.id.rl_wei_xin);
		RelativeLayout rl_wei_xin_peng_you = (RelativeLayout) view.findViewById(R.id.rl_wei_xin_peng_you);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		final String pageUrl = "http://www.share-site.example/enterMindAskDetail.do?mindask_id=" + mindask_id;
		final String imageUrl = firstImage;

		rl_wei_xin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read when the entry is tapped, not when the sheet opens.
				new ShareWeiXin(AnswerDetailActivity.this, 
						tv_title.getText().toString().trim(), pageUrl, imageUrl).share();
				bottomDialog.hint();
			}
		});

		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(AnswerDetailActivity.this, 
						tv_title.getText().toString().trim(), pageUrl, imageUrl).share();
				bottomDialog.hint();
			}
		});
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
			}
		});
		
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}

	/**
	 * Compares the root's bottom before and after a layout. A shrink larger than keyHeight counts
	 * as the keyboard opening and needs no action; a growth larger than keyHeight counts as
	 * closing, so the draft is cleared and the bar hidden. With keyHeight 640, a bottom going from
	 * 1800 to 1000 is an opening and from 1000 to 1800 a closing; layouts where either bottom is 0
	 * are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// 软键盘弹起
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			// 软键盘收起
			if(ll_bottom != null){
				et_discussion.setText("");
				ll_bottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adapter callback for replying. It opens the input and stores the target, so the next send
	 * goes to addMindAskDiscussionReply instead of posting a new comment.
	 */
	@Override
	public void reply(String discussion_id, String discussion_user_id, String reply_discussion_user_id, String type, String reply_discussion_last_id) {
		showSoftKey();
		ans_Type = 2;
		current_Ask_id = mindask_id;
		current_discussion_id = discussion_id;
		this.reply_discussion_user_id = reply_discussion_user_id;
		this.replyType = type;
		this.reply_discussion_last_id = reply_discussion_last_id;
	}

	/**
	 * Adapter callback for praise. It reads user_id from the prefs on each call, so a login
	 * completed in LoginActivity is seen on the next tap.
	 */
	@Override
	public void zan(String discussion_id, String discussion_user_id, String teacher_id) {
		if(getSharedPreferences("user", Context.MODE_PRIVATE).getInt("user_id", -1) == -1){
			Intent loginIntent = new Intent(AnswerDetailActivity.this, LoginActivity.class);
			startActivity(loginIntent);
		}else{
			addPraiseMindAsk(discussion_id, discussion_user_id, teacher_id);
		}
	}
	
	/**
	 * Pairs with the MobclickAgent.onResume call in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void liuyanZan() {
		
	}
}
