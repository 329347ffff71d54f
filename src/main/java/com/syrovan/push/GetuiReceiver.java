/*
 * Handles broadcasts from the push SDK by an integer action code: a pass-through payload becomes a
 * stored message and a status-bar notification, and a client-ID message is kept on engine data and
 * passed to TokenManager for registration. showNotification continues only when a user is saved
 * and "isAppExit" is false. It then inserts a row through PushProvider, wakes the screen, replaces
 * the single notification, and vibrates. The service fields are set inside showNotification and
 * then read by clearNotification and vibrator, so those two must only run after it.
 */
package com.syrovan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syrovan.api.HMDefines;
import com.syrovan.client.LauchActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.setting.HistoryActivity;
import com.syrovan.trafficstat.MyApplication;
import com.almefen.client.R;

/***********************************************
 * 个推消息的广播接收器
 ***********************************************/
public class GetuiReceiver extends BroadcastReceiver {
	/**
	 * A fixed ID means each new message replaces the previous notification rather than stacking,
	 * and clearNotification cancels by the same ID.
	 */
	private final static int ID_NOFICATION = 100;	// 通知栏消息的ID
	/**
	 * Milliseconds, used both as the wake lock timeout and as the LED on-time, so changing it
	 * changes both.
	 */
	private final static int TIME_WAKELOCK = 5000; 	// 屏幕唤醒的时间
	
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	private NotificationManager mNotificationManager = null;
	private Vibrator mVibrator = null;
	
	public GetuiReceiver() {
		super();
	}
	
	/********************************************
	 * 接收消息
	 *******************************************/
	@Override
	public void onReceive(Context context, Intent intent) {		
		// Any action code other than the two handled below reaches default and is ignored.
		Bundle bundle = intent.getExtras();
		
		switch (bundle.getInt("action")) {
		// 透传型的消息
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			
			if (payload != null) {
				// Decoded with the platform default charset, and the same text serves as the
				// stored message and the notification text.
				String data = new String(payload);
				showNotification(data);	
			}
			break;
		
		// 开通个推成功，可获取到了clientId
		case 10002:
			// saveToken reads the ID from engine data, so it must be stored there first; passing
			// true leaves the final status to the user's saved switch.
			HMEngine.getEngine().getData().mGetuiClientId = bundle.getString("clientid");
			TokenManager.saveToken(true);
			break;
		
		default:
			break;
		}
	}
	
	/************************************************
	 * 在通知栏上显示通知
	 ************************************************/
	private void showNotification(String data) {		
		// 获取推送信息
		HMDefines.PushInfo pushInfo = new HMDefines.PushInfo();

		// Pass-through messages carry no channel, serial or reserve data, so fixed empty values
		// are stored.
		pushInfo.channel = 0;
		pushInfo.message = data;
		pushInfo.reserve="";
		pushInfo.sn = "";
		SharedPreferences sharedPreferencesR = MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String user = sharedPreferencesR.getString("user1", "");
		// Without a saved user, the message is dropped with nothing stored or shown.
		if (user.equals("")) {
			Log.e("see1000_push", "No push user found.");
			return;
		}
		else {
			// The default is true, so a missing flag also drops the message; only the logged-in
			// state (false) continues, the same test as TokenManager.isLogined.
			if(sharedPreferencesR.getBoolean("isAppExit", true)==true)
				return;
		}
		// 保存到数据库 (这里不是主动发起的get操作，所以数据库需要手动添加)
		inserDB(pushInfo, user);
		
		// 获取系统的通知管理器
		mNotificationManager = (NotificationManager) MyApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 震动
		mVibrator = (Vibrator) MyApplication.mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// 唤醒屏幕
		mPowerManager = (PowerManager) MyApplication.mContext.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and the timed acquire releases the
		// lock by itself after 5000 ms.
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP 
			|	PowerManager.SCREEN_DIM_WAKE_LOCK, 
			"Huamai Show Push Tag"
		);
		mWakeLock.acquire(TIME_WAKELOCK);
		
		// 先取消所有的通知
		clearNotification();

		// 创建通知
		Notification notification = new Notification(
				R.drawable.push,
				"",
				System.currentTimeMillis()
		);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;	// 点击的时候删除通知
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; 	// LED灯提醒
		notification.defaults = Notification.DEFAULT_LIGHTS;
		
		notification.ledARGB = Color.BLUE; 						// LED灯的颜色
		notification.ledOnMS = TIME_WAKELOCK;                   //LED灯点亮的时间
		// 声音提醒
		String notifi_sound = PreferenceManager.getDefaultSharedPreferences(MyApplication.mContext).getString("notification_sounds", null);
		// A saved sound URI wins; otherwise this assignment replaces the earlier defaults value
		// with the default sound rather than adding to it.
		if (notifi_sound != null) {
			notification.sound = Uri.parse(notifi_sound);
		} else {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		
		CharSequence title = MyApplication.mContext.getString(R.string.app_name); 
		notification.tickerText = data;
		CharSequence text = data;

		HMEngine.getEngine().getData().mIsPushMsg = true;

        Intent notificationIntent = new Intent();
        // A running app opens HistoryActivity directly on tap; otherwise the tap goes to
        // LauchActivity.
        if(HMEngine.getEngine().getData().mIsAppRunning){
        	notificationIntent.setClass(MyApplication.mContext, HistoryActivity.class);
        }else{
        	notificationIntent.setClass(MyApplication.mContext, LauchActivity.class);
        }
       
		// Needed because the activity is started from an application context.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentItent = PendingIntent.getActivity(MyApplication.mContext, 0, notificationIntent, 0);

        notification.setLatestEventInfo(
        	MyApplication.mContext, 
        	title, 
			text, 
			contentItent
		);

        // 显示通知到状态栏
        mNotificationManager.notify(ID_NOFICATION, notification);         

        // 震动
        vibrator();
	}
	
	/************************************************
	 * 将推送信息保存到数据库中
	 ************************************************/
	private void inserDB(HMDefines.PushInfo pushInfo, String user) {
		// 获取插入的内容
		ContentValues values = new ContentValues();
        // Same row layout PushService writes: type 0 and is_read 0 mark a new unread message.
        values.put("type", 	 0);
        values.put("time", 	 HMTool.getDateEN());
        values.put("sn", 	 pushInfo.sn);
        values.put("channel", pushInfo.channel);
        values.put("message",pushInfo.message);
        values.put("reserve",pushInfo.reserve);
        values.put("is_read",0);
        values.put("user", 	 user);   

        // 插入到数据库
        MyApplication.mContext.getContentResolver().insert(PushProvider.PUSH_CONTENT_URI, values);
	}
	
	/************************************************
	 * 清空通知栏上的所有的信息
	 ************************************************/
	private void clearNotification() {
		mNotificationManager.cancel(ID_NOFICATION);
	}
	
	/************************************************
	 * 震动
	 ************************************************/
	private void vibrator() {
		// Pattern is delay, buzz, pause, buzz in ms, played once (-1): screen off waits 1000 then
		// runs 300/300/300, 1900 ms total; screen on starts at once, 900 ms.
		if (! mPowerManager.isScreenOn()) {
			mVibrator.vibrate(new long[] { 1000, 300, 300, 300 }, -1);
		} else {
			mVibrator.vibrate(new long[] { 0, 300, 300, 300 }, -1);
		}
	}

}
