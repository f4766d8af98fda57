package com.ls.gamebox;

import android.media.AudioRecord;
import android.media.MediaRecorder;

public class GBRecordThread extends Thread {
	private AudioRecord mAudioRecord;
	private int mBufferLen;
	private boolean mIsRun = true;

	public GBRecordThread(int sampleRateInHz, int bitsPerSample, int channelCount) {

		// The buffer is sized to the platform minimum for this format, and the same size is used
		// for each read.
		mBufferLen = AudioRecord.getMinBufferSize(sampleRateInHz, channelCount, bitsPerSample);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelCount, bitsPerSample, mBufferLen);
	}

	public void run() {
		try{
			mAudioRecord.startRecording();
			GBSpeaker.onMicOpen();
			byte[] buffer = new byte[mBufferLen];
			while (mIsRun) {
				int readLen = mAudioRecord.read(buffer, 0, mBufferLen);
				if (readLen != AudioRecord.ERROR_INVALID_OPERATION) {
					// Each chunk is copied into an array of exactly readLen bytes, so native code
					// sees only the bytes actually read.
					byte[] b = new byte[readLen];
					for (int i = 0; i < readLen; ++i) {
						b[i] = buffer[i];
					}
					GBSpeaker.onMicData(b);
				}
			}
			// onMicClose is sent before the recorder is released. Stop and release only happen
			// when the loop ends normally.
			GBSpeaker.onMicClose();
			mAudioRecord.stop();
			mAudioRecord.release();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void stopRecord() {
		mIsRun = false;
	}
}
