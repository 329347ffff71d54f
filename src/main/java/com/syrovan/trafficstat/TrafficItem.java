/*
 * Two public, mutable byte counters from one moment; PhoneTraffic subtracts consecutive ones.
 */
package com.syrovan.trafficstat;

/**
 * One sample of an app's received and sent bytes since boot.
 */
public class TrafficItem {

	public long rx;
	public long tx;

	public TrafficItem(long rx, long tx) {
		this.rx = rx;
		this.tx = tx;
	}
}
