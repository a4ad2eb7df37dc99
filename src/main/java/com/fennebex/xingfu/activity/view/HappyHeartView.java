/*
 * Builds a scrolling home screen from one ListView: five header views come first (an auto-rotating
 * advert pager, audio and video shortcuts, a latest-radio strip, a recommended-teacher strip and
 * six label shortcuts), then a paged list of questions, then a load-more footer. The constructor
 * inflates the layout and builds every header in initView, and only then fires the network
 * requests in initDate. Each CommonAsyncTask reports back to whenAsyncTaskFinished, which picks a
 * branch by servlet name and fills the shared lists and header views. The advert pager is turned
 * by ImageHandler messages; AdvPageChangeListener keeps the handler's page counter, the title and
 * the dot indicator in step with the page shown.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AnswerDetailActivity;
import com.fennebex.xingfu.activity.AudioDetailActivity;
import com.fennebex.xingfu.activity.HeartFMActivity;
import com.fennebex.xingfu.activity.HeartZiXunActivity;
import com.fennebex.xingfu.activity.LoginActivity;
import com.fennebex.xingfu.activity.MingShiClassesActivity;
import com.fennebex.xingfu.activity.MoreQuestionActivity;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.activity.TeacherActivityTwo;
import com.fennebex.xingfu.activity.adapter.HappyHeartListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.BottomDialog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback for every request it starts, and as the click handler for the "more" button
 * and the six label tags.
 */
public class HappyHeartView extends CommonActivityView implements WhenAsyncTaskFinished, View.OnClickListener {
	
	private ListView lv_content;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private HappyHeartListAdapter happyHeartListAdapter;
	private ProgressDialog progressDialog;
	
	private LinearLayout ll_audio_horizontal_content;
	private LinearLayout ll_teacher_horizontal_content;
	
	private TextView tv_tag_1;
	private TextView tv_tag_2;
	private TextView tv_tag_3;
	private TextView tv_tag_4;
	private TextView tv_tag_5;
	private TextView tv_tag_6;
	private TextView tv_address;
	private ImageView iv_more;
	private TextView tv_time;
	private TextView tv_title_01;
	private TextView tv_title;
	private TextView tv_teacher;
	
	/**
	 * Rows of the question list; the same list object is given to HappyHeartListAdapter, so it is
	 * changed in place and then the adapter is notified.
	 */
	private ArrayList askList = new ArrayList();
	/**
	 * Radio entries for the latest-radio strip, replaced as a whole on each successful
	 * queryRadioByTime.do response.
	 */
	private ArrayList zuireilist=new ArrayList();
	/**
	 * Advert pages; filled by both queryTvInfoTuiGuang.do and selectTuiJianTv.do responses, and
	 * read by AdvClassAdapter, setBottomPoint and onPageSelected.
	 */
	private List teacherDataList = new ArrayList();
	private ArrayList labelList = new ArrayList();
	private View load_more_view;
	private DisplayImageOptions imOptions;
	private ViewPager vp_adv_calss;
	private String mLabelId = "";
	private String label_id="";
	private SharedPreferences sp;
	/**
	 * Set by queryMindAsk so the response handler knows whether to replace askList
	 * (pull-to-refresh) or append to it (load more).
	 */
	private boolean mIsRefresh = true;
	/**
	 * True from the moment a question page is requested until its response arrives; the scroll
	 * listener checks it so that one bottom reach cannot start a second request while the first is
	 * pending.
	 */
	private boolean mIsLoading = false;
	
	/**
	 * Drives the advert rotation; created with the view, so its messages run on the thread that
	 * built this view.
	 */
	ImageHandler handler = new ImageHandler();
	private LinearLayout ll_point_bottom;
	private AdvClassAdapter advClassAdapter;
	
	/**
	 * initView must run before initDate: the requests started in initDate fill views and adapters
	 * that initView creates, and queryMindAsk reads sp, which initDate sets just before it.
	 */
	public HappyHeartView(Context context) {
		super(context);
		
		inflateView(R.layout.happy_heart_view);
		
		initView();
		
		initDate();
	}

