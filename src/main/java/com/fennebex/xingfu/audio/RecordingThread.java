/*
 * Records mono 16-bit microphone audio at 44100 Hz on its own thread and copies each read into a
 * fresh array on the shared queue. It reports progress to the handler using the codes in Settings.
 * stopRecording sets a volatile flag that the loop checks before each read, so capture ends after
 * the current read returns. Releasing the recorder is attempted in finally on every exit path.
 */
package com.fennebex.xingfu.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;

public class RecordingThread extends Thread {

	private static int FREQUENCY = 44100;// 录制频率
	private static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;// 录制通道
	private static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;// 录制编码

	private Handler handler;
	private BlockingQueue<short[]> recordQueue;

	/**
	 * The platform minimum for these settings, used both as the recorder's buffer size and as the
	 * read array length.
	 */
	private static int bufferSize = AudioRecord.getMinBufferSize(FREQUENCY,
			CHANNEL, ENCODING);
	private volatile boolean setToStopped = false;

	public RecordingThread(Handler handler,
			BlockingQueue<short[]> recordQueue) {
		this.handler = handler;
		this.recordQueue = recordQueue;
	}

	public void stopRecording() {
		setToStopped = true;
	}

	@Override
	public void run() {
		AudioRecord audioRecord = null;

		try {

			short[] buffer = new short[bufferSize];

			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, CHANNEL, ENCODING, bufferSize);
			} catch (Exception e) {
				handler.sendEmptyMessage(Settings.MSG_RECORDING_EXCEPTION);
				return;
			}

			int audioRecordState = 0;
			try {
				audioRecordState = audioRecord.getState();
			} catch (Exception e) {
				handler.sendEmptyMessage(Settings.MSG_RECORDING_EXCEPTION);
				return;
			}

			if (audioRecordState == AudioRecord.STATE_INITIALIZED) {
				audioRecord.startRecording();

				handler.obtainMessage(Settings.MSG_RECORDING_START).sendToTarget();

				boolean isFirstStart = true;

				int readSize;
				double totalValue;
				short[] outBuffer;

				int i = 0;
				while (!setToStopped) {

					readSize = audioRecord.read(buffer, 0, buffer.length);

					// 判断是否收声
					if (isFirstStart) {
						totalValue = 0;
						for (int k = 0; k < readSize; k++)
							totalValue += buffer[k];

						if (totalValue == 0) {
							continue;
						}

						handler.obtainMessage(Settings.MSG_RECORDING_START).sendToTarget();
						isFirstStart = false;
					}

					// A copy is needed because buffer is overwritten by the next read while the
					// consumer may still hold the array.
					outBuffer = new short[readSize];
					System.arraycopy(buffer, 0, outBuffer, 0, readSize);
					i++;
					recordQueue.add(outBuffer);

					int sum = 0;
					for (int k = 0; k < 3; k++) {
						sum += buffer[k];
					}
					// Every second queued buffer sends a what-0 message whose arg1 comes from the
					// first three samples; for example, a sum of 1200 gives (1200 - 600) / 60 =
					// 10.
					if (i % 2 == 0) {
						Message msg = handler.obtainMessage();
						msg.arg1 = (sum - 600) / 60;
						handler.sendMessage(msg);
					}

				}
				handler.sendEmptyMessage(Settings.MSG_RECORDING_STOP);
				audioRecord.stop();
			} else {
				handler.sendEmptyMessage(Settings.MSG_RECORDING_STATE_ERROR);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(Settings.MSG_RECORDING_EXCEPTION);
		} finally {

			try {
				audioRecord.release();
				handler.sendEmptyMessage(Settings.MSG_RECORDING_RELEASE);
			} catch (Exception e) {
			}

		}
	}
}
