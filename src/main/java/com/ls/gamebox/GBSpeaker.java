/*
 * Manages microphone capture for native code. open maps the format, probes record permission, then
 * starts a GBRecordThread that streams PCM buffers to the native onMicOpen, onMicData and
 * onMicClose methods; close asks that thread to stop. mIsMicOpen prevents a second open. init must
 * be called first, because hasPermission and playVoice use mAct, mIconId and mTitleId.
 */
package com.ls.gamebox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

public class GBSpeaker {
	/**
	 * True from a successful open until close. GBRecordThread also calls close when its recorder
	 * fails mid-run, which clears this flag.
	 */
	private static boolean mIsMicOpen = false;
	private static GBRecordThread mRecordThread = null;
	private static GBActivity mAct = null;
	private static int mIconId = 0;
	private static int mTitleId = 0;

	public static native void onMicOpen();

	public static native void onMicData(byte[] data);

	public static native void onMicClose();

	public static void init(GBActivity act, int icon_id, int title_id) {
		mAct = act;
		mIconId = icon_id;
		mTitleId = title_id;
	}

	public static boolean open(int sampleRateInHz, short bits, short channels) {
		// Any channel count other than 1 means stereo and any bit depth other than 16 means 8-bit
		// PCM, so open(16000, 8, 2) records 8-bit stereo.
		int channelConfig = (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
		int audioFormat = (bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);

		// The permission probe is skipped while the mic is already open.
		if (mIsMicOpen) {
			return false;
		}
		if (hasPermission(sampleRateInHz, audioFormat, channelConfig)) {
			mIsMicOpen = true;
			mRecordThread = new GBRecordThread(sampleRateInHz, audioFormat, channelConfig);
			mRecordThread.start();
			return true;
		} else {
			return false;
		}
	}

	public static boolean close() {
		if (mIsMicOpen) {
			mIsMicOpen = false;
			// Only asks the thread to stop. The thread sends onMicClose and releases its recorder
			// after its current read returns, so close returns before capture has actually ended.
			mRecordThread.stopRecord();
			return true;
		} else {
			return false;
		}
	}

	public static void playVoice(final String path) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new player is made for each call, so overlapping calls play together. Each
				// player is released on completion or on any of the caught setup errors.
				MediaPlayer player = new MediaPlayer();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				try {
					player.setDataSource(path);
					player.prepare();
					player.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					player.release();
				} catch (SecurityException e) {
					e.printStackTrace();
					player.release();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					player.release();
				} catch (IOException e) {
					e.printStackTrace();
					player.release();
				}
			}
		});
	}

	/**
	 * Checks for permission by starting a throwaway AudioRecord and testing whether it reached
	 * RECORDSTATE_RECORDING. If it did not, a dialog offers the settings screens and the method
	 * returns false. On success, the probe is stopped and released before GBRecordThread opens its
	 * own recorder.
	 */
	public static boolean hasPermission(int sampleRateInHz, int audioFormat, int channelConfig) {
		try {
			// 参数一、二可以获取声音；但之后调用 startRecording
			// 或者read的时候会抛出异常，或者使得返回的buffsize小于等于AudioRecord.ERROR_INVALID_OPERATION
			// 从而判断没有麦克风的使用权限。
			int minBuffSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig,
					audioFormat, minBuffSize);

			try{
				audioRecord.startRecording();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
			
			boolean hasPermission = (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
			
			if (!hasPermission){
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder dialog = new AlertDialog.Builder(mAct);
						dialog.setIcon(mIconId);
						dialog.setTitle(mTitleId);
						dialog.setMessage(R.string.no_record_permission);
						dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();																
							}
						});
						dialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 跳转到应用详情界面取打开麦克风权限
								try {
									// Each goto method throws when its target activity does not
									// exist, so the chain tries the first vendor screen, then the
									// second, then the generic app-details page.
									GBActivity.gotoMiuiPermission();
								} catch (Exception e) {
									try {
										GBActivity.gotoMeizuPermission();
									} catch (Exception e1) {
										GBActivity.gotoAppDetailSettingIntent();
									}
								}
							}
						});
						dialog.show();
					}	
				});
				audioRecord.release();
				return false;
			}
			audioRecord.stop();
			audioRecord.release();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
