/*
 * Shows one news item picked by the "info_id" extra as a ListView: the header carries the title,
 * content, read count and time, the rows are the item's images, and the footer is fixed. init
 * builds the header and footer, sets the adapter over two shared lists, then requests
 * selectInformationById.do. whenAsyncTaskFinished fills the header and both lists. The share
 * button opens a bottom sheet whose two rows share the item link plus its first image through
 * ShareWeiXin or ShareWeiXinFriend.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.ZiXunContentListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunActivity extends Activity implements WhenAsyncTaskFinished,View.OnClickListener{
	private TextView tv_title,tv_time,read_num,tv_content;
	private ImageView iv_share;
	/**
	 * Raw image maps from the response; the adapter holds this list and imagePathList, so both are
	 * filled in place rather than replaced.
	 */
	private ArrayList imageList=new ArrayList();
	private ArrayList imagePathList=new ArrayList();
	private ZiXunContentListAdapter ziXunContentListAdapter;
	/**
	 * firstImage stays empty until a response with images arrives, so sharing before then passes
	 * an empty image URL.
	 */
	private String info_id,firstImage="";
	private ListView lv_content;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.zi_xun_activity_view);
			init();
	}
	private void init(){
		// Requires the launching intent to carry extras with info_id.
		info_id=getIntent().getExtras().getString("info_id");
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		lv_content=(ListView) findViewById(R.id.lv_content);
		iv_share.setOnClickListener(this);
		setHeader();
		setBottom();
		// The header and footer are added before setAdapter.
		lv_content.setAdapter(ziXunContentListAdapter=new ZiXunContentListAdapter(this,imageList,imagePathList));
		// Pauses image loading while the list scrolls or flings.
		lv_content.setOnScrollListener(new PauseOnScrollListener( ImageLoader.getInstance(), true, true ));
		selectInformationById();
	}
	private void selectInformationById(){
		Map<String, Object> requestMap=new HashMap<String, Object>();
		requestMap.put("info_id",info_id);
		// The dialog opens before the request and is closed first thing in whenAsyncTaskFinished.
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog,this,"请稍后...",false);
		new CommonAsyncTask(requestMap,this,this,"selectInformationById.do").execute();
	}
	private void setBottom(){
		View view=View.inflate(this,R.layout.zi_xun_bottom,null);
		lv_content.addFooterView(view);
	}
	private void setHeader(){
		View view=View.inflate(this,R.layout.zi_xun_content_header,null);
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		tv_content=(TextView) view.findViewById(R.id.tv_content);
		read_num=(TextView) view.findViewById(R.id.read_num);
		tv_time=(TextView) view.findViewById(R.id.tv_time);
		lv_content.addHeaderView(view);
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Closed on every response, whatever its code.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only the success code "0000" for this servlet fills the screen; any other reply leaves
		// the header empty.
		if(returnCode.equals("0000")&&servletName.equals("selectInformationById.do")){
			if(resMap.get("infolist")!=null&&((List)resMap.get("infolist")).size()>0){
				// Only the first record of infolist is shown.
				setInfo((Map)((List)resMap.get("infolist")).get(0));
			}
			if(resMap.get("imageList")!=null&&((List)resMap.get("imageList")).size()>0){
				imageList.addAll((List)resMap.get("imageList"));
				// The first image's info_pic becomes the share image.
				firstImage=CommonUtils.nullToEmpty(((Map)((List)resMap.get("imageList")).get(0)).get("info_pic"));
				// Builds the path list after addAll; it appends, so it relies on running once per
				// response.
				getImageStringList();
				ziXunContentListAdapter.notifyDataSetChanged();
			}
		}
	}
	private void getImageStringList(){
		for (Object object : imageList) {
			// A missing info_pic becomes an empty string, so both lists keep the same length and
			// order.
			imagePathList.add(CommonUtils.nullToEmpty(((Map)object).get("info_pic")));
		}
	}
	private void setInfo(Map map){
		tv_title.setText(CommonUtils.nullToEmpty(map.get("info_title")));
		// Five leading spaces indent the text; the share handlers trim them off again.
		tv_content.setText("     "+CommonUtils.nullToEmpty(map.get("info_content")));
		// Null becomes 0, and a value such as 12.0 is cast and shown as 12.
		read_num.setText("浏览："+(int)CommonUtils.null2DoubleZero(map.get("read_num")));
		tv_time.setText("更新:"+CommonUtils.nullToEmpty(map.get("create_time")));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			back();
			break;
		case R.id.iv_share:
			popDialog();
			break;
		}
		
	}
	private void popDialog(){
		final BottomDialog bottomDialog=new BottomDialog(this);
		View view=View.inflate(this, R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin=(RelativeLayout) view.findViewById(R.id.rl_wei_xin);
		RelativeLayout rl_wei_xin_peng_you=(RelativeLayout) view.findViewById(R.id.rl_wei_xin_peng_you);
		// The link carries info_id, so it points to this item.
		final String pageUrl="http://www.shareportal.example/enterInfoDetail.do?info_id="+info_id;
		final String imageUrl=firstImage;
		rl_wei_xin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareWeiXin(ZiXunActivity.this, tv_content.getText().toString().trim(), pageUrl, imageUrl).share();
				bottomDialog.hint();
			}
		});
		rl_wei_xin_peng_you.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(ZiXunActivity.this, tv_content.getText().toString().trim(), pageUrl, imageUrl).share();
				bottomDialog.hint();
			}
		});
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
	@Override
	public void onBackPressed() {
		back();
	}
	/**
	 * The back icon and the system back key both just finish this screen.
	 */
	private void back(){
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
