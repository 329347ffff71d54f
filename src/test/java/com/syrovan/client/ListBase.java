/*
 * Shared helpers for the device-list and add-camera tests, built on AppTest. open logs in and
 * builds ListActivity from the intent the login screen started, returning the controller so tests
 * can drive its lifecycle. rows turns the list's laid-out children into strings such as "客厅 [1/2]
 * list_camera_folder_online", after first running the main looper. waitForRows, tap and tree work
 * on the same ExpandableListView. The key, touch and dialog helpers run the main looper where a
 * result depends on posted work.
 */
package com.syrovan.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.syrovan.AppTest;
import com.syrovan.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Base of the device list and add-camera tests: the list with its controller, its rows as drawn, keys, dialogs. */
public abstract class ListBase extends AppTest {

	/** Logs in and keeps the device list's controller, for the host's part in its life (stop, new intent, destroy). */
	protected static ActivityController<ListActivity> open(String user, String password) throws Exception {
		LoginActivity login = start();
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.login_button);
		// setup takes the list through create, start and resume, so it is drawn when returned.
		return Robolectric.buildActivity(ListActivity.class, Host.next(login, ListActivity.class)).setup();
	}

	/** The rows the device list draws: name, "[online/total]" where shown, and the icon's name. */
	protected static List<String> rows(ListActivity list) {
		// Advances the main looper by 100 ms of simulated time so posted adapter updates are laid
		// out before the children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ExpandableListView view = tree(list);
		List<String> rows = new ArrayList<String>();
		// Only children currently laid out are read, so rows scrolled out of view are not part of
		// the result.
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.device);
			if (name == null) {
				continue; // the pull header
			}
			TextView count = (TextView) row.findViewById(R.id.number);
			ImageView icon = (ImageView) row.findViewById(R.id.folder);
			// The resource the icon was created from becomes its entry name, for example
			// list_camera_online.
			int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
			// The count and its space are added only when the count text is not empty, so plain
			// cameras read as name and icon only.
			rows.add(name.getText() + (count.getText().length() > 0 ? " " + count.getText() : "") + " "
					+ list.getResources().getResourceEntryName(res));
		}
		return rows;
	}

	/** Waits until the list draws these rows. */
	protected static void waitForRows(final ListActivity list, final List<String> expected) throws Exception {
		Host.waitUntil("rows " + expected, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).equals(expected);
			}
		});
	}

	/** Taps the n-th row drawn (header not counted), as a finger on the list would. */
	protected static void tap(ListActivity list, int n) {
		ExpandableListView view = tree(list);
		// Adapter positions include header views, while child indexes start at the first visible
		// position. With one header, n = 1 and first visible 0, the position is 2 and the child is
		// index 2.
		int position = view.getHeaderViewsCount() + n;
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
				view.getItemIdAtPosition(position));
	}

	protected static ExpandableListView tree(ListActivity list) {
		return ((PullToRefreshExpandableListView) list.findViewById(R.id.list)).getRefreshableView();
	}

	/** Presses the back key. */
	protected static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idles the looper so back handling posted by the activity runs before the caller reads
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title of the dialog shown last (the app's HMAlertDialog). */
	protected static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when there is no dialog, when it is not showing, or when it has no alert
		// title view.
		TextView title = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.tv_alert_title) : null;
		return title != null ? title.getText().toString() : null;
	}

	/** Pulls the pull-to-refresh list down far enough and lets go. */
	protected static void pull(View list) {
		// Every event shares down and event time t at x = 160, while y goes from 100 to 400 and is
		// released there, a 300-pixel pull.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150},
				{MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 160, e[1], 0));
		}
	}

	/** Clicks a button of the dialog shown last. */
	protected static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idles so work posted by the button handler has run when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
