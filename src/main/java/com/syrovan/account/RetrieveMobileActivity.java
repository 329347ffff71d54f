/*
 * Checks the captcha and the new password locally, then passes them to hm_resetPasswordByMobile
 * together with the user and the number received from RetrievePwdActivity. The answer returns as a
 * message to mSubHandler, which ends the loading animation and either closes the screen or shows
 * mtvStatus. mtvStatus is the only place errors appear, whether they come from the local checks or
 * from the reset itself.
 */
package com.syrovan.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.custom.HMImageButton;
import com.syrovan.custom.HMInput;
import com.syrovan.custom.HMLoading;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

/**
 * Started by RetrievePwdActivity once the captcha went to the mobile number, with the extras
 * "user" and "info" (the number). Takes the captcha and the new password twice, and resets the
 * password with hm_resetPasswordByMobile. Success, and the back button, return to the login
 * screen.
 */
public class RetrieveMobileActivity extends HMBaseActivity {

	private HMInput mCode			= null;
	private HMInput mPwd			= null;
	private HMInput mConfirmPwd		= null;

	private TextView mtvStatus		= null;

	private HMLoading mLoading		= null;

	private String mUser			= "";
	private String mMobile			= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.retrieve_mobile_activity);

		// getStringExtra gives null for a missing extra, so in that case these replace the ""
		// defaults with null; both are passed unchanged to the reset call.
		mUser	= this.getIntent().getStringExtra("user");
		mMobile	= this.getIntent().getStringExtra("info");

		mCode		= (HMInput)		this.findViewById(R.id.et_reset_mobile_code);
		mPwd		= (HMInput)		this.findViewById(R.id.et_reset_mobile_pwd);
		mConfirmPwd	= (HMInput)		this.findViewById(R.id.et_reset_mobile_confirm_pwd);
		mtvStatus	= (TextView)	this.findViewById(R.id.tv_reset_mobile_status);

		((TextView) this.findViewById(R.id.tv_ret_mobile_no)).setText(mMobile);

		mCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Both password fields start masked; the check box then switches them between masked and
		// shown.
		setPasswordVisible(false);

		((CheckBox) this.findViewById(R.id.cb_reset_mobile_show_pwd)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				setPasswordVisible(isChecked);
			}

		});

		((HMImageButton) this.findViewById(R.id.ib_ret_complete)).setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String code	= mCode.getText().trim();
				String pwd	= mPwd.getText().trim();
				mtvStatus.setVisibility(View.GONE);

				// Only the first failing check is shown: empty captcha, then empty password, then
				// a confirmation that differs after trimming.
				if (HMTool.isEmpty(code)) showStatus(R.string.register_input_code);
				else if (HMTool.isEmpty(pwd)) showStatus(R.string.register_no_pwd);
				else if (!pwd.equals(mConfirmPwd.getText().trim())) showStatus(R.string.register_different_pwd);
				else {
					mLoading.showLoadingAnimation();
					// The trimmed password is what gets sent; the confirmation field only has to
					// match it.
					HMEngine.getEngine().hm_resetPasswordByMobile(mUser, pwd, mMobile, code);
				}
			}

		});

		((HMImageButton) this.findViewById(R.id.ib_ret_back_login)).setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RetrieveMobileActivity.this.finish();
			}

		});

		// Created last; the listeners read it only when clicked, after onCreate has returned.
		mLoading = new HMLoading(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoading.clearLoadingAnimation();
	}

	private void setPasswordVisible(boolean visible) {
		// Shown means TEXT with VISIBLE_PASSWORD, hidden means TEXT with PASSWORD, and both fields
		// always get the same type.
		int type = InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPwd.setInputType(type);
		mConfirmPwd.setInputType(type);
	}

	private void showStatus(int resId) {
		mtvStatus.setText(resId);
		mtvStatus.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMessageHandled() {

		mSubHandler		= new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Ends the animation for every message, including ones this screen does not
				// handle.
				mLoading.clearLoadingAnimation();

				switch (msg.what) {

					// The login screen is below this one: RetrievePwdActivity finished on MSG_REQUEST_CAPTCHA
					case HMMsgDefines.MSG_RESET_PWD_BY_MOBILE:
						Toast.makeText(RetrieveMobileActivity.this,
								RetrieveMobileActivity.this.getString(R.string.reset_pwd_success),
								Toast.LENGTH_SHORT).show();
						RetrieveMobileActivity.this.finish();
						break;
					case HMMsgDefines.MSG_RESET_PWD_BY_MOBILE_FAIL:
						// The screen stays open so the captcha or password can be corrected and
						// sent again.
						showStatus(R.string.reset_pwd_fail);
						break;

					default:
						break;
				}
			}
		};
	}

}
