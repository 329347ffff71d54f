/*
 * Title bar with an icon and an unread push message badge whose button opens HistoryActivity. A
 * broadcast receiver, registered and unregistered by the host through regPushMsgReceiver and
 * unregPushMsgReceiver, writes the push running state and unread count into the engine's shared
 * data and refreshes the badge. The badge shows only while push is running and the count is
 * nonzero; resetPushMsgCount redraws it from the stored count.
 */
package com.syrovan.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovan.engine.HMEngine;
import com.syrovan.setting.HistoryActivity;
import com.almefen.client.R;

public class HMTitle extends RelativeLayout {

	private Context mContext = null;
	private ImageView mivIcon = null;
	private TextView mtvCount = null;
	private ImageButton mibMsgList = null;
	private PushMsgReceiver mPushMsgReceiver = null;

	public HMTitle(Context context) {
		super(context);
		mContext = context;
	}

	public HMTitle(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Only this constructor inflates the layout and finds the child views.
		LayoutInflater.from(context).inflate(R.layout.hm_title, this, true);
		mivIcon = (ImageView) findViewById(R.id.iv_hm_title_text);
		mtvCount = (TextView) findViewById(R.id.tv_hm_title_push_msg_count);
		mibMsgList = (ImageButton) findViewById(R.id.iv_hm_title_push_msg_count);
		mibMsgList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, HistoryActivity.class);
				context.startActivity(intent);
			}

		});

		TypedArray mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.HMTitle);
		Drawable bgDrawable = mAttributesArray.getDrawable(0);

		if (bgDrawable != null) {
			mivIcon.setImageDrawable(bgDrawable);
		}

		mAttributesArray.recycle();
	}

	private void setPushMsgCount(int num) {
		// While push is stopped, both badge views are hidden whatever the count.
		if (!HMEngine.getEngine().getData().mIsPushRunning) {
			mtvCount.setVisibility(View.GONE);
			mibMsgList.setVisibility(View.GONE);
			return;
		}

		if (mtvCount != null) {
			mtvCount.setText(String.valueOf(num));
			if(num == 0){
				mtvCount.setVisibility(View.GONE);
				mibMsgList.setVisibility(View.GONE);
			}
			else {
				mtvCount.setVisibility(View.VISIBLE);
				mibMsgList.setVisibility(View.VISIBLE);
			}
		}
	}

	public void regPushMsgReceiver() {
		mPushMsgReceiver = new PushMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.syrovan.push.PUSH_START_RUNNING");
		intentFilter.addAction("com.syrovan.push.PUSH_MSG_NOT_READ");
		intentFilter.addAction("com.syrovan.push.PUSH_STOP_RUNNING");
		intentFilter.addAction("com.syrovan.push.PUSH_NOTIFACATION_CANCEL");
		mContext.registerReceiver(mPushMsgReceiver, intentFilter);
	}

	public void unregPushMsgReceiver() {
		// Must follow regPushMsgReceiver on the same instance; the receiver field is null before
		// it.
		mContext.unregisterReceiver(mPushMsgReceiver);
	}

	public void resetPushMsgCount() {
		setPushMsgCount(HMEngine.getEngine().getData().mPushNotRead);
	}

	public class PushMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			// Start and stop actions leave count at 0, so they hide the badge even after the
			// running flag is set; the stored unread count is untouched and resetPushMsgCount
			// shows it again.
			int count = 0;

			if (intent.getAction().equals("com.syrovan.push.PUSH_START_RUNNING")) {
				HMEngine.getEngine().getData().mIsPushRunning = true;
			}
			else if (intent.getAction().equals("com.syrovan.push.PUSH_MSG_NOT_READ") || intent.getAction().equals("com.syrovan.push.PUSH_NOTIFACATION_CANCEL")) {
				// A missing extra reads as 0, which clears the stored count and hides the badge.
				count = intent.getIntExtra("not_read", 0);
				HMEngine.getEngine().getData().mPushNotRead = count;
			}
			else if (intent.getAction().equals("com.syrovan.push.PUSH_STOP_RUNNING")) {
				HMEngine.getEngine().getData().mIsPushRunning = false;
			}
			setPushMsgCount(count);
		}
	}
}
