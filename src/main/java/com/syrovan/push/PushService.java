/*
 * Runs the native push connection for the saved user, stores accepted messages through
 * PushProvider, and keeps one status-bar notification showing the unread count. onCreate loads the
 * device-selection settings and registers a receiver that clears the notification. onStartCommand
 * builds the notification, starts the push and sets the message callback. onDestroy stops the push
 * and ends the process. broadcastUnreadCount updates mNotification through mNotificationMgr, so it
 * relies on onStartCommand having created both.
 */
package com.syrovan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.setting.HistoryActivity;
import com.almefen.client.R;

/**************************************************
 * 推送服务
 **************************************************/
public class PushService extends Service {
	private Notification mNotification = null;
	private NotificationManager mNotificationMgr = null;
	private PendingIntent mPendingIntent = null;
	/**
	 * Always 0, so notify and cancel act on the same single entry.
	 */
	private int mNotificationId = 0;
	
	private int mPushServiceId = 0;
	/**
	 * Only a message equal to the last stored text is skipped, so consecutive repeats are dropped
	 * but older ones are stored again.
	 */
	private String mMessage = "";	// 避免一条信息的重复
	
	// 选项状态
	private int mCount = 0;			// push选择状态
	/**
	 * When mCount equals this, every device is selected and the serial filter is bypassed.
	 */
	private int mAllCount = 0;
	private String mPushSNs = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {	
		super.onCreate();
		
		// 获取push的选项状态
		getPushInfo();
		
		// 创建接收器
		mPushMsgReceiver = new PushMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syrovan.push.PUSH_NOTIFACATION_CANCEL");
		registerReceiver(mPushMsgReceiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// 创建通知
		mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Created on each start command and reused by broadcastUnreadCount, which only changes its
		// text.
		mNotification = new Notification(R.drawable.push_msg_icon, getString(R.string.push_start), System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		
		Intent historyIntent = new Intent(PushService.this, HistoryActivity.class);
		historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A fixed request code with FLAG_UPDATE_CURRENT keeps one pending intent; CLEAR_TOP
		// removes activities above HistoryActivity.
		mPendingIntent = PendingIntent.getActivity(
			PushService.this, 
			R.string.app_name, 
			historyIntent, 
			PendingIntent.FLAG_UPDATE_CURRENT
		);		
		
		// 初始化
		HMTool.getAssetsInfo(PushService.this);
		
		// step 1. 获取登录的用户名
		SharedPreferences sharedPreferencesR = getSharedPreferences("user_info", MODE_PRIVATE);
		String user = sharedPreferencesR.getString("user1", "");
		// With no user no push starts, but the start broadcast, unread count and running flag
		// below still happen.
		if (user.equals("")) {
			Log.e("see1000_push", "No push user found.");
		}
		else {		
			// step 2. 保存到shared preferences中
			HMEngine.getEngine().getData().mLoginServerInfo.user = user;
			SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
			// The user is set on engine data first; inserDB and broadcastUnreadCount read it from
			// there.
			editor.putString("push_user", HMEngine.getEngine().getData().mLoginServerInfo.user);
			editor.commit();
		
			// step 3. 进行初始化
			HMEngine.getEngine().jni_init();
			
			// step 4. 推送消息
			String ipAddr = HMEngine.getEngine().getData().mPushServerAddr;
			int port = HMEngine.getEngine().getData().mPushServerPort;
			String token = HMTool.getToken(PushService.this);
			// The port is narrowed to short. A result of 0 means failure, and a nonzero ID is kept
			// for the callback and for hm_stopPush.
			mPushServiceId = HMEngine.getEngine().hm_startPush(ipAddr, (short)port, token);	// 开始推送服务
			if (mPushServiceId == 0) {
				Log.e("see1000", "Start push service fail.");
			}
			else {
				Log.d("see1000_push", "Start push service success.");
				
				HMEngine.getEngine().hm_setPushDataCallback(mPushServiceId, new HMCallback.PushCallback() {
					@Override
					public void onPush(int errcode, HMDefines.PushInfo pushInfo) {
						// 填写推送的message
						if ( ! pushInfo.message.equals("")) 
						{
							String[] pushMsg=pushInfo.message.split(",");

							// Keeps the first comma-separated field without its first 9 characters
							// and last character, e.g. "abcdefghiXYZ!" gives "XYZ".
							String strTemp = pushMsg[0].substring(9,pushMsg[0].length()-1);
							
							// 获取选择状态
							getPushInfo();
							Log.d("see1000_push", "Push message: " + strTemp);

							// Wrapping both sides in commas makes serial "12" match ",12,5," but
							// not ",112,5,".
							if ((mCount != mAllCount) && 
								(("," + mPushSNs + ",").contains("," + pushInfo.sn + ",")) && 
								( ! mMessage.equals(strTemp))) {
								
								mMessage = strTemp;
								
								// 保存到数据库
								pushInfo.message = strTemp;
								inserDB(pushInfo);
								
								// 进行设置
								broadcastUnreadCount();
							}
							
							// 对于全选的设备
							if (mCount == mAllCount && ( ! mMessage.equals(strTemp)))
							{
								mMessage = strTemp;
								
								// 保存到数据库
								pushInfo.message = strTemp;
								inserDB(pushInfo);
								// 进行设置
								broadcastUnreadCount();
							}
						}
					}
				});
			}
		}
		
		// 发送广播，通知推送服务已启动
		Intent intentBC = new Intent();
		intentBC.setAction("com.syrovan.push.PUSH_START_RUNNING");
		sendBroadcast(intentBC);
		
		// 设置界面上显示的消息条数
		broadcastUnreadCount();
		
		HMEngine.getEngine().getData().mIsPushRunning = true;
		
		// START_STICKY has the system recreate a killed service, which runs onStartCommand again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Intent intent = new Intent();
		intent.setAction("com.syrovan.push.PUSH_STOP_RUNNING");
		sendBroadcast(intent);
		
		HMEngine.getEngine().getData().mIsPushRunning = false;
		
		mNotificationMgr.cancel(mNotificationId);			// 取消通知
		
		// An ID of 0 means the push never started, so there is nothing to stop.
		if (mPushServiceId != 0) {
			HMEngine.getEngine().hm_stopPush(mPushServiceId);
			Log.d("see1000_push", "Stop push service success.");
		}
		
		HMEngine.getEngine().jni_uninit();
		
		// Exits the whole process after native cleanup.
		System.exit(0);								// 关闭进程
	}
	
	/*****************************************************
	 * 将推送信息保存到数据库中
	 *****************************************************/
	private void inserDB(HMDefines.PushInfo pushInfo) {
		// 获取插入的内容
		ContentValues values = new ContentValues();
        values.put("type", 	 0);
        values.put("time", 	 HMTool.getDateEN());
        values.put("sn", 	 pushInfo.sn);
        values.put("channel", pushInfo.channel);
        values.put("message",pushInfo.message);
        values.put("reserve",pushInfo.reserve);
        values.put("is_read",0);
        values.put("user", 	 HMEngine.getEngine().getData().mLoginServerInfo.user);

        // 插入到数据库
        getContentResolver().insert(PushProvider.PUSH_CONTENT_URI, values);
	}
	
	/*****************************************************
	 * 广播所有未读的消息条数
	 *****************************************************/
	private void broadcastUnreadCount() {
		// Only _id is fetched, since only the row count is used.
		Cursor cursor = getContentResolver().query(
				PushProvider.PUSH_CONTENT_URI,
				new String[] {"_id"},
				"is_read=0 and user=?",
				new String[] {HMEngine.getEngine().getData().mLoginServerInfo.user}, 
				null
		);
		// 发送广播
		Intent intent = new Intent();
		intent.putExtra("not_read", cursor.getCount());
		intent.setAction("com.syrovan.push.PUSH_MSG_NOT_READ");
		
		HMEngine.getEngine().getData().mPushNotRead = cursor.getCount();
		cursor.close();
		
		sendBroadcast(intent);

		//设置状态栏显示内容
		String notification_content="";
		// Zero shows a fixed running text; otherwise the count sits between two string resources,
		// e.g. push_body_1 + "3" + push_body_2.
		if(HMEngine.getEngine().getData().mPushNotRead==0){
			notification_content="推送服务正在运行";
		}else{
			notification_content = getString(R.string.push_body_1)+HMEngine.getEngine().getData().mPushNotRead+getString(R.string.push_body_2);
		}
		mNotification.setLatestEventInfo(
			PushService.this, 
			getString(R.string.push_title), 
			notification_content, 
			mPendingIntent
		);
		mNotificationMgr.notify(mNotificationId, mNotification);    
	}
	
	/***********************************************************
	 * 获取推送选项设置
	 ***********************************************************/
	private void getPushInfo() {
		// The 0 and 0 defaults make mCount equal mAllCount, so with nothing saved every message
		// counts as a full selection.
		SharedPreferences sharedPreferencesR = getSharedPreferences("user_info", MODE_PRIVATE);
		mPushSNs  = sharedPreferencesR.getString("push_device_detail", "");
		mCount 	  = sharedPreferencesR.getInt("push_device_count", 0);
		mAllCount = sharedPreferencesR.getInt("push_device_all_count", 0);
	}	

	/*****************************************************
	 * 监听器
	 *****************************************************/
	private PushMsgReceiver mPushMsgReceiver = null;	
	public class PushMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.syrovan.push.PUSH_NOTIFACATION_CANCEL".equals(intent.getAction())) {
				// 点击Notification
				mNotificationMgr.cancel(mNotificationId);
			}
		}
		
	}
}
