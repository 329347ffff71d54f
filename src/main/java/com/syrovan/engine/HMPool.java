/*
 * Lazily builds one shared cached thread pool; execute passes runnables to it, skipping null.
 */
package com.syrovan.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HMPool {
	private static HMPool mPool = null;
	private static ExecutorService mExecutor = null;

	private HMPool() {
		mExecutor = Executors.newCachedThreadPool();
	}

	/**
	 * Synchronized so two threads making the first call cannot build two pools.
	 */
	public synchronized static HMPool getPool() {

		if (null == mPool) {
			mPool = new HMPool();
		}

		return mPool;
	}

	public void execute(Runnable work) {

		if (work == null) {
			return;
		}

		mExecutor.execute(work);
	}

	public void shutdown() {

		if (!mExecutor.isShutdown()) {
			mExecutor.shutdown();
		}

	}

}
