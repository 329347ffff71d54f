/*
 * Lets the user choose the start and end of the daily push-alarm window. Values load from the
 * "user_info" preferences, with defaults of 00:00 and 23:59. Save stores both strings and returns
 * RESULT_OK, while cancel just finishes. The title's push receiver is registered in onCreate,
 * reset on each onStart and unregistered in onDestroy.
 */
package com.syrovan.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovan.custom.HMTime;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.almefen.client.R;

public class SelectAlarmTime extends HMBaseActivity {

	private HMTitle  mTitle = null;//头布局
	private HMTime   mTimeStart = null;//开始时间
	private HMTime   mTimeEnd = null;//终止时间
	
	private TextView mtvSave = null;//完成按钮
	private TextView mtvCancel =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_alarm_time_activity);
		
		mTitle = (HMTitle)findViewById(R.id.rl_list_title);
		mTimeStart = (HMTime)findViewById(R.id.time_setting_start);
		mTimeEnd = (HMTime)findViewById(R.id.time_setting_stop);
		
		mtvSave = (TextView)findViewById(R.id.tv_setting_save);
		mtvCancel = (TextView)findViewById(R.id.tv_setting_cancel);
		
		mtvSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both times are stored exactly as HMTime renders them, with no comparison between
				// start and end.
				String start = mTimeStart.getTime().toString();
				String stop  = mTimeEnd.getTime().toString();
				SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
				editor.putString("push_time_start", start);
				editor.putString("push_time_end", stop);
				editor.commit();
				Intent intent = new Intent();
				// The result intent is empty, so the caller learns only that a save happened and
				// must reread the preferences.
				setResult(RESULT_OK,intent);
				SelectAlarmTime.this.finish();
			}
		});
		
		mtvCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// No setResult call here, so the caller receives RESULT_CANCELED.
				SelectAlarmTime.this.finish();
			}
		});
        mTitle.regPushMsgReceiver();
		// Runs after both HMTime views are found, because it writes the saved values into them.
		InitAlarmTime();
	}

	@Override
	public void onMessageHandled() {}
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

	//初始化时间
	private void InitAlarmTime() {
		SharedPreferences set = getSharedPreferences("user_info", MODE_PRIVATE);
		// The defaults 00:00 to 23:59 cover a whole day when nothing has been saved yet.
		String start = set.getString("push_time_start", "00:00");
		String end   = set.getString("push_time_end", "23:59");
		mTimeStart.setTime(start);
		mTimeEnd.setTime(end);
	}
}
