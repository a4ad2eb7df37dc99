/*
 * Shows the signed-in user's profile header above a three-page pager of their posts, comments and
 * bookings. onCreate binds the views and wires the pager and tab rows first. It then reads the
 * stored user id, requests the profile through a CommonAsyncTask, and opens the page named by the
 * launching intent's "type" extra. The reply comes back in whenAsyncTaskFinished, which fills the
 * header. Tab taps, swipes and the initial open all drive the same state: which of the three
 * underline views is visible, which page the pager shows, and the title.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.FaBuListView;
import com.fennebex.xingfu.activity.view.PingLunListView;
import com.fennebex.xingfu.activity.view.YuYueListView;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MineManager extends Activity implements  WhenAsyncTaskFinished ,View.OnClickListener {
	private ViewPager vp_content;
	private RoundedImageView iv_head_pic;
	private TextView tv_user_name,tv_introduice,tv_fabu_num,tv_pinglun_num;
	private RelativeLayout rl_edit_info;
	private DisplayImageOptions imOptions;
	private String type;
	private ImageView iv_back;
	private RelativeLayout rl_fabu,rl_pinglun,rl_yuyue;
	private TextView tv_bottom_tap_01,tv_bottom_tap_02,tv_bottom_tap_03;
	private TextView tv_title;
	private ProgressDialog progressDialog;
	/**
	 * Read from the "user" preferences in initData; -1 when nothing is stored, and sent to the
	 * server as is.
	 */
	int user_id;
	private SharedPreferences sp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mine_manager_activity);
		// initView must run first, because initData moves the pager and changes the underline and
		// title views that initView looks up.
		initView();
		initData();
	}
	
	private void initData() {
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// No check is made on -1 here; the profile query is sent with whatever value was read.
		user_id = sp.getInt("user_id", -1);
		imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
		.cacheOnDisc(true).build();
		// The request starts before the page is chosen; its result arrives later through
		// whenAsyncTaskFinished.
		queryUserInfoById();
		// The launching intent must carry a "type" extra; with no extras or no such key,
		// getExtras() or type is null and this line throws a NullPointerException.
		type = getIntent().getExtras().getString("type");
		// Only "0", "1" and "2" are matched; any other value leaves the pager on its first page
		// and the underlines and title as the layout set them. For example, "2" opens the bookings
		// page with the third underline and the title 我的预约.
		if(type.equals("0")){
			vp_content.setCurrentItem(0);
			
			tv_bottom_tap_01.setVisibility(View.VISIBLE);
			tv_bottom_tap_02.setVisibility(View.GONE);
			tv_bottom_tap_03.setVisibility(View.GONE);
			tv_title.setText("我的发布");
		}else if(type.equals("1")){
			vp_content.setCurrentItem(1);
			
			tv_bottom_tap_01.setVisibility(View.GONE);
			tv_bottom_tap_02.setVisibility(View.VISIBLE);
			tv_bottom_tap_03.setVisibility(View.GONE);
			tv_title.setText("我的评论");
		}else if(type.equals("2")){
			vp_content.setCurrentItem(2);
			
			tv_bottom_tap_01.setVisibility(View.GONE);
			tv_bottom_tap_02.setVisibility(View.GONE);
			tv_bottom_tap_03.setVisibility(View.VISIBLE);
			tv_title.setText("我的预约");
		}
	}

	private void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_introduice = (TextView) findViewById(R.id.tv_introduice);
		tv_fabu_num = (TextView) findViewById(R.id.tv_fabu_num);
		tv_pinglun_num = (TextView) findViewById(R.id.tv_pinglun_num);
		rl_edit_info = (RelativeLayout) findViewById(R.id.rl_edit_info);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		rl_fabu = (RelativeLayout) findViewById(R.id.rl_fabu);
		rl_pinglun = (RelativeLayout) findViewById(R.id.rl_pinglun);
		rl_yuyue = (RelativeLayout) findViewById(R.id.rl_yuyue);
		
		tv_bottom_tap_01 = (TextView) findViewById(R.id.tv_bottom_tap_01);
		tv_bottom_tap_02 = (TextView) findViewById(R.id.tv_bottom_tap_02);
		tv_bottom_tap_03 = (TextView) findViewById(R.id.tv_bottom_tap_03);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The adapter is set here so the setCurrentItem calls in initData have pages to move to.
		vp_content.setAdapter(new ContentPagerAdapter());
		vp_content.setOnPageChangeListener(new ContentPageChangeListener());
		rl_edit_info.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_fabu.setOnClickListener(this);
		rl_pinglun.setOnClickListener(this);
		rl_yuyue.setOnClickListener(this);
	}

	/**
	 * Sends only user_id to "queryUserInfoById.do"; this activity is both the context and the
	 * callback for the task.
	 */
	private void queryUserInfoById(){
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		// The dialog is kept in a field so whenAsyncTaskFinished can dismiss it when the reply
		// arrives.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonTask = new CommonAsyncTask(requestMap, this,
				this, "queryUserInfoById.do");
		commonTask.execute();
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Dismissed for every reply, before the return code is checked, so a failed request does
		// not leave the dialog open.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only return code "0000" is handled; any other code is ignored, and the header keeps the
		// values the layout gave it.
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryUserInfoById.do")) {
				setInfo(resMap);
			}
		}
	}

	private void setInfo(Map resMap){
		// imOptions shows null_pic_three when the resolved URI is empty or the load fails, and
		// caches the image in memory and on disc.
		String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("head_img")));
		ImageLoader.getInstance().displayImage(path, iv_head_pic, imOptions);	//头像
		tv_user_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));//user_name 姓名
		tv_introduice.setText(CommonUtils.nullToEmpty(resMap.get("introduce")));//introduce 简介
		// The count is read as a double and cast to int, so a value of 12.0 shows as "12" and any
		// fraction is dropped.
		tv_fabu_num.setText(""+(int)CommonUtils.null2DoubleZero(resMap.get("shareTotal")));//shareTotal 发布总量
		tv_pinglun_num.setText(""+(int)CommonUtils.null2DoubleZero(resMap.get("discussionTotal")));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_edit_info:
			Intent userInfosIntent = new Intent(this,UserInfosActivity.class);
			startActivity(userInfosIntent);
			break;
		case R.id.rl_fabu:
			tv_bottom_tap_01.setVisibility(View.VISIBLE);
			tv_bottom_tap_02.setVisibility(View.GONE);
			tv_bottom_tap_03.setVisibility(View.GONE);
			// Only the page is set here; when the page actually changes, ContentPageChangeListener
			// sets the title.
			vp_content.setCurrentItem(0);
			break;
		case R.id.rl_pinglun:
			tv_bottom_tap_01.setVisibility(View.GONE);
			tv_bottom_tap_02.setVisibility(View.VISIBLE);
			tv_bottom_tap_03.setVisibility(View.GONE);
			vp_content.setCurrentItem(1);
			break;
		case R.id.rl_yuyue:
			tv_bottom_tap_01.setVisibility(View.GONE);
			tv_bottom_tap_02.setVisibility(View.GONE);
			tv_bottom_tap_03.setVisibility(View.VISIBLE);
			vp_content.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the underlines and title in step when the user swipes between pages; the two scroll
	 * callbacks are left empty.
	 */
	private class ContentPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Positions 0 to 2 match the three pages that ContentPagerAdapter reports.
			if(arg0 == 0){
				tv_bottom_tap_01.setVisibility(View.VISIBLE);
				tv_bottom_tap_02.setVisibility(View.GONE);
				tv_bottom_tap_03.setVisibility(View.GONE);
				tv_title.setText("我的发布");
			}else if(arg0 == 1){
				tv_bottom_tap_01.setVisibility(View.GONE);
				tv_bottom_tap_02.setVisibility(View.VISIBLE);
				tv_bottom_tap_03.setVisibility(View.GONE);
				tv_title.setText("我的评论");
			}else if(arg0 == 2){
				tv_bottom_tap_01.setVisibility(View.GONE);
				tv_bottom_tap_02.setVisibility(View.GONE);
				tv_bottom_tap_03.setVisibility(View.VISIBLE);
				tv_title.setText("我的预约");
			}
		}
		
	}
	
	/**
	 * Serves three fixed pages; a new list view object is built each time a page is instantiated
	 * and added to the pager.
	 */
	private class ContentPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page's own view as its key, so a plain identity check
			// matches a view to its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the page view itself, so it can be removed directly; a page scrolled back
			// into range is built again from scratch.
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if(position == 0){
				FaBuListView audioColseView = new FaBuListView(MineManager.this);
				container.addView(audioColseView.getView());
				view = audioColseView.getView();
			}else if(position == 1){
				PingLunListView audioHotView = new PingLunListView(MineManager.this);
				container.addView(audioHotView.getView());
				view = audioHotView.getView();
			}else{
				YuYueListView yuYueListView = new YuYueListView(MineManager.this);
				container.addView(yuYueListView.getView());
				view = yuYueListView.getView();
			}
			return view;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
