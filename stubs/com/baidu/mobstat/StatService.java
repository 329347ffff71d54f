// Stand-in for the usage statistics SDK's com.baidu.mobstat.StatService: records per page (the activity's
// class) how often it was shown and for how long, in memory only.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class StatService {
	private static final Map<String, Long> sResumedAt = new HashMap<String, Long>();
	private static final Map<String, long[]> sPages = new HashMap<String, long[]>(); // {visits, total ms}

	public static synchronized void onResume(Context context) {
		sResumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		Long start = sResumedAt.remove(page);
		if (start == null)
			return;
		long[] stat = sPages.get(page);
		if (stat == null)
			sPages.put(page, stat = new long[2]);
		stat[0]++;
		stat[1] += SystemClock.elapsedRealtime() - start;
	}
}
