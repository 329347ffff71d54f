/*
 * Drives the registration screen opened from the login screen. It covers registering by mobile
 * code with the default business kind, by mail with a nonzero one, and the refusals of bad input.
 * The login screen is kept as a controller so open can send it behind and backToLogin can bring it
 * back. RetrievePwdTest reuses these static helpers.
 */
package com.syrovan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.AppTest;
import com.syrovan.Host;
import com.syrovan.client.ListActivity;
import com.syrovan.client.LoginActivity;
import com.syrovan.custom.HMInput;
import com.syrovan.engine.HMMsgDefines;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	@Test
	public void registerByMobileReturnsToLoginWithTheNewAccount() throws Exception {
		// Business 0 keeps the kind read from settings, which this test expects to ask for a
		// mobile number.
		ActivityController<LoginActivity> login = loginScreen(0);
		RegisterActivity reg = open(login, R.id.text_register, RegisterActivity.class);
		account(reg, "newuser", "abc123", "abc123");
		// The next section shows only after the name check comes back, so it is waited for rather
		// than asserted.
		visible(reg, R.id.rl_register_body_pwd, true);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_register_mobile).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.rl_register_mail).getVisibility());

		input(reg, R.id.et_register_mobile, "13900000009");
		reg.findViewById(R.id.btn_reg_get_code).performClick();
		visible(reg, R.id.rl_register_mobile_get_code, true);
		assertEquals(reg.getString(R.string.register_get_code_success), ShadowToast.getTextOfLatestToast());
		assertEquals("60", text(reg, R.id.tv_register_mobile_res_time));
		assertFalse(reg.findViewById(R.id.btn_reg_get_code).isEnabled());
		// The countdown starts at 60 with the button disabled; 61 seconds of looper time run it
		// out, re-enabling the button and hiding the code row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(reg.findViewById(R.id.btn_reg_get_code).isEnabled());
		assertEquals(View.GONE, reg.findViewById(R.id.rl_register_mobile_get_code).getVisibility());

		// The captcha is read back from the platform's log line for this number.
		input(reg, R.id.et_register_mobile_code, sms("13900000009"));
		click(reg, R.id.ib_register);
		backToLogin(reg, login);
		assertEquals(reg.getString(R.string.register_user_success), ShadowToast.getTextOfLatestToast());
		// The login fields are filled with the new account, so the login below needs no typing.
		assertEquals("newuser", text(login.get(), R.id.user));
		assertEquals("abc123", text(login.get(), R.id.password));
		click(login.get(), R.id.login_button);
		Host.follow(login.get(), ListActivity.class);
	}

	@Test
	public void registerByMailChecksTheAddress() throws Exception {
		// A nonzero business kind switches the form to a mail address instead of a mobile number.
		ActivityController<LoginActivity> login = loginScreen(HMMsgDefines.HUAMAI_CLOUD_MONITOR);
		RegisterActivity reg = open(login, R.id.text_register, RegisterActivity.class);
		account(reg, "mailuser", "pw2024", "pw2024");
		visible(reg, R.id.rl_register_body_pwd, true);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_register_mail).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.rl_register_mobile).getVisibility());

		// An address without @ is refused at once: the prompt is checked without waiting.
		input(reg, R.id.et_register_mail, "mailuser.example.com");
		click(reg, R.id.ib_register);
		assertEquals(reg.getString(R.string.register_invalid_mail), text(reg, R.id.tv_register_mail_prompt));

		input(reg, R.id.et_register_mail, "mailuser@example.com");
		click(reg, R.id.ib_register);
		backToLogin(reg, login);
		assertEquals("mailuser", text(login.get(), R.id.user));
		assertEquals("pw2024", text(login.get(), R.id.password));
	}

	@Test
	public void registerRefusesMismatchedPasswordsATakenNameAndAWrongCode() throws Exception {
		ActivityController<LoginActivity> login = loginScreen(0);
		RegisterActivity reg = open(login, R.id.text_register, RegisterActivity.class);
		// Mismatched passwords are refused on the screen itself, so the prompt is asserted without
		// waiting.
		account(reg, "test", "abc123", "abc124");
		assertEquals(reg.getString(R.string.register_different_pwd), text(reg, R.id.tv_register_pwd_prompt));

		// test is an existing account, so the name check fails and the next section stays hidden.
		account(reg, "test", "abc123", "abc123");
		visible(reg, R.id.tv_register_user_prompt, true);
		assertEquals(reg.getString(R.string.register_user_exist), text(reg, R.id.tv_register_user_prompt));
		assertEquals(View.GONE, reg.findViewById(R.id.rl_register_body_pwd).getVisibility());

		account(reg, "other", "abc123", "abc123");
		visible(reg, R.id.rl_register_body_pwd, true);
		input(reg, R.id.et_register_mobile, "13900000008");
		reg.findViewById(R.id.btn_reg_get_code).performClick();
		visible(reg, R.id.rl_register_mobile_get_code, true);
		// A code sure to differ from the one sent: "111111" if the SMS carried "000000", otherwise
		// "000000", which also covers no SMS logged (null).
		input(reg, R.id.et_register_mobile_code, "000000".equals(sms("13900000008")) ? "111111" : "000000");
		click(reg, R.id.ib_register);
		toast(reg.getString(R.string.register_user_fail));
		assertFalse(reg.isFinishing());
	}

	/**
	 * Fills name, password and confirmation and presses next; used again on the same screen to
	 * retry with new values.
	 */
	private static void account(RegisterActivity reg, String user, String pwd, String confirm) {
		input(reg, R.id.et_register_user, user);
		input(reg, R.id.et_register_pwd, pwd);
		input(reg, R.id.et_register_confirm_pwd, confirm);
		click(reg, R.id.ib_register_next);
	}

	/** Clicks the login screen's link and follows it to the screen it opens, the login screen going to the back. */
	static <T extends Activity> T open(ActivityController<LoginActivity> login, int id, Class<T> cls) throws Exception {
		// The click comes first so the start is recorded. pause and stop then send the login
		// screen behind, as the system would, before the new screen is built.
		login.get().findViewById(id).performClick();
		login.pause().stop();
		return Host.follow(login.get(), cls);
	}

	/** Waits for the screen to close and brings the login screen back to the front. */
	static void backToLogin(final Activity screen, ActivityController<LoginActivity> login) throws Exception {
		Host.waitUntil(screen.getClass().getSimpleName() + " finishing", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// restart then resume on the same controller undo the pause and stop done in open.
		login.restart().resume();
	}

	/**
	 * The id must be an HMInput; any other view fails the cast.
	 */
	static void input(Activity activity, int id, String text) {
		((HMInput) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// HMInput hands back a String; any other view is read as a TextView.
		return view instanceof HMInput ? ((HMInput) view).getText() : ((TextView) view).getText().toString();
	}

	/** The new password of the last mail the platform sent to the address. */
	static String mail(String address) {
		// Like sms, the text after the prefix of the newest matching line, or null.
		return logged("MAIL to " + address + ": 新密码 ");
	}
}
