/*
 * A lazily created singleton whose add passes each Runnable straight to HMPool.getPool().execute,
 * keeping no queue or state of its own.
 */
package com.syrovan.trafficstat;

import com.syrovan.engine.HMPool;

/**
 * Runs added tasks off the UI thread on the app's pool (HMPool), each at once on its own pooled
 * thread, so a long task blocks no other.
 */
public class ThreadManager {

	private static ThreadManager mInstance = null;

	private ThreadManager() {
	}

	/**
	 * Synchronized on the class, so two first calls at once still create a single instance.
	 */
	public synchronized static ThreadManager instance() {
		if (mInstance == null) {
			mInstance = new ThreadManager();
		}
		return mInstance;
	}

	public void add(Runnable r) {
		HMPool.getPool().execute(r);
	}
}
