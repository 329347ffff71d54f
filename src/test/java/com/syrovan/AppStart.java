/*
 * A runnable JUnit test under Robolectric with native graphics, so the saved screenshots are drawn
 * by the real rendering code.
 */
package com.syrovan;

import android.app.Activity;

import com.syrovan.client.LauchActivity;
import com.syrovan.client.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): launches the manifest's launcher and follows the app to its login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// setup() creates, starts and resumes the activity, so its first screen is laid out before
		// it is drawn.
		Activity launch = Robolectric.buildActivity(LauchActivity.class).setup().get();
		show(launch);
		show(Host.follow(launch, LoginActivity.class));
	}

	/**
	 * Saves the screen as a PNG named after the activity's simple class name and prints where it
	 * went.
	 */
	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println(name + " -> " + Host.screenshot(activity, name).getPath());
	}
}
