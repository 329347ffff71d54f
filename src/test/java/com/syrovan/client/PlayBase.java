/*
 * Shared steps for the live view tests: tapping rows of the device tree, pressing live view
 * controls, sending synthetic touches and waiting on conditions. The waits read the app and the
 * platform together. The platform's static fields in HMJniInterface (its devices, open handles and
 * the stream on screen) are reached by reflection and read under the lock of the engine's SDK
 * object. Tests hold that same lock to stall the platform's answers. playing is the usual sync
 * point: it returns only when the video, device info, channel capacity and alarm query have all
 * arrived and both the engine's pool and the main looper are idle.
 */
package com.syrovan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.syrovan.AppTest;
import com.syrovan.Host;
import com.syrovan.api.HMJniInterface;
import com.syrovan.custom.HMVideoControl;
import com.syrovan.engine.HMData;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Steps of the live view and playback tests: the device list's rows, the live view's controls, the platform's cameras. */
public abstract class PlayBase extends AppTest {

	/** Taps a row of a device tree: a group's name, or "group/child" (the group is opened first). */
	public static void tapRow(ExpandableListView tree, String path) {
		// The path splits at "/": one name targets a group row, two target a child of that group;
		// any further names are ignored.
		String[] names = path.split("/");
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		// Groups are matched by ItemInfo.name and the first match is used; if no group matches,
		// the loop ends at the AssertionError.
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (!names[0].equals(((ListActivity.ItemInfo) a.getGroup(g)).name)) {
				continue;
			}
			long pos = ExpandableListView.getPackedPositionForGroup(g);
			// The child loop keeps scanning after a match, so among duplicate child names the last
			// one is tapped; if no child matches, pos still names the group row and the group is
			// tapped.
			for (int c = 0; names.length > 1 && c < a.getChildrenCount(g); c++) {
				if (names[1].equals(((ListActivity.ItemInfo) a.getChild(g, c)).name)) {
					// The group is expanded before its child's flat position is computed, because
					// getFlatListPosition places only children of expanded groups.
					tree.expandGroup(g);
					pos = ExpandableListView.getPackedPositionForChild(g, c);
				}
			}
			// performItemClick with a null view and id 0 calls the tree's item click handling at
			// that flat position, as a real tap would.
			tree.performItemClick(null, tree.getFlatListPosition(pos), 0);
			return;
		}
		throw new AssertionError("no row " + path);
	}

	public static void tapDevice(ListActivity list, String path) {
		// The pull-to-refresh wrapper holds the actual ExpandableListView that tapRow works on.
		tapRow(((PullToRefreshExpandableListView) list.findViewById(R.id.list)).getRefreshableView(), path);
	}

	/** Taps the camera (or "DVS/channel") in the device list and waits until its live video runs. */
	public static PlayActivity live(ListActivity list, String path) throws Exception {
		tapDevice(list, path);
		return playing(Host.follow(list, PlayActivity.class));
	}

	/** Waits until the video runs (the progress hidden) and the device's info, channel capacity and alarm state have come. */
	public static PlayActivity playing(final PlayActivity play) throws Exception {
		Host.waitUntil("video", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				HMData.HMDevice device = HMEngine.getEngine().getData().getCurDevice();
				String video = shown();
				// mNodeId is read from the activity by reflection; the shown stream must start
				// with that device's serial, so a stream left from another device does not count.
				String sn = HMEngine.getEngine().hm_getDeviceSn((Integer) get(play, "mNodeId"));
				// The capacity array's length must equal the platform camera's channels field,
				// e.g. 4 entries for a 4-channel DVS; asked and settled then require the alarm
				// answer and nothing in flight.
				return play.findViewById(R.id.progress).getVisibility() == View.GONE && video != null
						&& device.mDeviceInfo != null && video.startsWith(sn + " ")
						&& device.mChannelCapacity != null && device.mChannelCapacity.length == (Integer) get(camera(sn), "channels")
						&& asked() && settled();
			}
		});
		return play;
	}

	/** True when the app has logged the alarm state's answer, its last request after a video starts, since the last start. */
	private static boolean asked() {
		boolean asked = false;
		// The log is walked in order: an alarm answer sets the flag and a later video start clears
		// it, so a get then a start yields false, while get, start, get yields true.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			asked = item.msg.startsWith("Get alarm state") || asked && !item.msg.startsWith("Start play video");
		}
		return asked;
	}

	/** True when no SDK call runs on the engine's pool and the main looper has nothing to do. */
	public static boolean settled() throws Exception {
		// The pool's executor is a private static field; getActiveCount counts only running tasks,
		// not queued ones.
		Field f = HMPool.class.getDeclaredField("mExecutor");
		f.setAccessible(true);
		return ((ThreadPoolExecutor) f.get(null)).getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Clicks a button (for a live view control, its inner button), then lets the double-click guard pass. */
	public static void press(Activity activity, int id) {
		// An HMVideoControl receives the click on its inner iv_hm_pu_bg view; any other view is
		// clicked itself.
		View view = activity.findViewById(id);
		(view instanceof HMVideoControl ? view.findViewById(R.id.iv_hm_pu_bg) : view).performClick();
		idle(600);
	}

	/** The text a live view control shows. */
	public static String label(Activity activity, int id) {
		// A control's text lives in its inner tv_hm_pu_text view.
		return ((TextView) activity.findViewById(id).findViewById(R.id.tv_hm_pu_text)).getText().toString();
	}

	public static void idle(long millis) {
		// idleFor advances the paused main looper's clock and runs every task due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Every wait shares a 10-second limit.
		Host.waitUntil(what, 10000, condition);
	}

	/** A finger's touch on the live view: one event per {action, x, y} step, 50 ms apart. */
	public static void touch(Activity activity, int[]... steps) {
		events(activity, steps);
		idle(600);
	}

	/** The touch's events alone, without running the main looper. */
	public static void events(Activity activity, int[]... steps) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < steps.length; i++) {
			// Each step is {action, x, y}; down time stays t while event time grows by 50 ms per
			// step, e.g. three steps at t, t+50 and t+100.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, steps[i][0], steps[i][1], steps[i][2], 0));
		}
	}

	/** Taps the live view's picture at that point. */
	public static void tapAt(Activity activity, int x, int y) {
		touch(activity, new int[] {MotionEvent.ACTION_DOWN, x, y}, new int[] {MotionEvent.ACTION_UP, x, y});
	}

	/** Taps the middle of the picture, which shows the toolbars when they are hidden. */
	public static void toolbars(PlayActivity play) throws Exception {
		View root = play.getWindow().getDecorView();
		tapAt(play, root.getWidth() / 2, root.getHeight() / 2);
		visible(play, R.id.leftbar, true);
	}

	/** Leaves the live view by the back key and its dialog's "yes"; waits until the session is released. */
	public static void leave(PlayActivity play) throws Exception {
		// Both halves of the key press are sent, as a real back key would send them.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The left button confirms leaving; the assertion then checks that the list activity was
		// started.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_left).performClick();
		assertEquals(ListActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		// The session is released after the activity leaves, so sessions is polled until it
		// reaches 0.
		waitFor("session released", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sessions() == 0;
			}
		});
	}

	/* The platform and its cameras (the stand-in's state): what the cameras do and show. */

	public static Object platform(String name) throws Exception {
		// Reads a private static field of HMJniInterface by name, where the platform keeps its
		// devices, handles and picture state.
		Field f = HMJniInterface.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The app's SDK object, whose lock guards the platform's state. */
	public static Object sdk() throws Exception {
		Field f = HMEngine.class.getDeclaredField("mJni");
		f.setAccessible(true);
		// mJni is an instance field of the engine; holding its monitor keeps the platform's
		// answers waiting, which the swipe tests rely on.
		return f.get(HMEngine.getEngine());
	}

	public static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A camera of the platform (fields pan, tilt, zoom, armed, ...). */
	public static Object camera(String sn) throws Exception {
		// sDevices is keyed by serial number; an unknown serial gives null.
		return ((java.util.Map<?, ?>) platform("sDevices")).get(sn);
	}

	/** What the video view shows: "SN channel code" of the stream on screen, or null. */
	public static String shown() throws Exception {
		// Reading under the SDK lock keeps sShown and its fields consistent with each other.
		synchronized (sdk()) {
			Object s = platform("sShown");
			// For example "CAM0000000101 0 2": serial, channel, code.
			return s == null ? null : get(get(s, "dev"), "sn") + " " + get(s, "channel") + " " + get(s, "code");
		}
	}

	/** Channels of the open streams of a kind (1 video, 2 audio, 3 talk, 4 record). */
	public static List<Integer> streams(int kind) throws Exception {
		List<Integer> r = new ArrayList<Integer>();
		for (Object o : handles()) {
			// Handles are told apart by simple class name, so the platform's types need not be
			// visible here.
			if (o.getClass().getSimpleName().equals("Stream") && (Integer) get(o, "kind") == kind) {
				r.add((Integer) get(o, "channel"));
			}
		}
		return r;
	}

	/** Device sessions open on the platform. */
	public static int sessions() throws Exception {
		int n = 0;
		for (Object o : handles()) {
			n += o.getClass().getSimpleName().equals("Session") ? 1 : 0;
		}
		return n;
	}

	private static Object[] handles() throws Exception {
		synchronized (sdk()) {
			// The values are copied to an array inside the lock, so callers can iterate outside it
			// while platform threads change the map.
			return ((java.util.Map<?, ?>) platform("sH")).values().toArray();
		}
	}
}
