/*
 * Lets the user preview background music from two sources: five bundled asset tracks built in
 * code, and MP3s longer than ten seconds found in the device's external MediaStore. One adapter
 * shows both lists. The item click handler maps a list position onto either list, then starts,
 * resumes or pauses a single MediaPlayer and marks only the chosen Music as playing. A new player
 * is built for each different track, and its source is remembered in correntMusicPath so that a
 * second tap on the same row toggles play and pause. The back button and back key release the
 * player before finishing.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.NativeMusicListAdapter;
import com.fennebex.xingfu.bean.Music;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddBackgroundMusicActivity extends Activity implements View.OnClickListener {
	private ArrayList<Music> musicList = new ArrayList<Music>();// 音乐实体集合
	private ListView lv_music_list;// 音乐列表集合
	private ImageView iv_back;
	private NativeMusicListAdapter nativeMusicListAdapter;// 音乐列表适配器
	private MediaPlayer mMediaPlayer;// 音乐播放器类
	private boolean mPrepared;// 播放器是否已准备完成
	private String correntMusicPath = "";// 当前正在播放的音乐地址
	private ArrayList<Music> nativeMusicList = new ArrayList<Music>();// 本地音乐集合存放地

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置屏幕不横屏显示 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_background_music_activity_view);
		// initView must run first: it fills nativeMusicList and creates the adapter that
		// getMusicData refreshes at its end.
		initView();
		initData();
	}

	private void initData() {
		getMusicData();
	}

	// 获得本地存放的音乐
	private void getNativieMusic() {
		// Data holds an asset file name, which playMusic opens through AssetManager.openFd because
		// it is called with tag 2; durations use the same milliseconds unit as the MediaStore rows
		// (33000 is 33 s).
		Music music01 = new Music();
		music01.setData("a.mp3");
		music01.setTitle("悲伤");
		music01.setDuration(33000);
		nativeMusicList.add(music01);

		Music music02 = new Music();
		music02.setData("bb.mp3");
		music02.setTitle("激情");
		music02.setDuration(29000);
		nativeMusicList.add(music02);

		Music music03 = new Music();
		music03.setData("ccc.mp3");
		music03.setTitle("抒情");
		music03.setDuration(26000);
		nativeMusicList.add(music03);

		Music music04 = new Music();
		music04.setData("dddd.mp3");
		music04.setTitle("舒缓");
		music04.setDuration(61000);
		nativeMusicList.add(music04);

		Music music05 = new Music();
		music05.setData("eeeee.mp3");
		music05.setTitle("喜悦");
		music05.setDuration(19000);
		nativeMusicList.add(music05);

	}

	// 初始化View
	private void initView() {
		getNativieMusic();
		lv_music_list = (ListView) findViewById(R.id.lv_music_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		nativeMusicListAdapter = new NativeMusicListAdapter(this, musicList,
				nativeMusicList);
		lv_music_list.setAdapter(nativeMusicListAdapter);
		lv_music_list.setOnItemClickListener(new MusicClickListener());
		iv_back.setOnClickListener(this);
	}

	private class MusicClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageView view_imageView = (ImageView) view
					.findViewById(R.id.iv_play);
			/** 本地音乐点击监听 */
			if (position > 0 && position < nativeMusicList.size() + 1) {
				Music music = nativeMusicList.get(position - 1);
				// 如果本地存放的音乐和正在播放的音乐路径不同，则从头播放，否则从暂停处开始播放
				if (!music.getData().equals(correntMusicPath)) {// 播放
					playMusic(music.getData(), 2);
					// 遍历List取消其他音乐播放状态
					for (Music m : nativeMusicList) {
						m.setPlay(false);
					}

					for (Music m : musicList) {
						m.setPlay(false);
					}
					// 改变当前音乐播放状态
					music.setPlay(true);
				} else {
					// 如果当前音乐不是正在播放
					if (!mMediaPlayer.isPlaying()) {// 播放
						continuePlay();
						// 遍历List取消其他音乐播放状态
						for (Music m : nativeMusicList) {
							m.setPlay(false);
						}
						for (Music m : musicList) {
							m.setPlay(false);
						}
						// 改变当前音乐播放状态
						music.setPlay(true);
					} else {// 暂停
						pause();
						music.setPlay(false);
					}
				}
			}
			/** 外部音乐点击监听 */
			if (position > nativeMusicList.size() + 1) {
				// Scanned tracks start at position size()+2, so with five bundled tracks position
				// 7 maps to musicList index 0.
				Music music = musicList.get(position
						- nativeMusicList.size() - 2);
				// 如果资源存放的音乐和正在播放的音乐路径不同，则从头播放，否则从暂停处开始播放
				if (!music.getData().equals(correntMusicPath)) {// 播放
					playMusic(music.getData(), 1);
					// 遍历List取消其他音乐播放状态
					for (Music m : musicList) {
						m.setPlay(false);
					}

					for (Music m : nativeMusicList) {
						m.setPlay(false);
					}
					// 改变当前音乐播放状态
					music.setPlay(music.getData().equals(correntMusicPath));
				} else {
					// 如果当前音乐不是正在播放
					if (!mMediaPlayer.isPlaying()) {// 播放
						continuePlay();
						// 遍历List取消其他音乐播放状态
						for (Music m : musicList) {
							m.setPlay(false);
						}
						for (Music m : nativeMusicList) {
							m.setPlay(false);
						}
						// 改变当前音乐播放状态
						music.setPlay(true);
					} else {// 暂停
						pause();
						music.setPlay(false);
					}
				}
			}
			// Both lists live in one adapter, so one refresh redraws every row's play state.
			nativeMusicListAdapter.notifyDataSetChanged();

		}

	}

	private void getMusicData() {
		Cursor cur = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.DISPLAY_NAME + " like " + "'%.mp3'",
				null, null);
		if (cur == null) {
			return;
		}
		// Clearing first means a repeated scan replaces the list instead of appending duplicates.
		musicList.clear();
		while (cur.moveToNext()) {
			// 歌曲时长在10秒以上的
			if (cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DURATION)) > 10000) {
				Music music = new Music();
				// 音乐路径
				music.setData(cur.getString(cur
						.getColumnIndex(MediaStore.Audio.Media.DATA)));
				// 音乐名称
				music.setTitle(cur.getString(cur
						.getColumnIndex(MediaStore.Audio.Media.TITLE)));
				// 艺术家
				music.setArtist(cur.getString(cur
						.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
				// 音乐时长
				music.setDuration(cur.getLong(cur
						.getColumnIndex(MediaStore.Audio.Media.DURATION)));
				musicList.add(music);
			}
		}
		cur.close();
		nativeMusicListAdapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		release();
		finish();
	}

	/**
	 * Tag 1 treats data as a file path from MediaStore; any other tag treats it as an asset name.
	 * The previous player is always released first, so at most one plays. prepareAsync returns at
	 * once, and playback starts in the prepared callback. On an exception the new player stays
	 * unprepared.
	 */
	private void playMusic(String data, int tag) {
		// 释放播放器
		release();
		// 初始化播放器
		mMediaPlayer = new MediaPlayer();
		try {
			// 外部音乐
			if (tag == 1) {
				mMediaPlayer.setDataSource(data);
			} else {
				// 本地音乐
				AssetFileDescriptor af = getResources().getAssets()
						.openFd(data);
				mMediaPlayer.setDataSource(af.getFileDescriptor(),
						af.getStartOffset(), af.getLength());
				af.close();
			}
			correntMusicPath = data;
			mMediaPlayer.prepareAsync();
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mPrepared = true;
							mMediaPlayer.start();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 暂停音乐
	private void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	// 断点播放
	private void continuePlay() {
		// mPrepared keeps start from being called before the asynchronous preparation has
		// finished.
		if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	/**
	 * Clearing mPrepared along with the player keeps continuePlay from acting on a player that no
	 * longer exists.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			release();
			finish();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// umeng进行页面和统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng进行页面和统计时长
		MobclickAgent.onPause(this);
	}
}
