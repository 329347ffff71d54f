/*
 * Lets a user request a password reset either by mobile number or by e-mail, depending on the
 * engine's mAppBusiness setting. onCreate adapts the info field's hint, label and prompt to that
 * setting and wires the button, which validates both fields and passes them to the engine as a
 * captcha request or an e-mail reset. The engine's replies arrive at mSubHandler, which posts a
 * toast code to mUIHandler and, on success, opens the next screen with the trimmed user and info
 * as extras. Both handlers exist only once onMessageHandled has run.
 */
package com.syrovan.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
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

public class RetrievePwdActivity extends HMBaseActivity {

	private HMImageButton mRetrieve	= null;
	
	/**
	 * Account name field; its trimmed text becomes the request's user and the "user" extra passed
	 * on success.
	 */
	private HMInput mUser			= null;
	/**
	 * Holds a mobile number or an e-mail address, depending on mAppBusiness; its trimmed text
	 * becomes the "info" extra.
	 */
	private HMInput mRetrieveInfo	= null;
	
	/**
	 * Shown only when the user field is empty, and hidden again at the start of each click.
	 */
	private TextView mtvUserPrompt		= null;
	private TextView mtvInfoPrompt		= null;
	private TextView mtvInfoLabel		= null;
	
	/**
	 * Cleared on every reply message, whatever its code.
	 */
	private HMLoading mLoading		= null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        this.setContentView(R.layout.retrieve_pwd_activity);
        
        mUser			= (HMInput) 	this.findViewById(R.id.et_ret_input_user);
        mRetrieveInfo	= (HMInput) 	this.findViewById(R.id.et_ret_input_info);
        mRetrieve		= (HMImageButton)this.findViewById(R.id.ib_ret_complete);
        mtvUserPrompt	= (TextView)	this.findViewById(R.id.tv_ret_user_prompt);
        mtvInfoPrompt	= (TextView)	this.findViewById(R.id.tv_ret_info_prompt);
        mtvInfoLabel	= (TextView)	this.findViewById(R.id.tv_ret_input_info);
        
        // Retrieve method: 1 = by mobile number, otherwise by e-mail
        int method = HMEngine.getEngine().getData().mAppBusiness;
        
