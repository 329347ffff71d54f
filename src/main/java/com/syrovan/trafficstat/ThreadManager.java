package com.syrovan.trafficstat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs added tasks off the UI thread, each at once on its own pooled thread, so a long task
 * blocks no other.
 */
public class ThreadManager {

	private static ThreadManager mInstance = null;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	private ThreadManager() {
	}

	public synchronized static ThreadManager instance() {
		if (mInstance == null) {
			mInstance = new ThreadManager();
		}
		return mInstance;
	}

	public void add(Runnable r) {
		mExecutor.execute(r);
	}
}
