/*
 * Reads the per-uid cumulative counters from android.net.TrafficStats and wraps them in a
 * TrafficItem.
 */
package com.syrovan.trafficstat;

import android.net.TrafficStats;

/**
 * Samples an app's traffic counters.
 */
public class TrafficUtils {

	/**
	 * Bytes received and sent by uid since boot; null when the device does not count them.
	 */
	public static TrafficItem getTrafficStatistic(int uid) {
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		// One unsupported counter is enough for null, so a caller never gets a half-filled sample
		// and must check before using one.
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return null;
		}
		return new TrafficItem(rx, tx);
	}
}
