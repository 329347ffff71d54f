/*
 * Provides static helpers over the "user_info" preferences that record the push switch and login
 * state and persist the push client ID. saveToken first syncs that ID between engine data and
 * preferences, then fills PushSetting from saved options and has HMEngine send it.
 */
package com.syrovan.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.syrovan.engine.HMEngine;
import com.syrovan.trafficstat.MyApplication;

/*****************************************************
 * PUSH令牌管理类
 *****************************************************/
public class TokenManager {
	public final static String TAG = "HMPushManager" ;

	/* 设置是否启用推送 */
	public static void setPushEnabled(boolean enable) {
		SharedPreferences.Editor editor = MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
		
		editor.putBoolean("is_push_enable", enable);
		// commit writes synchronously and returns false on failure, which becomes an exception
		// here.
		if(false == editor.commit()) {
			throw new RuntimeException("unable to save push status");
		}
	}
	
	/* 判断是否启用了推送 */
	public static boolean isPushEnabled() {
		// A missing key counts as enabled.
		return MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("is_push_enable", true);
	}
	
	public static boolean isLogined() {
		// isAppExit defaults to true, so with nothing saved the user counts as logged out.
		return !MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isAppExit", true); 
	}
	
	/* 保存个推tocken到服务器 */
	public static void saveToken(boolean enable) {
		// An empty in-memory ID is reloaded from preferences, and a present one is saved there, so
		// later calls without a fresh ID can still register.
		if (TextUtils.isEmpty(HMEngine.getEngine().getData().mGetuiClientId)) {
			restoreTokenFromeFile();
		} else {
			saveToken2File();
		}
		/* 判断token是否为空 */
		if (TextUtils.isEmpty(HMEngine.getEngine().getData().mGetuiClientId)) {
			Log.e(TAG, "save token error ,because token is empty");
			return;
		}
		
		PushSetting pushSetting = PushSetting.getPushSetting(MyApplication.mContext);
		SharedPreferences sp = MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// 设置推送的设备：全部，或在选择摄像机中选定的设备
		pushSetting.setForAllDevice(sp.getBoolean("push_for_all", true) ? 1 : 0);
		
		pushSetting.setSNs(sp.getString("push_device_detail", ""));
		// 设置使能状态
		pushSetting.setEnable(enable && isPushEnabled());
		
		// 设置推送的时间段
		pushSetting.setStartTime("2014-01-01T" + sp.getString("push_time_start", "00:00") + ":00");
		pushSetting.setEndTime("2014-12-31T" + sp.getString("push_time_end", "23:59") + ":59");
		
		// 设置token
		pushSetting.setToken(HMEngine.getEngine().getData().mGetuiClientId);
		// 进行保存到服务器的操作
		HMEngine.getEngine().hm_saveToken(MyApplication.mContext);
	}
	
	/* 保存个推token到文件 */
	public static void saveToken2File(){
		SharedPreferences.Editor editor = MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
		editor.putString("push_token", HMEngine.getEngine().getData().mGetuiClientId);
		editor.commit();
	}
	
	/* 从文件中恢复个推token */
	public static void restoreTokenFromeFile(){
		HMEngine.getEngine().getData().mGetuiClientId = MyApplication.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("push_token", "");
	}
}
