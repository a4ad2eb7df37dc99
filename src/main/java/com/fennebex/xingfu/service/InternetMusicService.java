/*
 * Plays a remote audio stream that is driven only by start intents. Each intent carries a path
 * under "radio_path", an action code and a seek position, and onStartCommand routes the code to
 * play, pause, resume or seek on one shared MediaPlayer. A play request rebuilds the player only
 * when the path differs from the last one, and preparation runs asynchronously. Once the stream is
 * prepared, playback starts and a Handler loop broadcasts position, duration and buffer percentage
 * every second. onDestroy stops that loop and releases the player.
 */
package com.fennebex.xingfu.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class InternetMusicService extends Service {

	MediaPlayer mediaPlayer;

	private String audioPath = ""; // 请求播放歌曲文件路径
	private String oldAudioPath = ""; // 以前播放歌曲文件路径
	private int currentTime = 0; // 加载的当前进度
	private int totalTime = 0; // 音频文件的总进度
	private int bufferPercent = 0;// 缓冲进度

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(1);
		reset();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Every action, pause and seek included, overwrites audioPath from the intent, so the next
		// play request compares oldAudioPath against that value.
		audioPath = intent.getExtras().getString("radio_path");
		int action = intent.getExtras().getInt("action");
		int progress = intent.getExtras().getInt("progress");
		switch (action) {
		case 2001: // 播放
			// A repeated play request for the same path does nothing, even while paused, so
			// resuming has to go through action 2003.
			if (!oldAudioPath.equals(audioPath)) {
				oldAudioPath = audioPath;
				initPlayer();
			}
			break;
		case 2002: // 暂停
			pause();
			break;
		case 2003: // 继续播放
			continuePlay();
			break;
		case 2004: // 更新进度
			updataProgress(progress);
			break;
		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	// 更新进度
	private void updataProgress(int msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}

	}

	// 继续播放
	private void continuePlay() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	// 暂停播放
	private void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	// 初始化MediaPlayer
	private void initPlayer() {
		// Any earlier player is reset and released before the new one is created, so the previous
		// stream stops before the next one loads.
		if (mediaPlayer != null) {
			reset();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnAudioPreparedListener());
			mediaPlayer.setOnBufferingUpdateListener(new OnAudioBufferingUpdateListener()); // 设置缓冲监听器
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing oldAudioPath after a failure lets a later play request retry the same path
			// instead of skipping it as already loaded.
			oldAudioPath = "";
		}
	}

	// MediaPlayer准备成功的监听器
	private class OnAudioPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start(); // 音频文件准备完成后就开始播放
			// Removing pending messages before sending a new one keeps a single progress loop
			// running when another track is prepared.
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	// MediaPlayer缓冲进度监听器
	private class OnAudioBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	}

	/**
	 * Each message reads position and duration in milliseconds, broadcasts them with the latest
	 * buffer percent, and re-posts itself one second later. The loop ends once mediaPlayer is
	 * null, which reset() guarantees.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				currentTime = mediaPlayer.getCurrentPosition(); // 当前播放的进度
				totalTime = mediaPlayer.getDuration();// 总进度
				// 发送广播
				Intent intent = new Intent();
				intent.setAction("xingfu.audio.progress.action");
				intent.putExtra("currentTime", currentTime);
				intent.putExtra("totalTime", totalTime);
				intent.putExtra("bufferPercent", bufferPercent);
				sendBroadcast(intent);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	/**
	 * Setting the field to null makes the null checks in pause, resume, seek and the progress loop
	 * skip until a new player is built.
	 */
	private void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}
}
