/*
 * Hosts a two-page swiper (a show page and a share page) with a left drawer, and starts a location
 * client that keeps writing the current address into the "user" preferences. Taps on the header
 * tabs move the pager, and onPageSelected swaps which bar marker and the send button are visible.
 * Sending a share needs a stored user_id; then an action sheet leads either to the camera (request
 * 200) or to a photo picker (request 201). onActivityResult gathers the image paths in bitMapList
 * and hands them as JSON to SendShareActivity. Back goes to the home screen instead of closing.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.LeftDrawableAdapter;
import com.fennebex.xingfu.activity.view.ShareView;
import com.fennebex.xingfu.activity.view.TaiTaiShowView;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.GJsonUtils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XingFuActivity extends Activity implements View.OnClickListener{
	private ViewPager vp_content;
	private ImageView iv_user_info;
	private DrawerLayout drawer_layout;
	private ListView left_drawer;
	/**
	 * Mirrors the drawer state reported by OnDrawerListener, so the avatar tap in onClick knows
	 * whether to close or open the drawer.
	 */
	private boolean isOpen=false;
	private TextView bar_left,bar_right;
	private TextView tv_tai_tai_xiu,tv_top_share_tag,tv_send_share;
	/**
	 * Holds the two pager pages in order: index 0 is the show page, index 1 the share page;
	 * ViewPagerAdapter serves these same instances by index.
	 */
	private ArrayList<View> viewList;
	LeftDrawableAdapter leftDrawableAdapter;
	/**
	 * Image file paths collected from the camera or the picker; emptied after each hand-off to
	 * SendShareActivity.
	 */
	private ArrayList<String> bitMapList = new ArrayList<String>();
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private LocationClient mLocationClient = null;
	/**
	 * Created when the field is initialised, so it exists before initView registers it and before
	 * onDestroy unregisters it.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.xingfu_activity_view);
			initView();
	}

	
	
	private void initView() {
		// These options are used only to check that a camera file decodes; a sample size of 4
		// decodes at a quarter of the width and height, which keeps that check cheap in memory.
		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		sp=getSharedPreferences("user", MODE_PRIVATE);
		// The editor is shared with MyLocationListener, which writes the address fields through
		// it.
		editor=this.sp.edit();
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
        // Options are set before start() so the client's requests run with them.
        initLocation();
        mLocationClient.start();
        
		vp_content=(ViewPager) findViewById(R.id.vp_content);
		iv_user_info=(ImageView) findViewById(R.id.iv_user_info);
		drawer_layout=(DrawerLayout) findViewById(R.id.drawer_layout);
		left_drawer=(ListView) findViewById(R.id.left_drawer);
		bar_left=(TextView) findViewById(R.id.bar_left);
		bar_right=(TextView) findViewById(R.id.bar_right);
		tv_tai_tai_xiu=(TextView) findViewById(R.id.tv_tai_tai_xiu);
		tv_top_share_tag=(TextView) findViewById(R.id.tv_top_share_tag);
		tv_send_share=(TextView) findViewById(R.id.tv_send_share);
		iv_user_info.setOnClickListener(this);
		tv_tai_tai_xiu.setOnClickListener(this);
		tv_top_share_tag.setOnClickListener(this);
		tv_send_share.setOnClickListener(this);
		
		ShareView shareView=new ShareView(this);
		TaiTaiShowView taiTaiShowView=new TaiTaiShowView(this);
		
		viewList=new ArrayList<View>();
		viewList.add(taiTaiShowView.getView());
		viewList.add(shareView.getView());

		leftDrawableAdapter=new LeftDrawableAdapter(this);
		left_drawer.setAdapter(leftDrawableAdapter);
		
		vp_content.setAdapter(new ViewPagerAdapter());
		vp_content.setOnPageChangeListener(new PageChangeListener());
		// Page 0 is shown first, so the bar markers below are set the same way onPageSelected sets
		// them for index 0.
		vp_content.setCurrentItem(0);
		bar_left.setVisibility(View.VISIBLE);
		bar_right.setVisibility(View.INVISIBLE);	
		drawer_layout.setDrawerListener(new OnDrawerListener());
		
	}
	
	/**
	 * Fixed two-page adapter over viewList; the page views are built once in initView and are only
	 * added to or removed from the container, never recreated.
	 */
	private class ViewPagerAdapter extends PagerAdapter{


		@Override
		public int getCount() {
			// Must equal viewList's size, because positions index viewList directly.
			return 2;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
		
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{


		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Index 0 (show page) hides the send button and shows the left marker; any other
			// index, here only 1, shows the send button and the right marker.
			if(arg0==0){
				tv_send_share.setVisibility(View.INVISIBLE);
				bar_left.setVisibility(View.VISIBLE);
				bar_right.setVisibility(View.INVISIBLE);
			}else{
				tv_send_share.setVisibility(View.VISIBLE);
				bar_right.setVisibility(View.VISIBLE);
				bar_left.setVisibility(View.INVISIBLE);
			}
		}
		

	}
	private class OnDrawerListener implements DrawerLayout.DrawerListener{

		@Override
		public void onDrawerClosed(View arg0) {
			isOpen=false;
		}

		@Override
		public void onDrawerOpened(View arg0) {
			isOpen=true;
		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {
		}

		@Override
		public void onDrawerStateChanged(int arg0) {	
		}

	}
	
	BitmapFactory.Options options;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_user_info:
			if(isOpen){
				drawer_layout.closeDrawer(left_drawer);
			}else{
				drawer_layout.openDrawer(left_drawer);
			}break;
		case R.id.tv_tai_tai_xiu:
			vp_content.setCurrentItem(0);
			break;
		case R.id.tv_top_share_tag:
			vp_content.setCurrentItem(1);
			break;
		case R.id.tv_send_share:
			// The default of -1 means no user id is stored, which is treated as not logged in:
			// LoginActivity opens and no picker is shown.
			if(sp.getInt("user_id", -1)==-1){
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				return;
			}
			showAlertView();
			break;
		}
	}

	
	
	private void showAlertView() {
		new AlertView("选择照片", null, "取消", null,
                new String[]{"拍照","从本地获取图片"},
                this, AlertView.Style.ActionSheet, new AlertViewOnItemClickListener()).setCancelable(true).show();
		
	}
	private class AlertViewOnItemClickListener implements OnItemClickListener{
		@Override
        public void onItemClick(Object o,int position){
			// Positions follow the order of the options array: 0 is the camera, 1 is local photos;
			// any other position does nothing.
			if(position==0){
				takePhoto();
			}else if(position==1){
				openPhotoselector();
			}
		}
	}
	private void startSendShareActivity(){
		Intent intent=new Intent(this,SendShareActivity.class);
		// The list is turned into a JSON string here, so clearing it on the next lines does not
		// change what SendShareActivity receives.
		intent.putExtra("imageList",GJsonUtils.objectToJson(bitMapList) );
		startActivity(intent);
		bitMapList.clear();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201 is the picker request started in openPhotoselector.
		if(requestCode==201&&resultCode==RESULT_OK){
			if (data==null) return;
			if (data.getExtras()==null) return;
			// The picker returns its chosen PhotoModel list under the "photos" extra.
			List<PhotoModel> listMs=(List<PhotoModel>) data.getExtras().getSerializable("photos");
			if(listMs==null){
				return;
			}
			// An empty selection sends nothing.
			if(listMs.isEmpty()){
				
			}else{
				for(PhotoModel ms:listMs){
					// Adds while the size is at most 9, so starting from the cleared list up to 10
					// paths are kept and any further photos are dropped.
					if(bitMapList.size()<=9){
						bitMapList.add(ms.getOriginalPath());
					}
				}
				startSendShareActivity();
			}
		}else if(requestCode==200&&takePicFile!=null){
			// A cancelled or failed capture leaves no decodable image at that path, so the file is
			// deleted and nothing is sent.
			if(takePicFile.getPath()!=null&&BitmapFactory.decodeFile(takePicFile.getPath(),options)!=null){
				bitMapList.add(takePicFile.getPath());
				startSendShareActivity();
			}else{
				takePicFile.delete();
			}
		
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the drawer items each time the screen returns, for example after LoginActivity.
		leftDrawableAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// The listener is removed and the client stopped, so location results stop writing into
		// preferences once the activity is gone.
		if(mLocationClient!=null){
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}
    
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // 1000 ms between location requests, so the listener can fire about once a second while
        // the client runs.
        int span=1000;
        option.setScanSpan(span);//设置发起定位请求的间隔（毫秒）
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }
    /**
     * Called by the location client for each result; it copies the address parts and the location
     * description into the "user" preferences, overwriting the previous values each time, and
     * commit writes them synchronously.
     */
    public class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
        	editor.putString("address",location.getAddress().address);
        	editor.putString("country",location.getAddress().country);
        	editor.putString("province",location.getAddress().province);
        	editor.putString("city",location.getAddress().city);
        	editor.putString("cityCode",location.getAddress().cityCode);
        	editor.putString("district",location.getAddress().district);
        	editor.putString("street",location.getAddress().street);
        	editor.putString("streetNumber",location.getAddress().streetNumber);
        	editor.putString("locationDescribe",location.getLocationDescribe());	
        	editor.commit();
        }
    }
    private File takePicFile;
    private void takePhoto(){
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		// The name is the current time in milliseconds followed by ".jpg", in the external storage
		// root; the unary plus leaves the long as the left operand so the concatenation yields a
		// string.
		takePicFile=new File(Environment.getExternalStorageDirectory(), 
				+ System.currentTimeMillis() + ".jpg");
		// The camera writes to this file; onActivityResult later reads takePicFile back for
		// request 200.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePicFile));
		startActivityForResult( intent, 200 );
    }
    private void openPhotoselector(){
    	CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class,201);
    }
    @Override
    public void onBackPressed() {
    	// Starts the home screen instead of calling super, so back does not finish this activity.
    	Intent home = new Intent(Intent.ACTION_MAIN);      
    	home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	home.addCategory(Intent.CATEGORY_HOME);      
    	startActivity(home);
    }
}
