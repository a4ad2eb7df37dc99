/*
 * Shows the back camera's live preview on a full-screen SurfaceView built in code, and ties the
 * camera's life to that surface. The camera is opened and previewing once the surface exists, and
 * it is released when the surface goes away. mCamera is the only shared state. It is non-null only
 * between a successful open and a call to releaseCamera, and both the failure path and
 * surfaceDestroyed go through that call.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 直播采集: the camera preview that the live-stream sheet opens. It only shows the back camera;
 * nothing is sent anywhere.
 */
public class CaiJiActivity extends Activity implements SurfaceHolder.Callback {
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		// The camera work waits for surfaceCreated, because setPreviewDisplay needs a holder whose
		// surface already exists.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// Rotates the preview by 90 degrees to match the portrait lock set in onCreate.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// A failure after open leaves mCamera set; releasing here nulls it, so the later
			// surfaceDestroyed call finds nothing to release.
			releaseCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Nulling the field makes any second call a no-op.
			mCamera = null;
		}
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
