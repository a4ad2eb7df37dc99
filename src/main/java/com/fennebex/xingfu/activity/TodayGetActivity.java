/*
 * Shows the credits a user gained today: on creation it sends one request carrying the teacher id
 * extra and the stored user id and type, then fills the layout from the reply. Eight flags each
 * mark a task view as achieved in an accent colour, and a list of records sets one credit amount
 * per credit type. The back button is the only interactive control, and nothing refreshes after
 * the first reply.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 名称: TodayGetActivity<br>
 * 详细描述: 今日所获Activity
 */
public class TodayGetActivity extends Activity implements
		WhenAsyncTaskFinished, View.OnClickListener {
	
	/** 共享参数.  */
	private SharedPreferences sp;
	/** 老师Id */
	private String teacher_id = "";
	/** 转圈圈View.  */
	private ProgressDialog progressDialog;
	private TextView share_one;
	private TextView video_one;
	private TextView note_one;
	private TextView fm_one;
	private TextView share_two;
	private TextView video_two;
	private TextView note_two;
	private TextView fm_two;
	private ImageView iv_back;
	private TextView fm;
	private TextView video;
	private TextView note;
	private TextView share;
	private TextView answer;
	private TextView zan;
	private TextView start;
	private TextView attention;
	private TextView add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//禁止横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//设置Xml
		setContentView(R.layout.activity_today_get);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// getExtras() must not be null, so the starter has to pass "teacher_id". sp must be
		// assigned before queryAddRecordByToday, which reads it.
		teacher_id = getIntent().getExtras().getString("teacher_id");
		sp = getSharedPreferences("user", MODE_PRIVATE);
		queryAddRecordByToday();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		share_one = (TextView) findViewById(R.id.share_one);
		video_one = (TextView) findViewById(R.id.video_one);
		note_one = (TextView) findViewById(R.id.note_one);
		fm_one = (TextView) findViewById(R.id.fm_one);
		share_two = (TextView) findViewById(R.id.share_two);
		video_two = (TextView) findViewById(R.id.video_two);
		note_two = (TextView) findViewById(R.id.note_two);
		fm_two = (TextView) findViewById(R.id.fm_two);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		fm = (TextView) findViewById(R.id.fm);
		video = (TextView) findViewById(R.id.video);
		note = (TextView) findViewById(R.id.note);
		share = (TextView) findViewById(R.id.share);
		answer = (TextView) findViewById(R.id.answer);
		zan = (TextView) findViewById(R.id.zan);
		start = (TextView) findViewById(R.id.start);
		attention = (TextView) findViewById(R.id.attention);
		add = (TextView) findViewById(R.id.add);
		iv_back.setOnClickListener(this);
	}
	
	/**
	 * 查询今日所获
	 */
	private void queryAddRecordByToday() {
		Map requestMap = new HashMap();
		//填入老师Id
		requestMap.put("teacher_id", teacher_id);
		//填写用户Id
		requestMap.put("user_id", sp.getInt("user_id", -1));
		//填写用户类型
		requestMap.put("user_type", sp.getString("user_type", ""));
		// The reply is routed back to whenAsyncTaskFinished under this servlet name.
		new CommonAsyncTask(requestMap, this, this,
				"queryAddRecordByToday.do").execute();
	}
	
	/**
	 * 网络请求返回<br>
	 * @param resMap 返回map
	 * @param servletName 请求servlet的名字
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Any other code leaves every view exactly as the layout defines it.
		if (returnCode.equals("0000") && servletName.equals("queryAddRecordByToday.do")) {
			setInfo(resMap);
		}
	}
	
	/**
	 * 设置信息<br>
	 * @param resMap 返回map
	 */
	private void setInfo(Map resMap) {
		// Each flag must equal "1"; any other value, including a missing key, leaves that view
		// untouched. The first-row views read the keys ending in "_open", the second row reads the
		// plain keys.
		if (CommonUtils.nullToEmpty(resMap.get("share_open")).equals("1")) {
			share_one.setText("已达成");
			share_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("tv_open")).equals("1")) {
			video_one.setText("已达成");
			video_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("fm_open")).equals("1")) {
			fm_one.setText("已达成");
			fm_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("log_open")).equals("1")) {
			note_one.setText("已达成");
			note_one.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("share")).equals("1")) {
			share_two.setText("已达成");
			share_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("tv")).equals("1")) {
			video_two.setText("已达成");
			video_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("log")).equals("1")) {
			note_two.setText("已达成");
			note_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		if (CommonUtils.nullToEmpty(resMap.get("fm")).equals("1")) {
			fm_two.setText("已达成");
			fm_two.setTextColor(Color.parseColor("#f6a93c"));
		}
		// Each record writes to the view for its credit_type, "1" through "9". Unknown types are
		// ignored, and when two records share a type, the later one wins.
		List list = (List) resMap.get("recordList");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				//电台
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("1")) {
					// The amount is cast from double to int, which drops the fraction, so 2.7 is
					// shown as "+2".
					fm.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//讲堂
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("2")) {
					video.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//笔记
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("3")) {
					note.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//分享
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("4")) {
					share.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//答题
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("5")) {
					answer.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//点赞
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("6")) {
					zan.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//登录
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("7")) {
					start.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//关注
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("8")) {
					attention.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
				//添加
				if (CommonUtils.nullToEmpty(map.get("credit_type")).equals("9")) {
					add.setText("+" + (int) CommonUtils.null2DoubleZero(map.get("credit_number")));
				}
			}
		}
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
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		// Paired with onPause so the analytics agent can measure time spent on this screen.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
