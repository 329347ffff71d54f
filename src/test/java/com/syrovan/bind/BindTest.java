/*
 * Drives the device list through adding cameras under Robolectric, by typed serial number and by a
 * scanned QR code, and checks each screen the app moves to. Each test logs in with open, then uses
 * way to go from the list's add button through the chooser screen to the chosen add screen, then
 * fills and submits forms. The platform answers asynchronously, so prompts and dialogs are polled
 * with Host.waitUntil rather than asserted at once. picture writes qrcode.png before following to
 * CaptureActivity. backToList ends each flow by handing the list controller the intent the add
 * screen sent and polling the list's rows.
 */
package com.syrovan.bind;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.almefen.client.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrovan.Host;
import com.syrovan.client.ListActivity;
import com.syrovan.client.ListBase;
import com.syrovan.custom.HMInput;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Adding cameras from the device list: by serial number and by QR code. */
public class BindTest extends ListBase {

	@Test
	public void addBySerialNumberThenContinueAndBackToTheList() throws Exception {
		// The controller is kept, not just the activity, so that way can pause and stop the list
		// and backToList can restart it with a new intent.
		ActivityController<ListActivity> list = open("test", "123456");
		BindBySnActivity sn = Host.follow(way(list, R.id.ib_bind_by_sn), BindBySnActivity.class);

		// This serial is one character shorter than the later ones, and the prompt is read right
		// after the click without waiting. The next attempt pairs a full-length serial with a
		// password that differs in its last character, and that failure is only awaited.
		add(sn, "CAM000000030", "a7c3e9f1b2", "卧室摄像头");
		assertEquals(sn.getString(R.string.sn_cam_invalid_sn), prompt(sn));
		add(sn, "CAM0000000301", "a7c3e9f1b3", "卧室摄像头");
		waitForText(sn, R.id.tv_sn_prompt, sn.getString(R.string.sn_bind_fail));

		// The right pair gives the success dialog. The left button keeps the add screen open and
		// must empty all three inputs.
		add(sn, "CAM0000000301", "a7c3e9f1b2", "卧室摄像头");
		waitForDialog(sn.getString(R.string.sn_bind_success));
		clickDialog(R.id.bt_alert_left);
		assertEquals(asList("", "", ""), asList(text(sn, R.id.et_sn), text(sn, R.id.et_sn_pwd), text(sn, R.id.et_sn_name)));

		add(sn, "CAM0000000302", "d4b8f2a6c0", "车库摄像头");
		waitForDialog(sn.getString(R.string.sn_bind_success));
		// The right button leaves the add screen, so backToList checks that both cameras added in
		// this test are listed online.
		clickDialog(R.id.bt_alert_right);
		backToList(list, sn, "卧室摄像头", "车库摄像头");
	}

	@Test
	public void addByQrCode() throws Exception {
		ActivityController<ListActivity> list = open("test", "123456");
		// A picture without a code: nothing is bound, no screen starts, the list is in front again.
		CaptureActivity scan = picture(way(list, R.id.ib_bind_by_barcode), null);
		assertTrue(scan.isFinishing());
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法识别二维码"));
		// way paused and stopped the list, so it is restarted and resumed before the second add
		// round starts from it.
		list.restart().resume();

		// The scanned text is the serial and the password separated by a comma, and the bind
		// screen shows the serial part.
		scan = picture(way(list, R.id.ib_bind_by_barcode), "CAM0000000301,a7c3e9f1b2");
		BindByBarActivity bar = Host.follow(scan, BindByBarActivity.class);
		assertEquals("CAM0000000301", ((TextView) bar.findViewById(R.id.tv_bind_bar_sn_no)).getText().toString());
		((HMInput) bar.findViewById(R.id.et_bind_bar_name)).setText("卧室摄像头");
		click(bar, R.id.ib_bind_bar_add);
		waitForDialog(bar.getString(R.string.sn_bind_success));
		clickDialog(R.id.bt_alert_left);

		// The second scan starts from the bind screen itself, not from the list.
		scan = picture(bar, "CAM0000000302,d4b8f2a6c0");
		bar = Host.follow(scan, BindByBarActivity.class);
		((HMInput) bar.findViewById(R.id.et_bind_bar_name)).setText("车库摄像头");
		click(bar, R.id.ib_bind_bar_add);
		waitForDialog(bar.getString(R.string.sn_bind_success));
		clickDialog(R.id.bt_alert_right);
		backToList(list, bar, "卧室摄像头", "车库摄像头");
	}

