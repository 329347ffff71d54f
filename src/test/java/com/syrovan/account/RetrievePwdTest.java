/*
 * Drives password retrieval from the login screen with RegisterTest's helpers. By mobile, a code
 * leads to a reset screen; by mail, a new password is mailed; further cases cover refusals. Each
 * success ends with a real login using the new password, which shows the change took effect on the
 * platform.
 */
package com.syrovan.account;

import static com.syrovan.account.RegisterTest.backToLogin;
import static com.syrovan.account.RegisterTest.input;
import static com.syrovan.account.RegisterTest.mail;
import static com.syrovan.account.RegisterTest.open;
import static com.syrovan.account.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.almefen.client.R;
import com.syrovan.AppTest;
import com.syrovan.Host;
import com.syrovan.client.LoginActivity;
import com.syrovan.client.PlayBase;
import com.syrovan.engine.HMMsgDefines;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RetrievePwdTest extends AppTest {

	@Test
	public void retrieveByMobileSetsANewPassword() throws Exception {
		ActivityController<LoginActivity> login = loginScreen(0);
		RetrievePwdActivity retrieve = open(login, R.id.text_retireve, RetrievePwdActivity.class);
		// With business 0 the screen asks for a mobile number.
		assertEquals(retrieve.getString(R.string.retrieve_input_info_mobile), text(retrieve, R.id.tv_ret_input_info));
		input(retrieve, R.id.et_ret_input_user, "test");
		input(retrieve, R.id.et_ret_input_info, "13800000001");
		click(retrieve, R.id.ib_ret_complete);

		// The code request succeeds before the reset screen starts, so its toast is still the
		// latest one.
		RetrieveMobileActivity reset = Host.follow(retrieve, RetrieveMobileActivity.class);
		assertEquals(retrieve.getString(R.string.register_get_code_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", text(reset, R.id.tv_ret_mobile_no));
		input(reset, R.id.et_reset_mobile_code, sms("13800000001"));
		input(reset, R.id.et_reset_mobile_pwd, "newpass1");
		input(reset, R.id.et_reset_mobile_confirm_pwd, "newpass1");
		click(reset, R.id.ib_ret_complete);
		backToLogin(reset, login);
		assertEquals(reset.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
		// Logging in with the new password, through to the device list, shows the reset took
		// effect.
		login(login.get(), "test", "newpass1");
	}

	@Test
	public void retrieveByMailSendsANewPassword() throws Exception {
		ActivityController<LoginActivity> login = loginScreen(HMMsgDefines.HUAMAI_CLOUD_MONITOR);
		RetrievePwdActivity retrieve = open(login, R.id.text_retireve, RetrievePwdActivity.class);
		assertEquals(retrieve.getString(R.string.retrieve_input_info_mail), text(retrieve, R.id.tv_ret_input_info));
		input(retrieve, R.id.et_ret_input_user, "demo");
		input(retrieve, R.id.et_ret_input_info, "demo@example");
		click(retrieve, R.id.ib_ret_complete);
		// A literal text, not a resource, is asserted for the malformed address.
		assertEquals("邮箱地址输入不规范", ShadowToast.getTextOfLatestToast());

		input(retrieve, R.id.et_ret_input_info, "demo@example.com");
		click(retrieve, R.id.ib_ret_complete);
		// On success the retrieve screen starts a fresh RetrievePwdActivity; that new instance is
		// the one closed with back.
		RetrievePwdActivity again = Host.follow(retrieve, RetrievePwdActivity.class);
		assertEquals(retrieve.getString(R.string.retrieve_pwd_success), ShadowToast.getTextOfLatestToast());
		again.onBackPressed();
		backToLogin(again, login);
		// The password is the one the platform logged as mailed to the address.
		login(login.get(), "demo", mail("demo@example.com"));
	}

	@Test
	public void retrieveRefusesAnEmptyUserAWrongNumberAndAWrongCode() throws Exception {
		ActivityController<LoginActivity> login = loginScreen(0);
		RetrievePwdActivity retrieve = open(login, R.id.text_retireve, RetrievePwdActivity.class);
		input(retrieve, R.id.et_ret_input_info, "13800000001");
		click(retrieve, R.id.ib_ret_complete);
		visible(retrieve, R.id.tv_ret_user_prompt, true);

		input(retrieve, R.id.et_ret_input_user, "test");
		// Ten digits, one short of the eleven used elsewhere, are refused with a toast.
		input(retrieve, R.id.et_ret_input_info, "1380000000");
		click(retrieve, R.id.ib_ret_complete);
		assertEquals("手机号码不规范", ShadowToast.getTextOfLatestToast());

		// A well-formed number other than the one that worked for test: the code request fails and
		// the screen stays open.
		input(retrieve, R.id.et_ret_input_info, "13800000002");
		click(retrieve, R.id.ib_ret_complete);
		toast(retrieve.getString(R.string.register_get_code_fail));
		assertFalse(retrieve.isFinishing());

		input(retrieve, R.id.et_ret_input_info, "13800000001");
		click(retrieve, R.id.ib_ret_complete);
		RetrieveMobileActivity reset = Host.follow(retrieve, RetrieveMobileActivity.class);
		// As in RegisterTest: "111111" when the sent code is "000000", otherwise "000000", so the
		// code never matches.
		input(reset, R.id.et_reset_mobile_code, "000000".equals(sms("13800000001")) ? "111111" : "000000");
		input(reset, R.id.et_reset_mobile_pwd, "newpass1");
		input(reset, R.id.et_reset_mobile_confirm_pwd, "newpass1");
		click(reset, R.id.ib_ret_complete);
		visible(reset, R.id.tv_reset_mobile_status, true);
		// The failure shows in the status text, not as a toast.
		assertEquals(reset.getString(R.string.reset_pwd_fail), text(reset, R.id.tv_reset_mobile_status));
		assertFalse(reset.isFinishing());
	}

	/** The login screen's captcha, answered while the retrieve screen is in front, is not taken for a reset mail. */
	@Test
	public void anAuthCaptchaIsNoResetMail() throws Exception {
		ActivityController<LoginActivity> login = loginScreen(0);
		((EditText) login.get().findViewById(R.id.user)).setText("test");
		RetrievePwdActivity retrieve;
		// The get-code click and the opening of the retrieve screen must both stay inside the
		// block, in that order.
		synchronized (PlayBase.sdk()) { // the platform answers once the retrieve screen is in front
			login.get().findViewById(R.id.btn_get_code).performClick();
			retrieve = open(login, R.id.text_retireve, RetrievePwdActivity.class);
		}
		Host.waitUntil("the captcha's answer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The prefix is matched exactly, including its double space.
				return logged("see1000", "Request  auth captcha success") != null;
			}
		});
		// Runs whatever the answer posted to the main thread before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		// A mail reply, as the test above shows, starts a new retrieve screen; none was started
		// here.
		assertNull(shadowOf(retrieve).getNextStartedActivity());
		assertFalse(retrieve.isFinishing());
	}
}
