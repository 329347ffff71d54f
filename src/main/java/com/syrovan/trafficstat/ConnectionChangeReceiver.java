/*
 * Tracks the device's network access type and subtype and tells registered listeners once at init
 * and again whenever a connectivity broadcast brings a different pair, so listeners must be added
 * before init.
 */
package com.syrovan.trafficstat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrovan.engine.HMTool;

import java.util.Vector;

/**
 * 网络状态广播接收器，继承于BroadcastReceiver
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private Vector<OnConnectionChangeListener> listeners = new Vector<OnConnectionChangeListener>();
	/**
	 * Last reported access and subtype pair from HMTool.getNetworkState; while null, the next
	 * non-null state counts as a change.
	 */
	private String[] old_access = null;
	
	/**
	 * 添加网络变化事件接口
	 * @param listener 接收者
	 * @return 当前接收器
	 */
	public ConnectionChangeReceiver addListener(OnConnectionChangeListener listener){
		if(listener != null && !listeners.contains(listener)){
			listeners.add(listener);
		}
		return this;
	}
	
	/**
	 * 使网络变化事件接收器进入工作状态
	 * @param context 上下文环境
	 */
	public void init(Context context){
		if(null != context){
			old_access = HMTool.getNetworkState(context);
			if(null != old_access){
				for(OnConnectionChangeListener listener: listeners){
					listener.onConnectionChange(context, old_access[0], old_access[1]);
				}
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without an internet connection are ignored, so old_access keeps the last
		// connected state.
		if(null != context && HMTool.isConnectInternet(context)){
			String[] access = HMTool.getNetworkState(context);
			if(null != access && (null == old_access 
					|| !old_access[0].equals(access[0]) 
					|| !old_access[1].equals(access[1])))/**< 网络状态改变时才通知 */
			{
				Log.i("onConnectionChange", "Access:"+ access[0] +"  Access_SubType:"+ access[1]);
				for(OnConnectionChangeListener listener: listeners){
					listener.onConnectionChange(context, access[0], access[1]);
				}
				old_access = access;
			}
		}
	}
}
