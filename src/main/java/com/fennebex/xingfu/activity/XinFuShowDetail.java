/*
 * Shows one shared video post with its comment list and lets the signed-in user like it, comment
 * on it, collect it, follow its poster, forward it or delete it. onCreate binds the views first,
 * then initData reads the intent extras and the stored user id and starts two CommonAsyncTask
 * requests: the post detail and the first batch of comments. Every request reports back to
 * whenAsyncTaskFinished, which tells them apart by servlet name. On success it updates the shared
 * flag strings iscollection, isAttention and ispraise, the like counter and punLunList. Click
 * handlers and the menu read those flags at tap time to choose between the add request and the
 * delete request. A layout listener on the root view treats large height changes as the soft
 * keyboard opening or closing, and hides the comment bar when the keyboard closes.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.XinFuShowPingLunListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.fennebex.xingfu.view.XvideoView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享详情
 * 
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class XinFuShowDetail extends Activity implements OnClickListener, WhenAsyncTaskFinished, OnLayoutChangeListener {
	// Holds the dialog returned by the most recent request method, since each one reassigns it.
	// whenAsyncTaskFinished cancels whatever this field holds at the moment a response arrives.
	ProgressDialog progressDialog;
	private ListView lv_ping_lun_list;
	// Comment rows shown by the list adapter. Response handlers append to it and then call
	// notifyDataSetChanged. Its current size is also sent as the page value of the comment
	// requests.
	private ArrayList punLunList = new ArrayList();
	private ArrayList praiseList = new ArrayList();

	private XinFuShowPingLunListAdapter xinFuShowPingLunListAdapter;
	private ImageView iv_back;
	// Poster id. It starts as the intent extra, and SetInfo overwrites it with the user_id of the
	// detail row. The detail request and the follow and unfollow requests send it.
	private int attention_user_id = 0;

	private String happy_id;
	private String share_id;
	private String share_tv_path;
	private ImageView iv_more;
	private ScrollView sv_content;
	InputMethodManager inputManager;
	// Set to true by SetInfo when the poster id equals the stored user id, and never set back to
	// false. It decides whether the delete entry is visible in both menus.
	private boolean canDelete = false;
	private View activityRootView;
	private LinearLayout rl_message;
	private EditText et_message_content;
	// initData sets this to a third of the screen height, for example 640 px on a 1920 px tall
	// screen. onLayoutChange compares shifts of the bottom edge against it.
	private int keyHeight = 0;// 判定软键盘弹起的高度阈值
	private TextView tv_send;
	private RoundedImageView	iv_head_pic;
	private SharedPreferences sp;
	// Screen width in pixels. It is used as the side of the square video frame and as the base
	// width when VideoPreparedListener scales the video view.
	private int windowWidth;
	private XvideoView x_video_view;
	private ImageView iv_play;
	private SeekBar sb_video_progress_bar;
	private ProgressBar pb_loading_progress;
	private RelativeLayout rl_contral;
	private TextView tv_name;
	private TextView tv_scan;
	private TextView tv_title;
	private TextView tv_zan_num;
	private ImageView iv_zan;
	private LinearLayout ll_zan;
	// Logged-in user id from the "user" preferences, or -1 when none is stored. onResume reads it
	// again, so an id stored while another activity was in front is used after returning here.
	int user_id;
	private TextView tv_time;// 时间
	private TextView tv_cancel;
	private TextView tv_discussion;
	private FrameLayout fl_tv_view;
	private int screenHeight;// 屏幕高度
	// Value of the "page" extra from the launching intent. Only the delete request sends it.
	private int minPage;
	DisplayImageOptions imOptions;
	// These three server-reported states are only ever compared with "9". On "9", the menu and the
	// like button send the add request; on any other value they send the delete request. A
	// successful add sets the flag to "1", and a successful delete sets it back to "9".
	private String iscollection="";
	private String isAttention="";
	private String ispraise="";
	// Footer link to the full comment list. The comment handlers make it visible only when
	// punLunList holds six or more entries.
	private TextView tv_more_ping_lun;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.xin_fu_show_detail);
		// initView must run before initData, because initData resizes fl_tv_view and adds a footer
		// to the list view that initView looks up.
		this.initView();
		this.initData();
	}

	// Reads the screen size, the stored user id and the intent extras, makes the video frame
	// square, then adds the list footer and fires the detail and comment requests.
	// getIntent().getExtras() is dereferenced without a check, so the activity must be started
	// with extras.
	private void initData() {

		WindowManager wm = this.getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		keyHeight = screenHeight / 3;
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// Read from the same "user" preferences file that sp points to; -1 means no id is stored.
		user_id = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("user_id", -1);
		// Bundle.getInt gives 0 for a missing key, and getString gives null.
		minPage = getIntent().getExtras().getInt("page");
		imOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();

		happy_id = getIntent().getExtras().getString("happy_id");
		share_id = getIntent().getExtras().getString("share_id");
		// Provisional value: the detail request sends it, and SetInfo then replaces it with the
		// poster id from the response.
		attention_user_id = getIntent().getExtras().getInt("attention_user_id");

		// Sets the frame height to the screen width, so a 1080 px wide screen gets a 1080 px tall
		// frame.
		ViewGroup.LayoutParams params = fl_tv_view.getLayoutParams();
		params.height = windowWidth;
		fl_tv_view.setLayoutParams(params);
		
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The footer must exist before a comment response arrives, because the response handler
		// toggles tv_more_ping_lun.
		addMoreMessageView();
		// Both requests start back to back, and each of them reassigns progressDialog.
		newQueryShareDetail();
		newQueryShareDiscussion();
	
		
	}

	// Looks up every view and routes its clicks to onClick. It then binds the comment adapter to
	// punLunList and lets initVideo wire up the player controls.
	private void initView() {
		iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		lv_ping_lun_list = (ListView) findViewById(R.id.lv_ping_lun_list);
		fl_tv_view = (FrameLayout) findViewById(R.id.fl_tv_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		tv_discussion = (TextView) findViewById(R.id.tv_discussion);
		rl_message = (LinearLayout) findViewById(R.id.rl_message);
		tv_send = (TextView) findViewById(R.id.tv_send);
		et_message_content = (EditText) findViewById(R.id.et_message_content);
		activityRootView = findViewById(R.id.root_layout);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_zan_num = (TextView) findViewById(R.id.tv_zan_num);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		tv_time = (TextView) findViewById(R.id.tv_time);

		ll_zan.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		tv_discussion.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		// The adapter is handed punLunList. Later code only appends to that list and calls
		// notifyDataSetChanged; it never installs a new adapter.
		lv_ping_lun_list.setAdapter(xinFuShowPingLunListAdapter = new XinFuShowPingLunListAdapter(this, punLunList));
		
		initVideo();
	}
	// Inflates the more-comments footer and adds it below the comment rows. After this,
	// lv_ping_lun_list.getAdapter() returns the platform's header/footer wrapper, whose count
	// includes the footer, so setListViewHeightBasedOnChildren measures the footer as well.
	private void addMoreMessageView(){
		View view =View.inflate(this, R.layout.more_ping_lun_text_view, null);
		tv_more_ping_lun = (TextView) view.findViewById(R.id.tv_more_ping_lun);
		tv_more_ping_lun.setOnClickListener(this);
		lv_ping_lun_list.addFooterView(view);
	}
	
	
	// Connects the seek bar and the prepared callback to XvideoView. A tap on iv_play starts
	// playback and a tap on rl_contral stops it; both are handled in onClick.
	private void initVideo() {
		x_video_view = (XvideoView) findViewById(R.id.x_video_view);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		sb_video_progress_bar = (SeekBar) findViewById(R.id.sb_video_progress_bar);
		pb_loading_progress = (ProgressBar) findViewById(R.id.pb_loading_progress);
		rl_contral = (RelativeLayout) findViewById(R.id.rl_contral);

		x_video_view.setSeeKbar(sb_video_progress_bar);
		x_video_view.setOnVideoPreparedListener(new VideoPreparedListener());
		x_video_view.setIsRepeat(true);

		iv_play.setOnClickListener(this);
		rl_contral.setOnClickListener(this);
	}

	
	// Runs when XvideoView reports the media player as prepared. It hides the loading spinner and
	// scales the view to the video's aspect ratio, using the screen width as the bound.
	private class VideoPreparedListener implements XvideoView.OnVideoPreparedListener {

		@Override
		public void videoPreparedListener(MediaPlayer mp) {

			pb_loading_progress.setVisibility(View.GONE);
			int vWidth = mp.getVideoWidth();
			int vHeight = mp.getVideoHeight();
			ViewGroup.LayoutParams params = x_video_view.getLayoutParams();
			// A wider-than-tall video keeps its width and gets its height shrunk: 1280x720 on a
			// 1080 px screen gives 1080*720/1280 = 607 px. A tall or square video gets its width
			// shrunk instead: 720x1280 gives 607 px wide, and 720x720 gives the full 1080.
			if (vWidth > vHeight) {
				params.height = windowWidth * vHeight / vWidth;
			} else {
				params.width = windowWidth * vWidth / vHeight;
			}
			x_video_view.setLayoutParams(params);

		}

	}
	
	// Fills the header views from one detail row, records the poster id and the video path, and
	// starts loading the video. The spinner stays visible until VideoPreparedListener hides it.
	// Numeric fields go through null2DoubleZero and an int cast, so a value such as 12.0 is shown
	// as 12.
	private void SetInfo(Map info) {
		ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(info.get("head_img")), iv_head_pic, imOptions);
		tv_name.setText(CommonUtils.nullToEmpty(info.get("user_name")));
		tv_scan.setText("浏览：" + (int) CommonUtils.null2DoubleZero(info.get("read_num")));
		tv_title.setText(CommonUtils.nullToEmpty(info.get("share_title")));
		// The count is written as plain digits, because the like handlers parse it back with new
		// Integer before adding or subtracting one.
		tv_zan_num.setText((int) CommonUtils.null2DoubleZero(info.get("praise"))+"");
		share_tv_path = CommonUtils.nullToEmpty(info.get("share_tv_path"));
		tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(info.get("create_time"))));
		attention_user_id = ((int) CommonUtils.null2DoubleZero(info.get("user_id")));
		if (attention_user_id == user_id) {
			canDelete = true;
		}
		// The path passes through CommonUtils.getImagePath before playback. share_tv_path keeps
		// the raw value, and the forwarding dialog sends that raw value.
		x_video_view.setVideoPath(CommonUtils.getImagePath(CommonUtils.nullToEmpty(info.get("share_tv_path"))));

		pb_loading_progress.setVisibility(View.VISIBLE);
	}

	// Single click dispatcher for the views registered in initView, initVideo and
	// addMoreMessageView, switching on the view id. Actions that change server state check the
	// login first: if the stored password is empty or missing, the user is sent to LoginActivity
	// and no request is made.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The player is released before finishing, the same as in onBackPressed, so both exit
			// paths call release.
			x_video_view.release();
			finish();
			break;
		case R.id.ll_zan:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "").length() == 0) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}else{
				// The current ispraise value picks the request: "9" sends a like and anything else
				// removes it. The icon and the count change only when the server answers.
				if(ispraise.equals("9")){
					newPraiseShare();
				}else{
					newDeletePraiseShare();
				}
				
			}
			break;
		case R.id.iv_more:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "").length() == 0) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				showMoreDialog();
			}
			break;
		case R.id.tv_cancel:// 取消
			// Only hides the keyboard. If that makes the root view grow by more than keyHeight,
			// onLayoutChange then clears and hides the comment bar.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.tv_send:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "").length() == 0) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// Whitespace-only input is rejected here. The trimmed text is what
				// newAddShareDiscussion sends.
				if (et_message_content.getText().toString().trim().length() == 0) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					newAddShareDiscussion();
				}
			}
			break;
		case R.id.rl_contral:
			// Stops playback only while the video is playing and the play button is hidden, then
			// shows the button again so the next tap on it resumes.
			if (!iv_play.isShown() && x_video_view.isPlaying()) {
				iv_play.setVisibility(View.VISIBLE);
				x_video_view.stop();
			}
			break;

		case R.id.iv_play:
			// Guarded by isPlaying, so a tap while the video is already playing does nothing.
			if (!x_video_view.isPlaying()) {
				x_video_view.start();
				iv_play.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_more_ping_lun:
			Intent moreSharePingLunIntent = new Intent(this,MoreSharePingLunActivity.class);
			// Only share_id is passed to the full comment list.
			moreSharePingLunIntent.putExtra("share_id", share_id);
			startActivity(moreSharePingLunIntent);
			break;
		case R.id.tv_discussion:
			// This branch tests the stored user_id, unlike the other login checks here, which test
			// the stored password.
			if (sp.getInt("user_id", -1) == -1) {// 表示未登录  
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}else{
				// The field is focused before the keyboard is requested, because showSoftInput
				// acts on a view that has focus.
				rl_message.setVisibility(View.VISIBLE);
				et_message_content.requestFocus();  
				inputManager.showSoftInput(et_message_content, 0);
			}
		
			
			break;
		default:
			break;
		}
	}

	// Builds the bottom menu each time it is opened, so its labels reflect the flags at that
	// moment. tv_04 (delete) is shown only when canDelete is true. tv_05 reads collect and tv_02
	// reads follow when their flag is "9", and the undo wording otherwise. tv_01 calls delete() on
	// the dialog and opens the forwarding dialog. The other entries call hint() on the dialog
	// before acting.
	private void showMoreDialog() {
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(this, R.layout.share_more_dialog_view, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);

		if (canDelete) {
			tv_04.setVisibility(View.VISIBLE);
		} else {
			tv_04.setVisibility(View.GONE);
		}
		
		if(iscollection.equals("9")){
			tv_05.setText("收藏");
		}else{
			tv_05.setText("取消收藏");
		}
		
		if(isAttention.equals("9")){
			tv_02.setText("关注");
		}else{
			tv_02.setText("取消关注");
		}

		tv_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.delete();
				popDialog();
			}
		});

		tv_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				// The flag is read at tap time rather than when the menu was built, so the request
				// follows any response that arrived in between.
				if(isAttention.equals("9")){
					addUserAttention();
				}else{
					deleteUserAttention();
				}
				
			}
		});

		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(XinFuShowDetail.this, "已举报", Toast.LENGTH_SHORT).show();
				bottomDialog.hint();
			}
		});

		tv_04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				deleteShare();
			}
		});

		tv_05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				if(iscollection.equals("9")){
					addShareCollection();
				}else{
					deleteShareCollection();
				}
				
			}
		});

		bottomDialog.addContentView(view);
		bottomDialog.show();
	}

	/** 弹出分享的对话框 */
	private void popDialog() {
		// Both entries pass the trimmed title text, a page address built from share_id and the raw
		// share_tv_path to their share helper, then call hint() on the dialog.
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(this, R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin = (RelativeLayout) view.findViewById(R.id.rl_wei_xin);
		RelativeLayout rl_wei_xin_peng_you = (RelativeLayout) view.findViewById(R.id.rl_wei_xin_peng_you);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		final String pageUrl = "http://www.share-site.example/enterShareDetail.do?share_id=" + share_id+"&type="; 
		
		rl_wei_xin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareWeiXin(XinFuShowDetail.this, tv_title.getText().toString().trim(), pageUrl, share_tv_path).share();
				bottomDialog.hint();
			}
		});

		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(XinFuShowDetail.this, tv_title.getText().toString().trim(), pageUrl, share_tv_path).share();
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

	// Alternative drop-down menu anchored below iv_more. tv_one is always hidden, so the only
	// entry that can appear is delete, and only when canDelete is true.
	private void showSelectDialog() {
		View view = View.inflate(this, R.layout.common_select_pop, null);
		TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
		TextView tv_two = (TextView) view.findViewById(R.id.tv_two);

		if (canDelete) {
			tv_two.setVisibility(View.VISIBLE);
		} else {
			tv_two.setVisibility(View.GONE);
		}

		tv_two.setText("删除分享");
		tv_one.setText("分享");
		tv_one.setVisibility(View.GONE);
		// The popup is 100 dp wide and as tall as its content. The last argument makes it
		// focusable, so it takes touches and the back key.
		final PopupWindow pop = new PopupWindow(view, ViewCommonUtils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tv_one.setOnClickListener(new OnClickListener() {// 分享

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		tv_two.setOnClickListener(new OnClickListener() {// 删除分享
					@Override
					public void onClick(View v) {
						deleteShare();
						pop.dismiss();
					}
				});

		pop.setOutsideTouchable(true);
		// An empty BitmapDrawable background together with setOutsideTouchable is the usual way to
		// let an outside tap dismiss a PopupWindow.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Shifted 45 dp to the left and 3 dp down from iv_more's lower-left corner; dip2px
		// converts the dp values to pixels.
		pop.showAsDropDown(iv_more, -ViewCommonUtils.dip2px(this, 45), ViewCommonUtils.dip2px(this, 3));
	}

	// Overrides the default back handling so the player is released before the activity finishes,
	// the same as the iv_back button.
	@Override
	public void onBackPressed() {
		x_video_view.release();
		finish();
	}

	/** 删除分享 */
	private void deleteShare() {
		// Sends share_id, user_id, the intent's page value and rows "20". On success,
		// whenAsyncTaskFinished shows a toast and finishes the activity.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("share_id", share_id);
		requestMap.put("user_id", user_id);
		requestMap.put("page", minPage);
		requestMap.put("rows", "20");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "newDeleteShare.do");
		commonAsyncTask.execute();
	}

	// Detail request keyed by happy_id. If its response has rows, they go through the same
	// SetInfo, but the flag strings are not updated.
	private void queryHappyDetail() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("happy_id", happy_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "queryHappyDetail.do");
		commonAsyncTask.execute();
	}

	/** 关注 */
	private void addUserAttention() {
		// Same pattern as every request method here: build the parameter map, show the shared
		// progress dialog, and start a CommonAsyncTask that names this activity as the callback
		// and gives the servlet name. whenAsyncTaskFinished picks the result up under that name.
		// On success, isAttention becomes "1".
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addUserAttention.do");
		commonAsyncTask.execute();
	}

	/** 取消关注 */
	private void deleteUserAttention() {
		// On success, isAttention becomes "9" again. A non-success reply shows the same toast text
		// as a failed follow.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "deleteUserAttention.do");
		commonAsyncTask.execute();

	}

	/** 点赞 */
	private void addHappyPraise() {
		// whenAsyncTaskFinished has no branch for this servlet name or for the other happy_id
		// requests below, so their replies only cancel the progress dialog.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("happy_id", happy_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addHappyPraise.do");
		commonAsyncTask.execute();

	}

	/** 取消点赞 */
	private void deleteHappyPraise() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("happy_id", happy_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "deleteHappyPraise.do");
		commonAsyncTask.execute();
	}

	/** 收藏 */
	private void addHappyCollection() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("happy_id", happy_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addHappyCollection.do");
		commonAsyncTask.execute();
	}

	/** 取消收藏 */
	public void deleteHappyCollection() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("happy_id", happy_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "deleteHappyCollection.do");
		commonAsyncTask.execute();

	}

	/** 举报 */
	public void addHappyReport() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("happy_id", happy_id);
		requestMap.put("report_info", "");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addHappyReport.do");
		commonAsyncTask.execute();

	}

	/** 查询评论 */
	private void queryHappyDiscussion() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("happy_id", happy_id);
		// page carries the number of comments already loaded: 0 on the first call, 20 once twenty
		// rows have been appended.
		requestMap.put("page", punLunList.size());
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "queryHappyDiscussion.do");
		commonAsyncTask.execute();
	}

	/** 添加评论 */
	private void addHappyDiscussion() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// page and rows are sent along with the new comment, and discussion_type 0 goes with an
		// empty discussion_pic.
		requestMap.put("page", punLunList.size());
		requestMap.put("rows", 20);

		requestMap.put("happy_id", happy_id);
		requestMap.put("user_id", user_id);
		requestMap.put("discussion_content", et_message_content.getText().toString().trim());
		requestMap.put("discussion_type", 0);
		requestMap.put("discussion_pic", "");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addHappyDiscussion.do");
		commonAsyncTask.execute();

	}

	/** 查询分享详情 */
	private void newQueryShareDetail() {
		// Its response fills the header through SetInfo and sets the three flag strings and the
		// like icon.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "newQueryShareDetail.do");
		commonAsyncTask.execute();
	}

	/** 点赞分享 */
	private void newPraiseShare() {
		// Sent when ispraise is "9". On success, the flag becomes "1", the icon switches to zan_05
		// and the shown count goes up by one.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "newPraiseShare.do");
		commonAsyncTask.execute();
	}
	
	// Counterpart of newPraiseShare. On success, the flag becomes "9", the icon switches to zan_06
	// and the shown count goes down by one.
	private void newDeletePraiseShare() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "newDeletePraiseShare.do");
		commonAsyncTask.execute();
	}

	/** 分享收藏 */
	private void addShareCollection() {
		// On success, iscollection becomes "1"; deleteShareCollection sets it back to "9".
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addShareCollection.do");
		commonAsyncTask.execute();

	}

	/** 取消分享收藏 */
	public void deleteShareCollection() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "deleteShareCollection.do");
		commonAsyncTask.execute();

	}

	/** 查询分享评论 */
	private void newQueryShareDiscussion() {
		// Asks for up to 20 comments, offset by the current list size. The results are appended
		// and never replace rows already shown.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("share_id", share_id);
		requestMap.put("page", punLunList.size());
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "newQueryShareDiscussion.do");
		commonAsyncTask.execute();
	}

	/** 添加分享评论 */
	private void newAddShareDiscussion() {
		// Posts the trimmed text. The handler appends only the first returned row and clears the
		// input field.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("page", punLunList.size());
		requestMap.put("rows", 20);
		requestMap.put("share_id", share_id);
		requestMap.put("user_id", user_id);
		requestMap.put("discussion_content", et_message_content.getText().toString().trim());
		requestMap.put("discussion_type", 0);
		requestMap.put("discussion_pic", "");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "newAddShareDiscussion.do");
		commonAsyncTask.execute();
	}

	// Callback for every CommonAsyncTask started here. The progress dialog is cancelled first,
	// whatever the outcome. Only a returnCode of "0000" counts as success. The first block handles
	// the detail and delete replies on success only, and each later block checks the code itself
	// so it can show a failure toast.
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty((resMap.get("returnCode")));
		String returnMsg = CommonUtils.nullToEmpty((resMap.get("returnMsg")));
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryHappyDetail.do")) {
				if (resMap.get("happy_list") != null && ((List) resMap.get("happy_list")).size() > 0) {
					Map info = (Map) ((List) resMap.get("happy_list")).get(0);
					SetInfo(info);
				}
			}
			if (servletName.equals("newQueryShareDetail.do")) {
				if (resMap.get("shareList") != null && ((List) resMap.get("shareList")).size() > 0) {
					Map info = (Map) ((List) resMap.get("shareList")).get(0);
					SetInfo(info);
				}
				// The flags are read from the top level of the response, not from the row, so they
				// are set even when shareList is empty.
				iscollection = CommonUtils.nullToEmpty(resMap.get("iscollection"));
				isAttention = CommonUtils.nullToEmpty(resMap.get("isAttention"));
				ispraise = CommonUtils.nullToEmpty(resMap.get("ispraise"));
				// Icon pairing: zan_06 when ispraise is "9", zan_05 otherwise. The like handlers
				// below keep the same pairing.
				if(ispraise.equals("9")){
					iv_zan.setImageResource(R.drawable.zan_06);
				}else{
					iv_zan.setImageResource(R.drawable.zan_05);
				}
				
			}

			if (servletName.equals("newDeleteShare.do")) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		if (servletName.equals("addUserAttention.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
				isAttention="1";
			} else {
				Toast.makeText(this, "您已经关注过", Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals("deleteUserAttention.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				isAttention="9";
			} else {
				Toast.makeText(this, "您已经关注过", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (servletName.equals("newPraiseShare.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
				ispraise="1";
				iv_zan.setImageResource(R.drawable.zan_05);
				// The shown count is parsed back and incremented, so "12" becomes "13". The text
				// must stay plain digits for this parse to work.
				int num = new Integer(tv_zan_num.getText().toString().trim())+1;
				tv_zan_num.setText(num+"");
			} else {
				Toast.makeText(this, "您已经赞过", Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals("newDeletePraiseShare.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				ispraise="9";
				iv_zan.setImageResource(R.drawable.zan_06);
				// Same parse in the other direction: "13" becomes "12".
				int num = new Integer(tv_zan_num.getText().toString().trim())-1;
				tv_zan_num.setText(num+"");
			} else {
				Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}

		if (servletName.equals("addShareCollection.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				iscollection="1";
			} else {
				Toast.makeText(this, "您已经收藏过", Toast.LENGTH_SHORT).show();
			}
		}

		if (servletName.equals("deleteShareCollection.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				iscollection="9";
			} else {
				Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		}

		if (servletName.equals("newAddShareDiscussion.do")) {
			if (returnCode.equals("0000")) {
				// Only the first returned row is appended, at the end of the list.
				if (resMap.get("shareDiscussionList") != null && ((List) resMap.get("shareDiscussionList")).size() > 0) {
					punLunList.add(((List) resMap.get("shareDiscussionList")).get(0));
				}
				et_message_content.setText("");
				// The footer link appears at six comments or more: with 5 it is hidden, with 6 it
				// is shown.
				if(punLunList.size()<6){
					tv_more_ping_lun.setVisibility(View.GONE);
				}else{
					tv_more_ping_lun.setVisibility(View.VISIBLE);
				}
				xinFuShowPingLunListAdapter.notifyDataSetChanged();
				// Re-measures after the adapter change so that the list's fixed height matches its
				// new rows.
				setListViewHeightBasedOnChildren();
			}
		}
		if (servletName.equals("newQueryShareDiscussion.do")) {
			if (returnCode.equals("0000")) {
				if (resMap.get("shareDiscussionList") != null && ((List) resMap.get("shareDiscussionList")).size() > 0) {
					// Appends the batch. An empty or missing list leaves the rows, the footer
					// state and the height unchanged.
					punLunList.addAll((List) resMap.get("shareDiscussionList"));
					if(punLunList.size()<6){
						tv_more_ping_lun.setVisibility(View.GONE);
					}else{
						tv_more_ping_lun.setVisibility(View.VISIBLE);
					}
					xinFuShowPingLunListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren();
				}

			}
		}

	}

	// Gives the list a fixed height equal to the sum of its rows. Each view from the adapter is
	// measured and its height added, plus one divider between each pair of rows. Example: three
	// rows of 100 px with 2 px dividers give 300 + 2 * 2 = 304 px. The footer is counted as one of
	// the rows.
	private void setListViewHeightBasedOnChildren() {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = lv_ping_lun_list.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, lv_ping_lun_list);  
            // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its own preferred size
            // rather than one fitted to the list width.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }           
        ViewGroup.LayoutParams params = lv_ping_lun_list.getLayoutParams();  
        params.height = totalHeight + (lv_ping_lun_list.getDividerHeight() * (listAdapter.getCount() - 1));  
        lv_ping_lun_list.setLayoutParams(params);  
    }  
	
	// Each time the activity comes to the front, this reads user_id again and registers the layout
	// listener on the root view. The MobclickAgent onResume and onPause calls are paired across
	// the two callbacks.
	@Override
	public void onResume() {
		super.onResume();
		user_id = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("user_id", -1);
		MobclickAgent.onResume(this);
		
		activityRootView.addOnLayoutChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// Infers the soft keyboard from the root view's bottom edge. If the bottom moves up by more
	// than keyHeight, the keyboard opened. If it moves back down by more than keyHeight, it
	// closed, and the comment bar is cleared and hidden. A zero bottom is ignored. Example with
	// keyHeight 640: a bottom going from 1920 to 1100 is an open, and going from 1100 back to 1920
	// is a close.
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// 软键盘弹起时不做处理
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			// 软键盘关闭，清空并隐藏输入栏
			if (rl_message != null) {
				// The text is cleared before the bar is hidden, so text typed and then abandoned
				// by closing the keyboard is discarded.
				et_message_content.setText("");
				rl_message.setVisibility(View.GONE);

			}
		}
	}

}
