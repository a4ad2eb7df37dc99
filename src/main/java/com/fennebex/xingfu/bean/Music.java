package com.fennebex.xingfu.bean;

/**
 * A track: its path (or asset name), title, artist, duration in milliseconds, size in bytes and
 * whether it is playing now.
 */
public class Music {
	private String data;
	private String title;
	private String artist;
	private long duration;
	private long size;
	private boolean play;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
