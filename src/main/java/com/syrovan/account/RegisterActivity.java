/*
 * Drives a two-stage form in which each button checks its fields locally, shows the loading
 * animation and hands the request to HMEngine. The outcome comes back as a message to mSubHandler,
 * which clears the animation and moves the form on. The name and password accepted in the first
 * stage are kept in mUserName and mPassword. They are reused by the captcha request, the
 * registration call and the saved login. A second handler, mUIHandler, runs the captcha countdown
 * at one message per second, and the second stage's views only appear once the first stage has
 * succeeded.
 */
package com.syrovan.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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
 * Registers an account in two steps: user name and password (the name is checked with
 * hm_isUserExist), then, by mAppBusiness as in RetrievePwdActivity, a mobile number with an SMS
 * captcha (1) or an e-mail address. Success stores the new account as user1/pwd1 of user_info,
 * which LoginActivity shows in onResume, and returns to the login screen.
 */
public class RegisterActivity extends HMBaseActivity {

	// Seconds before a captcha can be requested again
	private static final int CODE_WAIT = 60;

	private HMInput mUser			= null;
	private HMInput mPwd			= null;
	private HMInput mConfirmPwd		= null;
	private HMInput mMail			= null;
	private HMInput mMobile			= null;
	private HMInput mCode			= null;

	private TextView mtvUserPrompt		= null;
	private TextView mtvPwdPrompt		= null;
	private TextView mtvMailPrompt		= null;
	private TextView mtvMobilePrompt	= null;
	private TextView mtvCodePrompt		= null;
	private TextView mtvTime			= null;

	private View mBodyUser			= null;
	private View mBodyPwd			= null;
	private View mGetCodeInfo		= null;
	private Button mGetCode			= null;

	private HMLoading mLoading		= null;

