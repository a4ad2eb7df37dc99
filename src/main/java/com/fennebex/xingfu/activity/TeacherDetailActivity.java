/*
 * Shows one teacher's details (name, sex, labels, city, level, introduction, registration time)
 * loaded once from the server. onCreate binds the views, then initData reads the teacher_id extra
 * and the stored user id and sends queryTeacherIntroduce.do behind a progress dialog.
 * whenAsyncTaskFinished closes the dialog and, on code "0000", fills the views through initInfo;
 * the level row opens MyGradeActivity for the same teacher.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherDetailActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{

	private ImageView iv_back;
	private ProgressDialog progressDialog;
	private String teacher_id="";
	/**
	 * Stored user id, -1 when none is saved; sent with the query.
	 */
	private int user_id=-1;
	private SharedPreferences sp;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_type;
	private TextView tv_address;
	private TextView tv_grade;
	private TextView tv_introduce;
	private TextView tv_time;
	private RelativeLayout rl_gride;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_teacher_detail);
		initView();
		// initView runs first because the response writes into the views it looks up.
		initData();
	}
	/**
	 * 初始化变量
	 */
	private void initData() {
		// Throws if the activity is started without extras.
		teacher_id=getIntent().getExtras().getString("teacher_id");
		sp=getSharedPreferences("user", Context.MODE_PRIVATE);  
	    user_id=sp.getInt("user_id", -1);  
	    queryTeacherIntroduce();
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rl_gride=(RelativeLayout) findViewById(R.id.rl_gride);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_grade=(TextView) findViewById(R.id.tv_grade);
		tv_introduce=(TextView) findViewById(R.id.tv_introduce);
		tv_time=(TextView) findViewById(R.id.tv_time);
		iv_back.setOnClickListener(this);
		rl_gride.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent myGradeIntent ;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_gride:
			myGradeIntent = new Intent(this,MyGradeActivity.class);
			// The grade screen receives the same teacher_id this screen was opened with.
			myGradeIntent.putExtra("teacher_id", teacher_id);
			startActivity(myGradeIntent);
			break;

		default:
			break;
		}
		
	}
		/**
	 * 查询老师的简介
	 */
	private void queryTeacherIntroduce() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("teacher_id", teacher_id);
		progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this,
				this, "queryTeacherIntroduce.do").execute();
		
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String  returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String	returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Any other return code just closes the dialog, with no message and the views left empty.
		if(returnCode.equals("0000")){
			if(servletName.equals("queryTeacherIntroduce.do")){
				initInfo(resMap);
			}
		}
		
	}
	private void initInfo(Map resMap) {
		tv_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));
		// Sex "1" shows male; any other value, including a missing one, shows female.
		if(CommonUtils.nullToEmpty(resMap.get("sex")).equals("1")){
			tv_sex.setText("男");
		}else tv_sex.setText("女");
		List labelList=(List)resMap.get("labelList");
		String labels="";
		// Joins label names with commas and no trailing comma, e.g. labels "a","b","c" give
		// "a,b,c"; an empty list gives "".
		for (int i = 0; i < labelList.size(); i++) {
			if(i==0)
				labels=labels+CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name"));
			else 
				labels=labels+","+CommonUtils.nullToEmpty(((Map)labelList.get(i)).get("label_name"));
		}
		tv_type.setText(labels);
		tv_address.setText(CommonUtils.nullToEmpty(resMap.get("city")));
		// The level is truncated to an int, e.g. 3.0 shows "LV.3>" and a missing level shows
		// "LV.0>".
		tv_grade.setText("LV."+(int)CommonUtils.null2DoubleZero(resMap.get("level"))+">");
		tv_introduce.setText(CommonUtils.nullToEmpty(resMap.get("introduce")));
		tv_time.setText(CommonUtils.nullToEmpty(resMap.get("register_time")));
	}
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
