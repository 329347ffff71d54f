/*
 * Binds a camera from a serial number, device password and name typed by hand. The click handler
 * checks the fields in a fixed order and shows the prompt for the first rule that fails; when all
 * pass, the engine binds the SN with the password and a loading animation shows. A successful bind
 * reply starts a rename, and a successful rename stops the loading and offers either to clear the
 * form for another device or to go to a refreshed device list. The Back key also leads to that
 * list.
 */
package com.syrovan.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syrovan.client.ListActivity;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMImageButton;
import com.syrovan.custom.HMInput;
import com.syrovan.custom.HMLoading;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

public class BindBySnActivity extends HMBaseActivity {
	
	/**
	 * The trimmed SN must be exactly 13 characters; a 12-character SN gets the invalid-SN prompt.
	 */
	private static final int LENGTH_SN = 13;
	/**
	 * The trimmed password must be exactly 10 characters.
	 */
	private static final int LENGTH_DEVICE_PWD = 10;
	/**
	 * Name length is checked as an inclusive range of 3 to 50: "ab" is rejected, while "abc" and a
	 * 50-character name pass.
	 */
	private static final int MAX_LENGTH_DEVICE_NAME = 50;
	private static final int MIN_LENGTH_DEVICE_NAME = 3;
	
	private HMInput		  metSn				= null;
	private HMInput		  metCameraPwd		= null;
	private HMInput		  metCamName		= null;
	
	private HMImageButton mibAdd			= null;
	private TextView	  mtvPrompt			= null;
	private HMAlertDialog mAlertDialog		= null;
	private HMLoading	  mLoading			= null;
	private HMTitle		  mTitle			= null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bind_by_sn_activity);
		
		metSn				= (HMInput)this.findViewById(R.id.et_sn);
		metCameraPwd		= (HMInput)this.findViewById(R.id.et_sn_pwd);
		metCamName			= (HMInput)this.findViewById(R.id.et_sn_name);
		mibAdd				= (HMImageButton)this.findViewById(R.id.ib_sn_add);
		mtvPrompt			= (TextView)this.findViewById(R.id.tv_sn_prompt);
		mTitle				= (HMTitle)this.findViewById(R.id.rl_sn_title);
		
		metCamName.setText("ipcamera");
		// Masks the device password as it is typed.
		metCameraPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		mibAdd.setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String strSN = metSn.getText().trim().toString();
				String strPwd = metCameraPwd.getText().trim().toString();
				String strName = metCamName.getText().trim().toString();
				// For each field the empty check runs before the length check, in the order SN,
				// password, name; only the first failure is shown.
				if (strSN.equals("")) {
					mtvPrompt.setText(R.string.sn_cam_no_sn);
					mtvPrompt.setVisibility(View.VISIBLE);
					
				} else if (strSN.length() != LENGTH_SN) {
					mtvPrompt.setText(R.string.sn_cam_invalid_sn);
					mtvPrompt.setVisibility(View.VISIBLE);
					
				} else if (strPwd.equals("")) {
					mtvPrompt.setText(R.string.sn_cam_no_pwd);
					mtvPrompt.setVisibility(View.VISIBLE);
					
				} else if (strPwd.length() != LENGTH_DEVICE_PWD) {
					mtvPrompt.setText(R.string.sn_cam_invalid_pwd);
					mtvPrompt.setVisibility(View.VISIBLE);
					
				} else if (strName.equals("")) {
					mtvPrompt.setText(R.string.sn_cam_no_device_name);
					mtvPrompt.setVisibility(View.VISIBLE);
					
				} else if ((strName.length() < MIN_LENGTH_DEVICE_NAME)
					    || strName.length() > MAX_LENGTH_DEVICE_NAME) {
					mtvPrompt.setText(R.string.sn_cam_invalid_device_name);
					mtvPrompt.setVisibility(View.VISIBLE);
					
				} else {
					/* Add Device*/
					HMEngine.getEngine().hm_bindDevice(strSN, strPwd);
					// INVISIBLE keeps the prompt's space in the layout, so the form does not
					// shift.
					mtvPrompt.setVisibility(View.INVISIBLE);
					mLoading.showLoadingAnimation();
				}
			}
			
		});
		
		mAlertDialog = new HMAlertDialog(this);
		
		mLoading	 = new HMLoading(this, false);
		
		mTitle.regPushMsgReceiver();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAlertDialog.dismissAlertDialog();
		
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mTitle.resetPushMsgCount();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTitle.unregPushMsgReceiver();
		
	}
	
	@Override
	public void onMessageHandled() {
		
    	mSubHandler		= new Handler(){
    			
    			@Override
    			public void handleMessage (Message msg) {

    				switch (msg.what) {
    				
    					// The rename reads the name field when the reply arrives, not when Add was
    					// pressed.
    					case HMMsgDefines.MSG_BIND_DEVICE: {
    						// Device bound, now apply the chosen name
    						String newName = metCamName.getText().trim().toString();
    						HMEngine.getEngine().hm_modifyDeviceName(newName);
    						break;
    						
    					}
    					case HMMsgDefines.MSG_BIND_DEVICE_FAIL: {
    						mtvPrompt.setText(R.string.sn_bind_fail);
    						mtvPrompt.setVisibility(View.VISIBLE);
    						mLoading.clearLoadingAnimation();
    						break;
    					}
    					// Only a successful rename stops the loading and opens the dialog.
    					case HMMsgDefines.MSG_MODIFY_DEVICE_NAME: {
    						mtvPrompt.setVisibility(View.INVISIBLE);
    						mLoading.clearLoadingAnimation();
    						
    						// Show dialog
    						showContinueDialog();
    						break;
    					}
    					
    					case HMMsgDefines.MSG_MODIFY_DEVICE_NAME_FAIL: {
    						mLoading.clearLoadingAnimation();
    						mtvPrompt.setText(R.string.sn_modify_name_fail);
    						mtvPrompt.setVisibility(View.VISIBLE);
    						break;
    					}
    					
    					default:
    						break;
    				}
    			}
    		};
	}
	
	@Override
	public boolean onKeyDown (int iKey, KeyEvent subKeyEvent) {
		// Back finishes this screen and opens the device list with "refresh_device_list" set. The
		// event still goes to super.onKeyDown and its result is returned; other keys go only to
		// super.
		if(iKey == KeyEvent.KEYCODE_BACK ) {  
			this.finish();

			Intent intent = new Intent();
			intent.setClass(BindBySnActivity.this, ListActivity.class);
			intent.putExtra("refresh_device_list", true);
			BindBySnActivity.this.startActivity(intent);
        }
        return super.onKeyDown(iKey, subKeyEvent);
		
	}
	private void showContinueDialog() {
		
		mAlertDialog.showAlertDialog(this.getText(R.string.sn_bind_success).toString(),
								this.getText(R.string.sn_bind_continue).toString(),
								this.getText(R.string.sn_back_to_list).toString());
		
		mAlertDialog.setOnClickLeftHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// All three fields are cleared, including the default name, so another bind needs
				// a name typed in again.
				metSn.setText("");
				metCameraPwd.setText("");
				metCamName.setText("");
				mAlertDialog.dismissAlertDialog();
			}
		});
		
		mAlertDialog.setOnClickRightHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// finish only marks the activity to close, so it can still start the list activity
				// after this call.
				BindBySnActivity.this.finish();
				
				Intent intent = new Intent();
				intent.setClass(BindBySnActivity.this, ListActivity.class);
				intent.putExtra("refresh_device_list", true);
				BindBySnActivity.this.startActivity(intent);
			}
		});

	}
}
