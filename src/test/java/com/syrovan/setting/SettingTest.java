/*
 * Exercises the settings screen end to end after a real login: privacy mode blocks playback, push
 * cameras and alarm hours are chosen through their sub-screens, the desktop-shortcut broadcast is
 * checked, and the PTZ speed dial is dragged. Where the platform or a background thread answers
 * later, privacy and dial poll through Host.waitUntil rather than asserting at once. Values the
 * screens save are read back from the "user_info" shared preferences.
 */
package com.syrovan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.Host;
import com.syrovan.client.LauchActivity;
import com.syrovan.client.ListActivity;
import com.syrovan.client.LoginActivity;
import com.syrovan.engine.HMEngine;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings: privacy, push cameras, alarm hours, desktop shortcut, PTZ speed. */
public class SettingTest extends SettingSteps {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the platform reports the privacy mode given for every camera of the account. */
	private static void privacy(final int on) throws Exception {
		// This polls HMEngine for up to 10 s until every device's server privacy equals on. With
		// no devices, the loop is skipped and the wait ends at once.
		Host.waitUntil("privacy " + on, 10000, new Callable<Boolean>() {
			public Boolean call() {
				HMEngine engine = HMEngine.getEngine();
				for (int i = 0; i < engine.hm_getAllDeviceCount(); i++) {
					if (engine.hm_getServerPrivacy(engine.hm_getAllDeviceAt(i)) != on) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void privacyModeRefusesPlayingWhileOn() throws Exception {
		ListActivity list = login("test", "123456");
		SettingActivity set = settings(list);
		CheckBox privacy = (CheckBox) set.findViewById(R.id.cb_setting_shutdown);
		// A single click is assumed to switch privacy on, so the checkbox must start unchecked.
		privacy.performClick();
		privacy(1);
		// The plain camera and the DVS channel must both be refused: each tap shows the privacy
		// toast and starts no activity.
		for (String camera : new String[] {"门口摄像头", "仓库DVS/通道1"}) {
			ShadowToast.reset();
			tapDevice(list, camera);
			assertEquals("隐私模式已开启,无法观看视频", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(list).getNextStartedActivity());
		}

		// The second click turns privacy off; once the platform reports 0, the live view must open
		// again.
		privacy.performClick();
		privacy(0);
		live(list, "门口摄像头");
	}

	@Test
	public void pushCamerasAreChosen() throws Exception {
		SettingActivity set = settings(login("test", "123456"));
		((CheckBox) set.findViewById(R.id.cb_setting_privacy)).performClick();
		// By default all five cameras are selected; choosing two turns the count into "(2/5)".
		assertEquals("(5/5)", text(set, R.id.tv_setting_select_camera_des));
		cameras(set, "门口摄像头", "仓库DVS");
		assertEquals("(2/5)", text(set, R.id.tv_setting_select_camera_des));
		SharedPreferences prefs = set.getSharedPreferences("user_info", 0);
		// The saved ids come in the order DVS then CAM, not in the order the names were passed to
		// cameras.
		assertEquals("DVS0000000201,CAM0000000103", prefs.getString("push_device_detail", ""));
		// The default true means a missing key fails the check, just as a stored true would.
		assertFalse(prefs.getBoolean("push_for_all", true));

		// No camera chosen: OK keeps the earlier choice, which the list showed checked.
		SelectCamera select = row(set, R.id.rl_setting_select_camera, SelectCamera.class);
		ListView lv = (ListView) select.findViewById(R.id.lv_setting_camera_list);
		// Every row must show checked exactly for the two saved cameras; each checked row is then
		// clicked, which leaves nothing selected before OK.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			String name = ((TextView) row.findViewById(R.id.tv_cam_item_name)).getText().toString();
			assertEquals(name, name.equals("门口摄像头") || name.equals("仓库DVS"),
					((CheckBox) row.findViewById(R.id.cb_cam_item_check)).isChecked());
			if (((CheckBox) row.findViewById(R.id.cb_cam_item_check)).isChecked()) {
				lv.performItemClick(row, i, i);
			}
		}
		click(select, R.id.ib_setting_select_ok);
		// OK with no camera selected returns RESULT_CANCELED. back still delivers that result, and
		// the count and the saved ids must stay as before.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		back(set, select);
		assertEquals("(2/5)", text(set, R.id.tv_setting_select_camera_des));
		assertEquals("DVS0000000201,CAM0000000103", prefs.getString("push_device_detail", ""));
	}

	@Test
	public void alarmHoursAreChosen() throws Exception {
		SettingActivity set = settings(login("test", "123456"));
		((CheckBox) set.findViewById(R.id.cb_setting_privacy)).performClick();
		assertEquals("00:00 - 23:59", text(set, R.id.tv_setting_select_time_des));
		window(set, 8, 20);
		assertEquals("08:00 - 20:59", text(set, R.id.tv_setting_select_time_des));

		// Cancel leaves the saved hours as they were.
		SelectAlarmTime time = row(set, R.id.rl_setting_select_time, SelectAlarmTime.class);
		// The reopened picker starts from the saved 08:00, so hour 9 is a single up click.
		assertEquals("08:00", ((com.syrovan.custom.HMTime) time.findViewById(R.id.time_setting_start)).getTime());
		hour(time.findViewById(R.id.time_setting_start), 9);
		time.findViewById(R.id.tv_setting_cancel).performClick();
		back(set, time);
		assertEquals("08:00 - 20:59", text(set, R.id.tv_setting_select_time_des));
		// The saved start is checked in preferences as well as on screen, so the cancelled 09 was
		// never written.
		assertEquals("08:00", set.getSharedPreferences("user_info", 0).getString("push_time_start", ""));
	}

	@Test
	public void desktopShortcutStartsTheApp() throws Exception {
		SettingActivity set = settings(login("test", "123456"));
		set.findViewById(R.id.rl_setting_desktop_shortcut).performClick();
		List<Intent> sent = shadowOf(set.getApplication()).getBroadcastIntents();
		// getBroadcastIntents records every broadcast the app sent, so the shortcut request is
		// taken as the most recent one.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(set.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The default true makes a missing "duplicate" extra fail as well.
		assertFalse(shortcut.getBooleanExtra("duplicate", true));

		// The launcher starts the shortcut's intent: it must name the app's launcher screen.
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(set.getPackageName());
		// The package manager resolves the MAIN/LAUNCHER activity of this package, and the first
		// match must be the component inside the shortcut.
		assertEquals(set.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name,
				target.getComponent().getClassName());
		Host.follow(Robolectric.buildActivity(LauchActivity.class, target).setup().get(), LoginActivity.class);
	}

	/** Drags the PTZ dial's slider by the steps given (30 px each; negative to the left). */
	private static void drag(View turn, int steps) {
		View slider = turn.findViewById(R.id.hm_iv_slider);
		long t = SystemClock.uptimeMillis();
		// All events share one down time and event time t. The finger starts at x 500, and each
		// MOVE goes 35 px further: 3 steps send 535, 570 and 605, and -12 steps end at 80. UP is
		// sent at the final x.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
		for (int i = 1; i <= Math.abs(steps); i++) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 + Integer.signum(steps) * 35 * i, 10, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500 + steps * 35, 10, 0));
		// This runs the work that the touch handling queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the PTZ dial shows the level picture given (its thread hands the picture to the UI). */
	private static void dial(Activity set, final int picture) throws Exception {
		final ImageView level = (ImageView) set.findViewById(R.id.turn_setting_set_speed).findViewById(R.id.hm_iv_volume_state);
		Host.waitUntil("dial picture", 5000, new Callable<Boolean>() {
			public Boolean call() {
				// This compares the resource id the shown drawable was created from, so level 8
				// means hm_volume_8.
				return shadowOf(level.getDrawable()).getCreatedFromResId() == picture;
			}
		});
	}

	@Test
	public void ptzSpeedIsSetOnTheDial() throws Exception {
		ListActivity list = login("test", "123456");
		SettingActivity set = settings(list);
		// The dial starts at level 5; dragging 3 steps right brings it to 8, shows "设置成功" and
		// saves ptz_speed 8.
		dial(set, R.drawable.hm_volume_5);
		ShadowToast.reset();
		drag(set.findViewById(R.id.turn_setting_set_speed), 3);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		dial(set, R.drawable.hm_volume_8);
		assertEquals(8, set.getSharedPreferences("user_info", 0).getInt("ptz_speed", 0));

		// A new settings screen starts from the saved speed; the dial stops at 1.
		SettingActivity again = settings(list);
		dial(again, R.drawable.hm_volume_8);
		// Dragging -12 steps from 8 would reach -4, but the dial stops at 1, and 1 is what gets
		// saved.
		drag(again.findViewById(R.id.turn_setting_set_speed), -12);
		dial(again, R.drawable.hm_volume_1);
		// This reads through the first screen, but it is the same "user_info" store, so it sees
		// the value the second screen saved.
		assertEquals(1, set.getSharedPreferences("user_info", 0).getInt("ptz_speed", 0));
	}
}
