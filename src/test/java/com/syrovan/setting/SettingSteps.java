/*
 * Shared steps for the settings, push and traffic tests, built on PlayBase's login, menu and
 * live-view steps. Screens that settings opens for a result go through a fixed sequence: row
 * clicks a settings row and follows the app to the new screen, the test works that screen until it
 * finishes, then back hands its result to SettingActivity, because Robolectric never delivers
 * results by itself. The push steps run the PushService the app asked for and stop it again.
 * Together they check that destroying it exits the process with code 0. The looper steps let
 * queued or delayed main-thread work run before the next assertion.
 */
package com.syrovan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.Host;
import com.syrovan.api.HMJniInterface;
import com.syrovan.client.ListActivity;
import com.syrovan.client.PlayActivity;
import com.syrovan.client.PlayBase;
import com.syrovan.push.PushProvider;
import com.syrovan.push.PushService;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Steps of the settings and push tests: settings rows and screens, arming a camera, the push service and messages. */
public abstract class SettingSteps extends PlayBase {

	/** Clicks the side menu's item and follows the app to the screen it opens. */
	protected static <T extends Activity> T menu(ListActivity list, int title, Class<T> cls) throws Exception {
		// The two-argument menu call only clicks the item; Host.follow then looks for the activity
		// of class cls that the click started.
		menu(list, title);
		return Host.follow(list, cls);
	}

	/** Opens the camera's (or "DVS/channel"'s) live view, arms it with the live view's button and leaves. */
	protected static void arm(ListActivity list, String path) throws Exception {
		PlayActivity play = live(list, path);
		toolbars(play);
		ShadowToast.reset();
		// The toasts are cleared right before the press, so an earlier toast from opening the live
		// view cannot pass the "布防成功" check.
		press(play, R.id.arming);
		toast("布防成功");
		leave(play);
	}

	/** Opens the settings from the side menu. */
	protected static SettingActivity settings(ListActivity list) throws Exception {
		return menu(list, R.string.menu_setting, SettingActivity.class);
	}

	/** Clicks the settings row and follows the app to the screen it opens for a result. */
	protected static <T extends Activity> T row(SettingActivity set, int id, Class<T> cls) throws Exception {
		set.findViewById(id).performClick();
		return Host.follow(set, cls);
	}

	/** Hands the finished screen's result back to the settings, as the system does. */
	protected static void back(SettingActivity set, Activity done) {
		// The screen must already have called finish; otherwise its result code and intent would
		// not be final yet.
		assertTrue(done.isFinishing());
		// receiveResult matches the pending startActivityForResult request by the intent that was
		// started. So done must be the activity built from the intent that settings started, as
		// row's Host.follow returns.
		shadowOf(set).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Picks the daily window's hours (minutes as they are) in SelectAlarmTime and saves it. */
	protected static void window(SettingActivity set, int fromHour, int toHour) throws Exception {
		SelectAlarmTime time = row(set, R.id.rl_setting_select_time, SelectAlarmTime.class);
		// Only the hour is stepped, so the minutes keep their defaults; from the default 00:00 -
		// 23:59, window(set, 8, 20) gives "08:00 - 20:59".
		hour(time.findViewById(R.id.time_setting_start), fromHour);
		hour(time.findViewById(R.id.time_setting_stop), toHour);
		time.findViewById(R.id.tv_setting_save).performClick();
		back(set, time);
	}

	/** Steps the time picker's hour up to the hour given. */
	protected static void hour(View picker, int hour) {
		TextView text = (TextView) picker.findViewById(R.id.tv_hm_time_hour);
		// Each up click advances the shown hour by one; from 00 to 8 takes eight clicks. The loop
		// ends only when the text equals hour, so the picker must be able to reach that hour by
		// stepping up.
		while (Integer.parseInt(text.getText().toString()) != hour) {
			picker.findViewById(R.id.ib_hm_time_hour_up).performClick();
		}
	}

	/** In SelectCamera, unchecks all, checks the cameras named and presses OK. */
	protected static void cameras(SettingActivity set, String... names) throws Exception {
		SelectCamera select = row(set, R.id.rl_setting_select_camera, SelectCamera.class);
		CheckBox all = (CheckBox) select.findViewById(R.id.cb_setting_select_all);
		// This makes select-all checked first, whatever it showed, so the second click always
		// leaves every camera unchecked. If it was checked, the first click is skipped and one
		// click clears it; if not, one click checks all and the next clears all.
		if (!all.isChecked()) {
			all.performClick();
		}
		all.performClick();
		ListView lv = (ListView) select.findViewById(R.id.lv_setting_camera_list);
		for (String name : names) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Passing a null convertView builds a fresh row, which is used only to read the
				// name; performItemClick then toggles position i, using i as its id too. Every row
				// with that name is clicked, so duplicate names are all toggled.
				View row = lv.getAdapter().getView(i, null, lv);
				if (name.equals(((TextView) row.findViewById(R.id.tv_cam_item_name)).getText().toString())) {
					lv.performItemClick(row, i, i);
				}
			}
		}
		click(select, R.id.ib_setting_select_ok);
		back(set, select);
	}

	/** Runs the push service that the app started, as the system would (in its own process there). */
	protected static ServiceController<PushService> pushService(Activity from) {
		// This drains the queue of started-service intents; any other services found first are
		// consumed and skipped.
		for (Intent i = shadowOf(from).getNextStartedService(); i != null; i = shadowOf(from).getNextStartedService()) {
			if (PushService.class.getName().equals(i.getComponent().getClassName())) {
				// create() runs onCreate, then startCommand(0, 1) delivers the app's own intent
				// with flags 0 and start id 1.
				return Robolectric.buildService(PushService.class, i).create().startCommand(0, 1);
			}
		}
		throw new AssertionError("the push service was not started");
	}

	/**
	 * The system stops the push service that the app asked to stop. Its onDestroy ends its process with
	 * System.exit(0).
	 */
	protected static void stop(Activity from, final ServiceController<PushService> service) {
		Intent stopped = null;
		// Only the last stopped-service intent is kept. If the app stopped nothing, stopped stays
		// null, and the next line fails with a NullPointerException instead of an assertion
		// message.
		for (Intent i = shadowOf(from).getNextStoppedService(); i != null; i = shadowOf(from).getNextStoppedService()) {
			stopped = i;
		}
		assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
		// The list from exits must be exactly [0]: destroying the service exited once, with code
		// 0.
		assertEquals(Arrays.asList(0), exits(new Runnable() {
			public void run() {
				service.destroy();
			}
		}));
		// This runs whatever the stop left queued on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the platform's alarm interval (platform.json alarmSeconds) pass on the main looper, where it times alarms. */
	protected static void alarmInterval() throws Exception {
		// The relative name resolves inside HMJniInterface's package, so this reads the
		// platform.json resource placed beside that class.
		InputStream in = HMJniInterface.class.getResourceAsStream("platform.json");
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole file
		// as one token for JSONObject.
		int seconds = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("alarmSeconds");
		in.close();
		// idleFor moves the paused main looper's clock forward by that many seconds and runs every
		// delayed message that falls due on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The user's stored push messages, newest first. */
	protected static List<String> messages(Context ctx, String user) {
		List<String> list = new ArrayList<String>();
		// Only the message column is requested, so getString(0) reads it; rows are filtered by
		// user and ordered by time descending.
		Cursor c = ctx.getContentResolver().query(PushProvider.PUSH_CONTENT_URI, new String[] {"message"}, "user=?",
				new String[] {user}, "time desc");
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}
}
