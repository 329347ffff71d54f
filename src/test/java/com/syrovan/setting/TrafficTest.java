/*
 * Checks traffic metering with faked counters. PhoneCounters shadows TrafficStats as the phone's
 * per-app byte counters, and network adds bytes before it announces a connectivity change, so the
 * app books those bytes to the network it was on. shows polls the day, week and month totals on
 * the traffic screen. The test seeds yesterday's row through TrafficStatistcsData, moves between
 * mobile and Wi-Fi, reads today's row straight from trafficdata.db, and then clears everything.
 * The counters are static and only grow.
 */
package com.syrovan.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.Host;
import com.syrovan.client.ListActivity;
import com.syrovan.client.LoginActivity;
import com.syrovan.trafficstat.TrafficHelper;
import com.syrovan.trafficstat.TrafficStatistcsDO;
import com.syrovan.trafficstat.TrafficStatistcsData;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/** Traffic statistics: metered by network kind on connectivity changes, shown per day, week and month, cleared. */
@Config(shadows = TrafficTest.PhoneCounters.class)
public class TrafficTest extends SettingSteps {

	/** The phone's per-app byte counters since boot (Robolectric's own answer "unsupported"). */
	@Implements(TrafficStats.class)
	public static class PhoneCounters extends ShadowTrafficStats {
		static long rx, tx;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// The uid is ignored: every app sees the same totals.
			return rx;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx;
		}
	}

	/** The phone moves to that network (and announces it); the app used the bytes given before. */
	private static void network(Context ctx, int type, long rx, long tx) {
		// The bytes are added before the broadcast, so when the app reads the counters on the
		// change, they hold the use on the previous network.
		PhoneCounters.rx += rx;
		PhoneCounters.tx += tx;
		boolean mobile = type == ConnectivityManager.TYPE_MOBILE;
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				mobile ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED);
		// The type and subtype names are set by reflection, so getTypeName and getSubtypeName
		// report MOBILE/LTE or WIFI.
		ReflectionHelpers.setField(info, "mTypeName", mobile ? "MOBILE" : "WIFI");
		ReflectionHelpers.setField(info, "mSubtypeName", mobile ? "LTE" : "");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The idle delivers the connectivity broadcast to the app's receivers on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void shows(final TrafficStatActivity screen, final String day, final String week, final String month)
			throws Exception {
		// This polls for up to 5 s, because the screen's totals may appear later than its
		// creation.
		Host.waitUntil("traffic " + day + " " + week + " " + month, 5000, new Callable<Boolean>() {
			public Boolean call() {
				return day.equals(text(screen, R.id.tv_traffic_day_data)) && week.equals(text(screen, R.id.tv_traffic_week_data))
						&& month.equals(text(screen, R.id.tv_traffic_month_data));
			}
		});
	}

	private static String text(TrafficStatActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void trafficIsMeteredPerNetworkAndShownPerDayWeekMonth() throws Exception {
		PhoneCounters.rx = 40000;
		PhoneCounters.tx = 9000;
		Context app = RuntimeEnvironment.getApplication();
		// Announcing mobile with no new bytes sets the baseline at 40000/9000 before the app
		// starts.
		network(app, ConnectivityManager.TYPE_MOBILE, 0, 0);
		LoginActivity login = start();
		ListActivity list = login(login, "test", "123456");
		// Yesterday the app used 2 MB on mobile data.
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(TrafficHelper.getZeroHourOfDay());
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		TrafficStatistcsDO before = new TrafficStatistcsDO();
		// 1536 KB received plus 512 KB sent gives 2 MB in total.
		before.mobile_rx = 1536 * 1024;
		before.mobile_tx = 512 * 1024;
		before.day = yesterday.getTimeInMillis();
		new TrafficStatistcsData().addData(before);

		// The 400000 bytes added here were used on mobile, before the move; the 5000000 on the
		// next line were used on Wi-Fi.
		network(list, ConnectivityManager.TYPE_WIFI, 300000, 100000);
		network(list, ConnectivityManager.TYPE_MOBILE, 4000000, 1000000);
		// These 250000 bytes are never announced; they count only because opening the screen reads
		// the counters. That makes mobile today 400000 + 250000 = 650000.
		PhoneCounters.rx += 200000;
		PhoneCounters.tx += 50000;
		TrafficStatActivity screen = menu(list, R.string.menu_monitor, TrafficStatActivity.class);

		// Today 650000 B on mobile data (634 KB); Wi-Fi is stored, not shown. Week and month add
		// yesterday when it lies in them.
		Calendar today = Calendar.getInstance();
		// Yesterday's 2097152 B plus today's 650000 B is 2747152 B, about 2.62 MB, shown as "2MB".
		String both = "2MB";
		// 650000 / 1024 = 634.8, shown as "634KB". On a Monday yesterday is outside the week, and
		// on the 1st it is outside the month, so those totals show only today.
		shows(screen, "634KB", today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? "634KB" : both,
				today.get(Calendar.DAY_OF_MONTH) == 1 ? "634KB" : both);
		// Flags 0 is OPEN_READWRITE; the file is the app's own database.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(screen.getDatabasePath("trafficdata.db").getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT wifi_rx, wifi_tx FROM traffic_statistics WHERE day=?",
				new String[] {String.valueOf(TrafficHelper.getZeroHourOfDay())});
		c.moveToFirst();
		assertEquals(4000000, c.getLong(0));
		assertEquals(1000000, c.getLong(1));
		c.close();

		screen.findViewById(R.id.traffic_clear).performClick();
		// The dialog's left button confirms the clearing; afterwards all three totals read "0B",
		// and the table, yesterday's row included, is empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_left).performClick();
		shows(screen, "0B", "0B", "0B");
		c = db.rawQuery("SELECT COUNT(*) FROM traffic_statistics", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		db.close();
	}
}
