/*
 * Turns cumulative byte samples into Wi-Fi and mobile totals by subtracting each sample from the
 * one before it. Every method is synchronized on the instance, so an increment, a clear and the
 * getters never see half-updated totals.
 */
package com.syrovan.trafficstat;

/**
 * Traffic totals per network kind. Each increment credits the bytes since the previous sample to
 * its network kind; the first sample, and the first after clear(), is only the baseline.
 */
public class PhoneTraffic {

	/**
	 * The one previous sample, shared by both increment methods: after a Wi-Fi sample at rx 1000,
	 * a mobile sample at rx 1500 adds 500 to mobile rx.
	 */
	private TrafficItem mLast = null;
	private long mMobileRx = 0;
	private long mMobileTx = 0;
	private long mWifiRx = 0;
	private long mWifiTx = 0;

	public synchronized void doWifiIncrement(TrafficItem ti) {
		if (mLast != null) {
			mWifiRx += ti.rx - mLast.rx;
			mWifiTx += ti.tx - mLast.tx;
		}
		mLast = ti;
	}

	public synchronized void doMobileIncrement(TrafficItem ti) {
		if (mLast != null) {
			mMobileRx += ti.rx - mLast.rx;
			mMobileTx += ti.tx - mLast.tx;
		}
		mLast = ti;
	}

	/** Zeroes the totals; the next sample becomes the new baseline. */
	public synchronized void clear() {
		mLast = null;
		mMobileRx = mMobileTx = mWifiRx = mWifiTx = 0;
	}

	/**
	 * Each total is rx plus tx, read under the same lock so the two parts belong together.
	 */
	public synchronized long getMobileTotal() {
		return mMobileRx + mMobileTx;
	}

	public synchronized long getWifiTotal() {
		return mWifiRx + mWifiTx;
	}

	public synchronized long getMobileRx() {
		return mMobileRx;
	}

	public synchronized long getMobileTx() {
		return mMobileTx;
	}

	public synchronized long getWifiRx() {
		return mWifiRx;
	}

	public synchronized long getWifiTx() {
		return mWifiTx;
	}
}
