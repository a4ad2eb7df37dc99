/*
 * Plays a local audio file for clients that bind to the service. The returned binder forwards each
 * call to the service, which holds one MediaPlayer and the path it was built for. Setting a path
 * releases the current player, creates a new one and prepares it asynchronously, and playback
 * starts by itself once preparation finishes. Clients compare a path with the current one to
 * decide whether a new load is needed.
 */
package com.fennebex.xingfu.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class NativeMusicService extends Service {

	private MusivBinder musivBinder = new MusivBinder();

	private String musicPath = "";

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return musivBinder;
	}

	private void setPath(String path) {
		// A null path is not stored in musicPath; if the data source cannot be set, musicPath is
		// cleared so isCurrentMusic matches no track.
		if (path != null) {
			musicPath = path;
		}
		try {
			// Releasing first stops and frees the previous track before the new player loads.
			release();

			player = new MediaPlayer();
			player.setDataSource(path);
			prepare();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			musicPath = "";
		}
	}


	private void prepare() {
		if (player != null) {
			player.prepareAsync();
			player.setOnPreparedListener(new onMusicPreparedListener());

		}
	}

	private void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void start() {
		if (player != null) {
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	public boolean isCurrentMusic(String path) {
		return musicPath.equals(path);
	}

	public boolean isPlay() {
		// Returns false when no player exists, as after release() or a failed setPath.
		return player != null ? player.isPlaying() : false;
	}


	private class onMusicPreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			player.start(); // 音频文件准备完成后就开始播放
		}
	}


	private void release() {
		if (player != null) {
			// The player is reset before it is released, and the field is then nulled so that
			// later calls do nothing.
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * Plain local binder: a client in the same process casts the IBinder it receives to this type,
	 * and each method calls straight into the service.
	 */
	public class MusivBinder extends Binder {

		public void setPath(String path) {
			NativeMusicService.this.setPath(path);
		}

		public void pause() {
			NativeMusicService.this.pause();
		}

		public void start() {
			NativeMusicService.this.start();
		}

		public boolean isCurrentMusic(String path) {
			return NativeMusicService.this.isCurrentMusic(path);
		}

		public boolean isPlay() {
			return NativeMusicService.this.isPlay();
		}

		public void release() {
			NativeMusicService.this.release();
		}

		public void stop() {
			NativeMusicService.this.stop();
		}

	}

}
