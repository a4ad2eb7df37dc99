/*
 * Shows the detail screen for one audio item: the radio_id from the launching intent drives three
 * server requests, for the item itself, a three-entry recommendation list and a page of comments.
 * Each request goes through CommonAsyncTask, and every answer comes back to whenAsyncTaskFinished,
 * which picks its branch by servlet name and writes into header views, shared lists and flags.
 * Playback is delegated to InternetMusicService through startService intents that carry the path
 * and a numeric action code. The service's progress broadcasts reach AudioBroadcastReceiver, which
 * updates the time labels and seek bar. initView must run before initData, because the responses
 * and broadcasts write into views and adapters that initView creates.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.AudioDetailListAdapter;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.service.InternetMusicService;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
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
import java.util.TimeZone;

/**
 * A single instance serves as the result callback for every request, the click listener for every
 * tappable view it registers, and the layout listener used to detect the soft keyboard.
 */
public class AudioDetailActivity extends Activity implements WhenAsyncTaskFinished, OnClickListener, OnLayoutChangeListener {
	
	private ListView lv_content;
	private EditText et_discussion;
	private AudioDetailListAdapter audioDetailListAdapter;
	private TextView tv_send;
	private ImageView iv_back;
	private ImageView iv_more;
	
	private DisplayImageOptions imOptions;
	private RoundedImageView iv_head_pic;
	private TextView tv_name;
	private ImageView iv_audio_image;
	private TextView tv_audio_name;
	private TextView tv_scan_num;
	private TextView tv_save_num;
	private TextView tv_time;
	private RelativeLayout rl_paly;//播放按钮
	private SeekBar sb_video_progress_bar;//进度条
	private TextView tv_totle_time;
	private TextView tv_progress_time;
	private TextView tv_ping_lun_content;
	private LinearLayout ll_bottom;
	private TextView tv_audio_describe;
	private ListView lv_tuijian_list;
	private TuiJianListAdapter tuiJianListAdapter;
	private TextView tv_more_ping_lun;
	
	/**
	 * Holds the recommendation maps from the server. It is filled only by the
	 * queryRadioByIdTuijian.do response and is read by position in TuiJianListAdapter and in the
	 * item click listener.
	 */
	private ArrayList tuiJianList=new ArrayList<Map<String,String>>();
	/**
	 * Comment maps, shared by reference with AudioDetailListAdapter, so addAll followed by
	 * notifyDataSetChanged shows new rows. Its size is also sent as the page value of the next
	 * comment request.
	 */
	private ArrayList pingLunList=new ArrayList<Map<String,String>>();
	private SharedPreferences sp;
	
	private View activityRootView;

	/**
	 * Each request reassigns this one dialog reference, and each response cancels whatever it
	 * currently points to.
	 */
	private ProgressDialog progressDialog;
	private TextView tv_cancel;
	private TextView tv_red_num;
	
