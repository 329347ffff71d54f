/*
 * Passes the running-service check through to HMTool.isServiceRunning with the same arguments,
 * adding nothing of its own.
 */
package com.syrovan.upgrade;

import android.content.Context;

import com.syrovan.engine.HMTool;

/**
 * Phone state checks for the upgrade.
 */
public class PhoneInfo {

	/** Whether a service of this class name is running. */
	public static boolean isServiceRunning(Context ctx, String serviceClassName) {
		return HMTool.isServiceRunning(ctx, serviceClassName);
	}
}
