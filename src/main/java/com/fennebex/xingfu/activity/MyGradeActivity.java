/*
 * Shows the signed-in user's level, credit and task progress for one teacher id. onCreate binds
 * the views, then initData reads teacher_id from the launching intent and user_id from the "user"
 * preferences and sends a single queryTeacherIntroduce.do request. The async reply comes back
 * through whenAsyncTaskFinished, which passes a successful one to initInfo to fill the texts, mark
 * the reached tasks and set the progress bar. lv and currentJifen are cached from that reply so
 * the grade-introduction screen can be opened with them; until it arrives they stay 0.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyGradeActivity extends Activity implements View.OnClickListener,WhenAsyncTaskFinished{

	private ImageView iv_back;
	private RelativeLayout rl_grade_introduce;
	private RelativeLayout rl_today_get;

	private TextView tv_grade;
	private TextView tv_current_jifen;
	private TextView tv_margin_jifen_num;

	private TextView share_one;
	private TextView video_one;
	private TextView note_one;
	private TextView fm_one;

	private TextView share_two;
	private TextView video_two;
	private TextView note_two;
	private TextView fm_two;

	private SeekBar sb;

	private ProgressDialog progressDialog;

	private String teacher_id = "";
	private SharedPreferences sp;
	/**
	 * Stays -1 when no "user_id" is stored, and that -1 is then sent to the server unchanged.
	 */
	private int user_id = -1;

	/**
	 * Filled only by initInfo, so a tap on the grade introduction before a successful reply
	 * forwards 0 and 0.
	 */
	private int lv = 0;
	private int currentJifen = 0;

	// Credit threshold needed to pass each level, indexed by level
	int[] jifen = {10, 20, 40, 80, 160, 320, 640,
			1200, 2400, 3700, 6300, 8200, 10600, 13400, 16600, 20400, 24800, 29800, 35600, 42000};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_my_grade_view);
		
		initView();
		initData();
		
	}

	private void initData() {
		// The activity must be started with extras; with no extras getExtras() returns null and
		// this line throws.
		teacher_id = getIntent().getExtras().getString("teacher_id");
		sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		
		// Must come after user_id is read, because the request map copies its current value.
		queryTeacherIntroduce();
	}

	private void initView() {
		rl_grade_introduce = (RelativeLayout)findViewById(R.id.rl_grade_introduce);
		rl_today_get = (RelativeLayout)findViewById(R.id.rl_today_get);
		tv_grade = (TextView)findViewById(R.id.tv_grade);
		tv_current_jifen = (TextView)findViewById(R.id.tv_current_jifen);
		tv_margin_jifen_num = (TextView)findViewById(R.id.tv_margin_jifen_num);

		share_one = (TextView)findViewById(R.id.share_one);
		video_one = (TextView)findViewById(R.id.video_one);
		note_one = (TextView)findViewById(R.id.note_one);
		fm_one = (TextView)findViewById(R.id.fm_one);

		share_two = (TextView)findViewById(R.id.share_two);
		video_two = (TextView)findViewById(R.id.video_two);
		note_two = (TextView)findViewById(R.id.note_two);
		fm_two = (TextView)findViewById(R.id.fm_two);
		sb = (SeekBar)findViewById(R.id.sb);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		
		rl_grade_introduce.setOnClickListener(this);
		rl_today_get.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rl_today_get:
			Intent intent = new Intent(MyGradeActivity.this,TodayGetActivity.class);
			intent.putExtra("teacher_id", teacher_id);
			startActivity(intent);
			break;
		// Hands the cached level and credit over, so the next screen needs no request of its own.
		case R.id.rl_grade_introduce:
			intent = new Intent(MyGradeActivity.this,GradeIntroduceActivity.class);
			intent.putExtra("lv", lv);
			intent.putExtra("currentJifen", currentJifen);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void queryTeacherIntroduce() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("teacher_id", teacher_id);
		// The dialog opened here is closed in whenAsyncTaskFinished, on both success and failure.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyGradeActivity.this, "请稍后...", false);
		CommonAsyncTask task = new CommonAsyncTask(requestMap,
				MyGradeActivity.this, this, "queryTeacherIntroduce.do");
		task.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Closed before the return code is checked, so a failed call does not leave the dialog
		// open.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only "0000" counts as success; any other code is dropped silently and the views keep
		// their layout values.
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryTeacherIntroduce.do")) {
				initInfo(resMap);
			}
		}
	}

	private void initInfo(Map resMap) {
		// Numbers come back through null2DoubleZero and are truncated to int, so a missing field
		// becomes 0.
		lv = (int)CommonUtils.null2DoubleZero(resMap.get("level"));
		currentJifen = (int)CommonUtils.null2DoubleZero(resMap.get("credit_number"));
		tv_grade.setText("LV" + (int)CommonUtils.null2DoubleZero(resMap.get("level")));
		tv_current_jifen.setText("" + (int)CommonUtils.null2DoubleZero(resMap.get("credit_number")));
		// Remaining credit is the current level's threshold minus the credit, e.g. level 2 with
		// credit 25 reads jifen[2] = 40 and shows 15.
		tv_margin_jifen_num.setText(""+(jifen[(int)CommonUtils.null2DoubleZero(resMap.get("level"))]-(int)CommonUtils.null2DoubleZero(resMap.get("credit_number"))));
		
		// The four *_open flags drive the first row and share/tv/log/fm drive the second; only the
		// string "1" marks a task as reached, and any other value leaves the layout's text and
		// color.
		if(CommonUtils.nullToEmpty(resMap.get("share_open")).equals("1")){
			share_one.setText("已达成");
			share_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if(CommonUtils.nullToEmpty(resMap.get("tv_open")).equals("1")){
			video_one.setText("已达成");
			video_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if(CommonUtils.nullToEmpty(resMap.get("fm_open")).equals("1")){
			fm_one.setText("已达成");
			fm_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if(CommonUtils.nullToEmpty(resMap.get("log_open")).equals("1")){
			note_one.setText("已达成");
			note_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		
		if(CommonUtils.nullToEmpty(resMap.get("share")).equals("1")){
			share_two.setText("已达成");
			share_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		if(CommonUtils.nullToEmpty(resMap.get("tv")).equals("1")){
			video_two.setText("已达成");
			video_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		if(CommonUtils.nullToEmpty(resMap.get("log")).equals("1")){
			note_two.setText("已达成");
			note_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		if(CommonUtils.nullToEmpty(resMap.get("fm")).equals("1")){
			fm_two.setText("已达成");
			fm_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		
		// Disabled so the bar can only display progress; with the example above it shows 25 of a
		// maximum of 40.
		sb.setEnabled(false);
		sb.setMax(jifen[(int)CommonUtils.null2DoubleZero(resMap.get("level"))]);
		sb.setProgress((int)CommonUtils.null2DoubleZero(resMap.get("credit_number")));
			 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the MobclickAgent analytics session, which onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
