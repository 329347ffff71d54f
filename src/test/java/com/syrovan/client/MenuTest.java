/*
 * Checks the device list's sliding side menu and the exit paths under Robolectric. A simulated
 * swipe opens the menu, each item is clicked in turn, and the screen, intent or dialog it leads to
 * is checked. Exit is checked from the menu and from the back key at the root. The private helpers
 * share one pattern: they dispatch touch events to the activity, then advance the main looper by
 * 500 ms so the menu's animation and posted click handlers finish before the next assertion. Every
 * click closes the menu, so item reopens it with swipe whenever its list is hidden.
 */
package com.syrovan.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.client.R;
import com.lxh.slidingmenu.lib.SlidingMenu;
import com.syrovan.Host;
import com.syrovan.playback.PlaybackFileList;
import com.syrovan.playback.RemotePlaybackCameraList;
import com.syrovan.setting.AboutActivity;
import com.syrovan.setting.HistoryActivity;
import com.syrovan.setting.SettingActivity;
import com.syrovan.setting.TrafficStatActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The side menu and exit (LoginTest logs out). */
public class MenuTest extends ListBase {

	@Test
	public void sideMenuItemsOpenTheirScreens() throws Exception {
		ListActivity list = open("test", "123456").get();
		// The SlidingMenu is taken as the first child of the content frame, so this cast holds
		// only while the menu wraps the activity's layout there.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertFalse(menu.isMenuShowing());
		// Before the swipe the device list sits at the screen's left edge; the open menu pushes it
		// right, which the check after the swipe tests with left > 0.
		assertEquals(0, left(list.findViewById(R.id.list)));
		assertFalse(list.findViewById(R.id.menu_list).isShown());

		swipe(list);
		Host.screenshot(list, "ListActivity-menu");
		assertTrue(menu.isMenuShowing());
		assertTrue(list.findViewById(R.id.menu_list).isShown());
		assertTrue(left(list.findViewById(R.id.list)) > 0);
		// The order must match the menu's rows exactly, since menuTitles is compared as a whole
		// list; the first six entries also pair by index with screens below.
		int[] titles = {R.string.menu_monitor, R.string.menu_history, R.string.menu_playback, R.string.menu_local_pic,
				R.string.menu_setting, R.string.menu_about, R.string.setting_share, R.string.menu_exit, R.string.menu_loginout};
		List<String> labels = new ArrayList<String>();
		for (int id : titles) {
			labels.add(list.getString(id));
		}
		assertEquals(labels, menuTitles(list));

		// Entries pair with titles by index; null marks playback and local pictures, which lead to
		// a dialog or an outside intent and are checked separately below.
		Class<?>[] screens = {TrafficStatActivity.class, HistoryActivity.class, null, null, SettingActivity.class, AboutActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				item(list, titles[i]);
				assertFalse(menu.isMenuShowing());
				// asSubclass narrows Class<?> to an Activity subclass for Host.follow and would
				// throw ClassCastException for a non-activity entry.
				Host.follow(list, screens[i].asSubclass(android.app.Activity.class));
			}
		}
		item(list, R.string.menu_playback);
		// Playback asks for the recording type first, so the item is opened twice: the left button
		// leads to the file list, the right one to the remote camera list.
		assertEquals("请选择录像类型", dialogTitle());
		clickDialog(R.id.bt_alert_left);
		Host.follow(list, PlaybackFileList.class);
		item(list, R.string.menu_playback);
		clickDialog(R.id.bt_alert_right);
		Host.follow(list, RemotePlaybackCameraList.class);

		item(list, R.string.menu_local_pic);
		// Local pictures leave the app with an ACTION_VIEW intent for any image type instead of
		// starting one of its own activities.
		Intent pictures = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pictures.getAction());
		assertEquals("image/*", pictures.getType());

		item(list, R.string.setting_share);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();

		item(list, R.string.menu_exit);
		assertEquals("确定要退出" + list.getString(R.string.app_name), dialogTitle());
		clickDialog(R.id.bt_alert_right);
		// The right button of the exit dialog keeps the list running; only the left one ends it,
		// as exitAtTheRootEndsTheProcess shows.
		assertFalse(list.isFinishing());

		item(list, R.string.menu_loginout);
		assertEquals("确定要注销当前用户吗?", dialogTitle());
		clickDialog(R.id.bt_alert_right);
		assertFalse(list.isFinishing());
	}

	/** The list that the system brings back after ending the process in the background keeps a working menu. */
	@Test
	public void theMenuOfARestoredList() throws Exception {
		ActivityController<ListActivity> list = open("test", "123456");
		Bundle saved = new Bundle();
		// Pause, stop, then save state is the order the system follows before ending a background
		// process; the bundle then feeds setup of a new activity built from the same intent.
		list.pause().stop().saveInstanceState(saved);
		ListActivity restored = Robolectric.buildActivity(ListActivity.class, list.get().getIntent()).setup(saved).get();
		item(restored, R.string.menu_about);
		Host.follow(restored, AboutActivity.class);
	}

	@Test
	public void exitAtTheRootEndsTheProcess() throws Exception {
		final ActivityController<ListActivity> list = open("test", "123456");
		back(list.get());
		assertEquals("确定要退出" + list.get().getString(R.string.app_name), dialogTitle());
		clickDialog(R.id.bt_alert_left);
		assertTrue(list.get().isFinishing());
		// The system destroys the finished list; it ends the process.
		assertEquals(asList(0), exits(new Runnable() {
			public void run() {
				// exits must report exactly one exit, with status 0, while this destroy runs.
				list.pause().stop().destroy();
			}
		}));
	}

	/** A finger's swipe from left to right over the list. */
	private static void swipe(ListActivity list) {
		// All four events share one down and event time t, so the gesture takes no time and reads
		// as a fast fling: x goes 20, 60, 200, 200 at y 300.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60},
				{MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 300, 0));
		}
		// Half a second of looper time lets the open animation finish, so isMenuShowing and
		// isShown report the final state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens the menu when it is closed, then clicks its item with that title. */
	private static void item(ListActivity list, int title) {
		// A click on an item closes the menu, so each call first reopens it when its list is
		// hidden.
		if (!list.findViewById(R.id.menu_list).isShown()) {
			swipe(list);
		}
		menu(list, title);
		// Runs the item's click and the menu's closing before the caller asserts on the screen
		// started or the dialog shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static int left(View view) {
		// getLocationOnScreen fills x, then y; only x is returned.
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		return xy[0];
	}
}
