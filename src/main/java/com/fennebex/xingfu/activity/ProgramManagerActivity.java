/*
 * Shows two program-management pages, audio and video, inside one container, and switches between
 * them with two bottom tabs. Each page is created only when its tab is first chosen, and its view
 * is added to rl_content once. After that, only visibility changes, so a hidden page keeps its
 * views. initView builds and shows the audio page at start. The more icon opens a one-entry popup
 * that starts AudioRecoderActivity, and back finishes the screen.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.CommonActivityView;
import com.fennebex.xingfu.activity.view.MineFMView;
import com.fennebex.xingfu.activity.view.MineVideoView;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.umeng.analytics.MobclickAgent;

public class ProgramManagerActivity extends Activity implements OnClickListener{

	//布局
	private RelativeLayout rl_content;
	
	private ImageView iv_back;
	private ImageView iv_more;
	
	private RelativeLayout rl_audio;
	private RelativeLayout rl_video;
	
	private TextView tv_bottom_tag_01;
	private TextView tv_bottom_tag_02;
	
	//节目管理音频页面
	private CommonActivityView mineFMView;
	//节目管理视频页面
	private CommonActivityView mineVideoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_program_manager_view);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
	}

	private void initView() {
		rl_content = (RelativeLayout)findViewById(R.id.rl_content);
		rl_audio = (RelativeLayout)findViewById(R.id.rl_audio);
		rl_video = (RelativeLayout)findViewById(R.id.rl_video);
		tv_bottom_tag_01 = (TextView)findViewById(R.id.tv_bottom_tag_01);
		tv_bottom_tag_02 = (TextView)findViewById(R.id.tv_bottom_tag_02);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_more = (ImageView)findViewById(R.id.iv_more);
		
		rl_audio.setOnClickListener(this);
		rl_video.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		
		// Mirrors the rl_audio branch of onClick, so the screen opens with the audio page built,
		// attached and selected.
		if (mineFMView == null) {
			mineFMView = new MineFMView(this);
			rl_content.addView(mineFMView.getView());
		}
		// Exactly one tag view is visible at a time, marking the selected tab; both tab branches
		// keep that pairing.
		tv_bottom_tag_01.setVisibility(View.VISIBLE);
		tv_bottom_tag_02.setVisibility(View.GONE);
		changView(mineFMView.getView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			
			finish();
			break;
		case R.id.iv_more:
			
			showSelectDialog();
			
			break;
		case R.id.rl_audio:

			// The null guard builds and adds the page only once. Later clicks only bring the
			// existing view back into view instead of adding another child.
			if (mineFMView == null) {
				mineFMView = new MineFMView(this);
				rl_content.addView(mineFMView.getView());
			}
			tv_bottom_tag_01.setVisibility(View.VISIBLE);
			tv_bottom_tag_02.setVisibility(View.GONE);
			changView(mineFMView.getView());
			

			break;
		case R.id.rl_video:

			// Created lazily, so the video page costs nothing until its tab is first clicked.
			if (mineVideoView == null) {
				mineVideoView = new MineVideoView(this);
				rl_content.addView(mineVideoView.getView());
			}
			tv_bottom_tag_01.setVisibility(View.GONE);
			tv_bottom_tag_02.setVisibility(View.VISIBLE);
			changView(mineVideoView.getView());
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 切换显示页面
	 * @param mineView
	 */
	private void changView(View mineView) {
		// Every child of rl_content is hidden, including the target, and then only the target is
		// shown. This works for however many pages have been added so far.
		for (int i = 0; i < rl_content.getChildCount(); i++) {
			View view = rl_content.getChildAt(i);
			view.setVisibility(View.GONE);
		}
		mineView.setVisibility(View.VISIBLE); 
	}
	
	/**
	 * 显示选择对话框
	 */
	private void showSelectDialog() {
		
		
		View view = View.inflate(this, R.layout.common_select_pop, null);
		final TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
		TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
		// The shared popup layout has two entries; hiding and blanking the second leaves only the
		// record action.
		tv_two.setVisibility(View.GONE);
		tv_two.setText("");
		tv_one.setText("发布录音");
		
		// 100 dp wide, content height, and focusable (the last argument), so the popup takes input
		// while open.
		final PopupWindow pop = new PopupWindow(view, ViewCommonUtils.dip2px(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT, true); 

		tv_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent audioRecoderIntent = new Intent(ProgramManagerActivity.this, AudioRecoderActivity.class);
				startActivity(audioRecoderIntent);
				// pop is final so this listener can dismiss the popup after launching the recorder
				// screen.
				pop.dismiss();
			}
		});
		
		pop.setOutsideTouchable(true);
		// PopupWindow commonly needs a background drawable for outside touches and back presses to
		// dismiss it, which pairs with setOutsideTouchable above.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Anchored below iv_more, shifted 45 dp left and 3 dp down, so the 100 dp popup sits under
		// the right-hand icon.
		pop.showAsDropDown(iv_more, -ViewCommonUtils.dip2px(this, 45), ViewCommonUtils.dip2px(this, 3)); 
	
	}
	
	
	/**
	 * 统计用户访问
	 */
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
