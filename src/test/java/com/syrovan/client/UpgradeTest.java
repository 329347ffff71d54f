package com.syrovan.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almefen.client.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syrovan.AppTest;
import com.syrovan.Host;
import com.syrovan.upgrade.DownloadService;
import com.syrovan.upgrade.UpgradeUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends AppTest {
	/**
	 * 102400 bytes. The server always sends them in two halves, and only a download pauses between
	 * the halves.
	 */
	private final byte[] apk = new byte[100 * 1024];
	private final CountDownLatch rest = new CountDownLatch(1);
	/**
	 * Counts only requests that carry a Range header, so the size request never adds to it.
	 */
	private final AtomicInteger downloads = new AtomicInteger();
	/**
	 * Volatile because the test thread writes these values and the server's pool threads read
	 * them.
	 */
	private volatile int sizeStatus = 200, downloadStatus = 200;
	private HttpServer server;

	/**
	 * Serves the new version at the address platform.json gives, with the statuses the test sets for the size request
	 * and for a download (which asks for a range); a download stops halfway until the test lets it go on.
	 */
	@Before
	public void serveTheNewVersion() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			// The values vary with the index (index 1 gives 38), so a shifted or reordered copy
			// fails assertArrayEquals.
			apk[i] = (byte) (i * 31 + 7);
		}
		// Up to 51 binds, 200 ms apart. The port may still be held by the server that the previous
		// test stopped, and the 51st failure is rethrown.
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8105), 0);
			} catch (java.net.BindException e) {
				if (tries == 50) throw e;
				Thread.sleep(200);
			}
		}
		// A pool thread per exchange means a download blocked on the latch cannot hold up the size
		// request or a retry.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/update/client-2.0.0.apk", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					// The library normalises header names, so this key matches a Range header in
					// any case.
					boolean download = exchange.getRequestHeaders().containsKey("RANGE");
					int status = download ? downloadStatus : sizeStatus;
					if (download) {
						downloads.incrementAndGet();
					}
					if (status != 200) {
						// A length of -1 sends the status with no body.
						exchange.sendResponseHeaders(status, -1);
						exchange.close();
						return;
					}
					// A ranged request also gets 200 and the full length, so the client receives
					// the whole file rather than the rest of it.
					exchange.sendResponseHeaders(200, apk.length);
					OutputStream out = exchange.getResponseBody();
					out.write(apk, 0, apk.length / 2);
					// Flushing before the wait lets the client read and report about half the file
					// while the rest is held back.
					out.flush();
					if (download) {
						// Waits at most 10 s; after that the second half goes out anyway.
						rest.await(10, TimeUnit.SECONDS);
					}
					out.write(apk, apk.length / 2, apk.length - apk.length / 2);
					out.close();
				} catch (Exception e) {
					// Covers a client that has gone away or a server that has stopped mid-write.
					exchange.close();
				}
			}
		});
		server.start();
	}

	@After
	public void stopServing() {
		// Releases any handler still parked on the latch before the server stops.
		rest.countDown();
		server.stop(0);
	}

	/** Starts the app to its login screen, runs the upgrade service it starts and waits for its dialog and the size request. */
	private static ServiceController<DownloadService> offered() throws Exception {
		// The apk path lies under external storage, so storage is marked mounted before the app
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		final Intent[] started = new Intent[1];
		// Robolectric records started services but does not run them, so the test polls for the
		// intent and builds the service from it.
		Host.waitUntil("upgrade service", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;
			}
		});
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started[0]).create()
				.startCommand(0, 1);
		Host.waitUntil("upgrade dialog", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Waiting for the size-request log line ensures fileSize is set before a test
				// reads it.
				return dialog != null && dialog.isShowing() && logged("see1000", "apk file size") != null;
			}
		});
		return service;
	}

	private static void upgrade() {
		// Needs the dialog that offered() waited for.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_version_upgrade).performClick();
	}

	@Test
	public void loginOffersTheNewVersionAndInstallsIt() throws Exception {
		// a download broken off earlier left part of the file; this server sends the whole file, not the rest
		File partial = new File(Environment.getExternalStorageDirectory(), UpgradeUtils.PATH_APK + "client-2.0.0.apk.tmp");
		partial.getParentFile().mkdirs();
		// The first 1000 bytes of the real file, left as the .tmp download.
		Files.write(partial.toPath(), Arrays.copyOf(apk, 1000));
		DownloadService service = offered().get();
		final Application app = RuntimeEnvironment.getApplication();
		// The size request reported the full length, not the length of the partial file.
		assertEquals(apk.length, fileSize(service));
		upgrade();

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final View[] progress = new View[1];
		Host.waitUntil("progress notification", 10000, new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(0);
				// The notification's remote view is inflated into a throwaway parent so its
				// progress bar and text can be read.
				progress[0] = n == null ? null : n.contentView.apply(app, new FrameLayout(app));
				// 40 or more is reached only after the first half arrives. The server then holds
				// the rest, so the value stays below 100.
				return progress[0] != null && ((ProgressBar) progress[0].findViewById(R.id.pb)).getProgress() >= 40;
			}
		});
		int percent = ((ProgressBar) progress[0].findViewById(R.id.pb)).getProgress();
		assertTrue(percent < 100);
		// The text mirrors the bar; for example, 50 shows as "50%".
		assertEquals(percent + "%", ((TextView) progress[0].findViewById(R.id.down_percent)).getText().toString());

		// Releases the second half so the download can finish and launch the installer.
		rest.countDown();
		final Intent[] install = new Intent[1];
		Host.waitUntil("installer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return (install[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File file = new File(Environment.getExternalStorageDirectory(), UpgradeUtils.PATH_APK + "client-2.0.0.apk");
		// The installer gets the final name without .tmp.
		assertEquals(file, new File(install[0].getData().getPath()));
		// A full match shows that the 1000 stale bytes were replaced, not kept in front of the new
		// data.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The progress notification (id 0) is removed and a completion notice is posted as id 1.
		assertNull(shadowOf(nm).getNotification(0));
		assertEquals(app.getString(R.string.download_end), shadowOf(nm).getNotification(1).tickerText.toString());
	}

	/** A size request the server refuses leaves the app running; the upgrade then reports the error and downloads nothing. */
	@Test
	public void aRefusedSizeStopsTheUpgrade() throws Exception {
		// Only the size request is refused; downloads would still get 200.
		sizeStatus = 404;
		final List<ServiceController<DownloadService>> service = new ArrayList<ServiceController<DownloadService>>();
		List<Integer> exits = exits(new Runnable() {
			public void run() {
				try {
					service.add(offered());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		assertEquals(new ArrayList<Integer>(), exits);
		// No size was learnt, so the field keeps its default of 0.
		assertEquals(0, fileSize(service.get(0).get()));
		upgrade();
		Host.waitUntil("a second", 5000, new Callable<Boolean>() {
			// end is fixed when the callable is built, so this is a one-second pause bounded by
			// the 5 s limit.
			final long end = System.currentTimeMillis() + 1000;

			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_response_error),
				ShadowToast.getTextOfLatestToast());
		// No ranged request was ever made.
		assertEquals(0, downloads.get());
		// The service ended itself after the error.
		assertTrue(shadowOf(service.get(0).get()).isStoppedBySelf());
	}

	/** After a failed download the service retries in the background, until it is destroyed. */
	@Test
	public void retriesEndWithTheService() throws Exception {
		// Every download fails; the size request still succeeds.
		downloadStatus = 500;
		ServiceController<DownloadService> service = offered();
		upgrade();
		toast(RuntimeEnvironment.getApplication().getString(R.string.download_fail));
		// Destroyed well before the next retry is due.
		service.destroy();
		// the retry thread wakes every 10 s
		Thread.sleep(11500);
		// Only the first attempt reached the server. A retry after destroy would make this 2.
		assertEquals(1, downloads.get());
	}

	private static long fileSize(DownloadService service) throws Exception {
		// Reads the private field by reflection, so renaming it in DownloadService breaks these
		// tests.
		java.lang.reflect.Field field = DownloadService.class.getDeclaredField("fileSize");
		field.setAccessible(true);
		return field.getLong(service);
	}
}
