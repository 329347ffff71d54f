/*
 * Lists the current user's unread alarm push records from the push content provider, newest first,
 * and offers live video of a tapped alarm's device and channel. After the user confirms, video
 * starts at once if a server session exists. Otherwise the activity logs in and mSubHandler steps
 * through a chain of engine requests: device list, user info, optional transfer info, tree fetch
 * and tree sort. It then looks up the device by serial number and opens playback. On destroy it
 * closes the cursor and deletes all of the user's unread records.
 */
package com.syrovan.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovan.client.PlayActivity;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMLoading;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.push.PushProvider;
import com.almefen.client.R;

public class HistoryActivity extends HMBaseActivity {
	
	//头布局
	private HMTitle mTitle = null;
	//报警列表
	private ListView mList = null;
	//加载对话框
	private HMLoading mLoading = null;
	//待播放的报警设备序列号
	private String mSN = "";
	//待播放的报警设备通道
	private int mChannel = 0;
	//数据提供器
	private Cursor mCursor = null;
	//用户名
    private String mUser = "";
    //密码
    private String mPassword = "";
    //弹框对话框
    private HMAlertDialog mAlertDialog = null;
    //推送消息未读数量按钮
    ImageButton mPushCountButton = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		
		// init controls
		mTitle = (HMTitle)findViewById(R.id.rl_history_title);
		mList = (ListView)findViewById(R.id.lv_history_alarm);
		
		// read datas from sharepreference
		SharedPreferences set = getSharedPreferences("user_info", MODE_PRIVATE);
        // The stored user name limits both the unread query below and the delete in clearPushData
        // to this user. Both credentials are reused for login when no session exists, and missing
        // keys give empty strings.
        mUser = set.getString("user1","");
        mPassword = set.getString("pwd1", "");
        
	    //从数据库中获取未读的报警信息
	    mCursor = getContentResolver().query(PushProvider.PUSH_CONTENT_URI, null, 
                "is_read=0 and user=?", new String[] {mUser}, "time desc");
	    
