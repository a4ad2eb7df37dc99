/*
 * Records the user's voice to an MP3 file while up to two chosen background tracks can be played,
 * then lets the user replay, re-record or pass the take on to SendAudioActivity. Tapping the
 * record button calls start(), which builds a new RecordingThread and Mp3EncodeThread that share
 * recordQueue and the handler, with the encoder writing to resultAudioPath. A one-second Timer
 * adds to audioLength while isRecording is set, refreshes the three seek bars, and sends handler
 * messages that redraw the time label. Tracks come back from AddBackgroundMusicActivity, and
 * musicNum, set before that screen opens, picks the slot that gets them. A phone-state broadcast
 * ends recording the same way the record button does.
 */
package com.fennebex.xingfu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.audio.Mp3EncodeThread;
import com.fennebex.xingfu.audio.RecordingThread;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.view.WaveView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One onClick handles every clickable view by switching on its id; the two seek bars have their
 * own listener classes.
 */
public class AudioRecoderActivity extends Activity implements OnClickListener {
	//UI
	private RelativeLayout rl_add_music_one;//无音乐，增加bgm
	/**
	 * For each slot, the add layout is shown until a track is picked, and then onActivityResult
	 * swaps it for the control layout.
	 */
	private RelativeLayout rl_add_music_two;
	private RelativeLayout rl_music_contral_one;//有音乐，控制播放和时间
	private RelativeLayout rl_music_contral_two;
	private ImageView iv_play_one;
	private ImageView iv_play_two;
	private TextView tv_music_name_one;//音乐名称
	private TextView tv_music_name_two;//音乐名称
	private SeekBar sb_music_progress_one;//控制音乐进度
	private SeekBar sb_music_progress_two;//控制音乐进度
	private ImageView iv_record;//录音
	private TextView tv_record_tag;//录音标签，暂停、开始录制
	private LinearLayout ll_stop_or_restart;//重新录制
	private LinearLayout ll_save;//录音完成
	private ImageView iv_left;
	private TextView tv_left;
	@SuppressWarnings("unused")
	private TextView tv_path;
	private WaveView wv_wave;//波形图
	private TextView tv_audio_time;//录音时长
	private FrameLayout fl_top;
	private SeekBar sb_music_progress_test;//录制完的音乐控制
	private LinearLayout ll_test_play;
	private ImageView iv_test_play_or_stop;
	private TextView tv_test_play_or_stop;
	private ImageView iv_back;
	private ImageView iv_xunhuan;
	private ImageView iv_xunhuan_two;
	//试听录音的播放器
	private MediaPlayer mTestMediaPlayer;
	
