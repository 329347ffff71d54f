/*
 * Tests the order form reached through the login screen's introduction dialog: the end-date
 * picker, the phone number check, the confirmation dialog and the platform's answer. orderForm
 * opens the form, fill sets its fields, confirm taps OK and checks the warning dialog, and send
 * also accepts that warning and polls for the answer dialog. Every dialog is taken from
 * ShadowDialog.getLatestDialog, so each step reads whichever dialog opened most recently.
 */
package com.syrovan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.AppTest;
import com.syrovan.Host;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends AppTest {

	@Test
	public void orderFromTheIntroductionIsSent() throws Exception {
		BuyActivity buy = orderForm();
		// The date is set three months ahead. The field must show it in the yyyy-MM-dd form that
		// BuyActivity.convertTime2Date produces.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 3);
		buy.findViewById(R.id.rl_endtime).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.DatePicker01)).updateDate(end.get(Calendar.YEAR),
				end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.IMDialog_buttons_OK).performClick();
		assertEquals(BuyActivity.convertTime2Date(end.getTimeInMillis(), "yyyy-MM-dd"),
				((TextView) buy.findViewById(R.id.tv_endtime)).getText().toString());

		// A ten-digit phone is refused with a toast, and the eleven-digit one below is accepted.
		fill(buy, "1380000000");
		buy.findViewById(R.id.btn_ok).performClick();
		assertEquals("家长电话为11位手机号!", ShadowToast.getTextOfLatestToast());

		fill(buy, "13800000001");
		Dialog result = send(buy);
		assertEquals("订购信息已下发，请等待客服处理", message(result));
		result.findViewById(R.id.IMDialog_buttons_OK).performClick();
		// Accepting the platform's answer finishes the form.
		assertTrue(buy.isFinishing());
	}

	@Test
	public void theSameOrderTwiceIsRefusedWithThePlatformsReason() throws Exception {
		BuyActivity buy = orderForm();
		fill(buy, "13800000001");
		// The first order goes through in full. The identical second one is confirmed only,
		// because its refusal arrives as a toast with the platform's reason, and the form stays
		// open.
		send(buy).findViewById(R.id.IMDialog_buttons_OK).performClick();

		buy = orderForm();
		fill(buy, "13800000001");
		confirm(buy).findViewById(R.id.IMDialog_buttons_OK).performClick();
		toast("订购失败:该订购已提交，请勿重复订购");
		assertFalse(buy.isFinishing());
	}

	/** The login screen's introduction, then its confirm button to the order form. */
	private static BuyActivity orderForm() throws Exception {
		LoginActivity login = start();
		login.findViewById(R.id.btn_buy).performClick();
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) intro.findViewById(R.id.IMDialog_title)).getText().toString().endsWith("业务介绍"));
		intro.findViewById(R.id.IMDialog_buttons_OK).performClick();
		// The introduction must be dismissed before the form is followed from the login screen.
		assertFalse(intro.isShowing());
		return Host.follow(login, BuyActivity.class);
	}

	private static void fill(BuyActivity buy, String tel) {
		((EditText) buy.findViewById(R.id.et_school)).setText("实验小学");
		((EditText) buy.findViewById(R.id.et_grade)).setText("三年级");
		((EditText) buy.findViewById(R.id.et_childname)).setText("王小明");
		((EditText) buy.findViewById(R.id.et_parentname)).setText("王芳");
		((EditText) buy.findViewById(R.id.et_tel)).setText(tel);
	}

	private static Dialog confirm(BuyActivity buy) {
		buy.findViewById(R.id.btn_ok).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(message(confirm).startsWith("注意，订购信息一旦确认提交，不可退订。"));
		return confirm;
	}

	/** Confirms the order and waits for the dialog with the platform's answer. */
	private static Dialog send(BuyActivity buy) throws Exception {
		final Dialog confirm = confirm(buy);
		confirm.findViewById(R.id.IMDialog_buttons_OK).performClick();
		Host.waitUntil("order result", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The answer is any showing dialog other than the confirm one. The reference check
				// matters because the confirm dialog can still be the latest right after its OK
				// click.
				return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.IMDialog_content_message)).getText().toString();
	}
}
