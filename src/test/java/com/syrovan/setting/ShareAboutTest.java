/*
 * Covers the two side-menu extras: the share sheet and the about screen. share opens ShareDialog
 * and taps one target. installed registers fake share apps with the shadow package manager. With
 * activity checking on, starting an app that is not installed fails as it would on a phone, so the
 * app's toast branch runs. The about test only inspects the dial intent, and nothing is dialed.
 */
package com.syrovan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.almefen.client.R;
import com.syrovan.client.ListActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share the app (ShareDialog from the side menu); about: the support number opens the dialer. */
public class ShareAboutTest extends SettingSteps {

	/** Opens the share sheet from the side menu and taps the target given. */
	private static void share(ListActivity list, int target) {
		// ShadowDialog.getLatestDialog gives the sheet that the menu click just showed.
		menu(list, R.string.setting_share);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(target).performClick();
		// Tapping any target must dismiss the sheet, even when the share then fails.
		assertFalse(sheet.isShowing());
	}

	/** Installs a share target on the phone: an activity that takes ACTION_SEND of pictures. */
	private static void installed(ListActivity list, ComponentName activity) throws Exception {
		// Constructing a filter with a MIME type can throw MalformedMimeTypeException, hence the
		// throws clause. CATEGORY_DEFAULT is needed because implicit startActivity only matches
		// filters that declare it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(list.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(list.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	@Test
	public void shareGoesToTheInstalledApps() throws Exception {
		// Storage is mounted before login; the WeChat share below expects a non-empty share.png
		// picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListActivity list = login("test", "123456");
		// The phone has Sina Weibo and WeChat, not Tencent Weibo; it refuses to start what is not there.
		installed(list, new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));
		installed(list, new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
		// With checkActivities(true), starting an unresolvable activity throws
		// ActivityNotFoundException, which the Tencent share must turn into a toast.
		shadowOf(list.getApplication()).checkActivities(true);

		share(list, R.id.im_share_sina);
		Intent weibo = shadowOf(list).getNextStartedActivity();
		assertEquals("com.sina.weibo.EditActivity", weibo.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, weibo.getAction());
		// The text is "我正在使用" followed by the app name from resources.
		assertEquals("我正在使用" + list.getString(R.string.app_name), weibo.getStringExtra(Intent.EXTRA_TEXT));

		share(list, R.id.im_share_wechat_friend);
		Intent wechat = shadowOf(list).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().getClassName());
		File picture = new File(((Uri) wechat.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("share.png", picture.getName());
		assertTrue(picture.length() > 0);

		ShadowToast.reset();
		share(list, R.id.im_share_tencent);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("未安装该应用,无法分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutDialsTheSupportNumber() throws Exception {
		AboutActivity about = menu(login("test", "123456"), R.string.menu_about, AboutActivity.class);
		about.findViewById(R.id.setting_about_phone).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the number in the dialer; nothing is called.
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
