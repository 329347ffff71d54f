package com.syrovan.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.lxh.slidingmenu.lib.SlidingMenu;
import com.syrovan.Host;
import com.syrovan.playback.PlaybackFileList;
import com.syrovan.playback.RemotePlaybackCameraList;
import com.syrovan.setting.AboutActivity;
import com.syrovan.setting.HistoryActivity;
import com.syrovan.setting.SettingActivity;
import com.syrovan.setting.TrafficStatActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The side menu (J13), exit (J14; LoginTest logs out). */
public class MenuTest extends ListBase {

	@Test
	public void sideMenuItemsOpenTheirScreens() throws Exception {
		ListActivity list = open("test", "123456").get();
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertFalse(menu.isMenuShowing());
		assertEquals(0, left(list.findViewById(R.id.list)));
		assertFalse(list.findViewById(R.id.menu_list).isShown());

		swipe(list);
		Host.screenshot(list, "ListActivity-menu");
		assertTrue(menu.isMenuShowing());
		assertTrue(list.findViewById(R.id.menu_list).isShown());
		assertTrue(left(list.findViewById(R.id.list)) > 0);
		List<String> labels = new ArrayList<String>();
		for (int id : new int[] {R.string.menu_monitor, R.string.menu_history, R.string.menu_playback, R.string.menu_local_pic,
				R.string.menu_setting, R.string.menu_about, R.string.setting_share, R.string.menu_exit, R.string.menu_loginout}) {
			labels.add(list.getString(id));
		}
		assertEquals(labels, items(list));

		Class<?>[] screens = {TrafficStatActivity.class, HistoryActivity.class, null, null, SettingActivity.class, AboutActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				item(list, i);
				assertFalse(menu.isMenuShowing());
				Host.follow(list, screens[i].asSubclass(android.app.Activity.class));
			}
		}
		item(list, 2);
		assertEquals("请选择录像类型", dialogTitle());
		clickDialog(R.id.bt_alert_left);
		Host.follow(list, PlaybackFileList.class);
		item(list, 2);
		clickDialog(R.id.bt_alert_right);
		Host.follow(list, RemotePlaybackCameraList.class);

		item(list, 3);
		Intent pictures = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pictures.getAction());
		assertEquals("image/*", pictures.getType());

		item(list, 6);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();

		item(list, 7);
		assertEquals("确定要退出" + list.getString(R.string.app_name), dialogTitle());
		clickDialog(R.id.bt_alert_right);
		assertFalse(list.isFinishing());

		item(list, 8);
		assertEquals("确定要注销当前用户吗?", dialogTitle());
		clickDialog(R.id.bt_alert_right);
		assertFalse(list.isFinishing());
	}

	@Test
	public void exitAtTheRootEndsTheProcess() throws Exception {
		ActivityController<ListActivity> list = open("test", "123456");
		back(list.get());
		assertEquals("确定要退出" + list.get().getString(R.string.app_name), dialogTitle());
		clickDialog(R.id.bt_alert_left);
		assertTrue(list.get().isFinishing());
		assertEquals(asList(0), exitsOnDestroy(list));
	}

	/** Destroys the finished list as the system would and hands back the System.exit calls it made (none end the JVM). */
	private static List<Integer> exitsOnDestroy(ActivityController<ListActivity> list) {
		final List<Integer> exits = new ArrayList<Integer>();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			list.pause().stop().destroy();
		} catch (SecurityException e) {
			// the exit the app asked for
		} finally {
			System.setSecurityManager(before);
		}
		return exits;
	}

	/** A finger's swipe from left to right over the list. */
	private static void swipe(ListActivity list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60},
				{MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 300, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens the menu when it is closed, then clicks its n-th item. */
	private static void item(ListActivity list, int n) {
		ListView items = (ListView) list.findViewById(R.id.menu_list);
		if (!items.isShown()) {
			swipe(list);
		}
		items.setSelection(n);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		items.performItemClick(items.getChildAt(n - items.getFirstVisiblePosition()), n, n);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static List<String> items(ListActivity list) {
		ListView items = (ListView) list.findViewById(R.id.menu_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			View row = items.getAdapter().getView(i, null, items);
			titles.add(((TextView) row.findViewById(R.id.inner_title)).getText().toString());
		}
		return titles;
	}

	private static int left(View view) {
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		return xy[0];
	}
}
