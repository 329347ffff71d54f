/*
 * Lists recorded video files for the current device and opens the chosen one in PlaybackDisplay.
 * For local playback it reads a folder synchronously. For remote playback it logs in to the node
 * from the intent, then runs a search driven by events: each engine message handled by
 * mVideoHandler triggers the next engine call and adds found names to mRecrodFileList. The adapter
 * reads that list directly, and onDestroy closes the search and logs out only if login succeeded.
 */
package com.syrovan.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.api.HMDefines;
import com.syrovan.custom.HMLoading;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaybackFileList extends HMBaseActivity {
	private LayoutInflater inflater;
	private ListView mRecrodListView = null;
	private List<String> mRecrodFileList = new ArrayList<String>();
	private HMLoading mHmLoading = null;
	private Calendar calendar = null;
	/**
	 * mIslogout starts true, so onDestroy skips logout unless MSG_LOGINEX arrived; mIsSearchFile
	 * records whether the remote search returned at least one file.
	 */
	private boolean mIslogout=true,mIsSearchFile=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_record_activity);
		calendar = Calendar.getInstance();
		inflater = LayoutInflater.from(this);
		mRecrodListView = (ListView)findViewById(R.id.lv_record_list);
		mRecrodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Local entries hold bare file names, so the folder path is prefixed; remote
				// entries are passed on exactly as the engine reported them.
				String temp =HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback ?
						HMEngine.getEngine().getData().getCurDevice().mLocalPlaybackFolderPath+File.separator+ mRecrodFileList.get(position): mRecrodFileList.get(position);
				
				Intent intent = new Intent();
				intent.setClass(PlaybackFileList.this, PlaybackDisplay.class);
				intent.putExtra("RecordPath", temp);
				startActivity(intent);

			}
		});
		mRecrodListView.setAdapter(fileAdapter);
		init();
	}
	
	private void init() {
		if (mHmLoading==null) {
			mHmLoading = new HMLoading(this,false);
		}
		if(!HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback){
			
			// Message 0 shows the search progress animation; this relies on onMessageHandled
			// having assigned mUIHandler before init runs.
			mUIHandler.sendEmptyMessage(0);
			Intent intent = getIntent();
			int nodeID = intent.getIntExtra("nodeId", 0);
			int year = intent.getIntExtra("year", 0);
			int month = intent.getIntExtra("month", 0);
			int day = intent.getIntExtra("day", 0);
			// The search window ends at 23:59:59 of the chosen day, and getRecordFiles derives the
			// start from it. The DatePicker month is zero-based, which matches Calendar.set.
			calendar.set(year, month, day, 23, 59, 59);
		
			// The login result arrives later as MSG_LOGINEX or MSG_LOGINEX_FAIL, and the file
			// search starts only on success.
			HMEngine.getEngine().hm_loginEx(nodeID);
			
		}else {
			// The folder path is stored on the current device so that getRecordFiles and the item
			// click can both build paths from it.
			HMEngine.getEngine().getData().getCurDevice().mLocalPlaybackFolderPath = HMTool.getFilePath(
					HMMsgDefines.GET_FILE_RECORD, "", PlaybackFileList.this);
			getRecordFiles();
		}
	}

	@Override
	public void onMessageHandled() {
		mUIHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mHmLoading.showLoadingAnimation();
					mHmLoading.setProgress(100,
							R.string.progress_search_record_file);
					break;
				case HMMsgDefines.MSG_LOADING_TEXT:
					mHmLoading.setProgressText(msg.arg1,msg.arg2);
					break;
				default:
					break;
				}
			}
		};
		mVideoHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case HMMsgDefines.MSG_LOGINEX: // login succeeded
					mIslogout =false;
					getRecordFiles();
					break;
				case HMMsgDefines.MSG_LOGINEX_FAIL: // login failed
					mIslogout = true;
					Toast.makeText(PlaybackFileList.this, "登录设备失败", Toast.LENGTH_SHORT).show();
					mHmLoading.clearLoadingAnimation();
					finish();
					break;
				case HMMsgDefines.MSG_OPEN_REMOTE_FILE:
					// Opening the search yields no file yet; asking for the first result starts
					// the chain.
					HMEngine.getEngine().hm_findRemoteNextFile();
					break;
				case HMMsgDefines.MSG_FIND_REMOTE_FILE: // a remote file was found
					String temp = HMEngine.getEngine().getData().getCurDevice().mFileInfo.fileName;
					mRecrodFileList.add(temp);
					mIsSearchFile = true;
					// Each found file requests the next one, so the loop runs until the engine
					// answers with MSG_FIND_REMOTE_FILE_FAIL.
					HMEngine.getEngine().hm_findRemoteNextFile();
					break;
				case HMMsgDefines.MSG_FIND_REMOTE_FILE_FAIL: // search finished
					// The FAIL message marks the end of the search, and only here is the list
					// redrawn, once, with all collected names.
					if (!mIsSearchFile) {
						mHmLoading.clearLoadingAnimation();
						Toast.makeText(PlaybackFileList.this, "没有录像文件", Toast.LENGTH_SHORT).show();
					}else {
						fileAdapter.notifyDataSetChanged();
						mHmLoading.clearLoadingAnimation();
					}
					break;
				case HMMsgDefines.MSG_OPEN_REMOTE_FILE_FAIL:
					mHmLoading.clearLoadingAnimation();
					Toast.makeText(PlaybackFileList.this, "NO remote record", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback){
			HMEngine.getEngine().hm_CloseFindRemoteFile();
			// Logout is sent only when MSG_LOGINEX has set mIslogout to false.
			if (!mIslogout) {
				HMEngine.getEngine().hm_logout();
			}	
		}
		
	}
	
	/**
	 * View holder kept in each row's tag, so recycled rows skip findViewById.
	 */
	private class RecordHolder {
		private TextView fileName;
	}

	private BaseAdapter fileAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordHolder recordHolder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.local_record_item, null);
				recordHolder = new RecordHolder();
				recordHolder.fileName = (TextView) convertView
						.findViewById(R.id.tv_recordfile_name);
				convertView.setTag(recordHolder);
			} else {
				recordHolder = (RecordHolder) convertView.getTag();
			}
			if(HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback){
				recordHolder.fileName.setText(mRecrodFileList.get(position));
			}else {
				// Remote names are shown after their last '/': "a/b/c.mp4" shows "c.mp4". A name
				// with no '/' gives lastIndexOf -1, so substring(0) shows it whole.
				recordHolder.fileName.setText(mRecrodFileList.get(position).substring(mRecrodFileList.get(position).lastIndexOf("/")+1));
			}	
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the file name; the click listener reads
			// mRecrodFileList directly.
			return position;
		}

		@Override
		public int getCount() {
			return mRecrodFileList.size();
		}

	};
	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// finish runs before the key is passed on, so back closes the screen whatever the base
			// class does with it.
			this.finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getRecordFiles() {
		// Clearing first keeps a repeated call from adding the same names twice.
		mRecrodFileList.clear();
		if (HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback) {
			File srcFileDir = new File(HMEngine.getEngine().getData().getCurDevice().mLocalPlaybackFolderPath);
			if (srcFileDir.exists()) {
				File[] files = srcFileDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					mRecrodFileList.add(files[i].getName());
				}
				// An existing folder returns here, and an empty folder leaves an empty list; a
				// missing folder shows a toast and closes the screen.
				return;
			}
			Toast.makeText(this, "No Local record", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			HMDefines.RemoteFindFileParam paramSetting = new HMDefines.RemoteFindFileParam();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String curDate = dateFormat.format(calendar.getTime());
			// The start is one day before the end: for day D the window runs from 23:59:59 of D-1
			// to 23:59:59 of D. The shared calendar stays moved back, so each later call shifts
			// the window one more day.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			String preDate = dateFormat.format(calendar.getTime());
			Log.d("TAG", curDate + "-" + preDate);
			paramSetting.startTime = preDate;
			paramSetting.stopTime = curDate;
			paramSetting.searchMode = 1;
			// The channel index is the one RemotePlaybackCameraList stored when the device or
			// channel was clicked.
			paramSetting.channel = HMEngine.getEngine().getData().getCurDevice().mCurChannelIndex;
			paramSetting.month = "12";
			paramSetting.recordType = 7;
			// Results come back on mVideoHandler as MSG_OPEN_REMOTE_FILE or
			// MSG_OPEN_REMOTE_FILE_FAIL.
			HMEngine.getEngine().hm_OpenFindRemoteFile(paramSetting);
		}
	}
	
}