	    mPushCountButton = (ImageButton)mTitle.findViewById(R.id.iv_hm_title_push_msg_count);
	    // Keeps the title's unread-count button disabled while this list is on screen.
	    mPushCountButton.setEnabled(false);
	    // The column names map in order onto the four text views: message, time, sn and channel.
	    SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                 this, 
                 R.layout.list_alarm_item,
                 mCursor,           
                 new String[] {"message","time","sn","channel"},
                 new int[] {R.id.tv_alarm_text,R.id.tv_alarm_time,R.id.tv_alarm_sn,R.id.tv_alarm_channel}
                 );
	    mList.setAdapter(adapter);
	    mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The serial and channel are read back from the row's bound text views rather than
				// from the cursor. A channel text of "3" gives 3, and text that is not an integer
				// makes parseInt throw NumberFormatException.
				mSN = ((TextView)view.findViewById(R.id.tv_alarm_sn)).getText().toString();
				mChannel = Integer.parseInt(((TextView)view.findViewById(R.id.tv_alarm_channel)).getText().toString());
				showVideoDialog();
			}
	    });
	    
        mTitle.regPushMsgReceiver();
	    
	    mLoading = new HMLoading(this,true);
	    mAlertDialog = new HMAlertDialog(this);
	}

	@Override
	public void onMessageHandled() {
		// Each success message triggers the next engine request and moves the progress bar: 20,
		// 40, 60, 80 and then 100 when sorting completes.
		mSubHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case HMMsgDefines.MSG_CONNECT_SERVER:
					mLoading.setProgress(20, R.string.progress_get_device_list);
					HMEngine.getEngine().hm_getDeviceList();
					break;
				case HMMsgDefines.MSG_GET_DEVICE_LIST:
					mLoading.setProgress(40, R.string.progress_get_user_info);
					HMEngine.getEngine().hm_getUserInfo();
					
					break;
				case HMMsgDefines.MSG_GET_USER_INFO:
					// A useTransferService value of 0 skips straight to the tree fetch, and any
					// other value fetches transfer info first. Both paths show progress 60.
					if(HMEngine.getEngine().getData().mUserInfo.useTransferService == 0) {
						HMEngine.getEngine().hm_getTree();
						mLoading.setProgress(60, R.string.progress_get_tree);
					} else {
						HMEngine.getEngine().hm_getTransferInfo();
						mLoading.setProgress(60,R.string.progress_get_transfer_info);
					}
					break;
				case HMMsgDefines.MSG_GET_TRANSFER_INFO:
					mLoading.setProgress(60, R.string.progress_get_transfer_info);
					HMEngine.getEngine().hm_getTree();
					break;
				case HMMsgDefines.MSG_GET_TREE:
					mLoading.setProgress(80, R.string.progress_sort_tree);
					HMEngine.getEngine().hm_sortTree();
					break;
				// The node manager is refreshed before the serial lookup, so the sorted tree can
				// be searched. This activity then finishes, leaving PlayActivity on top.
				case HMMsgDefines.MSG_SORT_TREE:
					HMEngine.getEngine().getData().mNodeMgr.refresh();
					mLoading.setProgress(100, R.string.progress_login_server_success);
					mLoading.clearLoadingAnimation();
					
					int nodeId = HMEngine.getEngine().hm_findDeviceBySn(mSN);
					startPlayVideo(nodeId,mChannel);
					HistoryActivity.this.finish();
					break;
				// A failed connect only stops the animation, while failures after connecting also
				// disconnect from the server.
				case HMMsgDefines.MSG_CONNECT_SERVER_FAIL:
					mLoading.clearLoadingAnimation();
					break;
				case HMMsgDefines.MSG_GET_DEVICE_LIST_FAIL:
					HMEngine.getEngine().hm_disconnectServer();
					mLoading.clearLoadingAnimation();
					break;
				case HMMsgDefines.MSG_GET_USER_INFO_FAIL:
					HMEngine.getEngine().hm_disconnectServer();
					mLoading.clearLoadingAnimation();
					break;
				// A transfer-info failure is not fatal, and the chain continues to the tree fetch
				// as if no transfer service were used.
				case HMMsgDefines.MSG_GET_TRANSFER_INFO_FAIL:
					mLoading.setProgress(60, R.string.progress_get_tree);
					HMEngine.getEngine().hm_getTree();
					break;
				case HMMsgDefines.MSG_GET_TREE_FAIL:
					HMEngine.getEngine().hm_disconnectServer();
					mLoading.clearLoadingAnimation();
					break;
				case HMMsgDefines.MSG_SORT_TREE_FAIL:
					HMEngine.getEngine().hm_disconnectServer();
					mLoading.clearLoadingAnimation();
					break;
				default: break;
				}
				
			}
		};
		// Loading-text updates pass arg1 and arg2 through unchanged to the loading dialog.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case HMMsgDefines.MSG_LOADING_TEXT:
					mLoading.setProgressText(msg.arg1, msg.arg2);
					break;
				default: break;
				}
				
			}
		};
	}
	@Override
	protected void onStart() {
		super.onStart();
		mTitle.resetPushMsgCount();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before clearPushData deletes the rows it was reading.
		mCursor.close();
		
		//清空未读数据库消息
		clearPushData();

		//取消推送消息接收者
        mTitle.unregPushMsgReceiver();
	}
	
	/*
	 * 清空未读数据库消息
	 */
	private void clearPushData() {
        // The same selection as the query is used, so every unread alarm of this user is removed,
        // not only the one that was opened. The engine's unread counter is then zeroed, and a
        // broadcast carrying not_read 0 is sent.
        getContentResolver().delete(
                PushProvider.PUSH_CONTENT_URI,
                "is_read=0 and user=?",
                new String[] {mUser});
        
        Intent intent = new Intent();
        intent.putExtra("not_read", 0);
        intent.setAction("com.syrovan.push.PUSH_MSG_NOT_READ");
        intent.setAction("com.syrovan.push.PUSH_NOTIFACATION_CANCEL");
        HMEngine.getEngine().getData().mPushNotRead = 0;
        sendBroadcast(intent);
	}
	
	private void startPlayVideo(int nodeId,int channel){
        // The stream type defaults to 1 and becomes 2 when the network status, read after
        // checkNetworkStatus runs, equals NETWORK_3G_CONNECTED.
        int streamType = 1;
        HMTool.checkNetworkStatus(this);
        if (HMEngine.getEngine().getData().mNetworkStatus == HMMsgDefines.NETWORK_3G_CONNECTED) {
            streamType = 2;
        }
		// PlayActivity receives the extras nodeId, channel and video_stream.
		Intent intent = new Intent();
		intent.setClass(this, PlayActivity.class);
		intent.putExtra("nodeId", nodeId);
		intent.putExtra("channel", channel);
        intent.putExtra("video_stream", streamType);
		startActivity(intent);
	}
	
	/*
	 * 显示跳转到视频的弹框
	 */
	private void showVideoDialog() {
		// The left button is "yes" and the right button is "no".
		mAlertDialog.showAlertDialog(getText(R.string.push_goto_video).toString(), getText(R.string.yes).toString(), getText(R.string.no).toString());
		mAlertDialog.setOnClickLeftHandler(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A mServerID of 0 is treated as having no server session. In that case, login
				// fields are filled and connectServer is called, and the MSG_CONNECT_SERVER case
				// of mSubHandler continues from there.
				mAlertDialog.dismissAlertDialog();
				// 初始化引擎
				HMEngine.getEngine().hm_init();

				// 加载地址信息
				HMTool.getAssetsInfo(HistoryActivity.this);
				
				//判断是否已经登录服务器
				if(HMEngine.getEngine().getData().mServerID == 0) {
    	            //设置登录信息
    	            HMEngine.getEngine().getData().mLoginServerInfo.user = mUser;
    	            HMEngine.getEngine().getData().mLoginServerInfo.password = mPassword;
    	            // The device model and OS release are sent with the credentials.
    	            HMEngine.getEngine().getData().mLoginServerInfo.model = Build.MODEL;
    	            HMEngine.getEngine().getData().mLoginServerInfo.version = Build.VERSION.RELEASE;
    	            HMEngine.getEngine().hm_connectServer();
    	            //加载登录动画
    	            mLoading.showLoadingAnimation();
				} else {
					//已经登录，则直接开启视频
					int nodeId = HMEngine.getEngine().hm_findDeviceBySn(mSN);
					startPlayVideo(nodeId,mChannel);
					HistoryActivity.this.finish();
				}
			}
		});
		mAlertDialog.setOnClickRightHandler(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// "No" only closes the dialog, and mSN and mChannel keep the tapped values.
				mAlertDialog.dismissAlertDialog();
			}
		});
	}
}
