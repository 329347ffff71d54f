/*
 * Plays one recording, local or remote depending on the current device's mIsLocalPlayback flag,
 * with the path taken from the RecordPath intent extra. init starts playback through the engine.
 * The start message, on mSubHandler for local and mVideoHandler for remote, stores the total
 * length, sets the seek bar range and starts a timer. The timer polls the engine and posts
 * MSG_PLAYBACK_POSITION to mUIHandler, which moves the bar and clock and ends playback once the
 * end is reached. Pause and resume messages swap the button's tag and icon, and exitPlayBack stops
 * the timer and the engine before finishing.
 */
package com.syrovan.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.api.HMDefines;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 录像回放
 */
public class PlaybackDisplay extends HMBaseActivity {
	/**
	 * Button tag values: mPLAY means playback is running, so a click pauses; mPAUSE means paused,
	 * so a click resumes. The tag only changes when the engine reports the pause or resume, not on
	 * the click itself.
	 */
	private static final int mPLAY = 1;
	private static final int mPAUSE = 2;
	// 录像播放控制
	private Button mbtnPlayRecordControl = null;
	private SeekBar mskPlayRecordSeekBar = null;
	private TextView mtvDisplayTime = null;
	private TextView mtvAllTime = null;
	// 定时器
	private Timer mLocalPlaybackTimer = null;
	private TimerTask mLocalPlaybackTimertask = null;
	/**
	 * Written by the timer thread and read by mUIHandler: mSeekbarPos is the local position used
	 * as a percentage, and mCurrentTime is the remote position in milliseconds. mAlltime is in
	 * milliseconds for local playback but in seconds for remote, as the start handlers show.
	 */
	private int mSeekbarPos = 0;
	private int mAlltime = 0;
	private int mCurrentTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_play);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mbtnPlayRecordControl = (Button) findViewById(R.id.record_control);
		mskPlayRecordSeekBar = (SeekBar) findViewById(R.id.record_seekbar);
		mtvDisplayTime = (TextView) findViewById(R.id.display_time);
		mtvAllTime = (TextView) findViewById(R.id.total_time);
		mtvDisplayTime.setText("00:00");
		// Starts as mPLAY because init begins playback right away.
		mbtnPlayRecordControl.setTag(mPLAY);
		init();
		mbtnPlayRecordControl.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Clicks that come too close together are ignored.
				if (!HMTool.isFastDoubleClick()) {
					switch (Integer.parseInt(v.getTag().toString())) {
					case mPLAY:
						if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
							HMEngine.getEngine().hm_pauseLocalPlayback();
						} else {
							HMEngine.getEngine().hm_pauseRemotePlayback();
						}
						break;
					case mPAUSE:
						if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
							HMEngine.getEngine().hm_resumeLocalPlayback();
						} else {
							HMEngine.getEngine().hm_resumeRemotePlayback();
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}
	@SuppressWarnings("static-access")
	private void init() {
		String recordPah = getIntent().getStringExtra("RecordPath");
		if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
			HMDefines.LocalPlaybackRes res = new HMDefines.LocalPlaybackRes();
			//播放本地录像
			HMEngine.getEngine().hm_startLocalPlayback(recordPah, res);
		} else {
			HMDefines.RemotePlaybackParm remotePlaybackParm = new HMDefines.RemotePlaybackParm();
			remotePlaybackParm.fileName = recordPah;
			remotePlaybackParm.key = "";
			remotePlaybackParm.playbackMode = 1;
			HMDefines.RemotePlaybackRes remotePlaybackRes = new HMDefines.RemotePlaybackRes();
			//播放远程录像
			HMEngine.getEngine().hm_startRemotePlayback(remotePlaybackParm, remotePlaybackRes);
		}
	}

	@Override
	public void onMessageHandled() {
		// 视频UIHandler
		mUIHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HMMsgDefines.MSG_PLAYBACK_POSITION:// 更新播放进度
					if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
						// Scales the percentage to seconds to match setMax(mAlltime/1000). With
						// mAlltime 60000 ms and mSeekbarPos 50, progress is 50*60000/100000 = 30
						// of 60, and the clock shows 50*60000/100 = 30000 ms.
						mskPlayRecordSeekBar.setProgress(
								(mSeekbarPos * mAlltime) / 100000);
						mtvDisplayTime.setText(HMTool.millis2Time((mSeekbarPos * mAlltime)/100));
						// Playback counts as finished when the formatted elapsed time equals the
						// formatted total, or when the position reaches 99. The bar is then reset
						// and exitPlayBack closes the screen.
						if(HMTool.millis2Time((mSeekbarPos * mAlltime)/100).equals(HMTool.millis2Time(mAlltime)) || mSeekbarPos == 99){
							mSeekbarPos = 0;
							mskPlayRecordSeekBar.setProgress(mSeekbarPos);
							mbtnPlayRecordControl.setTag(mPAUSE);
							mbtnPlayRecordControl
									.setBackgroundResource(R.drawable.play_page_button_play_nor);
							exitPlayBack();
						}
					} else {
						// Remote time is in milliseconds while the bar's max is in seconds, so it
						// is divided by 1000 here, and the total is multiplied by 1000 for the end
						// check.
						mskPlayRecordSeekBar.setProgress(mCurrentTime/1000);
						mtvDisplayTime.setText(HMTool.millis2Time(mCurrentTime));
						if (HMTool.millis2Time(mCurrentTime).equals(HMTool.millis2Time(mAlltime*1000))) {
							mbtnPlayRecordControl.setTag(mPAUSE);
							mbtnPlayRecordControl.setBackgroundResource(R.drawable.play_page_button_play_nor);
							exitPlayBack();
						}
					}
					break;
				}
			};
		};
		// 录像回放
		mSubHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HMMsgDefines.MSG_LOCAL_PLAYBACK_START:// 本地录像开始
					startTimer();
					// recordLength is handled as milliseconds: the bar max is in seconds, and the
					// label formats it through millis2Time.
					mAlltime = HMEngine.getEngine().getData().getCurDevice().mLocalPlaybackRes.recordLength;
					mskPlayRecordSeekBar.setMax(mAlltime/1000);
					mtvAllTime.setText("/"+ HMTool.millis2Time(mAlltime));
					break;
				case HMMsgDefines.MSG_LOCAL_PLAYBACK_START_FAIL:// 本地录像播放失败
					Toast.makeText(PlaybackDisplay.this, "播放录像失败",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case HMMsgDefines.MSG_LOCAL_PLAYBACK_PAUSE:// 本地录像暂停
					mbtnPlayRecordControl.setTag(mPAUSE);
					mbtnPlayRecordControl.setBackgroundResource(R.drawable.play_page_button_play_nor);
					break;
				case HMMsgDefines.MSG_LOCAL_PLAYBACK_RESUME:// 本地录像恢复
					mbtnPlayRecordControl.setTag(mPLAY);
					mbtnPlayRecordControl.setBackgroundResource(R.drawable.play_page_button_pause_nor);
					break;
				}
			};
		};
		// 录像回放
		mVideoHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HMMsgDefines.MSG_REMOTE_PLAYBACK_START:// 远程录像开始
					startTimer();
					// continuousTime is handled as seconds: it becomes the bar max directly and is
					// multiplied by 1000 for the label.
					mAlltime = HMEngine.getEngine().getData().getCurDevice().mRemotePlaybackRes.continuousTime;
					mskPlayRecordSeekBar.setMax(mAlltime);
					mtvAllTime.setText("/" + HMTool.millis2Time(mAlltime*1000));
					break;
				case HMMsgDefines.MSG_REMOTE_PLAYBACK_START_FAIL:// 远程录像播放失败
					Toast.makeText(PlaybackDisplay.this, "播放录像失败",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case HMMsgDefines.MSG_REMOTE_PLAYBACK_PAUSE:// 远程录像暂停
					mbtnPlayRecordControl.setTag(mPAUSE);
					mbtnPlayRecordControl.setBackgroundResource(R.drawable.play_page_button_play_nor);
					break;
				case HMMsgDefines.MSG_REMOTE_PLAYBACK_RESUME:// 远程录像恢复
					mbtnPlayRecordControl.setTag(mPLAY);
					mbtnPlayRecordControl.setBackgroundResource(R.drawable.play_page_button_pause_nor);
					break;
				}
			};
		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling so the timer no longer posts to mUIHandler after the activity is
		// destroyed.
		stopTimer();
	}
	/**
	 * 手动结束录像回放
	 */
	private void exitPlayBack() {
		// The timer is stopped before the engine so no further position polls reach a stopped
		// playback.
		stopTimer();
		if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
			HMEngine.getEngine().hm_stopLocalPlayback();
		} else {
			HMEngine.getEngine().hm_stopRemotePlayback();
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back stops playback through exitPlayBack before the default key handling runs.
			exitPlayBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	};
	/**
	 * Creates the timer and task only when they are absent; stopTimer nulls both, so a later start
	 * builds fresh ones. The task runs off the UI thread and passes its results to the UI only
	 * through mUIHandler.
	 */
	private void startTimer() {
		if (mLocalPlaybackTimer == null) {
			mLocalPlaybackTimer = new Timer();
		}
		if (mLocalPlaybackTimertask == null) {
			mLocalPlaybackTimertask = new TimerTask() {
				@Override
				public void run() {
					if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
						mSeekbarPos = HMEngine.getEngine().hm_getLocalPlaybackpostion();
					} else {
						mCurrentTime = HMEngine.getEngine().hm_getRemoteCurrentTime();
						Log.d("TAG", mCurrentTime+"");
					}
					mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_PLAYBACK_POSITION);
				}
			};
		}
		// The first poll comes after one second, then one every 200 ms.
		mLocalPlaybackTimer.schedule(mLocalPlaybackTimertask, 1000, 200);
	}

	private void stopTimer() {
		if (mLocalPlaybackTimer != null) {
			// Cancelling the Timer drops all of its scheduled tasks; the task is cancelled as
			// well, and both are nulled for the next startTimer.
			mLocalPlaybackTimer.cancel();
			mLocalPlaybackTimer = null;
		}
		if (mLocalPlaybackTimertask != null) {
			mLocalPlaybackTimertask.cancel();
			mLocalPlaybackTimertask = null;
		}
	}	
}
