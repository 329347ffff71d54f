// Stand-in for the push cloud SDK's com.igexin.sdk.PushManager: hands out a client id and delivers to the
// app, as broadcasts with action "com.igexin.sdk.action.MESSAGE", the client id ("action" 10002, "clientid")
// and what the platform stand-in pushes to that id ("action" 10001, "payload") while push is on.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String ACTION = "com.igexin.sdk.action.MESSAGE";
	private static final PushManager sInstance = new PushManager();
	private static Context sContext = null;
	private static boolean sRunning = false;

	public static PushManager getInstance() {
		return sInstance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		sContext = context.getApplicationContext();
		sRunning = true;
		String clientId = prefs(context).getString("clientid", null);
		if (clientId == null) {
			// The id is made here and announced at once; the SDK gets it from its server.
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("on", true).commit();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("on", false).commit();
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("on", true);
	}

	public void stopService(Context context) {
		// Only stops deliveries through push(); the SDK stops its push service.
		sRunning = false;
	}

	// Called by the platform stand-in; dropped unless the service runs, push is on and the id is this app's.
	public void push(String clientId, byte[] payload) {
		Context context = sContext;
		if (context == null || !sRunning || !isPushTurnedOn(context)
				|| !prefs(context).getString("clientid", "").equals(clientId))
			return;
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}
}