	private void initDate() {
		imOptions = ImageLoaderUtils.getOptions();
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		// All five requests start together; their results are handled one by one in
		// whenAsyncTaskFinished, keyed by servlet name.
		queryTvInfoTuiGuang();
		queryMindAsk(true);
		queryAllLabel();
		queryRadioByTime();
		selectTeacherAndSchool();
	}

	private void initView() {
		 lv_content = (ListView) chView.findViewById(R.id.lv_content);
		 iv_more = (ImageView) chView.findViewById(R.id.iv_more);
		 // The adapter holds askList itself, so later changes to askList show after
		 // notifyDataSetChanged.
		 lv_content.setAdapter(happyHeartListAdapter = new HappyHeartListAdapter(mContext, askList));
		 lv_content.setOnItemClickListener(new onAnswerClickListener());
		 // PauseOnScrollListener pauses the image loader during both slow scrolling and flinging
		 // (both flags true); the subclass adds load-more on top.
		 ListScrollListener listner = new ListScrollListener(ImageLoader.getInstance(),true,true);
		 lv_content.setOnScrollListener(listner);
		 setbottom(lv_content);
		 iv_more.setOnClickListener(this);
		 
		 swipeRefreshLayout = (SwipeRefreshLayout)chView.findViewById(R.id.swipeRefreshLayout);
	     swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
	     swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
	                android.R.color.holo_orange_light, android.R.color.holo_red_light);
	     // The five headers are added in this order, so list positions 0 to 4 are headers and the
	     // first question sits at position 5; onAnswerClickListener depends on that offset, so
	     // adding or removing a header means changing it.
	     addAdv();
	     addVideoAndAudio();
	
	     addEnjoyAudio();//最新电台
	     addEnjouTeacher();//推荐老师
	     