	//data
	private int musicNum=1;
	private String backMusicOne="";//背景音乐1的路径
	private String musicNameOne="";//背景音乐名字1
	private String backMusicTwo="";//背景音乐2的路径
	private String musicNameTwo="";//背景音乐名字2
	/**
	 * Each start() clears the queue and hands it to both new threads, so a new take or a resumed
	 * take never begins with buffers left over from the previous one.
	 */
	private BlockingQueue<short[]> recordQueue=new LinkedBlockingQueue<short[]>();
	/**
	 * True only between start() and stop(). The timer counts audioLength only while it is set, and
	 * the phone receiver and onDestroy call stop() only while it is set.
	 */
	private boolean isRecording=false;
	private RecordingThread recordingThread;
	private Mp3EncodeThread mp3EncodeThread;
	/**
	 * Re-record deletes this file and picks a new timestamped name. Pausing and resuming with the
	 * record button keeps the same path, so the next start() gives the new encoder the same file.
	 */
	private String resultAudioPath="";//录音文件路径
	private Timer mTimer;
	private phoneCommingReceiver phoneReceiver;
	private MediaPlayer mMediaPlayer1;//播放选择的背景音乐1的mediaplayer
	private MediaPlayer mMediaPlayer2;//播放选择的背景音乐2的mediaplayer
	/**
	 * Set in onPrepared and cleared in release. continuePlay1 and continuePlay2 call start only
	 * after the flag is set, so a play tap during asynchronous preparation changes the icon but
	 * starts nothing.
	 */
	private boolean mPrepared1, mPrepared2;//背景音乐播放器是否已准备完成
	/**
	 * Counted in whole seconds, one per timer tick while recording. Save needs at least 30 and
	 * sends the value times 1000 as milliseconds.
	 */
	private int audioLength=0;//录音时长
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
	private Date mDate;
	private boolean isXunHuan01=false;
	private boolean isXunHuan02=false;
	/**
	 * "1" means the slot's value is passed straight to setDataSource as a path. Any other value,
	 * including an empty string, makes playBack open it as an asset name.
	 */
	private String type1="1";
	private String type2="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//只允许竖屏
		setContentView(R.layout.audio_recoder_activity_view);
		// The formatted value is a playback position, not a clock time, so UTC keeps the local
		// offset out of it: 75000 ms prints as 01:15.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Views must be bound before initData, because the timer task it schedules reads the seek
		// bars and text views.
		initView();
		initData();
	}
	
	private void initData() {
		mTimer=new Timer();
		// First run is immediate and later runs are 1000 ms apart; the timer thread only posts
		// work to the UI thread.
		mTimer.schedule(new AudioTimerTask(), 0, 1 * 1000);
		// The millisecond timestamp gives each take a distinct file name.
		resultAudioPath="/sdcard/"+ System.currentTimeMillis()+ "_recording.mp3";
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.setPriority(Integer.MAX_VALUE);
		// The reference is kept so onDestroy can unregister the same instance.
		registerReceiver(phoneReceiver=new phoneCommingReceiver(), intentFilter);
	}
	
	private void initView() {
		rl_add_music_one=(RelativeLayout) this.findViewById(R.id.rl_add_music_one);
		rl_add_music_two=(RelativeLayout) this.findViewById(R.id.rl_add_music_two);
		rl_music_contral_one=(RelativeLayout) this.findViewById(R.id.rl_music_contral_one);
		rl_music_contral_two=(RelativeLayout) this.findViewById(R.id.rl_music_contral_two);
		iv_play_one=(ImageView) this.findViewById(R.id.iv_play_one);
		iv_play_two=(ImageView) this.findViewById(R.id.iv_play_two);
		tv_music_name_one=(TextView) this.findViewById(R.id.tv_music_name_one);
		tv_music_name_two=(TextView) this.findViewById(R.id.tv_music_name_two);
		sb_music_progress_one=(SeekBar) this.findViewById(R.id.sb_music_progress_one);
		sb_music_progress_two=(SeekBar) this.findViewById(R.id.sb_music_progress_two);
		iv_record=(ImageView) this.findViewById(R.id.iv_record);
		ll_stop_or_restart=(LinearLayout) this.findViewById(R.id.ll_stop_or_restart);
		ll_save=(LinearLayout) this.findViewById(R.id.ll_save);
		iv_left=(ImageView) this.findViewById(R.id.iv_left);
		tv_left=(TextView) this.findViewById(R.id.tv_left);
		wv_wave=(WaveView) this.findViewById(R.id.wv_wave);
		tv_audio_time=(TextView) this.findViewById(R.id.tv_audio_time);
		fl_top=(FrameLayout) this.findViewById(R.id.fl_top);
		sb_music_progress_test=(SeekBar) this.findViewById(R.id.sb_music_progress_test);
		ll_test_play=(LinearLayout) this.findViewById(R.id.ll_test_play);
		iv_test_play_or_stop=(ImageView) this.findViewById(R.id.iv_test_play_or_stop);
		tv_test_play_or_stop=(TextView) this.findViewById(R.id.tv_test_play_or_stop);
		iv_back=(ImageView) this.findViewById(R.id.iv_back);
		iv_xunhuan=(ImageView) this.findViewById(R.id.iv_xunhuan);
		iv_xunhuan_two=(ImageView) this.findViewById(R.id.iv_xunhuan_two);
		tv_record_tag=(TextView) this.findViewById(R.id.tv_record_tag);
		tv_path=(TextView) this.findViewById(R.id.tv_path);
		
		rl_add_music_one.setOnClickListener(this);
		rl_add_music_two.setOnClickListener(this);
		rl_music_contral_one.setOnClickListener(this);
		rl_music_contral_two.setOnClickListener(this);
		iv_play_one.setOnClickListener(this);
		iv_play_two.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		ll_stop_or_restart.setOnClickListener(this);
		ll_save.setOnClickListener(this);
		ll_test_play.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_xunhuan.setOnClickListener(this);
		iv_xunhuan_two.setOnClickListener(this);
		
		// Each slot gets its own listener instance, because each keeps a pending seek target for
		// one player.
		sb_music_progress_one.setOnSeekBarChangeListener(new OnSeekBarChangeListenerOne());
		sb_music_progress_two.setOnSeekBarChangeListener(new OnSeekBarChangeListenerTwo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.ll_test_play:
			// The player is null before the first replay of the current take, because start and
			// re-record release it. A tap then builds a new player; otherwise the tap toggles
			// pause and resume.
			if (mTestMediaPlayer!=null) {
				if (mTestMediaPlayer.isPlaying()) {
					mTestMediaPlayer.pause();
					iv_test_play_or_stop.setImageResource(R.drawable.play_01);
					tv_test_play_or_stop.setText("试听");
				} else {
					mTestMediaPlayer.start();
					iv_test_play_or_stop.setImageResource(R.drawable.stop_01);
					tv_test_play_or_stop.setText("暂停");
				}
			} else {
				testPlay();
				sb_music_progress_test.setVisibility(View.VISIBLE);
				iv_test_play_or_stop.setImageResource(R.drawable.stop_01);
				tv_test_play_or_stop.setText("暂停");
			}
			break;
		case R.id.rl_add_music_one:
		case R.id.rl_music_contral_one:
			// musicNum must be set before the picker opens, so the result is stored in slot 1 and
			// not slot 2.
			musicNum=1;
			//释放两个背景音乐播放器
			release1();
			release2();
			if (mMediaPlayer1!=null) {
				mMediaPlayer1.setLooping(false);
			}
			// Looping lives on the player, and the next play creates a new unlooped player, so the
			// flag and icon are reset to match.
			isXunHuan01=false;
			iv_xunhuan.setImageResource(R.drawable.xunhuan_02);
			Intent addBackgroundMusicIntent = new Intent(AudioRecoderActivity.this, AddBackgroundMusicActivity.class);
			startActivityForResult(addBackgroundMusicIntent, 0);
			break;
		case R.id.iv_play_one:
			// The slots play one at a time: tapping slot 1 first pauses slot 2.
			if (mMediaPlayer2!=null&&mMediaPlayer2.isPlaying()) {
				mMediaPlayer2.pause();
				iv_play_two.setImageResource(R.drawable.play_06);
			}
			// There are three cases. A playing player is paused. An existing idle player is
			// resumed, which continuePlay1 ignores until it is prepared. With no player, a new one
			// is prepared and started in onPrepared. In both of the last two cases the stop icon
			// is shown right away.
			if (mMediaPlayer1!=null&&mMediaPlayer1.isPlaying()) {
				pause1();
				iv_play_one.setImageResource(R.drawable.play_06);
			} else if (mMediaPlayer1!=null&&!mMediaPlayer1.isPlaying()) {
				continuePlay1();
				iv_play_one.setImageResource(R.drawable.stop_03);
			}else{
				playBackMusic1();
				iv_play_one.setImageResource(R.drawable.stop_03);
			}
			break;
		case R.id.iv_xunhuan:
			// With no player the tap does nothing, so looping can only be set on a track that has
			// been played at least once.
			if (mMediaPlayer1!=null) {
				if (!isXunHuan01) {
					mMediaPlayer1.setLooping(true);
					isXunHuan01=true;
					iv_xunhuan.setImageResource(R.drawable.xunhuan_01);
				} else {
					mMediaPlayer1.setLooping(false);
					isXunHuan01=false;
					iv_xunhuan.setImageResource(R.drawable.xunhuan_02);
				}
			}
			break;
		case R.id.rl_add_music_two:
		case R.id.rl_music_contral_two:
			musicNum=2;
			release1();
			release2();
			if (mMediaPlayer2!=null) {
				mMediaPlayer2.setLooping(false);
			}
			isXunHuan02=false;
			iv_xunhuan_two.setImageResource(R.drawable.xunhuan_02);
			Intent addBackgroundMusicIntent_1 = new Intent(AudioRecoderActivity.this, AddBackgroundMusicActivity.class);
			startActivityForResult(addBackgroundMusicIntent_1, 0);
			break;
		case R.id.iv_play_two:
			if (mMediaPlayer1!=null&&mMediaPlayer1.isPlaying()) {
				mMediaPlayer1.pause();
				iv_play_one.setImageResource(R.drawable.play_06);
			}
			if (mMediaPlayer2!=null&&mMediaPlayer2.isPlaying()) {
				pause2();
				iv_play_two.setImageResource(R.drawable.play_06);
			} else if (mMediaPlayer2!=null&&!mMediaPlayer2.isPlaying()) {
				continuePlay2();
				iv_play_two.setImageResource(R.drawable.stop_03);
			} else {
				playBackMusic2();
				iv_play_two.setImageResource(R.drawable.stop_03);
			}
			break;
		case R.id.iv_xunhuan_two:
			if (mMediaPlayer2!=null) {
				if (!isXunHuan02) {
					mMediaPlayer2.setLooping(true);
					isXunHuan02=true;
					iv_xunhuan_two.setImageResource(R.drawable.xunhuan_01);
				} else {
					mMediaPlayer2.setLooping(false);
					isXunHuan02=false;
					iv_xunhuan_two.setImageResource(R.drawable.xunhuan_02);
				}
			}
			break;
		case R.id.iv_record:
			// Record toggles between two states. Stopping ends both threads, shows the re-record,
			// save and replay controls, and pauses any background track.
			if (isRecording) {
				tv_record_tag.setText("点击开始录制");
				stop();
				isRecording=false;
				iv_record.setImageResource(R.drawable.acdio_record_01);
				ll_stop_or_restart.setVisibility(View.VISIBLE);
				ll_save.setVisibility(View.VISIBLE);
				ll_test_play.setVisibility(View.VISIBLE);
				
				if (mMediaPlayer1!=null&&mMediaPlayer1.isPlaying()) {
					mMediaPlayer1.pause();
					iv_play_one.setImageResource(R.drawable.play_06);
				}
				if (mMediaPlayer2!=null&&mMediaPlayer2.isPlaying()) {
					mMediaPlayer2.pause();
					iv_play_two.setImageResource(R.drawable.play_06);
				}
			} else {
				// Any replay player is fully released and its controls are hidden before start(),
				// so no player is left open on the file the encoder is about to write.
				fl_top.setBackgroundColor(Color.parseColor("#33353b"));
				iv_record.setImageResource(R.drawable.acdio_record_02);
				ll_stop_or_restart.setVisibility(View.GONE);
				ll_save.setVisibility(View.GONE);
				if (mTestMediaPlayer!=null) {
					if (mTestMediaPlayer.isPlaying()) {
						mTestMediaPlayer.stop();
					} 
					mTestMediaPlayer.reset();
					mTestMediaPlayer.release();
					mTestMediaPlayer=null;
				}
				ll_test_play.setVisibility(View.GONE);
				iv_test_play_or_stop.setImageResource(R.drawable.play_01);
				tv_test_play_or_stop.setText("试听");
				sb_music_progress_test.setVisibility(View.GONE);
				// Set before start(), so the next timer tick already counts this take.
				isRecording=true;
				start();
				tv_record_tag.setText("点击暂停");
			}
			break;
		case R.id.ll_stop_or_restart:
			// Re-record zeroes the counter, deletes the old file, and picks a fresh path before
			// start() gives it to the new encoder. Background players keep their current state.
			audioLength=0;
			new File(resultAudioPath).delete();
			resultAudioPath="/sdcard/"+ System.currentTimeMillis()+ "_recording.mp3";
			iv_record.setImageResource(R.drawable.acdio_record_02);
			ll_stop_or_restart.setVisibility(View.GONE);
			ll_save.setVisibility(View.GONE);
			ll_test_play.setVisibility(View.GONE);
			if (mTestMediaPlayer!=null) {
				if (mTestMediaPlayer.isPlaying()) {
					mTestMediaPlayer.stop();
				} 
				mTestMediaPlayer.reset();
				mTestMediaPlayer.release();
				mTestMediaPlayer=null;
			}
			ll_test_play.setVisibility(View.GONE);
			iv_test_play_or_stop.setImageResource(R.drawable.play_01);
			tv_test_play_or_stop.setText("试听");
			sb_music_progress_test.setVisibility(View.GONE);
			isRecording=true;
			start();
			tv_record_tag.setText("点击暂停");
			break;
		case R.id.ll_save:
			//不能过短
			if (audioLength<30) {
				Toast.makeText(this, "您的录音太短，至少30S", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(AudioRecoderActivity.this, SendAudioActivity.class);
			intent.putExtra("audio_path", resultAudioPath);
			// Seconds become milliseconds as a long: 45 becomes 45000L.
			intent.putExtra("audio_time", audioLength*1000L);// 毫秒为单位
			int RadioSize=0;
			try {
				FileInputStream fis = new FileInputStream(resultAudioPath);
				// available() on a new stream is used as the file size. If opening fails,
				// RadioSize stays 0 and 0 is sent.
				RadioSize = fis.available();
				fis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			intent.putExtra("radio_size", (long)RadioSize);// 传过去的字节数
			startActivity(intent);
			// After SendAudioActivity is launched, back() releases all players and finishes this
			// screen.
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * Releases all three media players before finishing. The timer, the receiver and any running
	 * threads are handled in onDestroy.
	 */
	private void back(){
		release1();
		release2();
		releaseTestPlayer();
		this.finish();
	}
	
	//播放最后生成的声音，供试听
	private void testPlay(){
		// Releasing first means at most one replay player exists.
		releaseTestPlayer();
		try {
			mTestMediaPlayer = new MediaPlayer();
			mTestMediaPlayer.setDataSource(resultAudioPath);
			// prepareAsync returns at once, and playback begins in onPrepared.
			mTestMediaPlayer.prepareAsync();
			mTestMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mTestMediaPlayer.start();
				}
			});
			// On completion only the icon and label revert. The player is kept, so the next tap
			// calls start() on it, and MediaPlayer then plays again from the beginning.
			mTestMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					iv_test_play_or_stop.setImageResource(R.drawable.play_01);
					tv_test_play_or_stop.setText("试听");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Nulling the field matters, because onClick and the timer use null to mean that no replay
	 * player exists.
	 */
	private void releaseTestPlayer(){
		if (mTestMediaPlayer!=null) {
			mTestMediaPlayer.reset();
			mTestMediaPlayer.release();
			mTestMediaPlayer=null;
		}
	}
	
	/**
	 * A Thread can be started only once, so each take and each resume creates new thread
	 * instances.
	 */
	public void start() {
		recordQueue.clear();

		// Initialize and start RecordingThread
		recordingThread = new RecordingThread(handler, recordQueue);
		recordingThread.start();

		// Initialize and start Mp3EncodeThread
		mp3EncodeThread = new Mp3EncodeThread(handler, recordQueue,
				resultAudioPath);
		mp3EncodeThread.start();

	}

	/**
	 * start() must have run first, since both thread fields are null until then. Every caller
	 * checks isRecording before calling this.
	 */
	public void stop() {
		// Stop recording and stop MP3 encoding
		recordingThread.stopRecording();

		mp3EncodeThread.stopMp3Encode();
	}
	
	//接收addBackgroundMusicActivity返回的值,根据单击的空白来区分是修改第几条音乐
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns null data and leaves the slot unchanged. requestCode and
		// resultCode are not checked.
		if (data!=null&&data.getExtras()!=null) {
			if (musicNum==1) {
				rl_music_contral_one.setVisibility(View.VISIBLE);
				rl_add_music_one.setVisibility(View.GONE);
				backMusicOne= CommonUtils.nullToEmpty(data.getExtras().getString("music_uri"));
				musicNameOne = CommonUtils.nullToEmpty(data.getExtras().getString("music_name"));
				type1 = CommonUtils.nullToEmpty(data.getExtras().getString("type"));
				tv_music_name_one.setText(musicNameOne);
			}else{
				rl_music_contral_two.setVisibility(View.VISIBLE);
				rl_add_music_two.setVisibility(View.GONE);
				backMusicTwo= CommonUtils.nullToEmpty(data.getExtras().getString("music_uri"));
				musicNameTwo = CommonUtils.nullToEmpty(data.getExtras().getString("music_name"));
				type2 = CommonUtils.nullToEmpty(data.getExtras().getString("type"));
				tv_music_name_two.setText(musicNameTwo);
			}
		}
		
	}
	
	/**
	 * Minutes and seconds are padded to two digits each, and minutes have no cap: 75 gives
	 * "01:15", 605 gives "10:05" and 6000 gives "100:00".
	 */
	private String formatAudioTime() {
		String mTimeString = "00:00";
		if (audioLength / 60 < 10) {
			if (audioLength % 60 < 10) {
				mTimeString = "0" + audioLength / 60 + ":" + "0"
						+ audioLength % 60;
			} else {
				mTimeString = "0" + audioLength / 60 + ":" + audioLength % 60;
			}
		} else {
			if (audioLength % 60 < 10) {
				mTimeString = audioLength / 60 + ":" + "0" + audioLength % 60;
			} else {
				mTimeString = audioLength / 60 + ":" + audioLength % 60;
			}
		}
		return mTimeString;
	}
	
	/**
	 * Runs on the Timer's own thread once per second and posts its work to the UI thread.
	 */
	private class AudioTimerTask extends TimerTask {

		@Override
		public void run() {
			// The players are released on the main thread, so they are read there too: a tick
			// never reaches a player that a click has just released.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMediaPlayer1 != null){
						// The bar position is max × position / duration, using float division:
						// with max 100, position 30000 and duration 120000, this gives 25.
						sb_music_progress_one.setProgress((int) (sb_music_progress_one.getMax()
								* ((float)mMediaPlayer1.getCurrentPosition() /
										mMediaPlayer1.getDuration())));
					}
					if (mMediaPlayer2 != null){
						sb_music_progress_two.setProgress((int) (sb_music_progress_two.getMax()
								* ((float)mMediaPlayer2.getCurrentPosition()/
										mMediaPlayer2.getDuration())));
					}
					if (mTestMediaPlayer != null){
						sb_music_progress_test.setProgress((int) (sb_music_progress_test.getMax()
								* ((float)mTestMediaPlayer.getCurrentPosition() /
										mTestMediaPlayer.getDuration())));
						// Message 3 makes the label show replay position over take length while a
						// replay player exists.
						handler.sendEmptyMessage(3);
					}
					if (isRecording) {
						// The counter is changed on the UI thread, the same thread on which save
						// and formatAudioTime read it.
						audioLength++;
						handler.sendEmptyMessage(2);
					}
				}
			});
		}
	}
	
	/*
	 * 播放背景音乐相关
	 */
	private void playBackMusic1(){
		// Any earlier slot-1 player is released first, so each slot holds at most one player.
		release1();
		mMediaPlayer1 = new MediaPlayer();
		try {
			// Assets are inside the APK, so they are opened as an AssetFileDescriptor and passed
			// in with their start offset and length, not as a path.
			if (type1.equals("1")) {
				mMediaPlayer1.setDataSource(backMusicOne);
			} else {
				AssetFileDescriptor af = this.getResources().getAssets()
						.openFd(backMusicOne);
				mMediaPlayer1.setDataSource(af.getFileDescriptor(),
						af.getStartOffset(), af.getLength());
				// The descriptor is closed as soon as setDataSource has taken it.
				af.close();
			}
			mMediaPlayer1.prepareAsync();
			mMediaPlayer1.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The icon reverts to play only when the track is not set to loop.
					if (!mMediaPlayer1.isLooping()) {
						iv_play_one.setImageResource(R.drawable.play_06);
					}
				}
			});
			mMediaPlayer1.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared1 = true;
					mMediaPlayer1.start();
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pause1() {
		if (null != mMediaPlayer1 && mMediaPlayer1.isPlaying()) {
			mMediaPlayer1.pause();
		}
	}
	
	private void continuePlay1() {
		// All three conditions are needed: a player exists, it has finished preparing, and it is
		// not already playing.
		if (null != mMediaPlayer1 && mPrepared1 && !mMediaPlayer1.isPlaying()) {
			mMediaPlayer1.start();
		}
	}
	
	private void release1(){
		if (mMediaPlayer1 != null) {
			// release also resets the icon, so callers that discard the player leave the slot
			// showing play.
			iv_play_one.setImageResource(R.drawable.play_06);
			mMediaPlayer1.reset();
			mMediaPlayer1.release();
			mMediaPlayer1 = null;
			mPrepared1 = false;
		}
	}
	
	private void playBackMusic2(){
		release2();
		mMediaPlayer2 = new MediaPlayer();
		try {
			if (type2.equals("1")) {
				mMediaPlayer2.setDataSource(backMusicTwo);
			} else {
				AssetFileDescriptor af = this.getResources().getAssets()
						.openFd(backMusicTwo);
				mMediaPlayer2.setDataSource(af.getFileDescriptor(),
						af.getStartOffset(), af.getLength());
				af.close();
			}
			mMediaPlayer2.prepareAsync();
			mMediaPlayer2.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (!mMediaPlayer2.isLooping()) {
						iv_play_two.setImageResource(R.drawable.play_06);
					}
				}
			});
			mMediaPlayer2.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared2 = true;
					mMediaPlayer2.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pause2() {
		if (null != mMediaPlayer2 && mMediaPlayer2.isPlaying()) {
			mMediaPlayer2.pause();
		}
	}
	
	private void release2(){
		if (mMediaPlayer2 != null) {
			iv_play_two.setImageResource(R.drawable.play_06);
			mMediaPlayer2.reset();
			mMediaPlayer2.release();
			mMediaPlayer2 = null;
			mPrepared2 = false;
		}
	}
	
	private void continuePlay2() {
		if (null != mMediaPlayer2 && mPrepared2 && !mMediaPlayer2.isPlaying()) {
			mMediaPlayer2.start();
		}
	}
	/*
	 * 播放背景音乐相关结束
	 */

	/*
	 * ui回调区
	 */
	private Handler handler = new Handler() {
		// What-codes: 2 comes from the timer while recording, 3 from the timer while a replay
		// player exists, and 0 carries a level. Any other code is ignored.
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// 通过handle实现对于主控件的控制
				tv_audio_time.setText(formatAudioTime());
			} else if (msg.what == 3 && mTestMediaPlayer != null) {
				// The millisecond position goes through the UTC mm:ss format: a position of 65000
				// in a 90 s take shows "01:05/01:30".
				mDate = new Date(mTestMediaPlayer.getCurrentPosition());
				tv_audio_time.setText(dateFormat.format(mDate)+"/"+formatAudioTime());
			}else if (msg.what == 0) {
				// Only RecordingThread's level message (what 0) is a volume level in arg1 for the
				// waveform.
				wv_wave.setVolume(msg.arg1);
			}
		}
	};
	/*
	 * ui回调区结束
	 */
	
	/*
	 * 拖动条监听
	 */
	private class OnSeekBarChangeListenerOne implements OnSeekBarChangeListener {
		/**
		 * Holds the target position in milliseconds. It is recomputed on every change, including
		 * the timer's own setProgress calls, but applied only when a drag ends, so the player
		 * seeks once.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (mMediaPlayer1!=null) {
				// The long cast keeps the product of progress and duration from overflowing an
				// int. Progress 50 of max 100 with a 200000 ms track gives 100000 ms.
				this.progress = (int) ((long) progress * mMediaPlayer1.getDuration() / seekBar.getMax());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mMediaPlayer1!=null) {
				mMediaPlayer1.seekTo(progress);
			}
		}
	}
	
	/**
	 * Works the same way as the slot-1 listener, but for mMediaPlayer2.
	 */
	private class OnSeekBarChangeListenerTwo implements OnSeekBarChangeListener {
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (mMediaPlayer2!=null) {
				this.progress = (int) ((long) progress * mMediaPlayer2.getDuration() / seekBar.getMax());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mMediaPlayer2 != null) {
				mMediaPlayer2.seekTo(progress);
			}
		}
	}
	
	private class AudioPlayer{
		private AudioTrack audioTrack;
		private int mAudioMinBufSize;
		private String ZipAudioPath;
		
		public void setPath(String ZipAudioPath){
			this.ZipAudioPath = ZipAudioPath;
		}
		
		private void init(){
		}
		
		private String Mp3ToPcm(String path){
			return "";
		}
		
		@SuppressLint("NewApi")
		private void play(){
			audioTrack.play();
			playThread.start();
		}
		
		private int playState=0;
		private Thread playThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(playState == 1){
				}
			}
		});
	}
	
	/**
	 * Any phone-state change is handled without checking which state it is, so while recording,
	 * any such broadcast pauses the take as the record button would, and it also pauses replay.
	 */
	private class phoneCommingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When not recording, the broadcast is ignored.
			if (isRecording) {
				stop();
				tv_record_tag.setText("点击开始录制");
				isRecording=false;
				iv_record.setImageResource(R.drawable.acdio_record_01);
				ll_stop_or_restart.setVisibility(View.VISIBLE);
				ll_save.setVisibility(View.VISIBLE);
				ll_test_play.setVisibility(View.VISIBLE);
				
				if (mMediaPlayer1!=null&&mMediaPlayer1.isPlaying()) {
					mMediaPlayer1.pause();
					iv_play_one.setImageResource(R.drawable.play_06);
				}
				if (mMediaPlayer2!=null&&mMediaPlayer2.isPlaying()) {
					mMediaPlayer2.pause();
					iv_play_two.setImageResource(R.drawable.play_06);
				}
				if (mTestMediaPlayer!=null&&mTestMediaPlayer.isPlaying()) {
					mTestMediaPlayer.pause();
					iv_test_play_or_stop.setImageResource(R.drawable.play_01);
					tv_test_play_or_stop.setText("试听");
				}
			}
		}
		
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		// Begins analytics session timing for this screen; the onPause call below ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer, the phone receiver and a take still recording all end with the screen.
		mTimer.cancel();
		unregisterReceiver(phoneReceiver);
		// stop() is called only while recording, because the thread fields may still be null if no
		// take was ever started.
		if (isRecording) {
			stop();
		}
	}
}
