/*
 * Copies getApplicationContext() into a public static field once onCreate runs; any read before
 * that sees null.
 */
package com.syrovan.trafficstat;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none of its own.
 */
public class MyApplication extends Application {

	public static Context mContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}
}
