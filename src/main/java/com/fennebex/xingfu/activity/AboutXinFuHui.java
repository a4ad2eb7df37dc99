/*
 * About screen whose three rows open the agreement, statement and about-us pages and whose back
 * icon closes it; one click handler serves all four views and dispatches on view id.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennebex.xingfu.R;
import com.umeng.analytics.MobclickAgent;

public class AboutXinFuHui extends Activity implements View.OnClickListener {
	private RelativeLayout rl_about_us, rl_law, rl_xieyi;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		setContentView(R.layout.about_xin_fu_view);
		initView();
	}

	private void initView() {
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_law = (RelativeLayout) findViewById(R.id.rl_law);
		rl_xieyi = (RelativeLayout) findViewById(R.id.rl_xieyi);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_about_us.setOnClickListener(this);
		rl_law.setOnClickListener(this);
		rl_xieyi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the back case, which only finishes; each other case builds its own
		// intent.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_xieyi://关于协议
			intent = new Intent(this, XieYiActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_law://声明
			intent = new Intent(this, Loywer.class);
			startActivity(intent);
			break;
		case R.id.rl_about_us://关于我们
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Umeng analytics; paired with MobclickAgent.onPause so the session
		// length is measured.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
