package com.ls.gamebox;

import android.media.AudioRecord;
import android.media.MediaRecorder;

public class GBRecordThread extends Thread {
	private AudioRecord mAudioRecord;
	private int mBufferLen;
	private volatile boolean mIsRun = true;

	public GBRecordThread(int sampleRateInHz, int audioFormat, int channelConfig) {

		// The buffer is sized to the platform minimum for this format, and the same size is used
		// for each read.
		mBufferLen = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, mBufferLen);
	}

	public void run() {
		try{
			mAudioRecord.startRecording();
			GBSpeaker.onMicOpen();
			byte[] buffer = new byte[mBufferLen];
			while (mIsRun) {
				int readLen = mAudioRecord.read(buffer, 0, mBufferLen);
				if (readLen >= 0) {
					// Each chunk is copied into an array of exactly readLen bytes, so native code
					// sees only the bytes actually read.
					byte[] b = new byte[readLen];
					for (int i = 0; i < readLen; ++i) {
						b[i] = buffer[i];
					}
					GBSpeaker.onMicData(b);
				}
			}
			// onMicClose is sent before the recorder is released. If the recorder fails, it is
			// released and, unless stopRecord ended the loop, the mic is closed.
			GBSpeaker.onMicClose();
			mAudioRecord.stop();
			mAudioRecord.release();
		}catch (IllegalStateException e) {
			e.printStackTrace();
			mAudioRecord.release();
			if (mIsRun) {
				GBSpeaker.close();
			}
		}
	}

	public void stopRecord() {
		mIsRun = false;
	}
}
