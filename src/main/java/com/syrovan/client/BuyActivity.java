/*
 * Collects a date range and five text fields for an order, checks them, asks the user to confirm,
 * then sends them through WebServiceConnect.SendBookInfo. Both date labels start at today's date
 * in yyyy-MM-dd. Clicking a date row opens a date-picker dialog that writes back into the same
 * label, so the labels are the only store of the chosen dates. buy() parses those labels to epoch
 * millis and runs the request on a worker thread while the loading animation shows. It then posts
 * the outcome back through mMainHandler to the main thread, which shows toasts or a final dialog
 * that closes the screen.
 */
package com.syrovan.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.custom.HMLoading;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.webservice.BuyResult;
import com.syrovan.webservice.WebServiceConnect;
import com.syrovan.widget.IMDialog;
import com.almefen.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BuyActivity extends HMBaseActivity implements View.OnClickListener{

	private TextView tvStartTime,tvEndTime;
	private EditText etSchool,etGrade,etChildName,etParentName;
	private EditText etTel;
	/**
	 * Bound to the main looper so the worker thread in buy() can hand its result back to code that
	 * touches views.
	 */
	private Handler mMainHandler;
	private HMLoading mLoading;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity);
		findViewById(R.id.rl_starttime).setOnClickListener(this);
		findViewById(R.id.rl_endtime).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		tvStartTime = (TextView)findViewById(R.id.tv_starttime);
		tvEndTime = (TextView)findViewById(R.id.tv_endtime);
		etSchool = (EditText)findViewById(R.id.et_school);
		etGrade = (EditText)findViewById(R.id.et_grade);
		etChildName = (EditText)findViewById(R.id.et_childname);
		etParentName = (EditText)findViewById(R.id.et_parentname);
		etTel = (EditText)findViewById(R.id.et_tel);
		// Both labels start as today; buy() later parses this same text, so the format here must
		// match the yyyy-MM-dd used there.
		tvStartTime.setText(convertTime2Date(System.currentTimeMillis(),"yyyy-MM-dd"));
		tvEndTime.setText(convertTime2Date(System.currentTimeMillis(),"yyyy-MM-dd"));
		mLoading = new HMLoading(this, false);
		mMainHandler = new Handler(getMainLooper());
	};
	
	@Override
	public void onMessageHandled() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			buy();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.rl_starttime:
			updateDate(this, "选择开始时间", tvStartTime);
			break;
		case R.id.rl_endtime:
			updateDate(this, "选择结束时间", tvEndTime);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Seeds the picker from the label's current text and, on confirm, writes the chosen day back
	 * to that label; cancel leaves the label unchanged.
	 */
	public void updateDate(Activity activity,String title,final TextView tv){
		final IMDialog mIMDialog = new IMDialog(activity);
		mIMDialog.setTitle(title);
		View v = activity.getLayoutInflater().inflate(R.layout.datepicker, mIMDialog.getrlCoustomContent(), false);
		final DatePicker dp = (DatePicker)v.findViewById(R.id.DatePicker01);
		String timeString = tv.getText().toString();
		// An empty label skips init, leaving the picker on its default date.
		if (timeString.length()>0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(convertToDate(timeString, "yyyy-MM-dd"));
			// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
			// unchanged.
			dp.init(calendar.get(calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		}
		mIMDialog.setCoustomView(v);
		mIMDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dp.clearFocus();
					// The instance keeps the current time of day, but formatting with yyyy-MM-dd
					// drops it, so only the picked year, month and day reach the label.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, dp.getYear());
					calendar.set(Calendar.MONTH,dp.getMonth());
					calendar.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					tv.setText(convertTime2Date(calendar.getTimeInMillis(), "yyyy-MM-dd"));
					mIMDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mIMDialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIMDialog.dismiss();
			}
		});
		mIMDialog.show();
	}
	
	/**
	 * Requires all seven fields non-blank, an 11-character phone, a start no earlier than 24 hours
	 * ago and an end on or after the start. Only then does it show the confirmation dialog, whose
	 * positive button sends the order.
	 */
	private void buy(){
		long starttime = convertToDate(tvStartTime.getText().toString().trim(), "yyyy-MM-dd");// 获取起始时间 于结束时间 进行比较
		long endtime = convertToDate(tvEndTime.getText().toString().trim(), "yyyy-MM-dd");
		if (TextUtils.isEmpty(tvStartTime.getText().toString().trim())||
				TextUtils.isEmpty(tvEndTime.getText().toString().trim())||
				TextUtils.isEmpty(etSchool.getText().toString().trim())||
				TextUtils.isEmpty(etGrade.getText().toString().trim())||
				TextUtils.isEmpty(etChildName.getText().toString().trim())||
				TextUtils.isEmpty(etParentName.getText().toString().trim())||
				TextUtils.isEmpty(etTel.getText().toString().trim())) {
			Toast.makeText(BuyActivity.this, "请先正确输入!", Toast.LENGTH_LONG).show();
		} else {
			// Only the length is checked: any 11 characters after trimming pass.
			if (etTel.getText().toString().trim().length()!=11) {
				Toast.makeText(BuyActivity.this, "家长电话为11位手机号!", Toast.LENGTH_LONG).show();
				return;
			}
			// Start dates parse to local midnight, so the 24-hour window admits today: at 10:00,
			// today's midnight is 10 hours back and passes, while yesterday's midnight is 34 hours
			// back and fails. Equal start and end dates are allowed.
			if (endtime>=starttime&&starttime>=(System.currentTimeMillis()-24*60*60*1000L)) {
				final IMDialog mDialog = new IMDialog(this);
				mDialog.setTitle("提示");
				mDialog.setMessage("注意，订购信息一旦确认提交，不可退订。客服人员核实信息后，将开通业务，并从手机资费中扣除相应费用，若资费不足，则业务受理不成功。");
				mDialog.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						mLoading.showLoadingAnimation();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The labels are parsed again here rather than reusing starttime
								// and endtime, so the request uses the text as it reads when the
								// worker runs.
								final BuyResult result = WebServiceConnect.SendBookInfo(convertToDate(tvStartTime.getText().toString().trim(), "yyyy-MM-dd"), 
										convertToDate(tvEndTime.getText().toString().trim(), "yyyy-MM-dd"), etSchool.getText().toString().trim(),
										etGrade.getText().toString().trim(), etChildName.getText().toString().trim(), etParentName.getText().toString().trim(), 
										etTel.getText().toString().trim());
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										mLoading.clearLoadingAnimation();
										// A null result gets a generic failure toast, and a
										// nonzero result code adds the server's description. Only
										// code 0 shows the success dialog, whose button closes the
										// activity.
										if (result==null) {
											Toast.makeText(BuyActivity.this, "订购失败!", Toast.LENGTH_LONG).show();
										} else if (result.getResult() != 0) {
											Toast.makeText(BuyActivity.this, "订购失败:"+result.getDesp(), Toast.LENGTH_LONG).show();
										} else {
											final IMDialog mDialog = new IMDialog(BuyActivity.this);
											mDialog.setTitle("提示");
											mDialog.setMessage("订购信息已下发，请等待客服处理");
											mDialog.setPositiveButton(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mDialog.dismiss();
													finish();
												}
											});
											mDialog.show();
										}
									}
								});
							}
						}).start();
					}
				});
				mDialog.setNegativeButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.show();
				
			} else {
				Toast.makeText(BuyActivity.this, "结束时间必须大于等于开始时间,且开始时间必须大于等于今天!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
	 * formatted in the device's default time zone.
	 */
	public static String convertTime2Date(long longtime,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(longtime);
	}
	
	/**
	 * Any parse failure, including empty text, becomes an unchecked RuntimeException, so callers
	 * get no fallback value.
	 */
	public static long convertToDate(String dateString, String format){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(dateString).getTime();
		} catch (Exception e) {
			throw new RuntimeException("error date");
		}
	}
	
}
