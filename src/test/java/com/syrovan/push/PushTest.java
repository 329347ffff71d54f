/*
 * Robolectric tests of alarm push built on SettingSteps. Each test logs in, arms cameras and waits
 * one alarm interval. An alarm then reaches the phone by two paths: the push SDK's notification,
 * read by alarm(), and the app's own PushService, whose unread count badge() reads. messages()
 * counts the alarms stored for a user; with push on, each alarm is stored once per path. The
 * settings checkbox turns push on and off, and the camera and hour choices can only be changed
 * while push is off.
 */
package com.syrovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.Host;
import com.syrovan.client.ListActivity;
import com.syrovan.client.LoginActivity;
import com.syrovan.client.PlayActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.setting.HistoryActivity;
import com.syrovan.setting.SettingActivity;
import com.syrovan.setting.SettingSteps;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Push on and off, alarms reach the phone, and the push filters by camera and hour. */
public class PushTest extends SettingSteps {

	/** The push SDK's notification of the latest alarm (GetuiReceiver's id 100), or null. */
	private static String alarm(Context ctx) {
		// Only the notification with id 100 is read; other notifications are ignored.
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		return n == null ? null : n.tickerText.toString();
	}

	/** The unread count in the screen's title bar, or null while it is hidden. */
	private static String badge(View title) {
		TextView count = (TextView) title.findViewById(R.id.tv_hm_title_push_msg_count);
		// Returns null while hidden so tests can assert the badge's absence.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}

	@Test
	public void pushTurnsOffAndOn() throws Exception {
		ListActivity list = login("test", "123456");
		arm(list, "门口摄像头");
		SettingActivity set = settings(list);
		CheckBox push = (CheckBox) set.findViewById(R.id.cb_setting_privacy);
		// Push is on for a new user.
		assertTrue(push.isChecked());
		// The camera choice row is hidden while push is on.
		assertEquals(View.GONE, set.findViewById(R.id.rl_setting_select_camera).getVisibility());

		// Off: the token is registered as off and the push SDK is off; the armed camera's alarm reaches nothing.
		push.performClick();
		// Turning push off reveals the camera choice row.
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_setting_select_camera).getVisibility());
		alarmInterval();
		assertNull(alarm(set));
		assertTrue(messages(set, "test").isEmpty());

		// On: registered again, and the app starts its own push service; the alarm comes through both.
		push.performClick();
		ServiceController<PushService> service = pushService(set);
		alarmInterval();
		assertTrue(alarm(set).startsWith("门口摄像头 移动侦测报警 "));
		// Two entries: the one alarm stored once by each path.
		assertEquals(2, messages(set, "test").size());
		// The own service's unread count for that one alarm.
		assertEquals("1", badge(set.findViewById(R.id.rl_list_title)));

		// Off again: the own push service stops (its badge goes); no new alarm arrives; the choice is kept.
		push.performClick();
		stop(set, service);
		assertNull(badge(set.findViewById(R.id.rl_list_title)));
		// The latest ticker is remembered so a new alarm would show as a change.
		String last = alarm(set);
		alarmInterval();
		assertEquals(last, alarm(set));
		assertEquals(2, messages(set, "test").size());
		// Settings are reopened to show the unchecked state was kept.
		assertFalse(((CheckBox) settings(list).findViewById(R.id.cb_setting_privacy)).isChecked());
	}

	@Test
	public void armedCamerasAlarmReachesThePhone() throws Exception {
		// The login starts the app's own push service (push is on for a new user).
		LoginActivity login = start();
		ListActivity list = login(login, "test", "123456");
		// This service was started at login, not by the checkbox.
		ServiceController<PushService> service = pushService(login);
		arm(list, "门口摄像头");
		alarmInterval();

		// The push SDK's notification, the own push service's unread count; each stored the alarm.
		assertTrue(alarm(list).startsWith("门口摄像头 移动侦测报警 "));
		assertEquals("1", badge(list.findViewById(R.id.rl_list_title)));
		list.findViewById(R.id.rl_list_title).findViewById(R.id.iv_hm_title_push_msg_count).performClick();
		HistoryActivity history = Host.follow(list, HistoryActivity.class);
		ListView rows = (ListView) history.findViewById(R.id.lv_history_alarm);
		// One row per path for the same alarm.
		assertEquals(2, rows.getAdapter().getCount());
		int own = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertTrue(((TextView) row.findViewById(R.id.tv_alarm_text)).getText().toString().startsWith("门口摄像头 移动侦测报警 "));
			// The row showing the camera's serial is the one the own service stored. Tapping it
			// opens the live-video dialog.
			if ("CAM0000000103".equals(((TextView) row.findViewById(R.id.tv_alarm_sn)).getText().toString())) {
				own = i;
			}
		}
		// The row that the own push service stored knows the camera: a tap offers its live video.
		rows.performItemClick(rows.getAdapter().getView(own, null, rows), own, rows.getAdapter().getItemId(own));
		assertEquals("是否查看该摄像机的实时视频?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_left).performClick();
		PlayActivity play = playing(Host.follow(history, PlayActivity.class));
		// The nodeId extra resolves through the engine to the armed camera's name.
		assertEquals("门口摄像头", HMEngine.getEngine().hm_getNodeName(play.getIntent().getIntExtra("nodeId", 0)));

		// The system reports the service running; logging in as another account stops it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// A fake running-service entry makes PushService appear running to the system before
		// logout.
		running.service = new ComponentName(list, PushService.class);
		shadowOf((ActivityManager) list.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		leave(play);
		menu(list, R.string.menu_loginout);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_left).performClick();
		login = Host.follow(list, LoginActivity.class);
		login(login, "demo", "654321");
		// Logging in as a different account must stop the service.
		stop(login, service);
	}

	@Test
	public void pushKeepsToTheChosenCamerasAndHours() throws Exception {
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		ListActivity list = login("test", "123456");
		SettingActivity set = settings(list);
		CheckBox push = (CheckBox) set.findViewById(R.id.cb_setting_privacy);
		// Push goes off first, because cameras and hours can only be chosen while it is off.
		push.performClick();
		cameras(set, "门口摄像头", "仓库DVS");
		// The window starts two hours ahead, so the current hour is always outside it; for
		// example, when now is 23 the window is 1 to 2.
		window(set, (now + 2) % 24, (now + 3) % 24);
		push.performClick();
		ServiceController<PushService> service = pushService(set);
		arm(list, "门口摄像头");
		arm(list, "仓库DVS/通道1");
		// The third camera is armed but not chosen.
		arm(list, "客厅/客厅摄像头");
		// Now lies outside the chosen hours: no alarm reaches the phone.
		alarmInterval();
		assertNull(alarm(set));
		assertTrue(messages(set, "test").isEmpty());

		// Hours around now: the two chosen cameras' alarms arrive (each by both paths), the third's not.
		push.performClick();
		stop(set, service);
		// The current hour is now inside the window. When now is 0 the window runs from 23 to 1,
		// so the start hour is above the end hour and the window must wrap past midnight.
		window(set, (now + 23) % 24, (now + 1) % 24);
		push.performClick();
		pushService(set);
		alarmInterval();
		List<String> got = messages(set, "test");
		// Four entries: two chosen cameras, each alarm arriving by both paths.
		assertEquals(4, got.size());
		String all = got.toString();
		assertTrue(all, all.contains("门口摄像头 移动侦测报警") && all.contains("仓库DVS 移动侦测报警"));
		assertFalse(all, all.contains("客厅摄像头"));
	}
}
