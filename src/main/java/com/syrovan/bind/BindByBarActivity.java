/*
 * Completes binding a device whose serial number and key arrive as the "sn" and "key" intent
 * extras. The add button needs a non-empty device name, then asks the engine to bind the SN with
 * the key and shows a loading animation. Replies reach mSubHandler as a chain: a successful bind
 * starts a rename to the entered name, and only a successful rename clears the loading and offers
 * to scan another code or return to a refreshed device list. Either failure shows an error text
 * and stops the loading.
 */
package com.syrovan.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zxing.activity.CaptureActivity;

public class BindByBarActivity extends HMBaseActivity {
	
	private HMImageButton mibAdd			= null;
	private HMInput		  minCameraName		= null;
	
	private TextView	  mtvSN				= null;
	private TextView	  mtvBindError		= null;
	
	/**
	 * Set from the launching intent in onCreate; getStringExtra gives null when the extra is
	 * absent.
	 */
	private String		mSN				= "";
	/**
	 * Sent with mSN as the bind request's second argument.
	 */
	private String      mKey			= "";
	private HMAlertDialog mAlertDialog	= null;
	private HMLoading	  mLoading		= null;
	private HMTitle		  mTitle		= null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bind_by_bar_activity);
		
		mTitle = (HMTitle)this.findViewById(R.id.rl_title);
		
		mtvSN				= (TextView)this.findViewById(R.id.tv_bind_bar_sn_no);
		minCameraName		= (HMInput)this.findViewById(R.id.et_bind_bar_name);
		mibAdd				= (HMImageButton)this.findViewById(R.id.ib_bind_bar_add);
		mtvBindError		= (TextView)this.findViewById(R.id.tv_bind_bar_error);
		
		// Pre-filled, so the name check passes unless the user clears the field.
		minCameraName.setText("ipcamera");
		
		mibAdd.setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String strName = minCameraName.getText().toString().trim();
				
				// Only the name is checked here; the SN and key are passed on as received.
				if (strName.equals("")) {
					mtvBindError.setText(R.string.sn_cam_no_device_name);
					mtvBindError.setVisibility(View.VISIBLE);
					
				} else {
					mtvBindError.setVisibility(View.GONE);
					
					/* Add Device*/
					HMEngine.getEngine().hm_bindDevice(mSN, mKey);
					// The loading stays up until a failure or the rename reply clears it; a
					// successful bind alone does not clear it.
					mLoading.showLoadingAnimation();
				}
			}
			
		});
		
		// Get SN
		Intent intent = this.getIntent();
		mSN = intent.getStringExtra("sn");
		mKey = intent.getStringExtra("key");
		mtvSN.setText(mSN);
		
		mAlertDialog = new HMAlertDialog(this);
		
		mLoading	 = new HMLoading(this, false);
		
		mTitle.regPushMsgReceiver();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The continue dialog is closed on pause and is not shown again afterwards.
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
    				
    					// The rename uses the name field as it reads now, not as it read when Add
    					// was pressed.
    					case HMMsgDefines.MSG_BIND_DEVICE: {
    						// Device bound, now apply the chosen name
    						String newName = minCameraName.getText().trim().toString();
    						HMEngine.getEngine().hm_modifyDeviceName(newName);
    						break;
    						
    					}
    					case HMMsgDefines.MSG_BIND_DEVICE_FAIL: {
    						mtvBindError.setText(R.string.sn_bind_fail);
    						mtvBindError.setVisibility(View.VISIBLE);
    						mLoading.clearLoadingAnimation();
    						break;
    					}
    					case HMMsgDefines.MSG_MODIFY_DEVICE_NAME: {
    						// INVISIBLE hides the error text but keeps its space in the layout,
    						// unlike GONE.
    						mtvBindError.setVisibility(View.INVISIBLE);
    						mLoading.clearLoadingAnimation();
    						
    						// Show dialog
    						showContinueDialog();
    						break;
    					}
    					
    					case HMMsgDefines.MSG_MODIFY_DEVICE_NAME_FAIL: {
    						mLoading.clearLoadingAnimation();
    						mtvBindError.setText(R.string.sn_modify_name_fail);
    						mtvBindError.setVisibility(View.VISIBLE);
    						break;
    					}
    					
    					default:
    						break;
    				}
    			}
    		};
	}
	
	/**
	 * Left choice opens the scanner for another device; right choice finishes this screen and
	 * opens the device list with "refresh_device_list" set.
	 */
	private void showContinueDialog() {
		
		mAlertDialog.showAlertDialog(this.getText(R.string.sn_bind_success).toString(),
								this.getText(R.string.sn_bind_continue).toString(),
								this.getText(R.string.sn_back_to_list).toString());
		
		mAlertDialog.setOnClickLeftHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(BindByBarActivity.this, CaptureActivity.class);
				BindByBarActivity.this.startActivity(intent);
				
				mAlertDialog.dismissAlertDialog();
				
				BindByBarActivity.this.finish();
			}
		});
		
		mAlertDialog.setOnClickRightHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// finish only marks the activity to close, so it can still start the list activity
				// afterwards.
				BindByBarActivity.this.finish();
				
				Intent intent = new Intent();
				intent.setClass(BindByBarActivity.this, ListActivity.class);
				intent.putExtra("refresh_device_list", true);
				BindByBarActivity.this.startActivity(intent);
			}
		});

	}
}