        // Only the mobile branch switches the field to phone-number input; the e-mail branch keeps
        // the layout's input type.
        if (method == 1) {
        	mRetrieveInfo.setHint(this.getString(R.string.retrieve_mobile));
        	mtvInfoLabel.setText(this.getString(R.string.retrieve_input_info_mobile));
        	mtvInfoPrompt.setText(this.getString(R.string.retrieve_input_info_prompt_mobile));
        	mRetrieveInfo.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else {
        	mRetrieveInfo.setHint(this.getString(R.string.retrieve_mail));
        	mtvInfoLabel.setText(this.getString(R.string.retrieve_input_info_mail));
        	mtvInfoPrompt.setText(this.getString(R.string.retrieve_input_info_prompt_mail));
        }
        
        mRetrieve.setOnClickHandler(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Both values are trimmed, so a field holding only spaces counts as empty.
				String user		= mUser.getText().trim();
				String info		= mRetrieveInfo.getText().trim();
				// Both prompts are reset first so that only this click's error shows; at most one
				// is shown, and the user check wins.
				mtvUserPrompt.setVisibility(View.GONE);
				mtvInfoPrompt.setVisibility(View.GONE);
				
				if (user.equals("")) mtvUserPrompt.setVisibility(View.VISIBLE);
				else if (info.equals("")) mtvInfoPrompt.setVisibility(View.VISIBLE);
				else {
					// This branch compares against HUAMAI_INTEL_HOUSEHOLD: a well-formed mobile
					// number starts a captcha request, a well-formed e-mail starts a reset by
					// mail, and malformed input only shows a toast and sends nothing.
					if (HMEngine.getEngine().getData().mAppBusiness == HMMsgDefines.HUAMAI_INTEL_HOUSEHOLD){
						if (!HMTool.isMobileNo(info))
							Toast.makeText(RetrievePwdActivity.this,
									"手机号码不规范", Toast.LENGTH_SHORT).show();
						else {
							HMEngine.getEngine().hm_requestCaptcha(user, info);
						}
					} else {
						if (!HMTool.isEmail(info)) {
							Toast.makeText(RetrievePwdActivity.this, "邮箱地址输入不规范",
									Toast.LENGTH_SHORT).show();
						} else {
							HMEngine.getEngine().hm_resetPasswordByEmail(user, info);
						}
					}
				}
			}
        	
        });
        
        mLoading = new HMLoading(this, false);
        
    }

    @Override
	public void onMessageHandled() {
		
    	// Receives the engine's replies; each reply first stops the loading animation and is then
    	// mapped to a toast code for mUIHandler.
    	mSubHandler		= new Handler(){
    			
    			@Override
    			public void handleMessage (Message msg) {

    				mLoading.clearLoadingAnimation();
    				
    				switch (msg.what) {
    				
    					case HMMsgDefines.MSG_REQUEST_CAPTCHA: {
    						mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_GET_CODE_SUCCESS);
    						// The next screen receives the submitted user and info, read back from
    						// the fields, which still hold them.
    						Intent intentMobile = new Intent();
    						intentMobile.putExtra("user", mUser.getText().trim());
    						intentMobile.putExtra("info", mRetrieveInfo.getText().trim());
                    		intentMobile.setClass(RetrievePwdActivity.this, RetrieveMobileActivity.class);
                    		RetrievePwdActivity.this.startActivity(intentMobile);
							RetrievePwdActivity.this.finish();
    						break;
    					}
    					// A failure only posts a toast and leaves this screen open so the user can
    					// retry.
    					case HMMsgDefines.MSG_REQUEST_CAPTCHA_FAIL: {
    						mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_GET_CODE_FAIL);
    						break;
    					}
    					case HMMsgDefines.MSG_RESET_PWD_BY_EMAIL: {
    						mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_RETRIEVE_SUCCESS);
    						
    						Intent intentMail = new Intent();
    						intentMail.putExtra("user", mUser.getText().trim());
    						intentMail.putExtra("info", mRetrieveInfo.getText().trim());
                    		// 151 starts a fresh instance of this same activity and finishes the
                    		// current one.
                    		intentMail.setClass(RetrievePwdActivity.this, RetrievePwdActivity.class);
                    		RetrievePwdActivity.this.startActivity(intentMail);
							RetrievePwdActivity.this.finish();
    						
    						break;
    					}
    					case HMMsgDefines.MSG_RESET_PWD_BY_EMAIL_FAIL: {
    						mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_RETRIEVE_FAIL);
    						break;
    					}
    					
    					default:
    						break;
    				}
    			}
    		};
    	
		// Shows the toast for each code re-posted above. 1017 and 1018 come from cases 151 and
		// 251; 1019 and 1020 come from 146 and 246.
		mUIHandler		= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				
					case HMMsgDefines.MSG_RETRIEVE_SUCCESS:						
						Toast.makeText(RetrievePwdActivity.this, 
							RetrievePwdActivity.this.getString(R.string.retrieve_pwd_success),
							Toast.LENGTH_SHORT).show();
						break;
					case HMMsgDefines.MSG_RETRIEVE_FAIL:
						Toast.makeText(RetrievePwdActivity.this, 
							RetrievePwdActivity.this.getString(R.string.retrieve_pwd_fail),
							Toast.LENGTH_SHORT).show();
						break;
					// Results of the code request reuse the registration screen's strings.
					case HMMsgDefines.MSG_GET_CODE_SUCCESS:
						Toast.makeText(RetrievePwdActivity.this, 
                   				RetrievePwdActivity.this.getString(R.string.register_get_code_success),
                   				Toast.LENGTH_SHORT).show();
						break;
					case HMMsgDefines.MSG_GET_CODE_FAIL:
						Toast.makeText(RetrievePwdActivity.this, 
                				RetrievePwdActivity.this.getString(R.string.register_get_code_fail),
                				Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};    	
	}
    
}
