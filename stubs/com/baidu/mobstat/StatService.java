// Stand-in for the usage statistics SDK's com.baidu.mobstat.StatService: a statistics service is not
// rebuilt here, so the calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
