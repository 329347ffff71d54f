/*
 * Shows the about screen with a button that opens the phone dialer prefilled with the fixed
 * service number. It also ties the title bar's push-message receiver to the activity lifecycle:
 * registered in onCreate, reset on every onStart and unregistered in onDestroy.
 */
package com.syrovan.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.almefen.client.R;

public class AboutActivity extends HMBaseActivity {

	//头布局
	private HMTitle mTitle = null;
	//客服电话
	private final static String mPhoneNo = "4000000000";
	//客服电话按钮
	private ImageButton mibPhoneNo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_activity);	
		
		mTitle = (HMTitle) findViewById(R.id.rl_about_title);
		mibPhoneNo = (ImageButton) findViewById(R.id.setting_about_phone);
		// ACTION_DIAL only opens the dialer with the tel: number filled in, and the user still
		// places the call, so no call permission is involved.
		mibPhoneNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用intent启动拨打电话
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mPhoneNo));
				startActivity(intent);
			}
		});
        mTitle.regPushMsgReceiver();
	}

	@Override
	public void onMessageHandled() {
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
}
