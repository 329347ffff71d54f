/*
 * Shows mobile data totals for today, the week and the month, and lets the user clear them.
 * onCreate first fills all three views with fallback values, then queues GetTrafficStat on
 * ThreadManager. GetTrafficStat queries TrafficStatistcsData and posts one message per period to
 * handler, and handleMessage writes each result through formatBytes. Clearing follows the same
 * path: the dialog queues DelAllTrafficStat, whose MESSAGE_REFRESH_CLEAR resets all three views.
 * The title's push-message receiver is registered in onCreate and released in onDestroy.
 */
package com.syrovan.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.trafficstat.ThreadManager;
import com.syrovan.trafficstat.TrafficStatistcsDO;
import com.syrovan.trafficstat.TrafficStatistcsData;
import com.syrovan.trafficstat.TrafficStatistic;
import com.almefen.client.R;

/**
 * 描述：统计流量界面
 */
public class TrafficStatActivity extends HMBaseActivity implements
		Handler.Callback, View.OnClickListener {
	/**
	 * Message codes sent to handler; the first three update one view each, and 103 resets all
	 * three.
	 */
	public static final int MESSAGE_REFRESH_TOADY = 100;
	public static final int MESSAGE_REFRESH_WEEK = 101;
	public static final int MESSAGE_REFRESH_MONTH = 102;
	public static final int MESSAGE_REFRESH_CLEAR = 103;
	private TextView tvTrafficClear = null;
	private TextView tvMobileTodayTotal = null;
	private TextView tvMobileWeekTotal = null;
	private TextView tvMobileMonthTotal = null;
	private HMAlertDialog mClearDialog = null;

	private Handler handler;
	private TrafficStatistcsData mTrafficStatistcsData;
	/**
	 * Suffixes that formatBytes appends; they are loaded in onCreate before init runs.
	 */
	private String unitB, unitK, unitM;
	private HMTitle mTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_stat_activity);
		mTitle = (HMTitle) findViewById(R.id.rl_title);
		unitB = getString(R.string.traffic_unit_b);
		unitK = getString(R.string.traffic_unit_k);
		unitM = getString(R.string.traffic_unit_m);
		// Must follow the unit lookups because init calls the show methods, which format values at
		// once.
		init();
		// Queued after init because the runnable uses handler and mTrafficStatistcsData, both
		// created there.
		ThreadManager.instance().add(new GetTrafficStat());
		mTitle.regPushMsgReceiver();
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

	/**
	 * 描述：初始化
	 * 
	 * @return void
	 */
	private void init() {
		mTrafficStatistcsData = new TrafficStatistcsData();
		// Bound to the looper of the thread running onCreate, and sends every message to this
		// class's handleMessage.
		handler = new Handler(this);
		mClearDialog = new HMAlertDialog(this);

		tvTrafficClear = (TextView) this.findViewById(R.id.traffic_clear);
		tvTrafficClear.setOnClickListener(this);
		tvMobileTodayTotal = (TextView) this
				.findViewById(R.id.tv_traffic_day_data);
		tvMobileWeekTotal = (TextView) this
				.findViewById(R.id.tv_traffic_week_data);
		tvMobileMonthTotal = (TextView) this
				.findViewById(R.id.tv_traffic_month_data);

		// Fills the views with fallback values before the queued query has reported.
		showToadyTraffic(null);
		showWeekTraffic(null);
		showMonthdayTraffic(null);
	}

	private void showToadyTraffic(TrafficStatistcsDO traffStatToday) {
		// A null result, whether from init, a clear or an empty msg.obj, is replaced by a newly
		// constructed TrafficStatistcsDO so the view is still filled.
		if (traffStatToday == null)
			traffStatToday = new TrafficStatistcsDO();
		tvMobileTodayTotal.setText(formatBytes(traffStatToday.mobile_tx
				+ traffStatToday.mobile_rx));
	}

	private void showWeekTraffic(TrafficStatistcsDO traffStatWeek) {
		if (traffStatWeek == null) {
			traffStatWeek = new TrafficStatistcsDO();
		}
		tvMobileWeekTotal.setText(formatBytes(traffStatWeek.mobile_tx
				+ traffStatWeek.mobile_rx));
	}

	private void showMonthdayTraffic(TrafficStatistcsDO traffStatMonth) {
		if (traffStatMonth == null) {
			traffStatMonth = new TrafficStatistcsDO();
		}

		tvMobileMonthTotal.setText(formatBytes(traffStatMonth.mobile_tx
				+ traffStatMonth.mobile_rx));
	}

	private String formatBytes(long value) {
		String s;
		// Integer division truncates the value. For example, 1536 becomes 1 plus unitK, and
		// 5000000 becomes 4882 K, which is then divided again to give 4 plus unitM.
		if (value < 1024) {
			s = value + unitB;
		} else if ((value = value / 1024) < 1024) {
			s = value + unitK;
		} else {
			value = value / 1024;
			s = value + unitM;
		}
		return s;
	}

	@Override
	public void onMessageHandled() {
	}

	/**
	 * 描述：处理清除操作
	 * 
	 * @return void
	 */
	private void showClearDialog() {
		mClearDialog.showAlertDialog(getText(R.string.if_traffic_clear)
				.toString(), getText(R.string.yes).toString(), getText(
				R.string.no).toString());
		// The left button queues the deletion and closes the dialog; the views change only if the
		// deletion reports success.
		mClearDialog.setOnClickLeftHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreadManager.instance().add(new DelAllTrafficStat());
				mClearDialog.dismissAlertDialog();
			}
		});

		// The right button only closes the dialog.
		mClearDialog.setOnClickRightHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClearDialog.dismissAlertDialog();
			}
		});
	}

	/**
	 * 描述：消息处理接口
	 * 
	 * @return boolean
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REFRESH_TOADY:
			showToadyTraffic(msg.obj != null ? (TrafficStatistcsDO) msg.obj
					: null);
			break;
		case MESSAGE_REFRESH_WEEK:
			showWeekTraffic(msg.obj != null ? (TrafficStatistcsDO) msg.obj
					: null);
			break;
		case MESSAGE_REFRESH_MONTH:
			showMonthdayTraffic(msg.obj != null ? (TrafficStatistcsDO) msg.obj
					: null);
			break;
		case MESSAGE_REFRESH_CLEAR:
			showToadyTraffic(null);
			showWeekTraffic(null);
			showMonthdayTraffic(null);
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traffic_clear:
			showClearDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Runnable message class to inquire traffic flow
	 * 
	 */
	private class GetTrafficStat implements Runnable {
		@Override
		public void run() {
			// force notify finish traffic stat
			TrafficStatistic.getInstance().finish();
			// A fresh Message is obtained for each send, because a message belongs to the queue
			// once it has been sent.
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_REFRESH_TOADY;
			msg.obj = mTrafficStatistcsData.query(TrafficStatistcsData.TYPE_TODAY);
			handler.sendMessage(msg);

			msg = handler.obtainMessage();
			msg.what = MESSAGE_REFRESH_WEEK;
			msg.obj = mTrafficStatistcsData.query(TrafficStatistcsData.TYPE_WEEK);
			handler.sendMessage(msg);

			msg = handler.obtainMessage();
			msg.what = MESSAGE_REFRESH_MONTH;
			msg.obj = mTrafficStatistcsData.query(TrafficStatistcsData.TYPE_MONTH);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runnable message class to clear traffic stat
	 * 
	 */
	private class DelAllTrafficStat implements Runnable {
		@Override
		public void run() {
			// On failure nothing is posted, so the views keep their old totals.
			if (mTrafficStatistcsData.delAll()) {
				handler.sendEmptyMessage(MESSAGE_REFRESH_CLEAR);
			}
		}
	}
}
