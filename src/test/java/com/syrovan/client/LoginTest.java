/*
 * Tests the login screen: logging in to the device list, the remembered-account drop-down kept in
 * the "user_info" preferences, automatic login after a restart, guest sharing, the captcha
 * countdown and the platform address. newProcess is used between steps so that only stored
 * preferences carry over. logout goes through the side menu and its alert. remembered opens the
 * popup, row builds one adapter row, and groups reads group names from the adapter rather than
 * from drawn rows.
 */
package com.syrovan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.syrovan.AppTest;
import com.syrovan.Host;
import com.syrovan.engine.HMMsgDefines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void loginOpensTheDeviceList() throws Exception {
		// the account that uses the transfer service: one more step before its tree
		ListActivity list = login("demo", "654321");
		// groups reads the adapter's groups, and containsAll ignores their order and any extra
		// groups.
		assertTrue(groups(list).containsAll(Arrays.asList("办公室摄像头", "分店")));

		list = login(logout(list), "test", "123456");
		Host.screenshot(list, "ListActivity");
		// user1 holds the account last logged in.
		assertEquals("test", list.getSharedPreferences("user_info", 0).getString("user1", ""));
		assertTrue(groups(list).containsAll(Arrays.asList("客厅", "仓库DVS", "门口摄像头")));

		// The drop-down remembers both accounts, the last first; picking one fills its user and password.
		LoginActivity login = logout(list);
		ListView remembered = remembered(login);
		// Child 0 of a row is the account name, and the account logged in most recently comes
		// first.
		assertEquals(Arrays.asList("test", "demo"), Arrays.asList(((TextView) row(remembered, 0).getChildAt(0)).getText().toString(),
				((TextView) row(remembered, 1).getChildAt(0)).getText().toString()));
		row(remembered, 1).getChildAt(0).performClick();
		assertEquals("demo", ((EditText) login.findViewById(R.id.user)).getText().toString());
		assertEquals("654321", ((EditText) login.findViewById(R.id.password)).getText().toString());

		// A row deleted from it stays deleted after a restart.
		row(remembered, 1).getChildAt(1).performClick();
		newProcess();
		assertEquals(1, remembered(start()).getAdapter().getCount());
	}

	/** Logs out by the side menu and follows the app to the login screen. */
	private static LoginActivity logout(ListActivity list) throws Exception {
		menu(list, R.string.menu_loginout);
		// The alert's left button confirms the logout.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_alert_left).performClick();
		return Host.follow(list, LoginActivity.class);
	}

	/** Opens the login screen's drop-down of remembered accounts. */
	private static ListView remembered(LoginActivity login) {
		login.findViewById(R.id.show_popup).performClick();
		return (ListView) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
	}

	/** The drop-down's row: the user's name, then its delete button (the adapter renumbers their ids). */
	private static ViewGroup row(ListView list, int position) {
		// A null convertView makes the adapter build a new row each call, independent of the rows
		// the popup draws.
		return (ViewGroup) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void wrongPasswordShowsThePlatformsError() throws Exception {
		final LoginActivity login = start();
		((EditText) login.findViewById(R.id.user)).setText("test");
		click(login, R.id.login_button);
		// A missing password is refused with a toast before any request is made.
		assertEquals(login.getString(R.string.login_no_pwd), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.password)).setText("654321");
		click(login, R.id.login_button);
		visible(login, R.id.tv_login_fail, true);
		assertEquals("帐号或密码错误", ((TextView) login.findViewById(R.id.tv_login_fail)).getText().toString());
		// A failed login starts no screen and stores nothing under user1.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", login.getSharedPreferences("user_info", 0).getString("user1", ""));
	}

	@Test
	public void startLogsInTheRememberedUserUntilLogout() throws Exception {
		LoginActivity login = start();
		assertEquals("", ((EditText) login.findViewById(R.id.user)).getText().toString());
		login(login, "test", "123456");

		newProcess();
		// After the restart, start goes straight to the list with no typing.
		ListActivity list = Host.follow(start(), ListActivity.class);
		assertTrue(groups(list).contains("客厅"));

		logout(list);

		newProcess();
		login = start();
		// After logout the fields are filled again, but waiting a real second must not start any
		// screen.
		assertEquals("test", ((EditText) login.findViewById(R.id.user)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.password)).getText().toString());
		idle(1000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Unchecked, the remember box keeps the account without its password, and the next start does not log in by itself. */
	@Test
	public void anUncheckedBoxKeepsNoPassword() throws Exception {
		LoginActivity login = start();
		((CheckBox) login.findViewById(R.id.remember)).setChecked(false);
		login(login, "test", "123456");

		newProcess();
		// With the box unchecked, the start screen's intent to the login screen carries autologin
		// false.
		Intent next = Host.next(Robolectric.buildActivity(LauchActivity.class).setup().get(), LoginActivity.class);
		assertFalse(next.getBooleanExtra("autologin", false));
		login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("test", ((EditText) login.findViewById(R.id.user)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	/** The timer of the login screen's rotating ads ends with the screen. */
	@Test
	public void theAdTimerEndsWithTheLoginScreen() throws Exception {
		ActivityController<LoginActivity> screen = loginScreen(0);
		login(screen.get(), "test", "123456");
		// Reads the screen's mTimer field. Timer.schedule throws IllegalStateException once a
		// timer is cancelled, so the test passes only if destroying the screen cancelled it.
		Timer ads = (Timer) PlayBase.get(screen.get(), "mTimer");
		screen.pause().stop().destroy();
		try {
			ads.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the ads' timer still runs");
		} catch (IllegalStateException cancelled) {
			// as it should be
		}
	}

	@Test
	public void shareVideoLogsInAsGuest() throws Exception {
		LoginActivity login = start();
		login.findViewById(R.id.btn_share_vedio).performClick();
		ListActivity list = Host.follow(login, ListActivity.class);
		// A guest sees exactly these groups, cannot add devices, has exit but not logout in the
		// menu, and nothing is stored under user1.
		assertEquals(Arrays.asList("共享仓库", "共享客厅"), groups(list));
		assertFalse(list.findViewById(R.id.adddevice).isEnabled());
		List<String> menu = menuTitles(list);
		assertTrue(menu.contains(list.getString(R.string.menu_exit)));
		assertFalse(menu.contains(list.getString(R.string.menu_loginout)));
		assertEquals("", list.getSharedPreferences("user_info", 0).getString("user1", ""));
	}

	@Test
	public void getCodeSendsTheCaptchaAndCountsDown() throws Exception {
		LoginActivity login = start();
		final Button getCode = (Button) login.findViewById(R.id.btn_get_code);
		final Button again = (Button) login.findViewById(R.id.btn_get_code_aqain);
		getCode.performClick();
		assertEquals(login.getString(R.string.login_no_user), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.user)).setText("test");
		getCode.performClick();
		// Polls until the again button shows a countdown value from 290 to 299 in its parentheses.
		Host.waitUntil("countdown", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return again.getText().toString().matches("重新获取\\(29\\d\\)");
			}
		});
		assertEquals(login.getString(R.string.register_get_auth_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, getCode.getVisibility());
		assertEquals(View.VISIBLE, again.getVisibility());
		assertFalse(again.isEnabled());
		// sms returns six digits for that number.
		assertTrue(sms("13800000001").matches("\\d{6}"));
	}

	@Test
	public void getCodeForAnAccountWithoutMobileFails() throws Exception {
		LoginActivity login = start();
		Button getCode = (Button) login.findViewById(R.id.btn_get_code);
		((EditText) login.findViewById(R.id.user)).setText("guest");
		getCode.performClick();
		// The refusal arrives as a toast, and the get-code button stays in place without a
		// countdown.
		toast(login.getString(R.string.register_get_auth_fail));
		assertEquals(View.VISIBLE, getCode.getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_get_code_aqain).getVisibility());
	}

	@Test
	public void platformAddressIsUsedByTheNextStart() throws Exception {
		LoginActivity login = start();
		// The platform address button is hidden on the default login screen and shown on the one
		// built with HUAMAI_CLOUD_ALARM.
		assertEquals(View.GONE, login.findViewById(R.id.btn_platform_address).getVisibility());

		newProcess();
		// The saved address is read only by the next process, where login then fails. Setting the
		// other address and restarting again lets the same account in.
		setPlatform(loginScreen(HMMsgDefines.HUAMAI_CLOUD_ALARM).get(), "platform.example");
		newProcess();
		login = loginScreen(HMMsgDefines.HUAMAI_CLOUD_ALARM).get();
		((EditText) login.findViewById(R.id.user)).setText("test");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login_button);
		visible(login, R.id.tv_login_fail, true);
		assertEquals(login.getString(R.string.login_fail), ((TextView) login.findViewById(R.id.tv_login_fail)).getText().toString());

		setPlatform(login, "127.0.0.1");
		newProcess();
		login(loginScreen(HMMsgDefines.HUAMAI_CLOUD_ALARM).get(), "test", "123456");
	}

	@Test
	public void platformAddressMustNotBeEmpty() throws Exception {
		LoginActivity login = loginScreen(HMMsgDefines.HUAMAI_CLOUD_ALARM).get();
		login.findViewById(R.id.btn_platform_address).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming an empty address keeps the dialog open and stores nothing under
		// ServerAddress.
		dialog.findViewById(R.id.platform_yes).performClick();
		assertEquals("平台地址不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("", login.getSharedPreferences("user_info", 0).getString("ServerAddress", ""));
	}

	private static void setPlatform(LoginActivity login, String address) {
		login.findViewById(R.id.btn_platform_address).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.platform_address)).setText(address);
		dialog.findViewById(R.id.platform_yes).performClick();
		assertEquals("平台地址设置成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	private static void idle(long millis) throws Exception {
		// Waits on real wall-clock time, and the 5000 ms beyond the wait gives the poll room to
		// see the end pass.
		final long end = System.currentTimeMillis() + millis;
		Host.waitUntil("time", millis + 5000, new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	static List<String> groups(ListActivity list) {
		ExpandableListAdapter adapter = ((PullToRefreshExpandableListView) list.findViewById(R.id.list))
				.getRefreshableView().getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Each group is a ListActivity.ItemInfo, and only its name is collected, in adapter
			// order.
			names.add(((ListActivity.ItemInfo) adapter.getGroup(i)).name);
		}
		return names;
	}
}
