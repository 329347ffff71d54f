/*
 * Offers three ways to add a device: by serial number, over the network, or by scanning a barcode,
 * each starting its own activity and finishing this one. The network route first refreshes the
 * network status through HMTool and continues only on Wi-Fi; otherwise it shows a dialog that can
 * open the system Wi-Fi settings. An animation runs on the network option's image from onCreate
 * until onDestroy. The title's push-message receiver is registered and unregistered over the same
 * span, and its count is reset on every start.
 */
package com.syrovan.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.engine.HMTool;
import com.almefen.client.R;
import com.zxing.activity.CaptureActivity;

public class BindActivity extends HMBaseActivity {
	
	private ImageButton mibAddBySn		= null;
	private ImageButton mibAddByNetwork = null;
	private ImageButton mibAddByBarcode = null;
	private ImageView   mibAddByNetAnim = null;
	
	private HMTitle		  mTitle			= null;
	/**
	 * Loaded from the bind_anim resource with a linear interpolator, so it runs at a constant
	 * rate.
	 */
	private Animation 	  mOperatingAnim	= null;
	
	/**
	 * Created once in onCreate and reused for every network error.
	 */
	private HMAlertDialog mDialogNetError	= null;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bind_activity);
		
		mTitle = (HMTitle)this.findViewById(R.id.rl_title);
		
		mibAddBySn			= (ImageButton)this.findViewById(R.id.ib_bind_by_sn);
		mibAddByNetwork		= (ImageButton)this.findViewById(R.id.ib_bind_by_network);
		mibAddByBarcode		= (ImageButton)this.findViewById(R.id.ib_bind_by_barcode);
		mibAddByNetAnim		= (ImageView)this.findViewById(R.id.iv_bind_by_network);
	
		
		// Animation
		mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.bind_anim);  
		mOperatingAnim.setInterpolator(new LinearInterpolator());
	    if (mOperatingAnim != null) {  
	    	mibAddByNetAnim.startAnimation(mOperatingAnim);  
	    }  

		
		mibAddBySn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BindActivity.this, BindBySnActivity.class);
				BindActivity.this.startActivity(intent);
				BindActivity.this.finish();
			}
			
		});
		
		mibAddByNetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Refreshes the status just before the check below reads mNetworkStatus from the
				// engine data.
				HMTool.checkNetworkStatus(BindActivity.this);
				
				// Binding over the network needs a Wi-Fi connection (status 1)
				if (HMEngine.getEngine().getData().mNetworkStatus != HMMsgDefines.NETWORK_WIFI_CONNECTED) {
					showNetworkErrorDialog();
					
				} else {
					Intent intent = new Intent();
					intent.setClass(BindActivity.this, BindByNetActivity.class);
					BindActivity.this.startActivity(intent);
					BindActivity.this.finish();
				}
			}
			
		});
		
		mibAddByBarcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BindActivity.this, CaptureActivity.class);
				BindActivity.this.startActivity(intent);
				BindActivity.this.finish();
			}
			
		});
		
		mTitle.regPushMsgReceiver();
		
		mDialogNetError 		= new HMAlertDialog(this);
		
		// The status is also checked once when the screen opens, apart from any click.
		HMTool.checkNetworkStatus(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		mTitle.resetPushMsgCount();
	}
	
	@Override
	protected void onDestroy() {
		
		// Stop animation
		super.onDestroy();
		mibAddByNetAnim.clearAnimation();  
		
		mTitle.unregPushMsgReceiver();
	}
	
	/**
	 * Left empty: this screen handles no engine replies.
	 */
	@Override
	public void onMessageHandled() {

	}
	
	/**
	 * Each call shows the dialog and sets both click handlers again. The left button opens the
	 * Wi-Fi settings and dismisses, the right one only dismisses; neither finishes this activity,
	 * so the user comes back to the same choices.
	 */
	private void showNetworkErrorDialog() {
		
		mDialogNetError.showAlertDialog(this.getText(R.string.if_set_network_wifi).toString(),
								this.getText(R.string.set).toString(),
								this.getText(R.string.no).toString());
		
		mDialogNetError.setOnClickLeftHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				/* 跳转到系统的网络设置界面 */
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				mDialogNetError.dismissAlertDialog();
			}
		});
		
		mDialogNetError.setOnClickRightHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialogNetError.dismissAlertDialog();
			}
		});

	}

}
