/*
 * Shows the detail screen for one video: an embedded player, a header with the video's title,
 * watch and comment counts and time, a row of teacher cards, and a paged comment list under them
 * where a logged-in user can post, plus a share dialog. onCreate binds the views, then initData
 * reads tv_id and tv_type from the intent and sends several requests through CommonAsyncTask with
 * this activity as the callback. Each response arrives in whenAsyncTaskFinished under its endpoint
 * name, which fills the header and comment list and sets videoPath so the player starts loading.
 * Playback position is shared across the lifecycle: onPause stores currentPosition and stops,
 * onResume sets the path again, and the prepared listener seeks back. The full-screen toggle
 * switches orientation and resizes both the container and the player from the video's aspect ratio
 * against the window size captured in initData.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.fennebex.xingfu.view.XvideoView;
import com.fennebex.xingfu.view.XvideoView.OnVideoPreparedListener;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and as the receiver of all of its network
 * responses.
 */
public class TeacherStyleDetailActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{
	private RelativeLayout rl_top;
	private TextView tv_send_text;
	private EditText et_pinglun_content;
	private FrameLayout video_layout;
	private ImageView iv_share;
	private ImageView iv_back;
	private TextView tv_top_title;
	private RelativeLayout rl_bottom;
	private ListView lv_content_list;
	private ContentListAdapter contentListAdapter;
	private TextView tv_video_title;
	private TextView tv_watch_num;
	private TextView tv_liuyan_num;
	private TextView tv_time;
	private ImageView iv_play_or_stop;
	private ImageView iv_scale;
	private SeekBar sb_video_progress_bar;
	private ProgressBar pb_loading;
	private TextView tv_video_time;
	private RelativeLayout contral_bottom;
	private RelativeLayout rl_contral;
	private LinearLayout ll_classes_01;
	private LinearLayout ll_classes_02;
	private XvideoView x_video_view;
	/**
	 * Raw list of comment maps, appended to by both the paging load and the post response; its
	 * size is the adapter count and the paging offset sent to the server.
	 */
	private ArrayList pingLunDataList=new ArrayList();
	/**
	 * Read by setFullScreen before onClick flips it, so it describes the mode in effect when the
	 * button is pressed.
	 */
	private boolean isFullScreen=false;
	/**
	 * Captured once in initData, right after portrait is requested, and reused for both portrait
	 * and landscape sizing.
	 */
	private int windowWidth;
	private int windowHeight;
	private int cachedHeight;
	private WindowManager wm;
	protected DisplayImageOptions imOptions;
	/**
	 * Set once the player reports prepared and never cleared again; until then the play and scale
	 * buttons do nothing.
	 */
	private boolean isPrepared=false;
    private static final String  SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
	/**
	 * Both come from the launching intent; tv_id goes into every detail and comment request and
	 * into the shared page link.
	 */
	private String tv_id;
	private String tv_type;
	SharedPreferences sp;
	/**
	 * Re-read on each onResume, so a login done in LoginActivity is picked up before the next
	 * comment post.
	 */
	private int user_id;
	/**
	 * Empty until a detail response arrives, which keeps onResume from setting a path before one
	 * is known.
	 */
	private String videoPath="";
	/**
	 * Player position in milliseconds, written before each stop and sought to on the next prepare.
	 */
	private int currentPosition=0;
	/**
	 * Picture path from the detail response, used as the share thumbnail.
	 */
	private String firstImage="";
	private View mVideoLayout;
	/**
	 * Only written by onRestoreInstanceState and only read by onSaveInstanceState.
	 */
	private int mSeekPosition;
	/**
	 * One dialog shared by all requests; each request passes it to
	 * CommonUtils.ShowDefaultProgressDialog, and each response cancels it.
	 */
	ProgressDialog progressDialog;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // A window feature must be requested before setContentView, or the platform throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setContentView(R.layout.teacher_style_detaile_activity);
	        // Views must exist before initData, which sets the title, and before any response
	        // writes into the header views.
	        initView();
	        initData();
	    }


	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a login that happened in another activity while this one was paused.
		user_id=sp.getInt("user_id", 0);
		MobclickAgent.onResume(this);
		// On the first resume the path is still empty; after a pause it is set again, which
		// re-prepares the player so the prepared listener can seek to currentPosition.
		if(videoPath.length()>0){
			x_video_view.setVideoPath(videoPath);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The position must be read before stop(), and the next prepare seeks back to it.
		currentPosition = x_video_view.getCurrentPosition();
		x_video_view.stop();
	}
	


	private void initData() {
    	// Empty URIs and failed loads show the placeholder drawable; images are cached in memory
    	// and on disk.
    	imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
    	wm=this.getWindowManager();
    	windowWidth = wm.getDefaultDisplay().getWidth();
    	windowHeight = wm.getDefaultDisplay().getHeight();
		// The intent must carry extras with tv_id and tv_type; tv_type must be non-null because
		// equals is called on it.
		tv_id=this.getIntent().getExtras().getString("tv_id");
		tv_type=this.getIntent().getExtras().getString("tv_type");
		sp=getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id=sp.getInt("user_id", 0);
		// The value "1" selects the recommended-video endpoint; any other value selects the school
		// endpoint, and the title text is set to match.
		if(tv_type.equals("1")){
			  selectTuiJianTvDetail();
			  tv_top_title.setText("名师风采");
			  
		}else{
			 selectShoolTvDetail();
			 tv_top_title.setText("进阶学堂");
		}
		 // The first comment page is requested with offset 0 because pingLunDataList is still
		 // empty; the teacher row is requested alongside.
		 selectTuiJianTvDetailDiscussion();
		 selectTeacherAndSchool();
		 
	}

	private void initView() {
		lv_content_list=(ListView) findViewById(R.id.lv_content_list);
		rl_top=(RelativeLayout) findViewById(R.id.rl_top);
		tv_send_text=(TextView) findViewById(R.id.tv_send_text);
		et_pinglun_content=(EditText) findViewById(R.id.et_pinglun_content);
		video_layout=(FrameLayout) findViewById(R.id.video_layout);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_top_title=(TextView) findViewById(R.id.tv_top_title);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		rl_bottom=(RelativeLayout) findViewById(R.id.rl_bottom);
		mVideoLayout = findViewById(R.id.video_layout);
		initVideoView();
		lv_content_list.setAdapter(contentListAdapter=new ContentListAdapter(this));

		// Header order is introduction, teacher row, then divider; comment rows follow, and the
		// headers count toward ListView.getCount.
		addIntroduce();
		addSameClass();
		addDivider();
		lv_content_list.setOnScrollListener(new ContentListScrollListener());
		tv_send_text.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}


	private void initVideoView() {
		x_video_view=(XvideoView) findViewById(R.id.x_video_view);
		sb_video_progress_bar=(SeekBar) findViewById(R.id.sb_video_progress_bar);
		iv_play_or_stop=(ImageView) findViewById(R.id.iv_play_or_stop);
		iv_scale=(ImageView) findViewById(R.id.iv_scale);
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
		tv_video_time=(TextView) findViewById(R.id.tv_video_time);
		contral_bottom=(RelativeLayout) findViewById(R.id.contral_bottom);
		rl_contral=(RelativeLayout) findViewById(R.id.rl_contral);
		iv_play_or_stop.setOnClickListener(this);
		iv_scale.setOnClickListener(this);
		x_video_view.setOnVideoPreparedListener(new VideoPreparedListener());
		// Hands the seek bar and time label to the player view and sets it to repeat.
		x_video_view.setIsRepeat(true);
		x_video_view.setSeeKbar(sb_video_progress_bar);
		x_video_view.setTimeText(tv_video_time);
		
		// Tapping the control area toggles the bottom control bar, sliding it out or in before
		// changing its visibility.
		rl_contral.setOnTouchListener(new View.OnTouchListener() {  
            
            @Override  
            public boolean onTouch(View v, MotionEvent event) { 
                if(contral_bottom.isShown()){
                	bottomOutAnimation(contral_bottom);
                	contral_bottom.setVisibility(View.GONE);
                }else{
                	bottomInAnimation(contral_bottom);
                	contral_bottom.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;  
            }  
        });
		
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mSeekPosition goes into the saved state; currentPosition is kept in memory.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }
	
	
	/**
	 * Runs when the player has loaded the video: marks it ready, seeks to the stored position,
	 * which is 0 on first load, sizes the view and hides the spinner and controls.
	 */
	private class VideoPreparedListener implements OnVideoPreparedListener{
		@Override
		public void videoPreparedListener(MediaPlayer mp) {
			isPrepared = true;
			mp.seekTo(currentPosition);
			inflateVideoArea(x_video_view.getVideoWidth(), x_video_view.getVideoHeight());
			pb_loading.setVisibility(View.GONE);
			// The same icon onClick shows after start(), so the button reads as playing.
			iv_play_or_stop.setImageResource(R.drawable.stop_01);
			bottomOutAnimation(contral_bottom);
			contral_bottom.setVisibility(View.GONE);
		}
		/**
		 * Fits the player to the video's aspect ratio; if either dimension is zero or negative,
		 * nothing is changed before the parameters are applied.
		 */
		private void inflateVideoArea(int vWidth, int vHeight) {
			ViewGroup.LayoutParams params = x_video_view
					.getLayoutParams();
			if (vWidth > 0 && vHeight > 0) {
					if (vWidth > vHeight) {
						// Wide video: the height follows from the window width, e.g. 1920x1080 on
						// a 1080-wide window gives 1080*1080/1920 = 607 px, and the width is left
						// as it was.
						params.height = windowWidth * vHeight / vWidth;
					} else {
						// Tall or square video: the width follows from the view's current height,
						// e.g. 720x1280 at height 600 gives 600*720/1280 = 337; multiplying before
						// dividing keeps integer precision.
						params.width = x_video_view.getHeight() * vWidth / vHeight;
		}
    }
			x_video_view.setLayoutParams(params);
			x_video_view.getHeight();
		}
	}

	
	private class MediaPlayerCompletionListener implements OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			
		}
	}
	
	

	/**
	 * True only when the last row, headers included, is visible and its bottom edge lies within
	 * the list's height.
	 */
	public boolean isListViewReachBottomEdge(final ListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			// getChildAt indexes only on-screen children, so the last visible position is offset
			// by the first, e.g. positions 3 to 7 visible gives child 4.
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom()) ? true
					: false;
		}
		return result;
	}

	/**
	 * The header's text views are kept as fields so detail responses can fill them later.
	 */
	private void addIntroduce() {
		View view=View.inflate(this, R.layout.class_video_introduce,null);
		tv_video_title=(TextView) view.findViewById(R.id.tv_video_title);
		tv_watch_num=(TextView) view.findViewById(R.id.tv_watch_num);
		tv_liuyan_num=(TextView) view.findViewById(R.id.tv_liuyan_num);
		tv_time=(TextView) view.findViewById(R.id.tv_time);
		lv_content_list.addHeaderView(view);
	}
	
	
	/**
	 * Builds the teacher-row header; ll_classes_01 must be bound here before setClasses_1 runs.
	 */
	private void addSameClass() {
		View view=View.inflate(this, R.layout.same_class_view,null);
		ll_classes_01=(LinearLayout) view.findViewById(R.id.ll_classes);
		((TextView) view.findViewById(R.id.tv_title)).setText("同类学堂");
		lv_content_list.addHeaderView(view);
	}

	/**
	 * Rebuilds the row from scratch, one inflated card per map, with each value passed through
	 * CommonUtils.nullToEmpty before display.
	 */
	private void setClasses_1(List info){
		ll_classes_01.removeAllViews();
		for (int i = 0; i < info.size(); i++) {
			View horizontalItem=View.inflate(this, R.layout.teacher_list_item, null);
			ImageView iv_image=(ImageView) horizontalItem.findViewById(R.id.iv_image);
			TextView tv_name=(TextView) horizontalItem.findViewById(R.id.tv_name);
			TextView tv_sign=(TextView) horizontalItem.findViewById(R.id.tv_sign);
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath( CommonUtils.nullToEmpty(((Map)info.get(i)).get("teacher_head_img"))), iv_image, imOptions);
			tv_name.setText(CommonUtils.nullToEmpty(((Map)info.get(i)).get("teacher_name")));
			tv_sign.setText(CommonUtils.nullToEmpty(((Map)info.get(i)).get("teacher_PT")));
			// Copied into a final local so each card's click handler opens its own teacher.
			final String teacher_id= CommonUtils.nullToEmpty(((Map)info.get(i)).get("teacher_id"));
			horizontalItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent teacherIntent=new Intent(TeacherStyleDetailActivity.this,TeacherActivityTwo.class);
					teacherIntent.putExtra("teacher_id", teacher_id);
					startActivity(teacherIntent);
					
				}
			});
			ll_classes_01.addView(horizontalItem);
		}
		
	}
	
	
	/**
	 * Builds a second row header the same way and binds ll_classes_02, which setClasses_2 needs to
	 * have been set first.
	 */
	private void addOtherClass() {
		View view=View.inflate(this, R.layout.same_class_view,null);
		ll_classes_02=(LinearLayout) view.findViewById(R.id.ll_classes);
		((TextView) view.findViewById(R.id.tv_title)).setText("其他学堂");
		lv_content_list.addHeaderView(view);
	}
	/**
	 * Same card building as setClasses_1, but from school fields, with the sign line hidden.
	 */
	private void setClasses_2(List info){
		ll_classes_02.removeAllViews();
		for (int i = 0; i < info.size(); i++) {
			View horizontalItem=View.inflate(this, R.layout.teacher_list_item, null);
			ImageView iv_image=(ImageView) horizontalItem.findViewById(R.id.iv_image);
			TextView tv_name=(TextView) horizontalItem.findViewById(R.id.tv_name);
			TextView tv_sign=(TextView) horizontalItem.findViewById(R.id.tv_sign);
			tv_sign.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath( CommonUtils.nullToEmpty(((Map)info.get(i)).get("school_img"))), iv_image, imOptions);
			tv_name.setText(CommonUtils.nullToEmpty(((Map)info.get(i)).get("school_name")));
			 final String  school_id=CommonUtils.nullToEmpty(((Map)info.get(i)).get("school_id"));
			horizontalItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent advancedClassesIntent=new Intent(TeacherStyleDetailActivity.this,AdvancedClassesActivity.class);
					// Position is saved and playback stopped before leaving, as onPause does.
					currentPosition = x_video_view.getCurrentPosition();
					x_video_view.stop();
					advancedClassesIntent.putExtra("teacher_img_type", "2");
					advancedClassesIntent.putExtra("school_id", school_id);
					startActivity(advancedClassesIntent);
				}
			});
			ll_classes_02.addView(horizontalItem);
		}
	}

	/**
	 * Divider header between the teacher row and the comment rows.
	 */
	private void addDivider() {
		View view=View.inflate(this, R.layout.ping_lun_divider,null);
		lv_content_list.addHeaderView(view);
	}

	/**
	 * Each time scrolling stops with the last row fully in view, the next comment page is
	 * requested, offset by the comments already loaded.
	 */
	private class ContentListScrollListener implements OnScrollListener {
		private int LastFirstVisibleItem = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (isListViewReachBottomEdge(lv_content_list)) {
					selectTuiJianTvDetailDiscussion();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Adapter over pingLunDataList alone; the list view offsets positions past the headers, so
	 * position 0 is the first comment.
	 */
	private class ContentListAdapter extends CommonBaseAdapter{
		public ContentListAdapter(Context mContext) {
			super(mContext);
		}
		@Override
		public int getCount() {
			return pingLunDataList.size();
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
			// Reuses recycled rows but looks up the child views on every call.
			if(convertView==null){
			convertView=View.inflate(TeacherStyleDetailActivity.this, R.layout.ping_lun_message_item,null);
			}
			Map item=(Map) pingLunDataList.get(position);
			RoundedImageView iv_head_pic=(RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
			TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_lou_num=(TextView) convertView.findViewById(R.id.tv_lou_num);
			String path=CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img")));
			tv_content.setText(CommonUtils.nullToEmpty(item.get("discussion_content")));
			tv_time.setText("回复于："+CommonUtils.nullToEmpty(item.get("create_time")));
			tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			ImageLoader.getInstance().displayImage(path, iv_head_pic, imOptions);
			// Floor number is the 1-based comment position, e.g. the third comment reads 3
			// followed by the floor suffix.
			tv_lou_num.setText((position+1)+"楼");
			return convertView;
		}
	}

	/**
	 * Handles the back, share, scale, send and play/pause buttons registered in initView and
	 * initVideoView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The player is released before the activity finishes, as onBackPressed does.
			x_video_view.release();
			finish();
			finish();
			break;
		case R.id.iv_share:
			popDialog();
			break;
		case R.id.iv_scale:
			if(isPrepared){
			setFullScreen();
			// setFullScreen branches on the old value and the flag flips afterwards, e.g. false
			// enters full screen and then becomes true.
			isFullScreen=isFullScreen==true?false:true;
			}
			break;
		case R.id.tv_send_text:
			// A stored non-empty password counts as logged in; otherwise the login screen opens
			// and nothing is posted.
			SharedPreferences sp=this.getSharedPreferences("user",Context.MODE_PRIVATE);
			String password=sp.getString("password", "");
			if(password.length()==0){
				Intent loginIntent=new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			if(et_pinglun_content.getText().toString().trim().length()==0){
				// A duration of 0 is Toast.LENGTH_SHORT; input that is blank after trimming is not
				// sent.
				Toast.makeText(this, "请输入内容", 0).show();
				return;
			}
			addTvDiscussion();
			break;
		case R.id.iv_play_or_stop:
			// Ignored before the video is prepared; afterwards it toggles playback and swaps the
			// icon to match.
			if(isPrepared){
				if(x_video_view.isPlaying()){
					x_video_view.stop();
					iv_play_or_stop.setImageResource(R.drawable.play_01);
				}else{
					x_video_view.start();
					iv_play_or_stop.setImageResource(R.drawable.stop_01);
				}
			}
			break;
		}
	}


	/**
	 * Shows a bottom sheet with two share targets and a cancel row; each choice calls
	 * bottomDialog.hint().
	 */
	private void popDialog() {
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(this, R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin = (RelativeLayout) view.findViewById(R.id.rl_wei_xin);
		RelativeLayout rl_wei_xin_peng_you = (RelativeLayout) view.findViewById(R.id.rl_wei_xin_peng_you);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		final String pageUrl="http://www.videoshare.example/enterTeacherTvDetail.do?tv_id="+tv_id;
		// The image path is taken when the dialog opens, while the title is read from the header
		// when a target is tapped.
		final String imageUrl=firstImage;
		rl_wei_xin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareWeiXin(TeacherStyleDetailActivity.this,tv_video_title.getText().toString().trim(),pageUrl,imageUrl).share();
				bottomDialog.hint();
			}
		});
		rl_wei_xin_peng_you.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(TeacherStyleDetailActivity.this,tv_video_title.getText().toString().trim(),pageUrl,imageUrl).share();
				bottomDialog.hint();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
			}
		});
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
	
	 /**
	  * Releases the player and finishes without calling super.
	  */
	 @Override   
	    public void onBackPressed() {  
		 x_video_view.release();
	     finish();
	    }
	
	/**
	 * Toggles between the 200dp portrait layout and a full-screen landscape layout based on
	 * isFullScreen, and resizes the video only once it is prepared.
	 */
	private void setFullScreen() {
		if (isFullScreen) {
			ViewGroup.LayoutParams params = video_layout.getLayoutParams();
			// Leaving full screen: the container goes back to 200dp, converted with the screen
			// density.
			params.height =ViewCommonUtils.dip2px(this, 200);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			video_layout.setLayoutParams(params);
			rl_top.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			if(isPrepared){
				ViewGroup.LayoutParams vParams = x_video_view.getLayoutParams();
				
				// Both ratios are float divisions. A 1920x1080 video gives 1.78, and a 1080-wide,
				// 1920-tall window gives 0.56.
				if ((float) x_video_view.getVideoWidth() / x_video_view.getVideoHeight() > (float) windowWidth / windowHeight) {
		        	// 宽的占比更大
		        	// The height goes back to the 200dp area first, and the width follows from it.
		        	vParams.height = params.height;
		        	// E.g. 200dp at density 3 is 600 px, so a 1920x1080 video gets width
		        	// 1920*600/1080 = 1066.
		        	vParams.width =  x_video_view.getVideoWidth() * vParams.height / x_video_view.getVideoHeight();
		        } else {
		        	// 高的占比更大
		        	vParams.height = x_video_view.getVideoHeight() * windowWidth / x_video_view.getVideoWidth();
		        }
				// In the taller case only the height changes, e.g. a 1080x1920 video on a
				// 1080-wide window gets 1920*1080/1080 = 1920, and the width keeps its earlier
				// value.
				x_video_view.setLayoutParams(vParams);
				x_video_view.getHeight();
			}

			
		} else {
			// Entering full screen: the window drops its status bar, turns landscape, and hides
			// the top and bottom bars.
			ViewGroup.LayoutParams params = video_layout.getLayoutParams();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
			// The portrait width becomes the container height, since it is the short side that
			// landscape fills.
			params.height = windowWidth;
			video_layout.setLayoutParams(params);
			rl_top.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			if(isPrepared){
				ViewGroup.LayoutParams vParams = x_video_view.getLayoutParams();
		        // Compares the video's ratio with the display's current ratio; narrower videos
		        // fill the height and wider ones fill the width.
		        if ((float) x_video_view.getVideoWidth()/x_video_view.getVideoHeight() < (float) wm.getDefaultDisplay().getWidth() / wm.getDefaultDisplay().getHeight()) {
		        	// 竖直占满，水平按比例
		        	vParams.height = wm.getDefaultDisplay().getHeight();			
		        	// E.g. a 1280x960 video on a 1920x1080 display fills the height 1080 and gets
		        	// width 1280*1080/960 = 1440.
		        	vParams.width = x_video_view.getVideoWidth() * vParams.height / x_video_view.getVideoHeight();
		        	
		        } else {
		        	// 水平占满，竖直按比例
		        	vParams.width = wm.getDefaultDisplay().getWidth();			        	
		        	// E.g. a 2560x1080 video on a 1920-wide display gets height 1080*1920/2560 =
		        	// 810.
		        	vParams.height = x_video_view.getVideoHeight() * vParams.width / x_video_view.getVideoWidth();
		        }
		        x_video_view.setLayoutParams(vParams);
		        x_video_view.getHeight();
			}
		}
	}
	
	/**
	 * Each request method shows the shared progress dialog and sends a parameter map to the named
	 * endpoint; the reply comes back through whenAsyncTaskFinished.
	 */
	private void selectTuiJianTvDetail(){
		 Map requestMap = new HashMap();
		 requestMap.put("tv_id", tv_id);
		 CommonAsyncTask commonAsyncTask;
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		 commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "selectTuiJianTvDetail.do");
		 commonAsyncTask.execute();
	}
	
	
	private void selectTuiJianTvDetailDiscussion(){
		 Map requestMap = new HashMap();
		 // The offset is the count already loaded, e.g. 0, then 20 after one full page; each call
		 // asks for 20 rows.
		 requestMap.put("page", pingLunDataList.size());
		 requestMap.put("rows", 20);
		 requestMap.put("tv_id", tv_id);
		 CommonAsyncTask commonAsyncTask;
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		 commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "selectTuiJianTvDetailDiscussion.do");
		 commonAsyncTask.execute();
	}

	/**
	 * Posts the trimmed input with the user and video ids, asking for one row; the returned list
	 * is appended to the comments.
	 */
	private void addTvDiscussion(){
		 Map requestMap = new HashMap();
		 requestMap.put("page", 0);
		 requestMap.put("rows", 1);
		 requestMap.put("tv_id", tv_id);
		 requestMap.put("user_id", user_id);
		 requestMap.put("discussion_content", et_pinglun_content.getText().toString().trim());
		 CommonAsyncTask commonAsyncTask;
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		 commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addTvDiscussion.do");
		 commonAsyncTask.execute();
	}
	
	private void selectShoolTvDetail(){
		 Map requestMap = new HashMap();
		 requestMap.put("tv_id", tv_id);
		 CommonAsyncTask commonAsyncTask;
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		 commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "selectSchoolTvDetail.do");
		 commonAsyncTask.execute();
	}
	
	
	/**
	 * Sends an empty parameter map; the reply fills the teacher row.
	 */
	private void selectTeacherAndSchool(){
		 Map requestMap = new HashMap();
		 CommonAsyncTask commonAsyncTask;
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		 commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "selectTeacherAndSchool.do");
		 commonAsyncTask.execute();
	}

	/**
	 * Dispatches on servletName, which matches the string each request method passed to
	 * CommonAsyncTask.
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is cancelled before the result is checked, so it closes on failures too.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only return code "0000" updates the screen; any other code leaves the screen unchanged.
		if (returnCode.equals("0000")) {
			if(servletName.equals("selectTuiJianTvDetail.do")){
				// The detail arrives as a list, and only its first map is shown.
				if(resMap.get("tvDetail")!=null&&((List)resMap.get("tvDetail")).size()>0){
					setInfo((Map) ((List)resMap.get("tvDetail")).get(0));
				}
			}
			if(servletName.equals("selectTuiJianTvDetailDiscussion.do")){
				if(resMap.get("list")!=null&&((List)resMap.get("list")).size()>0){
					// An empty page adds nothing, so the next scroll to the bottom sends the same
					// offset again.
					pingLunDataList.addAll((List)resMap.get("list"));
					contentListAdapter.notifyDataSetChanged();
				}
			}
			if(servletName.equals("addTvDiscussion.do")){
				if(resMap.get("list")!=null&&((List)resMap.get("list")).size()>0){
					// The input is cleared only when the server returns the new comment.
					et_pinglun_content.setText("");
					pingLunDataList.addAll((List)resMap.get("list"));
					contentListAdapter.notifyDataSetChanged();
				}
			}
			
			if(servletName.equals("selectSchoolTvDetail.do")){
				 tv_video_title.setText(CommonUtils.nullToEmpty(resMap.get("school_title")));
				 // Counts pass through CommonUtils.null2DoubleZero and are cast to int, e.g. 12.0
				 // shows as 12.
				 tv_watch_num.setText("观看："+(int)CommonUtils.null2DoubleZero(resMap.get("read_num")));
				 tv_liuyan_num.setText("留言："+(int)CommonUtils.null2DoubleZero(resMap.get("count")));
				 tv_time.setText(CommonUtils.nullToEmpty(resMap.get("school_tv_time")));
				 // Like setInfo, this keeps the path for onResume's reload and the picture for the share.
				 videoPath=CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("school_tv_path")));
				 firstImage=CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("school_pic_path")));
				 x_video_view.setVideoPath(videoPath);
			}
			if(servletName.equals("selectTeacherAndSchool.do")){
				if(resMap.get("teacherList")!=null&&((List)resMap.get("teacherList")).size()>0){
					setClasses_1((List) resMap.get("teacherList"));
				}
				if(resMap.get("schoolList")!=null){
					((List)resMap.get("schoolList")).size();
				}
			}
		}
	}
	
	/**
	 * Fills the header from the detail map and sets the video path, which starts loading and later
	 * triggers the prepared listener.
	 */
	private void setInfo(Map info){
		tv_video_title.setText(CommonUtils.nullToEmpty(info.get("tv_title")));
		tv_watch_num.setText("观看："+(int)CommonUtils.null2DoubleZero(info.get("read_num")));
		tv_liuyan_num.setText("留言："+(int)CommonUtils.null2DoubleZero(info.get("count")));
		tv_time.setText(CommonUtils.nullToEmpty(info.get("tv_time")));
		videoPath=CommonUtils.getImagePath(CommonUtils.nullToEmpty(info.get("tv_path")));
		firstImage=CommonUtils.getImagePath(CommonUtils.nullToEmpty(info.get("tv_pic_path")));
		// The path is also kept in videoPath so onResume can load it again after a pause.
		x_video_view.setVideoPath(videoPath);
	}
	
	//退出动画  
    private void bottomOutAnimation(View view){  
        // Slides the view 200 px down from its place over 500 ms; the caller then sets it GONE.
        TranslateAnimation outTranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,200);	
        outTranslateAnimation.setRepeatCount(0);  
        outTranslateAnimation.setDuration(500);  
        view.startAnimation(outTranslateAnimation);  
    }  
	
	//进入动画  
    private void bottomInAnimation(View view){  
        // Slides the view up from 200 px below into place over 500 ms; the caller sets it VISIBLE.
        TranslateAnimation outTranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,200,Animation.ABSOLUTE,0);	
        outTranslateAnimation.setRepeatCount(0);  
        outTranslateAnimation.setDuration(500);  
        view.startAnimation(outTranslateAnimation);  
    }  
}