	/**
	 * Decided once in onCreate from mAppBusiness; it picks which contact field is shown and which
	 * registration call the second button makes.
	 */
	private boolean mByMobile		= true;
	/**
	 * Set only when the first stage passes all its checks, and already trimmed.
	 */
	private String mUserName		= "";
	private String mPassword		= "";
	/**
	 * Seconds left before the captcha button is enabled again; mUIHandler counts it down from
	 * CODE_WAIT to 0.
	 */
	private int mTime				= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_activity);

		mUser			= (HMInput)		this.findViewById(R.id.et_register_user);
		mPwd			= (HMInput)		this.findViewById(R.id.et_register_pwd);
		mConfirmPwd		= (HMInput)		this.findViewById(R.id.et_register_confirm_pwd);
		mMail			= (HMInput)		this.findViewById(R.id.et_register_mail);
		mMobile			= (HMInput)		this.findViewById(R.id.et_register_mobile);
		mCode			= (HMInput)		this.findViewById(R.id.et_register_mobile_code);
		mtvUserPrompt	= (TextView)	this.findViewById(R.id.tv_register_user_prompt);
		mtvPwdPrompt	= (TextView)	this.findViewById(R.id.tv_register_pwd_prompt);
		mtvMailPrompt	= (TextView)	this.findViewById(R.id.tv_register_mail_prompt);
		mtvMobilePrompt	= (TextView)	this.findViewById(R.id.tv_register_mobile_prompt);
		mtvCodePrompt	= (TextView)	this.findViewById(R.id.tv_register_code_prompt);
		mtvTime			= (TextView)	this.findViewById(R.id.tv_register_mobile_res_time);
		mBodyUser		= this.findViewById(R.id.rl_register_body_user);
		mBodyPwd		= this.findViewById(R.id.rl_register_body_pwd);
		mGetCodeInfo	= this.findViewById(R.id.rl_register_mobile_get_code);
		mGetCode		= (Button)		this.findViewById(R.id.btn_reg_get_code);

		int passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		mPwd.setInputType(passwordInputType);
		mConfirmPwd.setInputType(passwordInputType);
		mCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		// 1 = mobile number with captcha, otherwise e-mail
		mByMobile = HMEngine.getEngine().getData().mAppBusiness == HMMsgDefines.HUAMAI_INTEL_HOUSEHOLD;
		if (mByMobile) {
			mMobile.setInputType(InputType.TYPE_CLASS_PHONE);
			this.findViewById(R.id.rl_register_mobile).setVisibility(View.VISIBLE);
		}
		else {
			mMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			this.findViewById(R.id.rl_register_mail).setVisibility(View.VISIBLE);
		}

		// Step 1: user name and password, then the check that the name is free
		((HMImageButton) this.findViewById(R.id.ib_register_next)).setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String user		= mUser.getText().trim();
				String pwd		= mPwd.getText().trim();
				// Old prompts are hidden first, so only the message of the first failing check
				// stays visible.
				mtvUserPrompt.setVisibility(View.GONE);
				mtvPwdPrompt.setVisibility(View.GONE);

				// Checks run in order and stop at the first failure: empty name, empty password,
				// then a confirmation that differs after trimming, so "abc" and "abc " count as
				// equal.
				if (HMTool.isEmpty(user)) showPrompt(mtvUserPrompt, R.string.register_no_user);
				else if (HMTool.isEmpty(pwd)) showPrompt(mtvPwdPrompt, R.string.register_no_pwd);
				else if (!pwd.equals(mConfirmPwd.getText().trim()))
					showPrompt(mtvPwdPrompt, R.string.register_different_pwd);
				else {
					mUserName = user;
					mPassword = pwd;
					mLoading.showLoadingAnimation();
					// Only asks whether the name is taken and registers nothing; the form stays on
					// the first stage until MSG_IS_USER_EXIST reports the name free.
					HMEngine.getEngine().hm_isUserExist(user);
				}
			}

		});

		mGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile = mMobile.getText().trim();
				mtvMobilePrompt.setVisibility(View.GONE);

				// When checkMobile returns false it has already shown the prompt, so nothing else
				// is done here.
				if (checkMobile(mobile)) {
					mLoading.showLoadingAnimation();
					HMEngine.getEngine().hm_requestCaptcha(mUserName, mobile);
				}
			}

		});

		// Step 2: mobile and captcha, or e-mail, then the registration itself
		((HMImageButton) this.findViewById(R.id.ib_register)).setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// All three contact prompts are hidden whatever the mode, so a prompt from an
				// earlier attempt never lingers.
				mtvMobilePrompt.setVisibility(View.GONE);
				mtvCodePrompt.setVisibility(View.GONE);
				mtvMailPrompt.setVisibility(View.GONE);

				if (mByMobile) {
					String mobile	= mMobile.getText().trim();
					String code		= mCode.getText().trim();

					// Mobile mode needs a valid number and a non-empty captcha; nothing else about
					// the captcha is checked locally.
					if (!checkMobile(mobile)) return;
					if (HMTool.isEmpty(code)) {
						showPrompt(mtvCodePrompt, R.string.register_input_code);
						return;
					}
					mLoading.showLoadingAnimation();
					HMEngine.getEngine().hm_registerByMobile(mUserName, mPassword, mobile, code);
				}
				else {
					String mail = mMail.getText().trim();

					if (HMTool.isEmpty(mail)) showPrompt(mtvMailPrompt, R.string.register_no_mail);
					else if (!HMTool.isEmail(mail)) showPrompt(mtvMailPrompt, R.string.register_invalid_mail);
					else {
						mLoading.showLoadingAnimation();
						HMEngine.getEngine().hm_registerByEmail(mUserName, mPassword, mail);
					}
				}
			}

		});

		// Created after the listeners are set; they only read mLoading when clicked, which happens
		// after onCreate has returned.
		mLoading = new HMLoading(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick so mUIHandler does not touch the views of a destroyed
		// activity.
		mUIHandler.removeMessages(HMMsgDefines.MSG_COUNT_DOWN);
		mLoading.clearLoadingAnimation();
	}

	private void showPrompt(TextView prompt, int resId) {
		prompt.setText(resId);
		prompt.setVisibility(View.VISIBLE);
	}

	/** Shows the mobile prompt and answers false for an empty or malformed number. */
	private boolean checkMobile(String mobile) {
		// Returns true only for a number that is non-empty and matches HMTool.isMobileNo:
		// "13912345678" passes, while "12345678901" fails because its second digit is 2.
		if (HMTool.isEmpty(mobile)) showPrompt(mtvMobilePrompt, R.string.register_mobile_input_no);
		else if (!HMTool.isMobileNo(mobile)) showPrompt(mtvMobilePrompt, R.string.register_mobile_no_invalid);
		else return true;
		return false;
	}

	private void toast(int resId) {
		Toast.makeText(this, this.getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds both handlers: mSubHandler receives engine results, and mUIHandler receives only the
	 * countdown ticks.
	 */
	@Override
	public void onMessageHandled() {

		mSubHandler		= new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Every result, handled or not, ends the loading animation started by the button
				// that sent the request.
				mLoading.clearLoadingAnimation();

				switch (msg.what) {

					// The check ran; the answer is in mIsUserExist
					case HMMsgDefines.MSG_IS_USER_EXIST:
						// If the name is taken, the first stage stays visible with the prompt; if
						// it is free, the first stage is hidden and the second one shown.
						if (HMEngine.getEngine().getData().mIsUserExist) {
							showPrompt(mtvUserPrompt, R.string.register_user_exist);
						}
						else {
							mBodyUser.setVisibility(View.GONE);
							mBodyPwd.setVisibility(View.VISIBLE);
						}
						break;
					case HMMsgDefines.MSG_IS_USER_EXIST_FAIL:
						Toast.makeText(RegisterActivity.this, "检查用户名失败", Toast.LENGTH_SHORT).show();
						break;

					// Captcha sent: the button waits CODE_WAIT seconds before a new request
					case HMMsgDefines.MSG_REQUEST_CAPTCHA:
						toast(R.string.register_get_code_success);
						mGetCode.setEnabled(false);
						mGetCodeInfo.setVisibility(View.VISIBLE);
						mTime = CODE_WAIT;
						mtvTime.setText(String.valueOf(mTime));
						// A pending tick from an earlier request is removed, so two chains of
						// ticks never run at once and the count restarts from CODE_WAIT.
						mUIHandler.removeMessages(HMMsgDefines.MSG_COUNT_DOWN);
						mUIHandler.sendEmptyMessageDelayed(HMMsgDefines.MSG_COUNT_DOWN, 1000);
						break;
					case HMMsgDefines.MSG_REQUEST_CAPTCHA_FAIL:
						toast(R.string.register_get_code_fail);
						break;

					case HMMsgDefines.MSG_REGISTER_BY_MOBILE:
					case HMMsgDefines.MSG_REGISTER_BY_EMAIL: {
						toast(R.string.register_user_success);
						// LoginActivity fills its fields from these in onResume
						SharedPreferences.Editor editor = getSharedPreferences("user_info",
								Activity.MODE_PRIVATE).edit();
						editor.putString("user1", mUserName);
						editor.putString("pwd1", mPassword);
						// commit writes synchronously, so the values are stored before finish
						// returns to the login screen.
						editor.commit();
						RegisterActivity.this.finish();
						break;
					}
					case HMMsgDefines.MSG_REGISTER_BY_MOBILE_FAIL:
					case HMMsgDefines.MSG_REGISTER_BY_EMAIL_FAIL:
						toast(R.string.register_user_fail);
						break;

					default:
						break;
				}
			}
		};

		// MSG_COUNT_DOWN: one second of the captcha countdown
		mUIHandler		= new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what != HMMsgDefines.MSG_COUNT_DOWN) return;

				// With mTime at 60 the first tick shows 59; the 60th tick reaches 0, about 60
				// seconds after the captcha was sent, and hides the countdown and enables the
				// button again.
				mTime--;
				mtvTime.setText(String.valueOf(mTime));

				if (mTime > 0) {
					sendEmptyMessageDelayed(HMMsgDefines.MSG_COUNT_DOWN, 1000);
				}
				else {
					mGetCodeInfo.setVisibility(View.GONE);
					mGetCode.setEnabled(true);
				}
			}
		};
	}

}
