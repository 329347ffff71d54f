/*
 * Holds, as a process-wide singleton, the push registration options that TokenManager sets before
 * each save. getToken packs them, with server address, port and user from engine data, into an
 * HMDefines.DeviceToken signed with an MD5 key. The context from the first call is kept, and later
 * calls ignore their argument. The setters only store values, so getToken reflects whatever was
 * set last.
 */
package com.syrovan.push;

import android.content.Context;
import android.util.Log;

import com.syrovan.api.HMDefines;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;

/**************************************************
 * 推送的设置
 **************************************************/
public class PushSetting {
	/**
	 * Sent as the timestamp and also mixed into the key, so changing it changes every key.
	 */
	private final static String PUSH_TIME_STAMP = "201211261423";
	private static PushSetting mPushSetting = null;
	private Context mContext = null;
	
	// 个推相关的设置
	private int mForAllDevice = 1;					// 对所有的设备
	private boolean mEnable = true;					// 使能
	private String mStartTime = "2014-01-01T00:00:00";	// 推送的开始时间
	private String mEndTime = "2014-12-31T23:59:59";	// 推送的结束时间
	private String mKey = "";						// 当前的设备状态
	private String mSn = "";						// 设备的序列号
	private String mToken = "";						// 个推的token
	
	private PushSetting(Context context) {
		mContext = context;
	}
	
	public static PushSetting getPushSetting(Context context) {
		if (mPushSetting == null) {
			mPushSetting = new PushSetting(context);
		}
		return mPushSetting;
	}
	
	/***********************************************
	 * 设置各项参数
	 ***********************************************/
	public void setForAllDevice(int forAllDevice) {
		this.mForAllDevice = forAllDevice;
	}
	
	// 设置是否使能
	public void setEnable(boolean enable) {
		this.mEnable = enable;
	}
	
	// 设置推送的起始时间
	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}
	
	// 设置推送的结束时间
	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}
	
	// 设置推送服务的序列号
	public void setSNs(String sn) {
		this.mSn = sn;
	}
	
	// 设置token
	public void setToken(String token) {
		this.mToken = token;
	}
	
	/***********************************************
	 * 获取Device Token
	 ***********************************************/
	public HMDefines.DeviceToken getToken() {
		HMDefines.DeviceToken deviceToken = new HMDefines.DeviceToken();
		// 参数的设置
		deviceToken.serverAddr  = HMEngine.getEngine().getData().mPushWebServiceAddr;
		deviceToken.serverPort  = HMEngine.getEngine().getData().mPushWebServicePort; 	
		deviceToken.userName 	= HMEngine.getEngine().getData().mLoginServerInfo.user;
		deviceToken.deviceType 	= 6;
		deviceToken.deviceToken = mToken;            
		// Any value other than 1 is sent as 0.
		deviceToken.forAll 		= (mForAllDevice == 1) ? 1 : 0;
		deviceToken.status 		= (mEnable == false) ? 0 : 1; 
		deviceToken.timestamp 	= PUSH_TIME_STAMP;                
		deviceToken.startTime 	= mStartTime; 
		deviceToken.endTime 	= mEndTime;   
		deviceToken.sn 			= mSn;
		
		// The key is built from the token just placed in deviceToken, so the two always match.
		setKey(deviceToken.deviceToken);
		deviceToken.key 		= mKey;
		
		Log.e("see1000_push"
				, deviceToken.serverAddr
				+ "-"
				+ deviceToken.serverPort
				+ "-"
				+ deviceToken.userName
				+ "-"
				+ deviceToken.deviceType
				+ "-"
				+ deviceToken.sn
				+ "-"
				+ deviceToken.status
				+ "-"
				+ deviceToken.timestamp
				+ "-"
				+ deviceToken.startTime
				+ "-"
				+ deviceToken.endTime
				+ "-" + "系统声音"
		);
		
		return deviceToken;
	}
	
	/*******************************************************
	 * 设置KEY
	 *******************************************************/
	private void setKey(String token) {
		// Concatenates user, token, status digit, all-devices digit, timestamp and a fixed suffix
		// in that order, then MD5-encodes the bytes; enabled and for-all add "11" after the token.
		// Reordering any part changes the key.
		byte[] resultBytes = null;
		String result = "";
		
		// a) login user
		result += HMEngine.getEngine().getData().mLoginServerInfo.user;
		// b) DeviceToken
		result += token;
		// c) status:
		result += (mEnable == false) ? 0 : 1;
		// d) for all device
		result += (mForAllDevice == 1) ? 1 : 0;
		// e) timestamp 
		result += PUSH_TIME_STAMP;
		// f) signature is:
		result += "huamai";
		// 返回MD5编码的结果
		resultBytes = result.getBytes();
		mKey = HMTool.MD5Encode(resultBytes);
	}
}
