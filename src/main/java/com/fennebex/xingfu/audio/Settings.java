/*
 * Shared constants: storage path prefixes and distinct handler message codes, of which
 * RecordingThread sends codes 1 to 5.
 */
package com.fennebex.xingfu.audio;

public class Settings {

	// 音频保存路径
	public static String recordingPath = "/sdcard/hahah_";
	public static String backMusic = "/sdcard/backMusic_";

	// 录制线程Handler
	public static final int MSG_RECORDING_START = 1;
	public static final int MSG_RECORDING_STOP = 2;
	public static final int MSG_RECORDING_STATE_ERROR = 3;
	public static final int MSG_RECORDING_EXCEPTION = 4;
	public static final int MSG_RECORDING_RELEASE = 5;

	// 动画Handler
	public static final int MSG_DRAW_ENDING = 6;

	// 文件处理异常Handler
	public static final int MSG_FILE_EXCEPTION = 7;
}