	/**
	 * Stays empty until setInfo runs, which lets onResume skip the service call before the item
	 * details have arrived.
	 */
	private String radio_id="";
	private String radio_path="";
	/**
	 * Local playback state: it becomes true whenever a start or resume intent is sent, and nothing
	 * from the service confirms it.
	 */
	private Boolean isPlaying=false;
	/**
	 * Track length in milliseconds from the last progress broadcast. The seek listener uses it to
	 * turn a bar position into a target time.
	 */
	private int totalTime=0;
	private boolean isCollection=false;//是否收藏
	private boolean canDelete=false;//是否可以删除
	/**
	 * Taken from preferences, with "" when absent. setInfo compares it with the item's teacher_id
	 * to decide canDelete.
	 */
	private String teacher_id;
	private String radio_teacher_id="";
	/**
	 * -1 means no logged-in user. It is re-read in onResume so that a login made from this screen
	 * takes effect.
	 */
	int user_id;
	/**
	 * Shared by the progress receiver, which reuses the same formatter and Date for every
	 * broadcast instead of allocating new ones.
	 */
	private SimpleDateFormat dataFormatter;
	private Date dateTime;
	/**
	 * Kept so that onDestroy can unregister the same instance that initData registered.
	 */
	private AudioBroadcastReceiver audioBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.audio_detail_activity_view);
		// Views and adapters must exist before initData starts requests and registers the
		// receiver, because both write into them.
		initView();
		initData();
	}


	private void initData() {
		// Expects the launching intent to carry a radio_id extra; every request and the share link
		// use it.
		radio_id=getIntent().getExtras().getString("radio_id");
		// Shows a placeholder when the image URI is empty or loading fails, and caches images in
		// memory and on disk. The header images and recommendation rows both use these options.
		imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
		.cacheOnDisc(true).build();
		inputManager = ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE));
		
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id=sp.getInt("user_id", -1);
		teacher_id=sp.getString("teacher_id", "");
		// Playback times are milliseconds formatted through a Date in UTC, so 125000 shows as
		// "02:05". Whole hours are put in front, so 3725000 shows as "1:02:05".
		dataFormatter = new SimpleDateFormat("mm:ss");
		dataFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateTime=new Date();
		// keyHeight is a third of the screen height, for example 640 on a 1920 px screen.
		// onLayoutChange treats a root-view bottom shift larger than this as the keyboard opening
		// or closing.
		screenHeight=this.getWindowManager().getDefaultDisplay().getHeight(); 
		keyHeight=screenHeight/3;
		
		// All three requests start together and may finish in any order, since every response is
		// handled on its own servlet name.
		queryRadioById();
		queryRadioByIdTuijian();
		queryRadioDiscussionById();
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("xingfu.audio.progress.action");
		// Listens for the service's progress broadcasts until onDestroy.
		registerReceiver(audioBroadcastReceiver=new AudioBroadcastReceiver(), intentFilter);
	}

	private void initView() {
		lv_content=(ListView) findViewById(R.id.lv_content);
		et_discussion=(EditText) findViewById(R.id.et_discussion);
		tv_send=(TextView) findViewById(R.id.tv_send);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_more=(ImageView) findViewById(R.id.iv_more);
		tv_ping_lun_content=(TextView) findViewById(R.id.tv_ping_lun_content);
		ll_bottom=(LinearLayout) findViewById(R.id.ll_bottom);
		activityRootView=findViewById(R.id.root_layout);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		tv_red_num=(TextView) findViewById(R.id.tv_red_num);
		
		
		// List headers appear in the order they are added: item header, recommendations, then the
		// comment divider. They and the footer are attached before setAdapter, which older
		// platform versions require.
		addAudioHeader();//Header
		addTuiJian();//Header
		addPinLunDivider();//Header
		addMoreMessageView();
		
		// The adapter gets pingLunList itself, so changes to the list show up after
		// notifyDataSetChanged.
		lv_content.setAdapter(audioDetailListAdapter = new AudioDetailListAdapter(AudioDetailActivity.this, pingLunList));
		// Pauses image loading while the list is scrolled or flung, and resumes it when scrolling
		// stops.
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));
		
		
		tv_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		tv_ping_lun_content.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}


	

	/**
	 * Footer holding the link to the full comment list. Its visibility is set from the comment
	 * count in whenAsyncTaskFinished.
	 */
	private void addMoreMessageView() {
		View view=View.inflate(AudioDetailActivity.this, R.layout.more_ping_lun_text_view, null);
		tv_more_ping_lun=(TextView) view.findViewById(R.id.tv_more_ping_lun);
		tv_more_ping_lun.setOnClickListener(this);
		lv_content.addFooterView(view);
	}
	
	/**
	 * Returns true only when the last adapter position is visible and its bottom edge lies within
	 * the list's height. getCount includes headers and footers. getChildAt indexes visible
	 * children, so the child is last minus first visible; for example, positions 3 to 7 visible
	 * gives child 4.
	 */
	public boolean isListViewReachBottomEdge(final ListView listView) {   
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());  
            if ((listView.getHeight() >= bottomChildView.getBottom())) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Re-read because the user may have logged in on LoginActivity, which this screen opens.
		user_id=sp.getInt("user_id", -1);
		MobclickAgent.onResume(this);
		activityRootView.addOnLayoutChangeListener(AudioDetailActivity.this);
		// On the first resume radio_path is still empty, so setInfo sends the first start intent
		// instead. On later resumes the same action 2001 intent is sent again and isPlaying is
		// set.
		if(radio_path.length()>0){
			Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
			internetMusicIntent.putExtra("radio_path", radio_path);
			internetMusicIntent.putExtra("action", 2001);
			startService(internetMusicIntent);
			isPlaying=true;
		}
	}

	private void addPinLunDivider() {
		View view =View.inflate(AudioDetailActivity.this, R.layout.audio_detail_activity_divider_text, null);
		lv_content.addHeaderView(view);
	}

	/**
	 * The recommendation list is its own ListView nested inside a header of lv_content, with its
	 * own adapter and click listener.
	 */
	private void addTuiJian() {
		View view =View.inflate(AudioDetailActivity.this, R.layout.audio_detail_activity_tuijian, null);
		lv_tuijian_list=(ListView) view.findViewById(R.id.lv_tuijian_list);
		lv_tuijian_list.setAdapter(tuiJianListAdapter = new TuiJianListAdapter(AudioDetailActivity.this));
		lv_tuijian_list.setOnItemClickListener(new onTuiJianItemClickListener());
		lv_content.addHeaderView(view);
	}

	/**
	 * Header with the author, cover image, play overlay, seek bar, time labels, title, description
	 * and counts. The clickable parts route to onClick.
	 */
	private void addAudioHeader() {
		 View view =View.inflate(AudioDetailActivity.this, R.layout.audio_detail_activity_audio_header, null);
		 iv_head_pic=(RoundedImageView) view.findViewById(R.id.iv_head_pic);
		 tv_name=(TextView) view.findViewById(R.id.tv_name);
		 iv_audio_image=(ImageView) view.findViewById(R.id.iv_audio_image);
		 sb_video_progress_bar=(SeekBar) view.findViewById(R.id.sb_video_progress_bar);
		 tv_totle_time=(TextView) view.findViewById(R.id.tv_totle_time);
		 tv_progress_time=(TextView) view.findViewById(R.id.tv_progress_time);
		 tv_audio_name=(TextView) view.findViewById(R.id.tv_audio_name);
		 tv_audio_describe=(TextView) view.findViewById(R.id.tv_audio_describe);
		 tv_scan_num =(TextView) view.findViewById(R.id.tv_scan_num);
		 tv_save_num=(TextView) view.findViewById(R.id.tv_save_num);
		 tv_time=(TextView) view.findViewById(R.id.tv_time);
		 rl_paly=(RelativeLayout) view.findViewById(R.id.rl_paly);
		 
		 iv_audio_image.setOnClickListener(this);
		 rl_paly.setOnClickListener(this);
		 iv_head_pic.setOnClickListener(this);
		 
		 sb_video_progress_bar.setOnSeekBarChangeListener(new OnAudioProgressChangeListener());
		 lv_content.addHeaderView(view);
	}
	
	/**
	 * Background image path of the current item, kept as the thumbnail for the share dialog.
	 */
	String firstImage="";
	/**
	 * Fills the header from the item response. Text passes through nullToEmpty and counts through
	 * null2DoubleZero cast to int, so a missing count shows as 0 and 12.0 shows as 12. Setting
	 * radio_path here is what lets later resumes restart playback.
	 */
	private void setInfo(Map resMap) {
		 firstImage=CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("radio_bg_pic")));
		 ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("head_img"))), iv_head_pic,imOptions);
		 tv_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));
		 ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("radio_bg_pic"))), iv_audio_image,imOptions);
		 tv_audio_name.setText("《"+CommonUtils.nullToEmpty(resMap.get("radio_title"))+"》");
		 tv_audio_describe.setText(CommonUtils.nullToEmpty(resMap.get("radio_content")));
		 tv_scan_num.setText("浏览："+(int) CommonUtils.null2DoubleZero(resMap.get("read_num")));
		 tv_save_num.setText("收藏："+(int) CommonUtils.null2DoubleZero(resMap.get("collection")));
		 tv_time.setText(CommonUtils.nullToEmpty(resMap.get("fabu_time")));
		 // The bottom-bar counter repeats the read count, not the collection count.
		 tv_red_num.setText((int) CommonUtils.null2DoubleZero(resMap.get("read_num"))+"");
		 
		 
		 radio_path=CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("radio_path")));

		 // Playback starts as soon as the details arrive, with action 2001 and the resolved path.
		 Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
		 internetMusicIntent.putExtra("radio_path", radio_path);
		 internetMusicIntent.putExtra("action", 2001);
		 startService(internetMusicIntent);
		 isPlaying=true;
		 
		// A value of "9" means not collected; any other value counts as collected, and this sets
		// the label and request the dialogs choose.
		if(resMap.get("isCollection").equals("9")){
			isCollection=false;
		}else{
			isCollection=true;
		}
		
		// Deletion is offered only when the item's teacher_id equals the one stored in
		// preferences.
		radio_teacher_id=CommonUtils.nullToEmpty(resMap.get("teacher_id"));
		if(resMap.get("teacher_id").equals(teacher_id)){
			canDelete=true;
		}else{
			canDelete=false;
		}
	}

	/**
	 * Sends the user id along with the radio id; the response supplies the header fields,
	 * radio_path, isCollection and teacher_id.
	 */
	private void queryRadioById() {
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("user_id", user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap,this, this, "queryRadioById.do").execute();
	}
	/**
	 * Asks for page 0 with 3 rows, so at most three recommendations are requested.
	 */
	private void queryRadioByIdTuijian() {
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("page", 0);
		requestMap.put("rows", 3);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap, this,this, "queryRadioByIdTuijian.do").execute();
	}
	/**
	 * page carries the number of comments already held, for example 0 on the first load and 20
	 * after one full page, and rows asks for 20 more.
	 */
	private void queryRadioDiscussionById(){
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("page", pingLunList.size());
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap, this,this, "queryRadioDiscussionById.do").execute();
	}
	/**
	 * onClick calls this only for a logged-in user with non-blank text. The content is trimmed, no
	 * picture is sent, and the type is 0.
	 */
	private void addRadioDiscussion(){
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("discussion_content", et_discussion.getText().toString().trim());
		requestMap.put("discussion_user_id", user_id);
		requestMap.put("discussion_pic", "");
		requestMap.put("discussion_type", 0);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap, this,this, "addRadioDiscussion.do").execute();
	}
	
	/**
	 * isCollection changes only in whenAsyncTaskFinished, after the server returns success, not
	 * when the request is sent.
	 */
	private void addRadioCollection(){
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("user_id", user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap,  this,this, "addRadioCollection.do").execute();
	}
	private void deleteRadioCollection(){
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		requestMap.put("user_id", user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap,  this,this, "deleteRadioCollection.do").execute();
	}
	/**
	 * On success the response branch closes this screen.
	 */
	private void deleteRadio(){
		Map requestMap = new HashMap();
		requestMap.put("radio_id", radio_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
	    new CommonAsyncTask(requestMap,  this,this, "deleteRadio.do").execute();
	}

	/**
	 * The dialog is cancelled for every response. Only returnCode "0000" is acted on; other codes
	 * change no state here. Each servlet name matches at most one branch.
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if(servletName.equals("queryRadioById.do")){
					setInfo(resMap);
			}if(servletName.equals("queryRadioByIdTuijian.do")){
				// An empty or missing list leaves the recommendations untouched.
				if (resMap.get("Tuijianlist") != null	&& ((List) resMap.get("Tuijianlist")).size() > 0) {
					tuiJianList.addAll((List) resMap.get("Tuijianlist"));
					tuiJianListAdapter.notifyDataSetChanged();
					// Recomputes the nested list's height from its rows after the data changes.
					ListViewUtils.setListViewHeightBasedOnChildren_1(lv_tuijian_list);
				}
			}if(servletName.equals("queryRadioDiscussionById.do")){
				if (resMap.get("discussionList") != null	&& ((List) resMap.get("discussionList")).size() > 0) {
					pingLunList.addAll((List)resMap.get("discussionList"));
					// The link to more comments shows only once six or more comments are held;
					// with five it stays hidden.
					if(pingLunList.size()<6){
						tv_more_ping_lun.setVisibility(View.GONE);
					}else{
						tv_more_ping_lun.setVisibility(View.VISIBLE);
					}
					audioDetailListAdapter.notifyDataSetChanged();
				}
			}if(servletName.equals("addRadioDiscussion.do")){
				// Clears the input and requests comments again with page set to the current count,
				// so the result is appended to the existing rows.
				et_discussion.setText("");
				queryRadioDiscussionById();
			}if(servletName.equals("addRadioCollection.do")){
				isCollection=true;
			}if(servletName.equals("deleteRadioCollection.do")){
				isCollection=false;
			}
			if(servletName.equals("deleteRadio.do")){
				finish();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_head_pic:
			Intent teacherIntent=new Intent(AudioDetailActivity.this, TeacherActivityTwo.class);
			teacherIntent.putExtra("teacher_id", radio_teacher_id);
			startActivity(teacherIntent);
			break;
		case R.id.iv_more:
			// A user_id of -1 sends the user to LoginActivity instead of opening the options
			// sheet.
			if(sp.getInt("user_id", -1)==-1){
				Intent loginIntent=new Intent(AudioDetailActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			}else{
				showMoreDialog();
			}
			break;
		case R.id.tv_cancel:
			// Hiding the keyboard lets onLayoutChange see the root grow and hide the input bar.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.tv_send:
			if(sp.getInt("user_id", -1)==-1){
				Intent loginIntent=new Intent(AudioDetailActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			}else{
				// Blank or whitespace-only text produces a toast and no request.
				if(et_discussion.getText().toString().trim().length()==0){
					Toast.makeText(AudioDetailActivity.this, "请输入内容..",Toast.LENGTH_SHORT).show();
				}else{
					addRadioDiscussion();
				}
			}
			break;
		case R.id.tv_ping_lun_content:
			showSoftKey();
			break;
		// Toggles playback from the cover image: while playing it shows the play overlay and sends
		// action 2002, and otherwise it sends action 2003. Unlike the overlay branch, resuming
		// from here leaves the overlay's visibility unchanged.
		case R.id.iv_audio_image:
			if(isPlaying){
				rl_paly.setVisibility(View.VISIBLE);
				isPlaying=false;
				Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
				internetMusicIntent.putExtra("radio_path", radio_path);
				internetMusicIntent.putExtra("action", 2002);
				startService(internetMusicIntent);
			}else{
				Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
				internetMusicIntent.putExtra("radio_path", radio_path);
				internetMusicIntent.putExtra("action", 2003);
				startService(internetMusicIntent);
				isPlaying=true;
			}
			break;
		// Same toggle as the cover image, except that resuming also hides the overlay.
		case R.id.rl_paly:
			if(isPlaying){
				rl_paly.setVisibility(View.VISIBLE);
				isPlaying=false;
				Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
				internetMusicIntent.putExtra("radio_path", radio_path);
				internetMusicIntent.putExtra("action", 2002);
				startService(internetMusicIntent);
			}else{
				rl_paly.setVisibility(View.GONE);
				Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
				internetMusicIntent.putExtra("radio_path", radio_path);
				internetMusicIntent.putExtra("action", 2003);
				startService(internetMusicIntent);
				isPlaying=true;
			}
			break;
		// Opens the full comment screen for the same radio_id.
		case R.id.tv_more_ping_lun:
			Intent moreAudioPingLunIntent=new Intent(AudioDetailActivity.this,MoreAudioPingLunActivity.class);
			moreAudioPingLunIntent.putExtra("radio_id", radio_id);
			startActivity(moreAudioPingLunIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Bottom sheet of options: tv_02 is always hidden, tv_04 shows only when canDelete is set, and
	 * tv_05's label follows isCollection. tv_01 closes this sheet and opens the share sheet.
	 */
	private void showMoreDialog() {
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view=View.inflate(this, R.layout.share_more_dialog_view, null);
		TextView tv_01=(TextView) view.findViewById(R.id.tv_01);
		TextView tv_02=(TextView) view.findViewById(R.id.tv_02);
		TextView tv_03=(TextView) view.findViewById(R.id.tv_03);
		TextView tv_04=(TextView) view.findViewById(R.id.tv_04);
		TextView tv_05=(TextView) view.findViewById(R.id.tv_05);
		tv_02.setVisibility(View.GONE);
		if(canDelete){
			tv_04.setVisibility(View.VISIBLE);
		}else{
			tv_04.setVisibility(View.GONE);
		}
		if(isCollection){
			tv_05.setText("取消收藏");
		}else{
			tv_05.setText("添加收藏");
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
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				// A duration of 0 is the platform's short toast length. No request is sent.
				Toast.makeText(AudioDetailActivity.this, "已举报", 0).show();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				deleteRadio();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				// The choice reads isCollection when tapped, so it follows the last successful
				// collection response.
				if(isCollection){
					deleteRadioCollection();
				}else{
					addRadioCollection();
				}
			}
		});
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
	
	
	InputMethodManager inputManager;
	/**
	 * Shows the input bar and focuses the field before asking for the keyboard. The keyboard's
	 * appearance then fires onLayoutChange.
	 */
	private void showSoftKey() {
		ll_bottom.setVisibility(View.VISIBLE);
		et_discussion.requestFocus();
		inputManager.showSoftInput(et_discussion, 0);
	}
	
	
	
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// State 0 is the idle scroll state, reached when the list stops moving.
			if (scrollState == 0) {
				isListViewReachBottomEdge(lv_content);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}

	}
	
	
	
	/**
	 * Each progress broadcast carries totalTime, currentTime and bufferPercent, and a missing
	 * extra reads as -1.
	 */
	private class AudioBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("xingfu.audio.progress.action")){
				// The same Date is reused: it is formatted first with the total time and then with
				// the current time.
				dateTime.setTime(intent.getIntExtra("totalTime", -1));
				totalTime=intent.getIntExtra("totalTime", -1);
				tv_totle_time.setText((dateTime.getTime()>=3600000?dateTime.getTime()/3600000+":":"")+dataFormatter.format(dateTime));
				dateTime.setTime(intent.getIntExtra("currentTime", -1));
				tv_progress_time.setText((dateTime.getTime()>=3600000?dateTime.getTime()/3600000+":":"")+dataFormatter.format(dateTime));
				// Progress is max times current over total, computed in float. For example, a max
				// of 100 with 30000 of 120000 ms sets 25.
				sb_video_progress_bar.setProgress((int)(sb_video_progress_bar.getMax() * ((float) intent.getIntExtra("currentTime", -1)/ intent.getIntExtra("totalTime", -1))));
				// bufferPercent is written unscaled as the secondary progress.
				sb_video_progress_bar.setSecondaryProgress(intent.getIntExtra("bufferPercent", -1));
			}
		}
		
	}
	/************************推荐列表适配器*******************************************/
	private class TuiJianListAdapter extends CommonBaseAdapter {

		/**
		 * getItem and getItemId return placeholder values; the click listener reads tuiJianList by
		 * position instead.
		 */
		public TuiJianListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return tuiJianList.size();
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
			// Reuses a recycled row when one is given. The child views are looked up again on
			// every call.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.heart_fm_activity_list_item, null);
			}
			Map radioMap=(Map)tuiJianList.get(position);
			
			ImageView iv_audio_pic=(ImageView) convertView.findViewById(R.id.iv_audio_pic);
			TextView tv_audio_name=(TextView) convertView.findViewById(R.id.tv_audio_name);
			TextView tv_name =(TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_scan_num=(TextView) convertView.findViewById(R.id.tv_scan_num);
			TextView tv_save_num=(TextView) convertView.findViewById(R.id.tv_save_num);
			
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(radioMap.get("radio_bg_pic"))), iv_audio_pic,imOptions);
			tv_audio_name.setText(CommonUtils.nullToEmpty(radioMap.get("radio_title")));
			tv_name.setText(CommonUtils.nullToEmpty(radioMap.get("user_name")));
			tv_scan_num.setText(""+(int)CommonUtils.null2DoubleZero(radioMap.get("read_num")));
			tv_save_num.setText(""+(int)CommonUtils.null2DoubleZero(radioMap.get("collection")));
			return convertView;
		}
	}
	
	/**
	 * Opens a new instance of this same screen for the chosen item. The nested list has no
	 * headers, so position indexes tuiJianList directly.
	 */
	private class onTuiJianItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Map radioMap=(Map)tuiJianList.get(position);
			Intent audioDetailIntent=new Intent(AudioDetailActivity.this, AudioDetailActivity.class);
			audioDetailIntent.putExtra("radio_id",CommonUtils.nullToEmpty(radioMap.get("radio_id")));
			startActivity(audioDetailIntent);
		}
	}
	
	/**
	 * Stores the target time in milliseconds on every change and sends it to the service with
	 * action 2004 when the touch ends.
	 */
	private class OnAudioProgressChangeListener implements OnSeekBarChangeListener{
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Scales the bar position to milliseconds in long arithmetic: 3600000 ms times a
			// position of 1000 is 3.6 billion, which exceeds int range before dividing by max.
			this.progress=(int) ((long) totalTime*progress/seekBar.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
				Intent internetMusicIntent=new Intent(AudioDetailActivity.this,InternetMusicService.class);
				internetMusicIntent.putExtra("radio_path", radio_path);
				internetMusicIntent.putExtra("progress", progress);
				internetMusicIntent.putExtra("action", 2004);
				startService(internetMusicIntent);
		}
		
	}
	private int keyHeight=0;
	private int screenHeight=0;
	@Override
	public void onLayoutChange(View v, int left, int top, int right,	int bottom, int oldLeft, int oldTop, int oldRight,int oldBottom) {
		if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
		}else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
			// Soft keyboard closed: hide the input bar
			if(ll_bottom!=null){
				et_discussion.setText("");
				ll_bottom.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Popup version of the options: a collection toggle, delete (shown only when canDelete is set)
	 * and share, anchored below the more button.
	 */
	private void showSexDialog() {
		View view=View.inflate(AudioDetailActivity.this, R.layout.common_sex_pop, null);
		TextView tv_man=(TextView) view.findViewById(R.id.tv_man);
		TextView tv_woman=(TextView) view.findViewById(R.id.tv_woman);
		TextView tv_three=(TextView) view.findViewById(R.id.tv_three);
		tv_three.setVisibility(View.VISIBLE);
		if(isCollection){
			tv_man.setText("取消收藏");
		}else{
			tv_man.setText("添加收藏");
		}
		tv_woman.setText("删除电台");
		tv_three.setText("分享");
		if(canDelete){
			tv_woman.setVisibility(View.VISIBLE);
		}else{
			tv_woman.setVisibility(View.GONE);
		}
		
		// 100 dp wide, converted to pixels, with content height; true makes the popup focusable.
		final PopupWindow pop = new PopupWindow(view, ViewCommonUtils.dip2px(AudioDetailActivity.this, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		tv_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCollection){
					deleteRadioCollection();
				}else{
					addRadioCollection();
				}
				pop.dismiss();
			}
		});
		
		tv_woman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRadio();
				pop.dismiss();
			}
		});
		
		tv_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popDialog();
				pop.dismiss();
			}
		});
		// A background drawable is set so that touches outside the popup dismiss it.
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(iv_more);
	}
	
	/**
	 * Share sheet offering two chat sharing targets, each given the displayed title, a page link
	 * and firstImage as the thumbnail.
	 */
	private void popDialog() {
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view=View.inflate(AudioDetailActivity.this, R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin=(RelativeLayout) view.findViewById(R.id.rl_wei_xin);		
		RelativeLayout rl_wei_xin_peng_you=(RelativeLayout) view.findViewById(R.id.rl_wei_xin_peng_you);		
		TextView tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);		
		// The link carries radio_id and the current user_id as query parameters.
		final String pageUrl="http://www.radio-share.example/enterRadioDetail.do?radio_id="+radio_id+"&user_id="+user_id;
		rl_wei_xin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read from the header label, so it includes the 《》 marks that
				// setInfo adds.
				ShareWeiXin shareWeiXin = new ShareWeiXin(AudioDetailActivity.this,tv_audio_name.getText().toString().trim(), 
						pageUrl, firstImage);
				shareWeiXin.share();
				bottomDialog.hint();
			}
		});
		
		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareWeiXinFriend shareWeiXinFriend = new ShareWeiXinFriend(AudioDetailActivity.this,tv_audio_name.getText().toString().trim(), 
						pageUrl, firstImage);
				shareWeiXinFriend.share();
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
	
	@Override
	public void onPause(){
		super.onPause();
		// Paired with the analytics onResume call, so the time spent on this screen is recorded.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate, so the progress broadcasts stop reaching this screen's views here.
		unregisterReceiver(audioBroadcastReceiver);
	}
}
