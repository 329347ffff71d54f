/*
 * Reads and writes the traffic_statistics table through the MyDbHelper singleton. query sums the
 * four counters over the rows for today, this week or this month, using day bounds from
 * TrafficHelper. addData merges a sample into today's totals by adding the stored values, then
 * does an insert-or-update keyed on day.
 */
package com.syrovan.trafficstat;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 对流量统计表进行操作的类
 *
 */
public class TrafficStatistcsData {

	private MyDbHelper myDbHelper;
	public static final int TYPE_TODAY = 1;
	public static final int TYPE_WEEK  = 2;
	public static final int TYPE_MONTH = 3;

	public TrafficStatistcsData() {
		myDbHelper = MyDbHelper.getInstance();
	}

	/***
	 * 分时间查询对应的流量 1：本日， 2：本周， 其他：本月
	 * @param type 查询类型
	 * @return 流量合计，无数据或出错时为null
	 */
	public TrafficStatistcsDO query(int type) {// 先考虑一下查询，本月的，本周的，本日的
		Cursor cursor = null;
		try {
			TrafficStatistcsDO tsdo = null;
			String _sql = "SELECT * FROM traffic_statistics";
			if (type == TYPE_TODAY) {// 查询当天的
				// day holds the zero-hour value of a date, so today's row is found by an exact
				// match.
				_sql += " WHERE day=" + TrafficHelper.getZeroHourOfDay();
			} else if (type == TYPE_WEEK) {
				// 查询本周的
				_sql += " WHERE day<=" + TrafficHelper.getZeroHourOfDay() + " AND "
						+ "day" + ">=" + TrafficHelper.getFirstDayOfWeek() ;

			} else {
				// 查询本月的
				_sql += " WHERE day<=" + TrafficHelper.getZeroHourOfDay() + " AND "
						+ "day" + ">=" + TrafficHelper.getFirstDayOfMonth();
			}

			cursor = myDbHelper.query(_sql, null);
			// moveToFirst fails on an empty result, so no matching rows gives null rather than an
			// object filled with zeros.
			if (cursor != null && cursor.moveToFirst()) {
				tsdo = new TrafficStatistcsDO();
				do {
					tsdo.mobile_rx += cursor.getLong(cursor.getColumnIndex("mobile_rx"));
					tsdo.mobile_tx += cursor.getLong(cursor.getColumnIndex("mobile_tx"));
					tsdo.wifi_rx += cursor.getLong(cursor.getColumnIndex("wifi_rx"));
					tsdo.wifi_tx += cursor.getLong(cursor.getColumnIndex("wifi_tx"));
				} while (cursor.moveToNext());
				return tsdo;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public boolean addData(TrafficStatistcsDO traStat) {
		// 首先，查询是否存在一个这样的记录，如果有，将数据流量相加
		TrafficStatistcsDO mTraff = query(TYPE_TODAY);
		if(mTraff != null){
			// traStat is changed in place: a stored mobile_rx of 500 plus a sample of 200 writes
			// 700 and also leaves 700 in the caller's object.
			traStat.mobile_rx += mTraff.mobile_rx;
			traStat.mobile_tx += mTraff.mobile_tx;
			traStat.wifi_rx += mTraff.wifi_rx;
			traStat.wifi_tx += mTraff.wifi_tx;
		}

		// 构建数据内容
		ContentValues cv = new ContentValues();
		cv.put("mobile_rx", traStat.mobile_rx);
		cv.put("mobile_tx", traStat.mobile_tx);
		cv.put("wifi_rx", traStat.wifi_rx);
		cv.put("wifi_tx", traStat.wifi_tx);
		cv.put("day", traStat.day);

		return myDbHelper.insertUpdate("traffic_statistics", cv,
				"day=" + traStat.day, null);
	}

	public boolean delAll() {
		// Passing no where clause removes all rows.
		return myDbHelper.delete("traffic_statistics", null,null);
	}

}
