/*
 * Records video while the shoot button is held, using MovieRecorderView, and passes a long enough
 * clip to ShareVideoActivity. One touch listener drives the flow: a press starts recording,
 * dragging past the button's radius marks a cancel, and a release either discards the file or
 * accepts it. The recorder's finish callback and an accepted release both post to the same
 * Handler, which calls finishActivity on the main thread. onSaveInstanceState clears isFinish and
 * onResume sets it again, so no navigation happens while state is being saved.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.view.MovieRecorderView;
import com.umeng.analytics.MobclickAgent;

public class RecordViewActivity extends Activity {

	private Button mShootBtn;
	private MovieRecorderView mRecorderView;
	/**
	 * Gate for finishActivity: false between onSaveInstanceState and the next onResume.
	 */
	private boolean isFinish = true;
	private TextView tv_cancel_tag;
	/**
	 * Written on ACTION_MOVE and ACTION_DOWN, read on ACTION_UP to decide between discard and
	 * accept.
	 */
	private boolean isCancel = false;
	//取消按钮
	private TextView tv_cancel;
	/**
	 * Cleared once a clip is accepted, so later presses never start a second recording.
	 */
	private boolean canClick = true;
	/**
	 * Created as a field on the UI thread, so handleMessage runs there; the message's what value
	 * is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finishActivity();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.record_view_acitvity);
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		mShootBtn = (Button) findViewById(R.id.shoot_button);
		tv_cancel_tag = (TextView) findViewById(R.id.tv_cancel_tag);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mShootBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isCancel = false;
					tv_cancel_tag.setVisibility(View.VISIBLE);
					if (canClick) {
						// The callback only posts a message, so finishActivity runs on the main
						// thread whatever thread the recorder calls back from.
						mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
							@Override
							public void onRecordFinish() {
								handler.sendEmptyMessage(1);
							}
						});
					}
					break;
				case MotionEvent.ACTION_UP:
					tv_cancel_tag.setVisibility(View.GONE);
					// Release restores the idle colours and background that ACTION_MOVE may have
					// switched to the cancel style.
					tv_cancel_tag.setTextColor(Color.parseColor("#90ee90"));
					mShootBtn.setTextColor(Color.parseColor("#f28301"));
					mShootBtn.setBackgroundResource(R.drawable.circle_01);
					if (!isCancel) {
						
						// Only a count above 15 is accepted: 16 passes, 15 is rejected as too
						// short.
						if (mRecorderView.getTimeCount() > 15) {
							canClick = false;
							handler.sendEmptyMessage(1);
						} else {
							// A short clip is deleted before the recorder is stopped and released,
							// leaving nothing behind for the next press.
							if (mRecorderView.getVecordFile() != null) {
								mRecorderView.getVecordFile().delete();
							}
							mRecorderView.stopRecord();
							mRecorderView.releaseRecord();
							Toast.makeText(RecordViewActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
						}
						
					}else {
						//取消删除数据
						if (mRecorderView.getVecordFile() != null) {
							mRecorderView.getVecordFile().delete();
						}
						mRecorderView.stopRecord();
						mRecorderView.releaseRecord();
						Toast.makeText(RecordViewActivity.this, "取消", Toast.LENGTH_SHORT).show();
					}
					
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging farther than half the button width from its centre marks the
					// gesture as cancel; moving back inside clears it. The touch point is moved
					// into the parent's coordinates, where getLeft and getTop place the centre.
					float pointX = mShootBtn.getLeft() + mShootBtn.getWidth() / 2;
					float pointY = mShootBtn.getTop() + mShootBtn.getHeight() / 2;
					// Example: left 100 and width 200 put the centre at x 200; a touch at event x
					// 150 maps to 250, a distance of 50, which is under the 100 radius, so no
					// cancel.
					double diatance = Math.hypot(event.getX() + mShootBtn.getLeft() - pointX, event.getY() + mShootBtn.getTop() - pointY);
					if (diatance > mShootBtn.getWidth() / 2) {
						isCancel = true;
						mShootBtn.setBackgroundResource(R.drawable.bg_movie_add_shoot_1);
						mShootBtn.setTextColor(Color.parseColor("#ff4500"));
						tv_cancel_tag.setTextColor(Color.parseColor("#ff4500"));
					}else {
						isCancel = false;
						mShootBtn.setBackgroundResource(R.drawable.circle_01);
						mShootBtn.setTextColor(Color.parseColor("#f28301"));
						tv_cancel_tag.setTextColor(Color.parseColor("#f28301"));
					}
					break;
				}
				// Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener;
				// the button's normal click handling never runs.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
		MobclickAgent.onResume(this);
	}

	@Override  
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing the gate stops a later Handler message from starting ShareVideoActivity while
		// the activity is saving state; the recorder is stopped too.
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Needs a non-null recorded file, because its path becomes the "path" extra. The recorder is
	 * stopped before the path is read and the share screen starts.
	 */
	private void finishActivity(){
		if (isFinish) {
			mRecorderView.stop();
			Intent shareVideoIntent = new Intent(RecordViewActivity.this, ShareVideoActivity.class);
			shareVideoIntent.putExtra("path", mRecorderView.getVecordFile().toString());
			startActivity(shareVideoIntent);  
			this.finish();
		}
	}
	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);
		public void OnShootFailure();
	}
	
}
