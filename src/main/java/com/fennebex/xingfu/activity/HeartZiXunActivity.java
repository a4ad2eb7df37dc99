/*
 * Shows one lecture information item, filling a list header with its text and the list rows with
 * its images. On creation it builds the list with a header of text fields and a fixed footer,
 * reads info_id from the launching intent and posts it to queryTvInfoById.do behind a progress
 * dialog. The async callback fills the header from the first infolist entry, appends imageList
 * entries to the list the adapter already holds, and notifies the adapter. The share button opens
 * a bottom dialog whose two choices share the header's content text, a page link built from
 * info_id and the last non-empty picture. initView must run before initData so the header views
 * exist when the response arrives.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.HeartZiXunAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 讲座资讯活动
 */
public class HeartZiXunActivity extends Activity implements WhenAsyncTaskFinished, OnClickListener {

	private ImageView iv_back;//返回按钮
	private ImageView iv_share;//分享
	private TextView tv_title;//标题
	/**
	 * Header TextViews found in addZiXunHeader; they stay null until initView has run.
	 */
	private TextView tv_scan_num,tv_time,tv_friend,tv_begin_time,tv_teacher,tv_lectur_content,tv_fee,tv_address,tv_content;
	
	private ListView lv_content;
	HeartZiXunAdapter heartZiXunAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Set from the intent extra in initData, then sent as the query parameter and appended to the
	 * share link in popDialog.
	 */
	private String info_id="";
	
	/**
	 * The same instance is handed to the adapter, so rows appear only after entries are added here
	 * and notifyDataSetChanged is called; it is never cleared.
	 */
	private ArrayList imageList=new ArrayList();//资讯图片列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_heart_zi_xun);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs after initView, so a fast response can already find the header TextViews in place.
		info_id=getIntent().getExtras().getString("info_id");
		queryTvInfoById();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		
		lv_content=(ListView)findViewById(R.id.lv_content);
		
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_share=(ImageView)findViewById(R.id.iv_share);
		
		// Header and footer go in before the adapter, as Android before 4.4 refuses them after.
		addZiXunHeader();
		setBottom();
		lv_content.setAdapter(heartZiXunAdapter=new HeartZiXunAdapter(HeartZiXunActivity.this,imageList));
		
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	/**
	 * 添加listView的头部
	 */
	private void addZiXunHeader() {
		View headerView=View.inflate(HeartZiXunActivity.this,R.layout.activity_heart_zi_xun_header, null);
		tv_title=(TextView) headerView.findViewById(R.id.tv_title);
		tv_scan_num=(TextView) headerView.findViewById(R.id.tv_scan_num);
		tv_time=(TextView) headerView.findViewById(R.id.tv_time);
		tv_friend=(TextView) headerView.findViewById(R.id.tv_friend);
		tv_begin_time=(TextView) headerView.findViewById(R.id.tv_begin_time);
		tv_teacher=(TextView) headerView.findViewById(R.id.tv_teacher);
		tv_lectur_content=(TextView) headerView.findViewById(R.id.tv_lectur_content);
		tv_fee=(TextView) headerView.findViewById(R.id.tv_fee);
		tv_address=(TextView) headerView.findViewById(R.id.tv_address);
		tv_content=(TextView) headerView.findViewById(R.id.tv_content);
		
		lv_content.addHeaderView(headerView); 
	}

	/**
	 * 添加listView的bottom
	 */
	private void setBottom() {
		View bottomView=View.inflate(HeartZiXunActivity.this,R.layout.zi_xun_bottom, null);
		lv_content.addFooterView(bottomView);
	}

	/**
	 * 根据信息id 查询信息
	 */
	private void queryTvInfoById() {
		Map params=new HashMap();
		params.put("info_id", info_id);
		// The returned dialog is stored so whenAsyncTaskFinished can cancel it when the request
		// completes.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				HeartZiXunActivity.this, "请稍后...", false);
		// This activity is both context and callback; the servlet name given here comes back as
		// servletName and selects the branch in whenAsyncTaskFinished.
		new CommonAsyncTask(params, HeartZiXunActivity.this,HeartZiXunActivity.this, "queryTvInfoById.do").execute();
	}

