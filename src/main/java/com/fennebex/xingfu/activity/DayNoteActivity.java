/*
 * Shows one diary entry and its comments, identified by the mindask_log_id extra of the launching
 * intent. initData sends a detail request and a comment request, and whenAsyncTaskFinished routes
 * each reply by servletName. setInfo fills the header and builds the body as a column of text or
 * image views. refreshMessageInfo fills a list of at most five comments, sized to its content,
 * with a footer that opens the full comment screen. Commenting opens an input bar through
 * showKeySoft; send() checks the text and posts it, and a successful post reloads the list. The
 * bottom options dialog can delete the entry when the viewer's teacher_id matches the entry's.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.BottomDialog;
import com.fennebex.xingfu.view.ScaleScreenImageView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备注：个人点击日记之后跳转到的页面
 */
public class DayNoteActivity extends Activity implements WhenAsyncTaskFinished, OnClickListener, OnLayoutChangeListener{
	/**
	 * Read from the intent in initData and sent with every request this screen makes.
	 */
	private String mindask_log_id="";
	/**
	 * Set in initData to a third of the screen height. Example: a 1920 px screen gives 640, and
	 * onLayoutChange treats a change in the root view's bottom larger than that as the keyboard
	 * opening or closing.
	 */
	private int keyHeight = 0; // 判定键盘弹出的高度阈值
	private int screenHeight = 0;// 屏幕高度
	private ImageView iv_head_pic;
	private TextView tv_name;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_read_num;
	private LinearLayout lv_info;
	private ListView lv_message_list;
	private DisplayImageOptions imOptions;
	private ImageView iv_back;
	private TextView et_ping_lun_content;
	private LinearLayout rl_message;
	private TextView tv_cancel;
	private TextView tv_send;
	private EditText et_message_content;
	private InputMethodManager inputManager;
	private SharedPreferences sp;
	private MessageListAdapter messageListAdapter;
	/**
	 * Holds the raw comment maps from the latest discussion reply; the adapter reads straight from
	 * it.
	 */
	private ArrayList messageList=new ArrayList();
	private View activityRootView;
	private LinearLayout ll_zan;
	private TextView tv_zan_num;
	private ImageView iv_more;
	private ProgressDialog progressDialog;
	private TextView tv_more_ping_lun;
	/**
	 * Set by setInfo and read by showMoreDialog to decide whether the delete option is shown.
	 */
	private boolean canDelete=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_day_note);
		// initView must run first, because the requests started in initData answer into views and
		// an adapter that initView creates.
		initView();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registered on resume so that layout changes caused by the keyboard reach onLayoutChange.
		activityRootView.addOnLayoutChangeListener(this);
	}
	
	private void initData(){
		// The launching intent must carry mindask_log_id as a String extra, or this cast throws.
		mindask_log_id=(String) getIntent().getExtras().get("mindask_log_id");
		imOptions =ImageLoaderUtils.getOptions();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		sp=getSharedPreferences("user",MODE_PRIVATE);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		keyHeight = screenHeight / 3;
		// The two requests run on their own and may answer in either order; each reply fills
		// separate views.
		queryMindAskLogDetail();
		queryMindAskLogDiscussion();
	}
	
	private void initView(){
		iv_head_pic =(ImageView) findViewById(R.id.iv_head_pic);
		tv_name =(TextView) findViewById(R.id.tv_name);
		tv_title =(TextView) findViewById(R.id.tv_title);
		tv_time =(TextView) findViewById(R.id.tv_time);
		tv_read_num =(TextView) findViewById(R.id.tv_read_num);
		lv_info =(LinearLayout) findViewById(R.id.lv_info);
		lv_message_list =(ListView) findViewById(R.id.lv_message_list);
		iv_back =(ImageView) findViewById(R.id.iv_back);
		et_ping_lun_content =(TextView) findViewById(R.id.et_ping_lun_content);
		tv_zan_num =(TextView) findViewById(R.id.tv_zan_num);
		
		iv_more =(ImageView) findViewById(R.id.iv_more);
		
		rl_message =(LinearLayout) findViewById(R.id.rl_message);
		tv_cancel =(TextView) findViewById(R.id.tv_cancel);
		tv_send =(TextView) findViewById(R.id.tv_send);
		et_message_content =(EditText) findViewById(R.id.et_message_content);
		
		activityRootView =findViewById(R.id.root_layout);
		
		ll_zan =(LinearLayout) findViewById(R.id.ll_zan);
		
		// The adapter is stored in the same statement so refreshMessageInfo can notify it.
		lv_message_list.setAdapter(messageListAdapter=new MessageListAdapter());
		
		addMoreMessageView();
		
		
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		et_ping_lun_content.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		ll_zan.setOnClickListener(this);
	}
	
	
	/**
	 * The footer is inflated once and tv_more_ping_lun is kept, so refreshMessageInfo can show or
	 * hide it later.
	 */
	private void addMoreMessageView(){
		View view=View.inflate(DayNoteActivity.this, R.layout.more_ping_lun_text_view, null);
		tv_more_ping_lun=(TextView) view.findViewById(R.id.tv_more_ping_lun);
		tv_more_ping_lun.setOnClickListener(this);
		lv_message_list.addFooterView(view);
	}
	
	
	/**
	 * 查询个人日记详情
	 */
	private void queryMindAskLogDetail(){
		Map requestMap=new HashMap();
		requestMap.put("mindask_log_id", mindask_log_id);
		new CommonAsyncTask(requestMap, this, this, "queryMindAskLogDetail.do").execute();
	}
	
	/**
	 * 查询日记评论
	 */
	private void queryMindAskLogDiscussion(){
		Map requestMap=new HashMap();
		requestMap.put("mindask_log_id", mindask_log_id);
		// Up to 20 comments are asked for but at most five are shown. Any count above five makes
		// the footer visible.
		requestMap.put("page", 0);
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, this, this, "queryMindAskLogDiscussion.do").execute();
	}
	
	
	/**
	 * 添加评论
	 * @param discussion_content
	 */
	private void addMindAskLogDiscussion(String discussion_content){
		Map requestMap=new HashMap();
		requestMap.put("mindask_log_id", mindask_log_id);
		requestMap.put("discussion_content", discussion_content);
		// -1 is the same value showKeySoft takes to mean no stored user.
		requestMap.put("discussion_user_id", sp.getInt("user_id", -1));
		new CommonAsyncTask(requestMap, this, this, "addMindAskLogDiscussion.do").execute();
	}
	

	/**
	 * 删除日记
	 */
	private void deleteMindAskLog(){
		Map requestMap=new HashMap();
		requestMap.put("mindask_log_id", mindask_log_id);
		new CommonAsyncTask(requestMap, this, this, "deleteMindAskLog.do").execute();
	}
	
	/**
	 * 异步请求完成回调
	 */
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg=CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Replies with a code other than "0000" are ignored, except that a failed comment or delete
		// shows the server's returnMsg.
		if(returnCode.equals("0000")){
			
			if(servletName.equals("queryMindAskLogDetail.do")){
				setInfo(resMap);
			}
			
			// A reply without MindAskDiscussionList leaves the current comments on screen.
			if(servletName.equals("queryMindAskLogDiscussion.do") && resMap.get("MindAskDiscussionList")!=null){
				refreshMessageInfo((List) resMap.get("MindAskDiscussionList"));
			}
			
			if(servletName.equals("addMindAskLogDiscussion.do")){
				et_message_content.setText("");
				// The whole first page is fetched again instead of adding the new comment locally,
				// so order and floor numbers come from the server.
				queryMindAskLogDiscussion();
			}
			
			if(servletName.equals("deleteMindAskLog.do")){
				finish();
			}
		}else if(servletName.equals("addMindAskLogDiscussion.do") || servletName.equals("deleteMindAskLog.do")){
			CommonUtils.showToast(returnMsg, DayNoteActivity.this);
		}
	}
	
	private void refreshMessageInfo(List list){
		// The list is emptied and refilled rather than replaced, because the adapter reads this
		// same list object.
		messageList.clear();
		if(list.size()>0){
			messageList.addAll(list);
		}
		// The footer shows only when a comment lies beyond the five the adapter shows. Example: 6
		// returned shows the footer; 5 returned hides it.
		if(messageList.size()<6){
			tv_more_ping_lun.setVisibility(View.GONE);
		}else{
			tv_more_ping_lun.setVisibility(View.VISIBLE);
		}
		messageListAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren();
	}
	
	
	/**
	 * Builds every row with a fresh view, measures it with both measure specs unspecified (0, 0),
	 * and adds up the heights. It then adds the dividers and sets the total as the list's fixed
	 * height, so all rows show without the list scrolling. Once a footer exists, getAdapter()
	 * returns ListView's wrapper, so the footer is counted as a row.
	 */
	private void setListViewHeightBasedOnChildren() {
		ListAdapter listAdapter = lv_message_list.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row, which is used only for
			// measuring.
			View listItem = listAdapter.getView(i, null, lv_message_list);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv_message_list.getLayoutParams();
		// n rows have n - 1 dividers between them. Example: four rows of 120 px with 1 px dividers
		// give 480 + 3 = 483.
		params.height = totalHeight + lv_message_list.getDividerHeight() * (listAdapter.getCount() - 1);
		lv_message_list.setLayoutParams(params);
	}
	
	
	private void setInfo(Map resMap){	
		ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(resMap.get("head_img")),iv_head_pic, imOptions);
		tv_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));
		tv_title.setText(CommonUtils.nullToEmpty(resMap.get("mindask_log_title")));
		tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(resMap.get("create_time"))));
		tv_read_num.setText("浏览："+CommonUtils.nullToEmpty(resMap.get("read_num")));
		// praise is read as a double and cut to an int, so 12.0 shows as "12".
		tv_zan_num.setText(""+(int)CommonUtils.null2DoubleZero(resMap.get("praise")));
		
		
		// The stored teacher_id is compared with the entry's teacher_id; only when they match is
		// deletion offered.
		if(sp.getString("teacher_id", "").equals(CommonUtils.nullToEmpty(resMap.get("teacher_id")))){
			canDelete=true;
		}else{
			canDelete=false;
		}
		
		/**
		 * 封装内容
		 */
		List mindaskLogList=(List) resMap.get("mindaskLogList");
		// The reply must contain mindaskLogList, since initContentInfo iterates it without a null
		// check.
		initContentInfo(mindaskLogList);
	}
	
	private void initContentInfo(List mindaskLogList){
		// Old pieces are removed first, so a repeated detail reply does not append the body twice.
		lv_info.removeAllViews();
		for (Object item : mindaskLogList) {
			Map map =(Map) item;
			// Each piece becomes an image view when log_pic is non-empty, otherwise a text view;
			// for an image piece, log_content is not shown.
			if(CommonUtils.nullToEmpty(map.get("log_pic")).length() == 0){
				View view=View.inflate(DayNoteActivity.this, R.layout.activity_day_note_content_text, null);
				TextView tv_text =(TextView) view.findViewById(R.id.tv_text);
				tv_text.setText(CommonUtils.nullToEmpty(map.get("log_content")));
				lv_info.addView(view);
			}else{
				View view=View.inflate(DayNoteActivity.this, R.layout.activity_day_note_content_image, null);
				ScaleScreenImageView iv_image =(ScaleScreenImageView) view.findViewById(R.id.iv_image);
				ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(map.get("log_pic")),iv_image, imOptions);
				lv_info.addView(view);
			}
		}
		
	}
	
	
	
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		

		case R.id.et_ping_lun_content:
			showKeySoft();
			break;
			
			
			
		case R.id.ll_zan:
			// The like area shows only a notice toast and sends no request.
			Toast.makeText(DayNoteActivity.this, "该功能正在研发中，敬请期待！！", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.iv_more:
			showMoreDialog();
			break;
			
			
			
			
		case R.id.tv_cancel:
			// Only the keyboard is hidden here; onLayoutChange then hides the input bar when the
			// root view grows.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			break;
			
			
		case R.id.tv_send:
			send();
			break;
			
		case R.id.tv_more_ping_lun:
			moreMessage();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点击划出更多评论界面
	 */
	private void moreMessage(){
		Intent intent =new Intent(DayNoteActivity.this, MoreDayNotePingLunActivity.class);
		intent.putExtra("mindask_log_id", mindask_log_id);
		startActivity(intent);
	}
	
	/**
	 * 弹出其他选项菜单
	 */
	private void showMoreDialog(){
		final BottomDialog bottomDialog =new BottomDialog(DayNoteActivity.this);
		View view=View.inflate(DayNoteActivity.this, R.layout.share_more_dialog_view, null);
		TextView tv_01 =(TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 =(TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 =(TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 =(TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 =(TextView) view.findViewById(R.id.tv_05);
		
		// Only the report option, and the delete option when canDelete is set, stay visible in the
		// dialog.
		tv_01.setVisibility(View.GONE);
		tv_02.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		
		if(canDelete){
			tv_04.setVisibility(View.VISIBLE);
		}else{
			tv_04.setVisibility(View.GONE);
		}
		
		
		tv_01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.delete();
				Toast.makeText(DayNoteActivity.this, "该功能正在研发中，敬请期待！！", Toast.LENGTH_SHORT).show();
			}
		});
		
		tv_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				Toast.makeText(DayNoteActivity.this, "该功能正在研发中，敬请期待！！", Toast.LENGTH_SHORT).show();
			}
		});
		
		tv_03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				// Reporting shows a success toast only and sends no request.
				Toast.makeText(DayNoteActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
			}
		});
		
		tv_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				// A successful delete reply makes whenAsyncTaskFinished finish this activity.
				deleteMindAskLog();
			}
		});
		
		tv_05.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				Toast.makeText(DayNoteActivity.this, "该功能正在研发中，敬请期待！！", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
	
	
	
	
	/**
	 * 显示软键盘
	 */
	private void showKeySoft(){
		// With no stored user_id the login screen opens instead of the comment bar.
		if(sp.getInt("user_id", -1)==-1){
			Intent intent =new Intent(DayNoteActivity.this, LoginActivity.class);
			startActivity(intent);
		}else{
			rl_message.setVisibility(View.VISIBLE);
			// Focus is requested first because showSoftInput acts on the view that has focus.
			et_message_content.requestFocus();
			inputManager.showSoftInput(et_message_content, 0);	
		}
	}
	
	/**
	 * 发送评论
	 */
	private void send(){
		if(et_message_content.getText().toString().trim().length() == 0){
			Toast.makeText(DayNoteActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
		}else if(et_message_content.getText().toString().trim().length() > 2000){
			Toast.makeText(DayNoteActivity.this, "内容不能超过两千个字", Toast.LENGTH_SHORT).show();
		}else{
			addMindAskLogDiscussion(et_message_content.getText().toString().trim());
		}
	}
	
	/**
	 * 监听键盘是否显示
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A non-zero old and new bottom are both required, which skips the first layout. A drop
		// larger than keyHeight, the keyboard opening, needs no action.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {

		} else if (oldBottom != 0 && bottom != 0&& (bottom - oldBottom > keyHeight)) {
			if(rl_message != null){
				et_message_content.setText("");
				rl_message.setVisibility(View.GONE);
			}
		}
	}
	
	private class MessageListAdapter extends BaseAdapter{
		public int getCount() {
			// At most five comments are shown here; the rest are reached through the footer.
			return messageList.size()<=5?messageList.size():5;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// The row's child views are cached in a HoldView tag, so recycled rows skip
			// findViewById.
			HoldView holdView=null;
			if(convertView==null){
				convertView=View.inflate(DayNoteActivity.this, R.layout.ping_lun_message_item, null);
				holdView=new HoldView();
				holdView.iv_head_pic =(RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
				holdView.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
				holdView.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
				holdView.tv_content =(TextView) convertView.findViewById(R.id.tv_content);
				holdView.iv_imageview =(ImageView) convertView.findViewById(R.id.iv_imageview);
				holdView.tv_lou_num =(TextView) convertView.findViewById(R.id.tv_lou_num);
				convertView.setTag(holdView);
			}else{
				holdView=(HoldView) convertView.getTag();
			}
			
			final Map map =(Map) messageList.get(position);
			holdView.tv_name.setText(CommonUtils.nullToEmpty(map.get("user_name")));
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(map.get("head_img"))),holdView.iv_head_pic, imOptions);
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(map.get("discussion_pic"))),holdView.iv_imageview, imOptions);
			holdView.tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(map.get("create_time"))));
			holdView.tv_content.setText(CommonUtils.nullToEmpty(map.get("discussion_content")));
			// The floor label is the one-based position, so the first comment shows as floor 1.
			holdView.tv_lou_num.setText((position+1)+"楼");
			
			// Visibility is reset first because a recycled row may have been hidden by an earlier
			// comment without a picture or text.
			holdView.iv_imageview.setVisibility(View.VISIBLE);
			holdView.tv_content.setVisibility(View.VISIBLE);
			// The viewer gets a one-item list and opens at page 0.
			final ArrayList imageList=new ArrayList();
			imageList.add(CommonUtils.nullToEmpty(map.get("discussion_pic")));
			holdView.iv_imageview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(DayNoteActivity.this, PhotoViewPagerActivity.class);
					intent.putExtra("page", 0);
					intent.putExtra("image_list", GJsonUtils.objectToJson(imageList));
					startActivity(intent);
				}
			});
			
			// The avatar border colour depends on the sex field, with any value other than the one
			// tested getting blue.
			if(CommonUtils.nullToEmpty(map.get("sex")).equals("女")){
				holdView.iv_head_pic.setBorderColor(getResources().getColor(android.R.color.holo_red_light));
			}else{
				holdView.iv_head_pic.setBorderColor(getResources().getColor(android.R.color.holo_blue_bright));
			}
			
			if(CommonUtils.nullToEmpty(map.get("discussion_pic")).length() == 0){
				holdView.iv_imageview.setVisibility(View.GONE);
			}
			
			if(CommonUtils.nullToEmpty(map.get("discussion_content")).length() == 0){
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
	
	
	@Override
	public void onPause() {
		super.onPause();
		// This call is paired with MobclickAgent.onResume in onResume so the analytics session is
		// timed.
		MobclickAgent.onPause(this);
	}
	
}
