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
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpgradeTest extends AppTest {
	private final byte[] apk = new byte[100 * 1024];
	private final CountDownLatch rest = new CountDownLatch(1);
	private HttpServer server;

	/** Serves the new version at the address platform.json gives; a download stops halfway until the test lets it go on. */
	@Before
	public void serveTheNewVersion() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + 7);
		}
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8105), 0);
			} catch (java.net.BindException e) {
				if (tries == 50) throw e;
				Thread.sleep(200);
			}
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/update/client-2.0.0.apk", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					boolean download = exchange.getRequestHeaders().containsKey("RANGE");
					exchange.sendResponseHeaders(200, apk.length);
					OutputStream out = exchange.getResponseBody();
					out.write(apk, 0, apk.length / 2);
					out.flush();
					if (download) {
						rest.await(10, TimeUnit.SECONDS);
					}
					out.write(apk, apk.length / 2, apk.length - apk.length / 2);
					out.close();
				} catch (Exception e) {
					exchange.close();
				}
			}
		});
		server.start();
	}

	@After
	public void stopServing() {
		rest.countDown();
		server.stop(0);
	}

	@Test
	public void loginOffersTheNewVersionAndInstallsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = start();
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		Host.waitUntil("upgrade service", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(app).getNextStartedService()) != null;
			}
		});
		final DownloadService service = Robolectric.buildService(DownloadService.class, started[0]).create()
				.startCommand(0, 1).get();
		Host.waitUntil("upgrade dialog", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && fileSize(service) > 0;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_version_upgrade).performClick();

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final View[] progress = new View[1];
		Host.waitUntil("progress notification", 10000, new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(0);
				progress[0] = n == null ? null : n.contentView.apply(app, new FrameLayout(app));
				return progress[0] != null && ((ProgressBar) progress[0].findViewById(R.id.pb)).getProgress() >= 40;
			}
		});
		int percent = ((ProgressBar) progress[0].findViewById(R.id.pb)).getProgress();
		assertTrue(percent < 100);
		assertEquals(percent + "%", ((TextView) progress[0].findViewById(R.id.down_percent)).getText().toString());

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
		assertEquals(file, new File(install[0].getData().getPath()));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertNull(shadowOf(nm).getNotification(0));
		assertEquals(login.getString(R.string.download_end), shadowOf(nm).getNotification(1).tickerText.toString());
	}

	private static long fileSize(DownloadService service) throws Exception {
		java.lang.reflect.Field field = DownloadService.class.getDeclaredField("fileSize");
		field.setAccessible(true);
		return field.getLong(service);
	}
}
