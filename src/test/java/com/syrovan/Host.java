/*
 * Everything here runs on the test thread. waitUntil alternates running the main looper with short
 * real sleeps, so the app's pool threads can finish and post back. next and follow build on it to
 * catch the screens an activity starts.
 */
package com.syrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** The host's part of the tests: runs the main looper while the app's threads work, follows started screens. */
public final class Host {
	private Host() {
	}

	/** Runs the main looper until the condition holds, or fails after the time given. */
	public static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// 50 ms of virtual looper time per round runs the handlers and delayed messages that
			// are due, including those posted by background threads since the last round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			// The deadline is real time and is checked after the condition, so a condition that is
			// true on the last round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The real sleep gives background threads time to run, since idling the looper does
			// not wait for them.
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start the screen given, then creates, starts and resumes it with that intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** Waits for the activity to start the screen given and hands back the intent it sent. */
	public static Intent next(final Activity from, Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(cls.getSimpleName() + " from " + from.getClass().getSimpleName(), 10000, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// A started screen of another class fails at once rather than being waited past.
		if (!cls.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + cls.getName());
		}
		return next[0];
	}

	/** Draws the activity's window into a PNG under target/screens. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view that has not been laid out reports 0 by 0, and Bitmap.createBitmap rejects a zero
		// size, so the image is at least 1 by 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the same name overwrites the previous
		// PNG.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
