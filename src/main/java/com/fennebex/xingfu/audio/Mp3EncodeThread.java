package com.fennebex.xingfu.audio;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Takes the PCM buffers that RecordingThread queues (16-bit mono, 44100 Hz), encodes them to MP3
 * through JNIMp3Encode and appends the frames to the file at mp3Path, until stopMp3Encode is
 * called and the queue is empty. Appending lets a paused take go on in the same file.
 */
public class Mp3EncodeThread extends Thread {

	private static final int SAMPLE_RATE = 44100;

	private Handler handler;
	private BlockingQueue<short[]> recordQueue;
	private String mp3Path;

	/**
	 * Volatile so the loop sees a stop request made from another thread.
	 */
	private volatile boolean setToStopped = false;

	public Mp3EncodeThread(Handler handler, BlockingQueue<short[]> recordQueue, String mp3Path) {
		this.handler = handler;
		this.recordQueue = recordQueue;
		this.mp3Path = mp3Path;
	}

	public void stopMp3Encode() {
		setToStopped = true;
	}

	@Override
	public void run() {
		JNIMp3Encode encoder = new JNIMp3Encode();
		encoder.init(1, SAMPLE_RATE, 1);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mp3Path, true);
			// After a stop, what is still queued is encoded before the loop ends.
			while (!setToStopped || !recordQueue.isEmpty()) {
				short[] buffer = recordQueue.poll(100, TimeUnit.MILLISECONDS);
				if (buffer == null) {
					continue;
				}
				byte[] mp3 = encoder.encode(buffer, buffer.length);
				if (mp3.length > 0) {
					out.write(mp3);
				}
			}
		} catch (IOException e) {
			// Only the file can fail here; the handler gets no other message from this thread.
			handler.sendEmptyMessage(Settings.MSG_FILE_EXCEPTION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			encoder.destroy();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
