/*
 * Shows one feature detail: a list whose header carries title, read count, update time, first
 * paragraph and a video view, with the remaining content rows drawn by the adapter from
 * contentList. feature_id from the launching intent is posted to queryFeatureDetail.do behind a
 * progress dialog. The callback fills the header from the top-level response map and appends the
 * response's list to contentList before notifying the adapter. initView runs before initData so
 * the header views exist when the callback fires.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.HuaXuDetailContentListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.XvideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 花絮详情界面
 */
public class HuaXuDetail extends Activity implements WhenAsyncTaskFinished {
	private TextView tv_title;//标题
	private TextView read_num;
	private TextView tv_time;
	private TextView tv_first_content;//第一段内容
	
	private String feature_id;//花絮专题ID
	
	/**
	 * The same instance is given to the adapter, so rows appear only after entries are added here
	 * and notifyDataSetChanged is called.
	 */
	private ArrayList contentList=new ArrayList();//花絮专题内容列表
	
	private XvideoView video_XvideoView;//视频
	
	private ListView lv_content;
	private HuaXuDetailContentListAdapter huaXuDetailContentListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.hua_xu_detail);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Read with get() and cast, so a non-String extra under "feature_id" throws
		// ClassCastException.
		feature_id=(String) getIntent().getExtras().get("feature_id");
		queryFeatureDetail();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		lv_content=(ListView)findViewById(R.id.lv_content);
		setHeader();
		lv_content.setAdapter(huaXuDetailContentListAdapter=new HuaXuDetailContentListAdapter(HuaXuDetail.this,contentList));
	}

	/**
	 * 设置listview的头部
	 */
	private void setHeader() {
		View headerView=View.inflate(HuaXuDetail.this,R.layout.hua_xu_content_header, null);
		tv_title=(TextView) headerView.findViewById(R.id.tv_title);//标题
		read_num=(TextView) headerView.findViewById(R.id.read_num);
		tv_time=(TextView) headerView.findViewById(R.id.tv_time);
		tv_first_content=(TextView) headerView.findViewById(R.id.tv_first_content);
		
		video_XvideoView=(XvideoView) headerView.findViewById(R.id.video_XvideoView);
		
		lv_content.addHeaderView(headerView);
		
	}
	
	/**
	 * 初始化头部信息
	 * @param resMap
	 */
	private void initHeadInfo(Map resMap) {
		tv_title.setText(CommonUtils.nullToEmpty(resMap.get("feature_title")));//标题
		// The count is cast to int, which truncates a fractional value, so 7.5 shows as "浏览：7".
		read_num.setText("浏览："+(int)(CommonUtils.null2DoubleZero(resMap.get("read_num"))));
		tv_time.setText("更新："+CommonUtils.nullToEmpty(resMap.get("create_time")));
		tv_first_content.setText(CommonUtils.nullToEmpty(resMap.get("feature_content")));
		
		// A missing feature_tv_path becomes "" before getImagePath builds the address handed to
		// the video view.
		String url=CommonUtils.getImagePath(CommonUtils.nullToEmpty(resMap.get("feature_tv_path")));
		video_XvideoView.setVideoPath(url);
	}

	/**
	 *@ClassDescription 查询花絮专题内容
	 */
	private void queryFeatureDetail() {
		Map params=new HashMap();
		params.put("feature_id", feature_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				HuaXuDetail.this, "请稍后...", false);
		new CommonAsyncTask(params, HuaXuDetail.this,HuaXuDetail.this, "queryFeatureDetail.do").execute();		
	}

	/**
	 * 返回数据
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Any other code only closes the dialog; returnMsg is read but never displayed.
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryFeatureDetail.do")) {
				// Header fields come from the top level of the response map, not from the content
				// list below.
				initHeadInfo(resMap);//初始化头部信息
				if(resMap.get("list")!=null  && ((List)resMap.get("list")).size()>0){
					contentList.addAll((List)resMap.get("list"));
					huaXuDetailContentListAdapter.notifyDataSetChanged();
				}
			} 
		}
	}
	
	/**
	 * Declared here but first assigned in queryFeatureDetail, which passes its current value to
	 * ShowDefaultProgressDialog and keeps the result for cancelling in the callback.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
