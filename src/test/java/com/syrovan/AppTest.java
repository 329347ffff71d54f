/*
 * Each test begins by clearing static singletons that would otherwise carry over between tests,
 * then drives the real screens with clicks and typed text. The helpers build on each other. start
 * gives the login screen, and login submits it and follows to the device list. The wait helpers
 * poll through Host.waitUntil until a toast, a view state or a started screen appears. Replies of
 * the platform are read back from the log.
 */
package com.syrovan;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.api.HMDefines;
import com.syrovan.api.HMJniInterface;
import com.syrovan.client.LauchActivity;
import com.syrovan.client.ListActivity;
import com.syrovan.client.LoginActivity;
import com.syrovan.custom.HMImageButton;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.engine.HMPool;
import com.syrovan.engine.HMTool;
import com.syrovan.trafficstat.MyDbHelper;
import com.syrovan.trafficstat.TrafficStatistic;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: each test starts the app afresh, as a new process would, from its launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@Before
	public void newProcess() throws Exception {
		// Reflection clears the private static fields so the next test does not reuse the previous
		// test's engine and pool.
		setStatic(HMEngine.class, "mHMEngine", null);
		setStatic(HMPool.class, "mPool", null);
		HMJniInterface.reset();
		// the double-click guard, the traffic meter and its database live as long as the process
		setStatic(HMTool.class, "mLastClickTime", -HMMsgDefines.CLICK_TIME_INTERVAL);
		setStatic(TrafficStatistic.class, "instance", null);
		setStatic(MyDbHelper.class, "myDbHelper", null);
	}

	/**
	 * Works only for static fields declared on cls itself; a name not declared there throws
	 * NoSuchFieldException and fails the test's setup.
	 */
	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Another phone of the account connects to the platform through its own SDK: its server id there. */
	protected static int otherPhone(HMJniInterface other, String user, String password) {
		// Builds login details for a server on the loopback address, port 8101; the StringBuilder
		// handed to connectServer is not read afterwards.
		HMDefines.LoginServerInfo server = new HMDefines.LoginServerInfo();
		server.ip = "127.0.0.1";
		server.port = 8101;
		server.user = user;
		server.password = password;
		return other.connectServer(server, new StringBuilder());
	}

	/** Launches the app and follows it to the login screen, which the launcher opens once. */
	protected static LoginActivity start() throws Exception {
		LauchActivity launch = Robolectric.buildActivity(LauchActivity.class).setup().get();
		// Host.next takes the launcher's intent off Robolectric's record of started activities, so
		// the null check proves the launcher started no second screen.
		android.content.Intent next = Host.next(launch, LoginActivity.class);
		assertNull(shadowOf(launch).getNextStartedActivity());
		// The login screen is built from the very intent the launcher sent, so any extras it
		// carries reach it.
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Logs in from the login screen with the app's own button and follows it to the device list. */
	protected static ListActivity login(LoginActivity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Goes through click so the press works whether or not the login button is an
		// HMImageButton.
		click(login, R.id.login_button);
		return Host.follow(login, ListActivity.class);
	}

	protected static ListActivity login(String user, String password) throws Exception {
		return login(start(), user, password);
	}

	/** Clicks a view of the activity; for an HMImageButton, its inner button that holds the handler. */
	protected static void click(Activity activity, int id) {
		// The id must exist in the activity's layout, since the view is used without a null check.
		View view = activity.findViewById(id);
		if (view instanceof HMImageButton) {
			view = view.findViewById(R.id.ib_hm_ib_bg);
		}
		view.performClick();
	}

	/**
	 * Launches the app to its login screen, kept as a controller (to leave it and come back). A business kind other
	 * than 0 replaces the app_business that the app read from its settings, before the login screen is created.
	 */
	protected static org.robolectric.android.controller.ActivityController<LoginActivity> loginScreen(int business)
			throws Exception {
		android.content.Intent next = Host.next(Robolectric.buildActivity(LauchActivity.class).setup().get(), LoginActivity.class);
		if (business != 0) {
			HMEngine.getEngine().getData().mAppBusiness = business;
		}
		// The controller itself is returned after setup(), so tests can pause, stop, restart and
		// resume the same login screen.
		return Robolectric.buildActivity(LoginActivity.class, next).setup();
	}

	/** The titles of the side menu's items. */
	protected static List<String> menuTitles(ListActivity list) {
		ListView menu = (ListView) list.findViewById(R.id.menu_list);
		List<String> titles = new ArrayList<String>();
		// Each row is built anew with getView(i, null, menu) instead of read from the list's
		// children, so rows not laid out or scrolled away are still counted.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			titles.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.inner_title)).getText().toString());
		}
		return titles;
	}

	/** Clicks the side menu's item with that title. */
	protected static void menu(ListActivity list, int title) {
		ListView menu = (ListView) list.findViewById(R.id.menu_list);
		// The title must be among the menu's items: indexOf gives -1 otherwise, and that position
		// would go to the adapter.
		int i = menuTitles(list).indexOf(list.getString(title));
		// Position and id are both passed as the index.
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
	}

	protected static void toast(final String text) throws Exception {
		// Only the latest toast is compared, so a matching toast followed by another before the
		// check times out after 10 seconds.
		Host.waitUntil("toast " + text, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void visible(final Activity activity, final int id, final boolean shown) throws Exception {
		Host.waitUntil(activity.getResources().getResourceEntryName(id) + (shown ? " shown" : " hidden"), 10000,
				new Callable<Boolean>() {
					public Boolean call() {
						// Hidden means GONE exactly; a view made INVISIBLE never satisfies a wait
						// for hidden.
						return activity.findViewById(id).getVisibility() == (shown ? View.VISIBLE : View.GONE);
					}
				});
	}

	/** The captcha of the last SMS the platform sent to the number. */
	protected static String sms(String mobile) {
		// The prefix ends with a space, so the code comes back without it; null when no such SMS
		// was logged.
		return logged("SMS to " + mobile + ": 验证码 ");
	}

	/** The rest of the platform stand-in's last log line (tag HMJni) that starts so: it logs the SMS and mails it sends. */
	protected static String logged(String prefix) {
		return logged("HMJni", prefix);
	}

	/** The rest of the last log line of the tag that starts so, or null. */
	protected static String logged(String tag, String prefix) {
		String last = null;
		// Every matching line replaces the one kept, so the newest match wins.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				last = item.msg.substring(prefix.length());
			}
		}
		return last;
	}

	/** Runs the action with System.exit trapped (the JVM goes on) and hands back the exit statuses it asked for. */
	protected static List<Integer> exits(Runnable action) {
		final List<Integer> exits = new ArrayList<Integer>();
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so only exits are stopped and the previous manager
		// can be set back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// Throwing here is what keeps System.exit from ending the JVM; the status is
				// recorded first.
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			// Code after the exit call inside the action never runs, as the exception unwinds to
			// the catch below.
			action.run();
		} catch (SecurityException e) {
			// the exit asked for
		} finally {
			// Restored even when the action throws something else, which then propagates after the
			// restore.
			System.setSecurityManager(before);
		}
		// Empty when the action returned without calling System.exit.
		return exits;
	}
}
