/*
 * Public fields that all start at zero, so a new instance reads as no traffic and no day.
 */
package com.syrovan.trafficstat;

/**
 * Traffic totals in bytes for one day (day: its zero hour in ms) or summed over a period.
 */
public class TrafficStatistcsDO {

	public long mobile_rx = 0;
	public long mobile_tx = 0;
	public long wifi_rx = 0;
	public long wifi_tx = 0;
	public long day = 0;
}