	/** From the list's add button to the way of adding chosen on the add screen; hands back the add screen. */
	static Activity way(ActivityController<ListActivity> list, int button) throws Exception {
		// Opens the chooser, then pauses and stops the list as a covering screen would. The
		// chooser must finish after the choice, and it is returned so the caller can follow the
		// screen it started.
		list.get().findViewById(R.id.adddevice).performClick();
		BindActivity bind = Host.follow(list.get(), BindActivity.class);
		list.pause().stop();
		bind.findViewById(button).performClick();
		assertTrue(bind.isFinishing());
		return bind;
	}

	/** The list comes back to the front with the intent the add screen sent, and shows the cameras added. */
	static void backToList(ActivityController<ListActivity> list, Activity from, String... added) throws Exception {
		// Host.next takes the intent aimed at ListActivity that from started, and the same intent
		// is replayed below as the list's new intent.
		Intent intent = Host.next(from, ListActivity.class);
		assertTrue(from.isFinishing());
		list.restart().newIntent(intent).resume();
		final ListActivity screen = list.get();
		final List<String> names = asList(added);
		Host.waitUntil("cameras " + names + " in the list", 10000, new Callable<Boolean>() {
			public Boolean call() {
				int found = 0;
				for (String row : rows(screen)) {
					// A row reads as name, optional count and icon name, so the name is the text
					// before the first space. For example, "卧室摄像头 list_camera_online" gives
					// "卧室摄像头" and counts only because it ends with the online camera icon.
					found += names.contains(row.substring(0, row.indexOf(' '))) && row.endsWith(" list_camera_online") ? 1 : 0;
				}
				// Each listed name counts once per matching row, so this holds when every added
				// camera has exactly one online row.
				return found == names.size();
			}
		});
	}

	/** The camera (the scanner stand-in) sees a QR code with this text, or a blank picture when null. */
	private static CaptureActivity picture(Activity from, String text) throws Exception {
		// The image is 240 by 240 opaque pixels. Pixel i maps to x = i % 240 and y = i / 240, so i
		// = 481 is (1, 2). A set module is black and everything else is white, and with null text
		// the whole picture stays white.
		int[] pixels = new int[240 * 240];
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = code != null && code.get(i % 240, i / 240) ? 0xFF000000 : 0xFFFFFFFF;
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
		File dir = from.getExternalFilesDir(null);
		// When the external files directory is null, the internal files directory is used. The
		// fixed file name means each call overwrites the last picture.
		FileOutputStream out = new FileOutputStream(new File(dir != null ? dir : from.getFilesDir(), "qrcode.png"));
		// PNG is lossless, so the quality argument has no effect on the pixels written.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Host.follow(from, CaptureActivity.class);
	}

	/**
	 * Fills the serial, password and name inputs in that order, then taps add.
	 */
	private static void add(BindBySnActivity sn, String number, String password, String name) {
		((HMInput) sn.findViewById(R.id.et_sn)).setText(number);
		((HMInput) sn.findViewById(R.id.et_sn_pwd)).setText(password);
		((HMInput) sn.findViewById(R.id.et_sn_name)).setText(name);
		click(sn, R.id.ib_sn_add);
	}

	private static String prompt(Activity activity) {
		TextView prompt = (TextView) activity.findViewById(R.id.tv_sn_prompt);
		// Returns null while the prompt is hidden, so stale hidden text never matches an expected
		// message.
		return prompt.getVisibility() == View.VISIBLE ? prompt.getText().toString() : null;
	}

	private static String text(Activity activity, int id) {
		return ((HMInput) activity.findViewById(id)).getText();
	}

	/**
	 * Polls for up to 10000 ms until the view is visible and shows exactly this text.
	 */
	static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		Host.waitUntil(text, 10000, new Callable<Boolean>() {
			public Boolean call() {
				TextView view = (TextView) activity.findViewById(id);
				return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
			}
		});
	}

	/**
	 * dialogTitle is null when no dialog is showing, so the poll keeps going until a showing
	 * dialog has this title.
	 */
	static void waitForDialog(final String title) throws Exception {
		Host.waitUntil(title, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(dialogTitle());
			}
		});
	}
}