	/**
	 * 返回数据
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is closed before the return code is checked, so it also closes on a failed
		// request.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only "0000" counts as success; any other code shows returnMsg as a toast, which is empty
		// text when the key is missing.
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryTvInfoById.do")) {
				// Only the first infolist entry is used; a missing or empty list leaves the header
				// as inflated.
				if(resMap.get("infolist")!=null && ((List)resMap.get("infolist")).size()>0){
					Map model=(Map) ((List)resMap.get("infolist")).get(0);
					setHeaderInfo(model);
				}
				if(resMap.get("imageList")!=null && ((List)resMap.get("imageList")).size()>0){
					// Entries are appended, not replaced, so a second successful response would
					// list the images twice.
					imageList.addAll((List)resMap.get("imageList"));
					heartZiXunAdapter.notifyDataSetChanged();
				}
			} 
		} else {
			Toast.makeText(HeartZiXunActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 设置头部的值
	 * @param model
	 */
	private void setHeaderInfo(Map model) {
		tv_title.setText(CommonUtils.nullToEmpty(model.get("info_title")));
		// The read count is cast to int, which truncates a fractional value, so 12.9 shows as
		// "浏览：12".
		tv_scan_num.setText("浏览："+(int)(CommonUtils.null2DoubleZero(model.get("read_num"))));
		tv_time.setText("更新："+CommonUtils.nullToEmpty(model.get("create_time")));
		tv_friend.setText("合作伙伴:"+CommonUtils.nullToEmpty(model.get("tv_friend")));
		tv_begin_time.setText("开始时间:"+CommonUtils.nullToEmpty(model.get("begin_time")));
		tv_teacher.setText("主讲导师:"+CommonUtils.nullToEmpty(model.get("lecturer")));
		tv_lectur_content.setText("主讲内容:"+CommonUtils.nullToEmpty(model.get("lectur_content")));
		tv_fee.setText("用费资讯:"+CommonUtils.nullToEmpty(model.get("info_fee")));
		tv_address.setText("活动地址:"+CommonUtils.nullToEmpty(model.get("info_address")));
		tv_content.setText(CommonUtils.nullToEmpty(model.get("info_content")));
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.iv_share:
				popDialog();
				break;
	
			default:
				break;
		}
	}

	/**
	 *分享弹出框
	 */
	private void popDialog() {
		final BottomDialog bottomDialog=new BottomDialog(HeartZiXunActivity.this);
		View dialogView=View.inflate(HeartZiXunActivity.this,R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin=(RelativeLayout) dialogView.findViewById(R.id.rl_wei_xin);//分享到微信好友
		RelativeLayout rl_wei_xin_peng_you=(RelativeLayout) dialogView.findViewById(R.id.rl_wei_xin_peng_you);//分享到微信朋友圈
		
		final String pageUrl ="http://www.app-service.example/enterInfoDetail.do?info_id="+info_id;
		// The loop overwrites on every non-empty info_pic, so pictures "a", "", "b", "" give "b";
		// with no images or none non-empty the value stays "".
		String infoPic="";//要分享的网络图片，取最后一张非空图片
		for(Object object:imageList){
			if((CommonUtils.nullToEmpty(((Map)object).get("info_pic"))).length()>0){
				infoPic=CommonUtils.nullToEmpty(((Map)object).get("info_pic"));
			}
		}
		// Copied into a final local so the anonymous click listeners below can capture it.
		final String imageUrl=infoPic;
		
		rl_wei_xin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share text is read from tv_content at click time, so it is empty if the
				// response has not yet filled the header.
				new ShareWeiXin(HeartZiXunActivity.this, tv_content.getText().toString().trim(), pageUrl, imageUrl).share();
				bottomDialog.hint();
			}
		});
		
		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(HeartZiXunActivity.this, tv_content.getText().toString().trim(), pageUrl, imageUrl).share();
				bottomDialog.hint();
			}
		});
		
		bottomDialog.addContentView(dialogView);
		bottomDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with MobclickAgent.onPause below so the analytics
		// library can track this screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
