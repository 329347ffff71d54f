/*
 * Listeners the in-memory SDK calls on streams, searches, pushes, frames, alarms.
 */
package com.syrovan.api;

/**
 * Stand-in for the callback types of the camera maker's native SDK (see HMJniInterface).
 */
public class HMCallback
{
	/** code 0: the stream runs; other values: the stream broke. */
	public interface NetworkCallback { void onNetwork(int code); }

	public interface LanSearchCallback { void onLanDeviceFound(int errcode, HMDefines.LanSearchInfo deviceInfo); }

	public interface PushCallback { void onPush(int errcode, HMDefines.PushInfo pushInfo); }

	/** A new frame is ready: the view should draw (gLRender on its GL thread). */
	public interface RenderCallback { void onRender(); }

	/** alarmType 1: motion. */
	public interface AlarmCallback { void onAlarm(int alarmType, int channel); }
}
