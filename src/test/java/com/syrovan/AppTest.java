package com.syrovan;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Base of the job tests: each test starts the app afresh, as a new process would, from its launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@Before
	public void newProcess() throws Exception {
		setStatic(HMEngine.class, "mHMEngine", null);
		setStatic(HMPool.class, "mPool", null);
		HMJniInterface.reset();
		// the double-click guard, the traffic meter and its database live as long as the process
		setStatic(HMTool.class, "mLastClickTime", -HMMsgDefines.CLICK_TIME_INTERVAL);
		setStatic(TrafficStatistic.class, "instance", null);
		setStatic(MyDbHelper.class, "myDbHelper", null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Another phone of the account connects to the platform through its own SDK: its server id there. */
	protected static int otherPhone(HMJniInterface other, String user, String password) {
		HMDefines.LoginServerInfo server = new HMDefines.LoginServerInfo();
		server.ip = "127.0.0.1";
		server.port = 8101;
		server.user = user;
		server.password = password;
		return other.connectServer(server, new StringBuilder());
	}

	/** Launches the app and follows it to the login screen. */
	protected static LoginActivity start() throws Exception {
		return Host.follow(Robolectric.buildActivity(LauchActivity.class).setup().get(), LoginActivity.class);
	}

	/** Logs in from the login screen with the app's own button and follows it to the device list. */
	protected static ListActivity login(LoginActivity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.login_button);
		return Host.follow(login, ListActivity.class);
	}

	protected static ListActivity login(String user, String password) throws Exception {
		return login(start(), user, password);
	}

	/** Clicks a view of the activity; for an HMImageButton, its inner button that holds the handler. */
	protected static void click(Activity activity, int id) {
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
		final Activity launch = Robolectric.buildActivity(LauchActivity.class).setup().get();
		final android.content.Intent[] next = new android.content.Intent[1];
		Host.waitUntil("LoginActivity", 10000, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = org.robolectric.Shadows.shadowOf(launch).getNextStartedActivity()) != null;
			}
		});
		if (business != 0) {
			HMEngine.getEngine().getData().mAppBusiness = business;
		}
		return Robolectric.buildActivity(LoginActivity.class, next[0]).setup();
	}
}
