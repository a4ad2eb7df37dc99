package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.XingFuXueView;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts the learning page (XingFuXueView, whose first page is a TeacherClassRoom) inside
 * rl_content. Both the back icon and the back key end the screen.
 */
public class MingShiClassesActivity extends Activity{
	private RelativeLayout rl_content;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE );
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ming_shi_classes_activity_view);
		initView();
	}

	private void initView() {
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		XingFuXueView xingFuXueView = new XingFuXueView(this);
		// The learning page is built with this activity as its context and added once, on
		// creation.
		rl_content.addView(xingFuXueView.getView());
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void back() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session. Keep paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