	     addType();//留言分类
	     
	}
	
	private void addEnjouTeacher() {
		 // The header holding the recommended-teacher strip; its items are added later by
		 // initMingShi once selectTeacherAndSchool.do answers.
		 View enjoy = View.inflate(mContext, R.layout.happy_heart_view_enjoy_teacher, null);
		 ll_teacher_horizontal_content = (LinearLayout) enjoy.findViewById(R.id.ll_teacher_horizontal_content);
		 LinearLayout ll_more_teacher = (LinearLayout) enjoy.findViewById(R.id.ll_more_teacher);
		 ll_more_teacher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MingShiClassesActivity.class);
				mContext.startActivity(intent);
			}
		});
		 lv_content.addHeaderView(enjoy);
	}
	
	

	/**
	 * Rebuilds the teacher strip from scratch; each item shows the head picture and name, and
	 * tapping the picture opens TeacherActivityTwo with that teacher_id.
	 */
	private void initMingShi(List datalist) {
		
		ll_teacher_horizontal_content.removeAllViews();
		// Shows at most six teachers: a list of 8 gives 6 items, a list of 3 gives 3.
		int count = 6;
		if(datalist.size()>count){}
		else{
			count = datalist.size();
		}
	        for(int i=0;i<count;i++){
	        	View enjoy = View.inflate(mContext, R.layout.happy_heart_view_enjoy_teacher_item, null);
	        	RoundedImageView iv_head_pic = (RoundedImageView) enjoy.findViewById(R.id.iv_head_pic);
	        	TextView tv_title = (TextView) enjoy.findViewById(R.id.tv_title);
	        	
	        	ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)datalist.get(i)).get("teacher_head_img"))), iv_head_pic, imOptions);
	        	tv_title.setText(CommonUtils.nullToEmpty(((Map)datalist.get(i)).get("teacher_name")));
	        	
	        	final String teacher_id = CommonUtils.nullToEmpty( ((Map)datalist.get(i)).get("teacher_id") );
	        	
	        	iv_head_pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,TeacherActivityTwo.class);
						intent.putExtra("teacher_id", teacher_id);
						mContext.startActivity(intent);
					}
				});
	        	
	        	ll_teacher_horizontal_content.addView(enjoy);
	        	
	        }
		
		
	}

	// 最新电台
		private void addEnjoyAudio() {
			 // The header holding the latest-radio strip; its items are added later by
			 // initEnjoyAudio from zuireilist.
			 View enjoy = View.inflate(mContext, R.layout.happy_heart_view_enjoy_audio, null);
			 ll_audio_horizontal_content = (LinearLayout) enjoy.findViewById(R.id.ll_audio_horizontal_content);
			 LinearLayout ll_more_audio = (LinearLayout) enjoy.findViewById(R.id.ll_more_audio);
			 ll_more_audio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,HeartFMActivity.class);
					mContext.startActivity(intent);
				}
			});
			 lv_content.addHeaderView(enjoy);
		}
		
		/**
		 * Rebuilds the radio strip from zuireilist; tapping an item's picture opens
		 * AudioDetailActivity with its radio_id.
		 */
		private void initEnjoyAudio() {
			
			ll_audio_horizontal_content.removeAllViews();
			// Shows at most five radios: 7 entries give 5 items, 2 entries give 2.
			int count = 5;
			if(zuireilist.size()>count){
				
			}else{
				count = zuireilist.size();
			}
		        for(int i=0;i<count;i++){
		        	View enjoy = View.inflate(mContext, R.layout.happy_heart_view_enjoy_audio_item, null);
		        	TextView tv_title = (TextView) enjoy.findViewById(R.id.tv_title);
		        	RoundedImageView iv_head_pic = (RoundedImageView) enjoy.findViewById(R.id.iv_head_pic);
		        	
		        	Map info = ((Map)zuireilist.get(i));
		        	tv_title.setText(CommonUtils.nullToEmpty(info.get("radio_title")));
		        	ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(info.get("radio_bg_pic"))), iv_head_pic, imOptions);
		        	final String radio_id = CommonUtils.nullToEmpty(info.get("radio_id"));
		        
		        	iv_head_pic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,AudioDetailActivity.class);
							intent.putExtra("radio_id", radio_id);
							mContext.startActivity(intent);
						}
					});
		        	
		        	ll_audio_horizontal_content.addView(enjoy);
		        	
		        }
		}
	
	/**
	 * The footer is the last row of the list; whenAsyncTaskFinished hides it with a negative
	 * bottom padding and the scroll listener shows it again.
	 */
	private void setbottom(ListView lv_content) {
		 
		 load_more_view = View.inflate(mContext, R.layout.load_more_view, null);
		 lv_content.addFooterView(load_more_view);
	}
	
	
	
	/**
	 * True only when the last adapter row is visible and its bottom edge lies inside the list's
	 * height, i.e. the list is scrolled fully to the end.
	 */
	public boolean isListViewReachBottomEdge(final ListView listView) {
	    boolean result = false;
	    // getCount includes headers and the footer, so the last row is the footer: with 20
	    // questions the count is 5 + 20 + 1 = 26 and the last position is 25.
	    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
	        final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
	                - listView.getFirstVisiblePosition());
	        // The child index is the position relative to the first visible row, because
	        // getChildAt only knows the rows on screen.
	        if(listView.getHeight() >= bottomChildView.getBottom()){
	        	result = true;
	        }else{
	        	result = false;
	        }
	    }
	    return result;
	}
	
	
	
	/**
	 * Adds load-more paging to the image loader's pause-on-scroll behaviour.
	 */
	private class ListScrollListener extends PauseOnScrollListener{

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			
			// Undoes the negative padding set in whenAsyncTaskFinished, so the load-more footer is
			// visible again once the user scrolls.
			load_more_view.setPadding(0, 0, 0, 0);
			
			if (scrollState == SCROLL_STATE_IDLE) {
		        // Only when scrolling has stopped at the very bottom and no page is in flight does
		        // it ask for the next page (isRefresh false, so rows are appended).
		        if (!mIsLoading && isListViewReachBottomEdge(lv_content)) {
		        	queryMindAsk(false);
		        }
		    }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
		
	};
	
	
	
	
	//得到点击具体答案的监听器
  	private class onAnswerClickListener implements AdapterView.OnItemClickListener{

  		/**
  		 * Maps a tapped row to a question and opens AnswerDetailActivity with its mindask_id.
  		 */
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
  			// Position minus 5 indexes askList; positions 0 to 4 are headers, and the upper bound
  			// also skips the footer: with 20 questions the footer is at 25, and 25 - 5 = 20 is not
  			// below 20.
  			if(position>4&&(position-5)<askList.size()){
  				Map map = (Map) askList.get(position-5);
  				Intent intent = new Intent(mContext, AnswerDetailActivity.class);
  				intent.putExtra("mindask_id", (String) map.get("mindask_id"));
  				mContext.startActivity(intent);
  			}
  		}
  	}
	
	
	
	//查询推荐老师
  	private void selectTeacherAndSchool() {
		Map<String,Object> requestMap = new HashMap<String,Object>();
		// Sends an empty request; the reply's teacherList goes straight to initMingShi and is not
		// stored.
		new CommonAsyncTask(requestMap, mContext, this, "selectTeacherAndSchool.do").execute();
	}
	//查询最新电台
	private void queryRadioByTime() {
		Map<String,Object> requestMap = new HashMap<String,Object>();
		// Sends an empty request; the reply's zuireilist replaces the radio strip.
		new CommonAsyncTask(requestMap, mContext, this, "queryRadioByTime.do").execute();
	}
	
	
	/**
	 * 查询推荐的德艺专家
	 */
	private void selectTuiJianTv( ) {
		Map<String,Object> requestMap = new HashMap<String,Object>();
		// The returned dialog replaces the field; whenAsyncTaskFinished cancels whatever dialog
		// the field holds when any response arrives.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "selectTuiJianTv.do").execute();
	}
	
	
	
	/**
	 * 查询推荐的广告
	 */
	private void queryTvInfoTuiGuang( ) {
		Map<String,Object> requestMap = new HashMap<String,Object>();
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryTvInfoTuiGuang.do").execute();
	}
	
	
	
	
	
	/**
	 * 分页查询留言
	 */
	private void queryMindAsk(boolean isRefresh ) {
		// Both flags are set before the request is sent; the queryMindAsk.do branch of
		// whenAsyncTaskFinished reads mIsRefresh and clears mIsLoading.
		mIsRefresh = isRefresh;
		mIsLoading = true;
		
		Map<String,Object> requestMap = new HashMap<String,Object>();
		requestMap.put("mindask_label", mLabelId);
		
		// A stored, non-empty teacher_id marks the user as a teacher and sends user_type "1";
		// otherwise user_type is empty.
		if("".equals(sp.getString("teacher_id", ""))){
			requestMap.put("user_type", "");
		}else{
			requestMap.put("user_type", "1");
		}
		
		// "page" carries a row offset, not a page number: a refresh asks from 0, and with 40 rows
		// already loaded the next request sends page 40 with rows 20.
		if(isRefresh){
			requestMap.put("page", 0);
		}else{
			requestMap.put("page", askList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, mContext, this, "queryMindAsk.do").execute();
	}
	
	/**
	 * 查询所有的标签
	 */
	private void queryAllLabel() {
		Map<String,Object> requestMap = new HashMap<String,Object>();
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryAllLabel.do").execute();
	}

	/**
	 * The label header: six tag views filled later by setType, plus a "more" area that opens
	 * MoreQuestionActivity with an empty label_id.
	 */
	private void addType() {
		View enjoy = View.inflate(mContext, R.layout.happy_heart_horizontal_type, null);
		
		LinearLayout ll_more = (LinearLayout) enjoy.findViewById(R.id.ll_more);
		 tv_tag_1 = (TextView) enjoy.findViewById(R.id.tv_tag_1);
		 tv_tag_2 = (TextView) enjoy.findViewById(R.id.tv_tag_2);
		 tv_tag_3 = (TextView) enjoy.findViewById(R.id.tv_tag_3);
		 tv_tag_4 = (TextView) enjoy.findViewById(R.id.tv_tag_4);
		 tv_tag_5 = (TextView) enjoy.findViewById(R.id.tv_tag_5);
		 tv_tag_6 = (TextView) enjoy.findViewById(R.id.tv_tag_6);
		
		 ll_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MoreQuestionActivity.class);
				intent.putExtra("label_id", "");
				mContext.startActivity(intent);
			}
		});
		 
		lv_content.addHeaderView(enjoy);
	}
	
	/**
	 * Copies the first six labels, in order, onto the six tag views and makes each one clickable;
	 * labels past the sixth are ignored, and with fewer labels the remaining tags keep their
	 * layout text and get no listener here.
	 */
	private void setType() {
		
		for(int i=0;i<labelList.size();i++){
			if(i==0){
				tv_tag_1.setText(CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name")));
				tv_tag_1.setOnClickListener(this);
			}else if(i==1){
				tv_tag_2.setText(CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name")));
				tv_tag_2.setOnClickListener(this);
			}else if(i==2){
				tv_tag_3.setText(CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name")));
				tv_tag_3.setOnClickListener(this);
			}else if(i==3){
				tv_tag_4.setText(CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name")));
				tv_tag_4.setOnClickListener(this);
			}else if(i==4){
				tv_tag_5.setText(CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name")));
				tv_tag_5.setOnClickListener(this);
			}else if(i==5){
				tv_tag_6.setText(CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name")));
				tv_tag_6.setOnClickListener(this);
			}
		}
	}

	/**
	 * The audio tile opens HeartFMActivity, and the video tile opens MoreQuestionActivity with an
	 * empty label_id.
	 */
	private void addVideoAndAudio() {
		 View audio = View.inflate(mContext, R.layout.happy_heart_audio_and_video, null);
		 audio.findViewById(R.id.rl_audio).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,HeartFMActivity.class);
					mContext.startActivity(intent);
				}
			});
		 audio.findViewById(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MoreQuestionActivity.class);
					intent.putExtra("label_id", "");
					mContext.startActivity(intent);
				}
			});
			 lv_content.addHeaderView(audio);
		}
	
	
	//添加德艺专家+文字咨询广告条目
	private void addAdv() {
		 View adv = View.inflate(mContext, R.layout.adv_top_classes, null);//第一项布局
		 vp_adv_calss = (ViewPager) adv.findViewById(R.id.vp_adv_calss);//德艺专家下面的广告布局
		 // tv_title and tv_title_01 are both bound to R.id.tv_title_01, so they refer to the same
		 // view.
		 tv_title = (TextView) adv.findViewById(R.id.tv_title_01);
		 tv_teacher = (TextView) adv.findViewById(R.id.tv_teacher);
		 tv_time = (TextView) adv.findViewById(R.id.tv_time);
		 tv_address = (TextView) adv.findViewById(R.id.tv_address);
		 ll_point_bottom = (LinearLayout) adv.findViewById(R.id.ll_point_bottom);
		 tv_title_01 = (TextView) adv.findViewById(R.id.tv_title_01);

		 vp_adv_calss.setAdapter(advClassAdapter = new AdvClassAdapter());
		 vp_adv_calss.setOnPageChangeListener(new AdvPageChangeListener());
		 // Restarts the rotation when the pager is shown again, if it has pages, and removes the
		 // pending tick when it leaves the window so the timer does not run while it is off
		 // screen.
		 vp_adv_calss.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			
			@Override
			public void onViewAttachedToWindow(View v) {
				if(teacherDataList.size()>0){
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
				}
			}
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE_1);
			}
		});
		 
		 lv_content.addHeaderView(adv);
	}

	/**
	 * Handles every request's response: it first clears state common to all replies, then, only
	 * for returnCode "0000", runs the one branch whose servlet name matches.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Runs on every reply, failed or not, so a dialog raised by any request is not left on
		// screen.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		
		// A bottom padding equal to minus the footer's height collapses the load-more row until
		// the next scroll.
		load_more_view.setPadding(0,0,0,-load_more_view.getHeight());
		
		// Done before the returnCode check, so a failed page request still releases the load-more
		// guard and stops the refresh spinner.
		if(servletName.equals("queryMindAsk.do")){
			mIsLoading = false;
			swipeRefreshLayout.setRefreshing(false);
		}
		
		if (returnCode.equals("0000")) {
			if(servletName.equals("selectTuiJianTv.do")){//推荐德艺专家
				
				// Advert entries from this call are appended to those from queryTvInfoTuiGuang.do;
				// the adapter, the dots and the rotation are refreshed together so their counts
				// match.
				if(resMap.get("teacherTvList")!=null && ((List<Map>)resMap.get("teacherTvList")).size()>0){
					teacherDataList.addAll(((List<Map>)resMap.get("teacherTvList")));
					advClassAdapter.notifyDataSetChanged();
					setBottomPoint();
					
					// A second tick posted here is not doubled, because ImageHandler drops pending
					// ticks each time it handles a message.
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
				}
				
			}
			
			if(servletName.equals("queryMindAsk.do")){
				if(resMap.get("mindAskList")!=null && ((List<Map>)resMap.get("mindAskList")).size()>0){
					// The old rows are cleared only when the new list has rows, so a refresh that
					// returns nothing keeps what is shown; a load-more reply is appended.
					if(mIsRefresh){
						askList.clear();
					}
					askList.addAll((List)resMap.get("mindAskList"));
				}
				// Notified even when no rows came back, so the list redraws after the footer
				// padding change.
				happyHeartListAdapter.notifyDataSetChanged();
			}
			
			if(servletName.equals("queryAllLabel.do")){
				if(resMap.get("labelList")!=null && ((List<Map>)resMap.get("labelList")).size()>0){
					// Labels are appended, not replaced; setType reads only indexes 0 to 5.
					labelList.addAll((List)resMap.get("labelList"));
					setType();
				}
			}
			if(servletName.equals("queryTvInfoTuiGuang.do")){
				if(resMap.get("infoList")!=null && ((List<Map>)resMap.get("infoList")).size()>0){
					// Same update as the selectTuiJianTv.do branch, fed from infoList.
					teacherDataList.addAll(((List<Map>)resMap.get("infoList")));
					advClassAdapter.notifyDataSetChanged();
					setBottomPoint();
					
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
				}
				
			}
			
			if(servletName.equals("queryRadioByTime.do")){
				if(resMap.get("zuireilist")!=null && ((List<Map>)resMap.get("zuireilist")).size()>0){
						// Cleared before filling, so the strip shows only the latest reply.
						zuireilist.clear();
						zuireilist.addAll(((List<Map>)resMap.get("zuireilist")));
						initEnjoyAudio();
				}
			}
			
			
			//推荐大师
			if(servletName.equals("selectTeacherAndSchool.do")){
				if(resMap.get("teacherList")!=null && ((List<Map>)resMap.get("teacherList")).size()>0){
					// The list is handed over directly; initMingShi removes the old items before
					// adding up to six new ones.
					initMingShi(((List<Map>)resMap.get("teacherList")));
				}
			}
			
			
		} 
	}
	
	
	/**
	 * Rebuilds the page-indicator dots, one per advert entry, with the first marked as current.
	 */
	@SuppressWarnings("deprecation")
	private void setBottomPoint() {
		ll_point_bottom.removeAllViews();
		//设置点
		for (int i = 0; i < teacherDataList.size(); i++) {
			ImageView point = new ImageView(mContext);
			// Each dot is 5 dp square with 5 dp on its left and right, converted to pixels for the
			// screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewCommonUtils.dip2px(mContext, 5),ViewCommonUtils.dip2px(mContext, 5));
			params.setMargins(ViewCommonUtils.dip2px(mContext, 5), 0, ViewCommonUtils.dip2px(mContext, 5), 0);
			//默认是第一个
			if (i==0) {
				point.setImageResource(R.drawable.point_four);
			}else {
				point.setImageResource(R.drawable.point_one);
			}
			point.setLayoutParams(params);
			ll_point_bottom.addView(point);
		}
	}
	
	
	//下拉刷新监听器
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{

		/**
		 * Pull-to-refresh reloads the question list from offset 0; the spinner stops in
		 * whenAsyncTaskFinished.
		 */
		@Override
		public void onRefresh() {
			queryMindAsk(true);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Handles the "more" button and the six label tags; each tag opens MoreQuestionActivity
		// with the label_id at its index.
		switch (v.getId()) {
		case R.id.iv_more:
				//判断用户是否登录
			if(sp.getInt("user_id", -1)==-1){
				// A user_id of -1 is the default when none is stored, and such a user is sent to
				// LoginActivity instead of getting the dialog.
				Intent intent = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
				return;
			}
			
			popDialog();
			
			break;
		case R.id.tv_tag_1:
			// Reset first, so the extra is empty when there is no label at this index yet.
			label_id = "";
			if(labelList.size()>0){
				label_id = CommonUtils.nullToEmpty(((Map)labelList.get(0)).get("label_id"));
			}
			Intent intent = new Intent(mContext,MoreQuestionActivity.class);
			intent.putExtra("label_id", label_id);
			mContext.startActivity(intent);
			
			break;
		case R.id.tv_tag_2:
			label_id = "";
			if(labelList.size()>1){
				label_id = CommonUtils.nullToEmpty(((Map)labelList.get(1)).get("label_id"));
			}
			Intent intent1 = new Intent(mContext,MoreQuestionActivity.class);
			
			intent1.putExtra("label_id", label_id);
			mContext.startActivity(intent1);
			
			break;
		case R.id.tv_tag_3:
			label_id = "";
			if(labelList.size()>2){
				label_id = CommonUtils.nullToEmpty(((Map)labelList.get(2)).get("label_id"));
			}
			Intent intent2 = new Intent(mContext,MoreQuestionActivity.class);
			intent2.putExtra("label_id", label_id);
			mContext.startActivity(intent2);
			
			break;
		case R.id.tv_tag_4:
			label_id = "";
			if(labelList.size()>3){
				label_id = CommonUtils.nullToEmpty(((Map)labelList.get(3)).get("label_id"));
			}
			Intent intent3 = new Intent(mContext,MoreQuestionActivity.class);
			intent3.putExtra("label_id", label_id);
			mContext.startActivity(intent3);
			
			break;
		case R.id.tv_tag_5:
			label_id = "";
			if(labelList.size()>4){
				label_id = CommonUtils.nullToEmpty(((Map)labelList.get(4)).get("label_id"));
			}
			Intent intent4 = new Intent(mContext,MoreQuestionActivity.class);
			intent4.putExtra("label_id", label_id);
			mContext.startActivity(intent4);
			
			break;
		case R.id.tv_tag_6:
			label_id = "";
			if(labelList.size()>5){
				label_id = CommonUtils.nullToEmpty(((Map)labelList.get(5)).get("label_id"));
			}
			Intent intent5 = new Intent(mContext,MoreQuestionActivity.class);
			intent5.putExtra("label_id", label_id);
			mContext.startActivity(intent5);
			
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a bottom dialog with two choices: tv_01 calls bottomDialog.hint() and then opens
	 * SendQuestionActivityTwo, and tv_02 only calls bottomDialog.hint().
	 */
	private void popDialog() {
		final BottomDialog bottomDialog = new BottomDialog(mContext);
		View view = View.inflate(mContext, R.layout.happy_heart_bottom_dialog_view, null);
		View tv_01 = view.findViewById(R.id.tv_01);
		View tv_02 = view.findViewById(R.id.tv_02);
		
		
		tv_01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				Intent intent = new Intent(mContext,SendQuestionActivityTwo.class);
				mContext.startActivity(intent);
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
			}
		});
		
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
	
	
	
	
	
	
	/**
	 * Runs the advert rotation as a message loop: each update tick moves the pager one page
	 * forward and schedules the next tick MSG_DELAY (3000 ms) later.
	 */
	private class ImageHandler extends Handler{

		/**请求更新显示的View。*/
	    public static final int MSG_UPDATE_IMAGE_1  = 1;
	    /**请求暂停轮播。*/
	    public static final int MSG_KEEP_SILENT_1   = 2;
	    /**请求恢复轮播。*/
	    public static final int MSG_BREAK_SILENT_1  = 3;
	    /**
	     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
	     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
	     * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
	     */
	    public static final int MSG_PAGE_CHANGED_1  = 4;
	    
	    //轮播间隔时间
	    public static final long MSG_DELAY = 3000;
		
	    /**
	     * Page index of the pager as last known to the handler; ticks increase it and page-change
	     * notices overwrite it with the selected page.
	     */
	    private int currentItem = 0;
	    
	@Override
	    public void handleMessage(Message msg){
	        // Any message first drops pending ticks, so a pause request or a page-change notice
	        // cancels the scheduled advance, and at most one tick is pending after each message.
	        if (hasMessages(MSG_UPDATE_IMAGE_1)){
	        	 removeMessages(MSG_UPDATE_IMAGE_1);
	        }
	        switch (msg.what) {
	            case MSG_UPDATE_IMAGE_1:
	                // Pages only grow; AdvClassAdapter maps them back to entries with a modulo.
	                currentItem++;
	                vp_adv_calss.setCurrentItem(currentItem);
	                //准备下次播放
	                sendEmptyMessageDelayed(MSG_UPDATE_IMAGE_1, MSG_DELAY);
	                break;
	            case MSG_KEEP_SILENT_1:
	                //只要不发送消息就暂停了
	                break;
	            case MSG_BREAK_SILENT_1:
	                sendEmptyMessageDelayed(MSG_UPDATE_IMAGE_1, MSG_DELAY);
	                break;
	            case MSG_PAGE_CHANGED_1:
	                //记录当前的页号，避免播放的时候页面显示不正确。
	                currentItem = msg.arg1;
	                break;
	            default:
	                break;
	        }
	    }
	    
	}
	/**
	 * Feeds the advert pager from teacherDataList; each page shows the first image of an entry and
	 * opens HeartZiXunActivity with its info_id when tapped.
	 */
	private class AdvClassAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			//在仅有一条轮播广告时禁用循环滚动
			if (teacherDataList.size() > 1) {
				// With two or more entries the page count is Integer.MAX_VALUE, so the pager can
				// keep moving forward while pages repeat through the modulo in instantiateItem;
				// one entry gives a single page with no looping.
				return Integer.MAX_VALUE;
			}
			return teacherDataList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches a key to its view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Turns the virtual page number into an entry index: with 3 entries, page 7 gives 7 %
			// 3 = 1.
			position = position % teacherDataList.size();
			
			View view = View.inflate(mContext, R.layout.common_image, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			
			Map info = (Map) teacherDataList.get(position);
			
			// tv_title is the single title view in the advert header, so only the page shown sets
			// it here. onPageSelected sets it again when another page is shown.
			if (position == vp_adv_calss.getCurrentItem() % teacherDataList.size()) {
				tv_title.setText(CommonUtils.nullToEmpty(info.get("info_title")));
			}
			// An entry with an empty imageList leaves the image view without a picture.
			if(((List)info.get("imageList")).size()>0){
				ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)( ((List)info.get("imageList")).get(0))).get("info_pic"))), imageView, imOptions);	
			}
			
			// Copied into a final local so the click listener keeps the id of this page.
			final String info_id = CommonUtils.nullToEmpty(info.get("info_id"));
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,HeartZiXunActivity.class);
					intent.putExtra("info_id", info_id);
					mContext.startActivity(intent);
				}
			});
			
			container.addView(view);
			
			return view;
		}
	}	    
    /**
     * 页面滚动事件监听器
     */
    private class AdvPageChangeListener implements ViewPager.OnPageChangeListener {  
        /** 
         * This method will be invoked when the current page is scrolled, either as part 
         * of a programmatically initiated smooth scroll or a user initiated touch scroll. 
         * arg0 当前正在滚动条目的左边索引 
         * arg1 当前滚动的偏移百分比 
         * arg2 当前偏移量 
         */  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
  
        /** 
         * This method will be invoked when a new page becomes selected. 
         */  
        @Override  
        public void onPageSelected(int position) {
        	// The handler is told the real page number before it is reduced, so later ticks
        	// continue from the page the user reached.
        	handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED_1, position, 0));
        	// Reduces the page number to an entry index, the same way instantiateItem does, for
        	// the title and dots.
        	position = position % teacherDataList.size();
        	
        	Map info = (Map) teacherDataList.get(position);
			
			tv_title.setText(CommonUtils.nullToEmpty(info.get("info_title")));
			
            // Marks the dot at the selected index with point_four and the others with point_one,
            // matching the initial state built by setBottomPoint.
            for (int i = 0; i < ll_point_bottom.getChildCount(); i++) {
            	if(i==position){
            		((ImageView)ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_four);
            	}else{
            		((ImageView)ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_one);
            	}
    		}
        }  
  
 
 
        /** 
         * Called when the scroll state changes. Useful for discovering when the user 
         * begins dragging, when the pager is automatically settling to the current page. 
         */  
        @Override  
        public void onPageScrollStateChanged(int state) {  
        	// Dragging sends a pause request, which cancels the pending tick; when the pager
        	// settles, a new tick is posted so the rotation starts again.
        	switch (state) {
	        	case ViewPager.SCROLL_STATE_DRAGGING:
	        		handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT_1);
	        		break;
	        	case ViewPager.SCROLL_STATE_IDLE:
	        		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
	        		break;
	        	default:
	        		break;
        	}
        }  
    }


}
