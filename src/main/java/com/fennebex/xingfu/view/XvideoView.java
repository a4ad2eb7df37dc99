/*
 * Plays one video at a time in a SurfaceView through a MediaPlayer, and reports playback and
 * buffering progress to listeners or to an attached SeekBar and TextView. Setting a path calls
 * openVideo. openVideo builds a player only after surfaceCreated has stored the holder, releases
 * any earlier player, prepares it asynchronously, and playback starts in onPrepared. A Timer task
 * reads position and duration on its own thread once a second and passes them to the progress
 * listener. When a SeekBar is attached, that listener moves the bar and posts to the Handler,
 * which writes the mm:ss text. The Timer is cancelled by release and on detach, and startTimer
 * recreates it.
 */
package com.fennebex.xingfu.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class XvideoView extends SurfaceView {
	
	private static final int STATE_IDLE = 0;
	private Context mContext;
	
	private int mCurrentState = STATE_IDLE;
	private SurfaceHolder mSurfaceHolder = null;
	
	private int mVideoWidth;
	private int mVideoHeight;
	
	private String mPath = "";
	/**
	 * Volatile because the Timer thread reads this field while the UI-side methods replace it or
	 * set it to null.
	 */
	private volatile MediaPlayer mMediaPlayer;
	
	OnBufferProgressListener mBufferProgressListener;
	OnVideoProgressListener mOnVideoProgressListener;
	OnVideoPreparedListener mVideoPreparedListener;
	/**
	 * Created and scheduled at construction; startTimer only replaces it after release or detach
	 * has set it to null.
	 */
	private Timer mTimer = new Timer();

	private SeekBar mSeekBar;
	private TextView mTimeTextView;
	private ProgressBar mLoagingBar;
	private boolean mIsRepeat = false;
	
	public XvideoView(Context context) {
		this(context,null);
		
	}

	public XvideoView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public XvideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initData(context);
	}

	private void initData(Context pContext) {
		mContext = pContext;
		// The first tick runs at once, then one runs every 1000 ms.
		mTimer.schedule(new VideoTimerTask(), 0, 1000);
	}

	private void startTimer() {
		// The null check keeps a second Timer from being scheduled while one is still running.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new VideoTimerTask(), 0, 1000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	

	private void initView(Context context) {
		// Registering here lets surfaceCreated open a path that was set before the surface
		// existed.
		getHolder().addCallback(mSHCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	SurfaceHolder.Callback mSHCallback = new Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// An empty path means no video was requested, so nothing opens.
			if (mMediaPlayer == null && !"".equals(mPath)) {
				openVideo();
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}
	};

	private class VideoTimerTask extends TimerTask{

		@Override
		public void run() {
			// The field is copied once, so a concurrent release that sets it to null between the
			// check and the calls cannot cause a NullPointerException.
			MediaPlayer player = mMediaPlayer;
			if (player!=null&&mOnVideoProgressListener!=null) {
				try {
					mOnVideoProgressListener.VideoProgress(player.getCurrentPosition(),player.getDuration());
				} catch (IllegalStateException e) {
					// the player was released on another thread
				}
			}
		}
		
	}
	
	private void openVideo() {
		// Nothing plays until surfaceCreated has stored the holder; surfaceCreated then opens a
		// pending video.
		if (mSurfaceHolder == null) {
			return;
		}
		// release cancels the Timer as well as the old player, so startTimer then schedules a
		// fresh one.
		release();
		startTimer();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			// Looping is read from mIsRepeat only here, so setIsRepeat takes effect at the next
			// open.
			if (mIsRepeat) {
				mMediaPlayer.setLooping(true);
			}else {
				mMediaPlayer.setLooping(false);
			}
			// Returns at once; mPreparedListener starts playback once preparation finishes.
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	OnCompletionListener mCompletionListener = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};
	OnBufferingUpdateListener mBufferingUpdateListener =new OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mBufferProgressListener!=null) {
				// The percent is passed on unchanged; the SeekBar wiring uses it directly as
				// secondary progress.
				mBufferProgressListener.bufferProgressListener(mp,percent);
			}
			
		}
	};
	OnPreparedListener mPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mMediaPlayer.start();
			if (mVideoPreparedListener!=null) {
				mVideoPreparedListener.videoPreparedListener(mp);
			}
		}
	};
	
	public void release() {
		if (mMediaPlayer != null) {
			// A cancelled Timer cannot be scheduled again, so a new one is started when the next
			// video opens.
			if (mTimer!=null) {
				mTimer.cancel();
				mTimer = null;
			}
			// Resets, then releases, then sets the field to null, so later calls see no player and
			// fall back to their defaults.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}
	
	/**
	 * If the surface is not created yet, openVideo returns early and surfaceCreated opens the
	 * stored path later.
	 */
	public void setVideoPath(String pPath) {
		mPath = pPath;
		play();
	}

	public void play() {
		openVideo();
	}
	
	public void stop() {
		if (mMediaPlayer != null) {
			// Pauses without releasing, so start resumes from the same position.
			mMediaPlayer.pause();
		}
	}
	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public int getVideoWidth() {

		// These getters return 0 or false when no player exists.
		return mMediaPlayer!=null?mMediaPlayer.getVideoWidth():0;
	}

	public int getVideoHeight() {

		return mMediaPlayer!=null?mMediaPlayer.getVideoHeight():0;
	}

	public boolean isPlaying() {

		return mMediaPlayer!=null?mMediaPlayer.isPlaying():false;
	}

	public int getCurrentPosition() {

		return mMediaPlayer!=null?mMediaPlayer.getCurrentPosition():0;
	}
	
	public void setOnBufferProgressListener(
			OnBufferProgressListener bufferProgressListener) {
		mBufferProgressListener = bufferProgressListener;
	}
  public interface OnBufferProgressListener{
	  public void bufferProgressListener(MediaPlayer mp,int percent);
  }

	
	public void setOnVideoProgressListener(
			OnVideoProgressListener OnVideoProgressListener) {
		mOnVideoProgressListener = OnVideoProgressListener;
	}
  public interface OnVideoProgressListener{
	  public void VideoProgress(int pPosition,int Maxposition);
  }

  public void setOnVideoPreparedListener(
			OnVideoPreparedListener videoPreparedListener) {
		mVideoPreparedListener = videoPreparedListener;
	}
public interface OnVideoPreparedListener{
  public void videoPreparedListener(MediaPlayer mp);
}

/**
 * initSeeKBar replaces the progress and buffer listeners, so listeners set earlier are overwritten
 * and listeners set later override the bar wiring.
 */
public void setSeeKbar(SeekBar pSeekBar) {
	this.mSeekBar = pSeekBar;
	initSeeKBar();
}

/**
 * Created in the constructor, so handleMessage runs on that thread's looper, not on the Timer
 * thread that sends the messages.
 */
Handler handler = new Handler(){
	String totleTime;
	SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	Date date1 = new Date();
	{
		// UTC keeps the time zone offset out of the formatted millisecond count: 125000 ms formats
		// as 02:05. Whole hours are not shown.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	@Override
	public void handleMessage(Message msg) {
		// With no player, date1 keeps the last value, so the total time shown stays unchanged.
		if (null!=mMediaPlayer) {
			date1.setTime(mMediaPlayer.getDuration());
		}
		totleTime = format.format(date1);
		if (mTimeTextView!=null&&null!=mMediaPlayer) {
			date1.setTime(mMediaPlayer.getCurrentPosition());
			mTimeTextView.setText(format.format(date1)+"/"+totleTime);
		}
	}
};

public void setTimeText(TextView pTimeTextView) {
	mTimeTextView  = pTimeTextView;
}

public void setLoadingProgress(ProgressBar lagingBar){
	mLoagingBar = lagingBar;
}

public void setIsRepeat(boolean isRepeat){
	this.mIsRepeat = isRepeat;
}
private void initSeeKBar(){
	if (mSeekBar != null){
		setOnVideoProgressListener(new OnVideoProgressListener() {
			@Override
			public void VideoProgress(int pPosition, int Maxposition) {
				if (Maxposition > 0) {
					// Maps playback time onto the bar range: max 100, position 30000 ms, duration
					// 120000 ms gives 25. The product is computed in long.
					long pos = (long) mSeekBar.getMax() * pPosition/Maxposition;
					mSeekBar.setProgress((int)pos);
					
				}
				// Sent on every tick, even when the duration is 0, so the time text keeps
				// updating.
				handler.sendEmptyMessage(1);
			}
		});
		setOnBufferProgressListener(new OnBufferProgressListener() {
			@Override
			public void bufferProgressListener(MediaPlayer mp, int percent) {
				mSeekBar.setSecondaryProgress(percent);
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// target position in milliseconds, applied when the user releases the bar
			int progress;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (null != mMediaPlayer) {
					// The seek happens only when the touch ends, not while the thumb is being
					// dragged.
					mMediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (null != mMediaPlayer) {
					// Converts the bar value to milliseconds: progress 25, max 100 and duration
					// 120000 give 30000. The setProgress calls above also arrive here, so this
					// field follows playback as well.
					this.progress = (int) ((long) progress * mMediaPlayer.getDuration() / seekBar.getMax());
				}
			}
		});
		
		
	}
}



}
