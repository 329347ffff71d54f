/*
 * Hour and minute picker with up and down buttons around two text views. Each click parses the
 * shown number, steps it by one with wrap-around, hours through 00–23 and minutes through 00–59,
 * and writes it back zero-padded; the text views are the only state. getTime and setTime read and
 * write that text as hour:minute.
 */
package com.syrovan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.client.R;

public class HMTime extends RelativeLayout {

	private static final int TIME_HOUR = 23;
	private static final int TIME_MINUTE = 59;
	private static final int TIME_DECIMALISM = 10;
	private ImageButton mibHourUp = null;
	private ImageButton mibHourDown = null;
	private ImageButton mibMinuteUp = null;
	private ImageButton mibMinuteDown = null;

	private TextView mtxHour = null;
	private TextView mtxMin = null;

	public HMTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.hm_time, this, true);
		mibHourUp = (ImageButton) findViewById(R.id.ib_hm_time_hour_up);
		mibHourDown = (ImageButton) findViewById(R.id.ib_hm_time_hour_down);
		mibMinuteUp = (ImageButton) findViewById(R.id.ib_hm_time_min_up);
		mibMinuteDown = (ImageButton) findViewById(R.id.ib_hm_time_min_down);
		mtxHour = (TextView) findViewById(R.id.tv_hm_time_hour);
		mtxMin = (TextView) findViewById(R.id.tv_hm_time_min);

		mibHourUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The shown text must be a plain integer, as set by the layout, setTime or these
				// handlers, or parseInt throws.
				int num = Integer.parseInt(mtxHour.getText().toString());
				// From 23 the increment gives 24, which wraps to "00".
				if (++num > TIME_HOUR) {
					mtxHour.setText(toTwoDigits(0));
				}
				else {
					mtxHour.setText(toTwoDigits(num));
				}
			}

		});

		mibHourDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int num = Integer.parseInt(mtxHour.getText().toString());
				// From 0 the decrement gives -1, which wraps to "23".
				if (--num < 0) {
					mtxHour.setText(toTwoDigits(TIME_HOUR));
				}
				else {
					mtxHour.setText(toTwoDigits(num));
				}
			}

		});

		mibMinuteUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int num = Integer.parseInt(mtxMin.getText().toString());
				if (++num > TIME_MINUTE) {
					mtxMin.setText(toTwoDigits(0));
				}
				else {
					mtxMin.setText(toTwoDigits(num));
				}
			}

		});

		mibMinuteDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int num = Integer.parseInt(mtxMin.getText().toString());
				if (--num < 0) {
					mtxMin.setText(toTwoDigits(TIME_MINUTE));
				}
				else {
					mtxMin.setText(toTwoDigits(num));
				}
			}

		});
	}

	/**
	 * Pads values under ten with a leading zero: 7 gives "07", 12 stays "12".
	 */
	private String toTwoDigits(int num) {
		String time = null;
		if (num < TIME_DECIMALISM) {
			time = "0" + String.valueOf(num);
		}
		else {
			time = String.valueOf(num);
		}
		return time;
	}

	public String getTime() {
		String hour = mtxHour.getText().toString();
		String minute = mtxMin.getText().toString();
		// Returns the text as shown, e.g. "09:05".
		return new StringBuilder(hour).append(":").append(minute).toString();
	}

	public void setTime(String time) {
		// The input needs a colon or num[1] is out of range; the parts are shown unpadded and
		// unchecked, so "7:5" displays as 7 and 5.
		String[] num = time.split(":");
		String hour = num[0].toString();
		String minute = num[1].toString();
		mtxHour.setText(hour);
		mtxMin.setText(minute);
	}
}
