package com.fennebex.xingfu.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fennebex.xingfu.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview on a SurfaceView with video recording through MediaRecorder to a new .mp4 file.
 * While recording, the time count goes up once a second and fills the progress bar; at the most
 * allowed time the recording stops by itself and the OnRecordFinishListener is called (on the
 * timer's thread).
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;

	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private Timer mTimer;
	private OnRecordFinishListener mOnRecordFinishListener;

	private int mWidth = 320;// video width
	private int mHeight = 240;// video height
	/**
	 * The longest recording, in seconds. The caller keeps only recordings longer than 15 s.
	 */
	private int mRecordMaxTime = 30;
	private int mTimeCount;// seconds recorded
	private File mVecordFile = null;

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setMax(mRecordMaxTime);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new CustomCallBack());
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				initCamera();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			freeCameraResource();
		}
	}

	/**
	 * Opens the back camera and shows its preview, turned for portrait.
	 */
	private void initCamera() throws IOException {
		if (mCamera != null) {
			freeCameraResource();
		}
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
		}
		if (mCamera == null) {
			return;
		}
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
	}

	private synchronized void freeCameraResource() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void createRecordDir() throws IOException {
		File sampleDir = new File(Environment.getExternalStorageDirectory(), "video");
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		mVecordFile = File.createTempFile("recording", ".mp4", sampleDir);
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		if (mCamera != null) {
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoSize(mWidth, mHeight);
		mMediaRecorder.setVideoEncodingBitRate(512 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * Starts recording to a new file. At the most allowed time the recording is stopped and
	 * onRecordFinishListener is called.
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		try {
			createRecordDir();
			if (mCamera == null) {
				initCamera();
			}
			initRecord();
			mTimeCount = 0;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTimeCount++;
					mProgressBar.setProgress(mTimeCount);
					if (mTimeCount == mRecordMaxTime) {
						stop();
						if (mOnRecordFinishListener != null) {
							mOnRecordFinishListener.onRecordFinish();
						}
					}
				}
			}, 1000, 1000);
		} catch (IOException e) {
			e.printStackTrace();
			releaseRecord();
			mTimeCount = 0;
		}
	}

	/**
	 * Stops the recording, frees the recorder and the camera.
	 */
	public synchronized void stop() {
		stopRecord();
		releaseRecord();
		freeCameraResource();
	}

	/**
	 * Stops the recording and the time count; the file keeps what was recorded.
	 */
	public synchronized void stopRecord() {
		mProgressBar.setProgress(0);
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start, with no data yet, throws; the file is then empty.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Frees the recorder and gives the camera back to the preview.
	 */
	public synchronized void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mMediaRecorder = null;
		if (mCamera != null) {
			try {
				mCamera.lock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public int getTimeCount() {
		return mTimeCount;
	}

	/**
	 * The file of the last recording, or null before the first.
	 */
	public File getVecordFile() {
		return mVecordFile;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			if (mr != null) {
				mr.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a recording reaches the most allowed time.
	 */
	public interface OnRecordFinishListener {
		void onRecordFinish();
	}
}
