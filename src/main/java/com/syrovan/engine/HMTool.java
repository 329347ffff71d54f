/*
 * Static helpers that mostly either fill the shared HMData held by HMEngine (from the settings
 * file and the network state) or work only on their arguments and preferences. mLastClickTime is
 * the one piece of state kept in the class itself, and every caller of isFastDoubleClick shares
 * it.
 */
package com.syrovan.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.syrovan.api.HMDefines;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Static helpers: the assets settings, network state, files, preferences and text formats.
 */
public class HMTool {

	/**
	 * Starting one interval in the past lets the first click through even when elapsedRealtime is
	 * still near 0 just after boot.
	 */
	private static long mLastClickTime = -HMMsgDefines.CLICK_TIME_INTERVAL;

	/**
	 * Loads assets/ASSETS_FILE_NAME (key=value lines, read as ISO-8859-1 like Properties does)
	 * into HMData. An address saved by PlatFormDialog under "ServerAddress" replaces server_addr.
	 */
	public static void getAssetsInfo(Context ctx) {
		HMData data = HMEngine.getEngine().getData();
		// Created when missing, so the fields below always have an object to fill.
		if (data.mLoginServerInfo == null) {
			data.mLoginServerInfo = new HMDefines.LoginServerInfo();
		}
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = ctx.getAssets().open(HMMsgDefines.ASSETS_FILE_NAME);
			p.load(in);
		} catch (IOException e) {
			Log.e(HMMsgDefines.TAG, "Read assets file fail: " + HMMsgDefines.ASSETS_FILE_NAME);
			// On a read failure nothing in HMData changes, so earlier values stay.
			return;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		data.mAppChineseName = p.getProperty(HMMsgDefines.ASSETS_APP_CN_NAME, "").trim();
		data.mAppEnglishName = p.getProperty(HMMsgDefines.ASSETS_APP_EN_NAME, "").trim();
		String addr = ctx.getSharedPreferences(HMMsgDefines.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getString("ServerAddress", "");
		data.mLoginServerInfo.ip = addr.equals("") ? p.getProperty(HMMsgDefines.ASSETS_SERVER_ADDR, "").trim() : addr;
		// The port is narrowed to a short, so values above 32767 wrap: 40000 becomes -25536.
		data.mLoginServerInfo.port = (short) getInt(p, HMMsgDefines.ASSETS_SERVER_PORT, 0);
		data.mPushServerAddr = p.getProperty(HMMsgDefines.ASSETS_PUSH_SERVER_ADDR, "").trim();
		data.mPushServerPort = getInt(p, HMMsgDefines.ASSETS_PUSH_SERVER_PORT, 0);
		data.mUpgradeWebServiceAddr = p.getProperty(HMMsgDefines.ASSETS_UPGRADE_SERVER_ADDR, "").trim();
		data.mUpgradeWebServicePort = getInt(p, HMMsgDefines.ASSETS_UPGRADE_SERVER_PORT, 0);
		data.mPushWebServiceAddr = p.getProperty(HMMsgDefines.ASSETS_PUSH_WEB_SERVICE_ADDR, "").trim();
		data.mPushWebServicePort = getInt(p, HMMsgDefines.ASSETS_PUSH_WEB_SERVICE_PORT, 0);
		// Unlike the other numbers, a missing or unreadable business value keeps the one HMData
		// already held instead of becoming 0.
		data.mAppBusiness = getInt(p, HMMsgDefines.ASSETS_APP_BUSINESS, data.mAppBusiness);
	}

	private static int getInt(Properties p, String key, int def) {
		try {
			// A missing key reads as "", which fails to parse and gives def; " 8080 " is trimmed
			// to 8080.
			return Integer.parseInt(p.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static NetworkInfo getConnectedNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as no network.
		return (info != null && info.isConnected()) ? info : null;
	}

	/**
	 * Sets HMData.mNetworkStatus: 0 not connected, 1 Wi-Fi, 2 mobile. Safe off the UI thread.
	 */
	public static void checkNetworkStatus(Context ctx) {
		NetworkInfo info = getConnectedNetwork(ctx);
		int status = HMMsgDefines.NETWORK_NOT_CONNECTED;
		if (info != null) {
			// Any connected type other than Wi-Fi, such as Ethernet, is reported with the mobile
			// status.
			status = info.getType() == ConnectivityManager.TYPE_WIFI ? HMMsgDefines.NETWORK_WIFI_CONNECTED
					: HMMsgDefines.NETWORK_3G_CONNECTED;
		}
		HMEngine.getEngine().getData().mNetworkStatus = status;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		return getConnectedNetwork(ctx) != null;
	}

	public static boolean isConnectInternet(Context ctx) {
		return isNetworkAvailable(ctx);
	}

	/**
	 * {type, subtype} of the connected network, Wi-Fi named "Wi-Fi"; null when not connected.
	 */
	public static String[] getNetworkState(Context ctx) {
		NetworkInfo info = getConnectedNetwork(ctx);
		if (info == null) {
			return null;
		}
		// Other types keep the system's type name, and a missing subtype becomes "".
		String type = info.getType() == ConnectivityManager.TYPE_WIFI ? "Wi-Fi" : info.getTypeName();
		String subType = info.getSubtypeName();
		return new String[] { type, subType == null ? "" : subType };
	}

	/**
	 * True when less than CLICK_TIME_INTERVAL passed since the last click that was let through.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// A refused click does not move mLastClickTime, so the interval is measured from the last
		// accepted click, not the last attempt.
		if (now - mLastClickTime < HMMsgDefines.CLICK_TIME_INTERVAL) {
			return true;
		}
		mLastClickTime = now;
		return false;
	}

	/**
	 * 1: a new record file, 2: a new picture file (folders created), 4: the records folder.
	 */
	public static String getFilePath(int type, String name, Context ctx) {
		File base = ctx.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is unavailable, and internal storage
		// is used then.
		if (base == null) {
			base = ctx.getFilesDir();
		}
		File dir = new File(base, type == HMMsgDefines.FILE_TYPE_CAPTURE ? HMMsgDefines.FOLDER_NAME_CAPTURE
				: HMMsgDefines.FOLDER_NAME_RECORD);
		// Every type except the capture type uses the record folder; for GET_FILE_RECORD the
		// folder path is returned without creating the folder.
		if (type == HMMsgDefines.GET_FILE_RECORD) {
			return dir.getPath();
		}
		dir.mkdirs();
		// Names end in a 14-digit local timestamp to the second, for example name cam plus those
		// digits plus .jpg for a picture; Locale.ENGLISH keeps the digits ASCII.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
		String ext = type == HMMsgDefines.FILE_TYPE_CAPTURE ? ".jpg" : ".mp4";
		return new File(dir, name + "_" + time + ext).getPath();
	}

	public static boolean saveCapturedPic(byte[] data, String path) {
		FileOutputStream out = null;
		try {
			// Missing parent folders are created before writing; any IOException gives false, and
			// the stream is closed either way.
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.e(HMMsgDefines.TAG, "Save picture fail: " + path);
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	public static int getPTZSpeed(Context ctx) {
		return ctx.getSharedPreferences(HMMsgDefines.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
				.getInt(HMMsgDefines.PREFERENCE_PTZ_SPEED, HMMsgDefines.PTZ_DEFAULT_SPEED);
	}

	public static void setPTZSpeed(Context ctx, int speed) {
		ctx.getSharedPreferences(HMMsgDefines.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(HMMsgDefines.PREFERENCE_PTZ_SPEED, speed).commit();
	}

	/** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
	public static String millis2Time(int millis) {
		// 65000 ms is 65 s and gives "01:05"; 3725000 ms reaches an hour and gives "01:02:05".
		// Leftovers under a second are dropped.
		int s = millis / 1000;
		if (s >= 3600) {
			return Duration2Time(s);
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
	}

	/** Seconds as "HH:mm:ss". */
	public static String Duration2Time(int seconds) {
		// For 3725 s: 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5; hours past 99 simply use
		// more digits.
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss", which sorts as text. */
	public static String getDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	/**
	 * This phone's token for the push server: the push token that TokenManager registers with the
	 * platform (user_info "push_token"), so the push server keeps to that registration; "" before
	 * the push SDK gave one.
	 */
	public static String getToken(Context ctx) {
		return ctx.getSharedPreferences(HMMsgDefines.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
				.getString(HMMsgDefines.PREFERENCE_PUSH_TOKEN, "");
	}

	/** MD5 digest as 32 lower-case hex digits. */
	public static String MD5Encode(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// The & 0xff turns a negative byte into 0..255, so each byte prints as exactly two
				// digits, for example -1 as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Returns "" when the MD5 algorithm cannot be obtained.
			return "";
		}
	}

	public static boolean isEmpty(String s) {
		// Only null and "" count as empty; " " does not, which is why callers trim first.
		return s == null || s.length() == 0;
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean isMobileNo(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean checkSdCard() {
		// MEDIA_MOUNTED means mounted read-write; a read-only card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether a service of this class name is running. */
	public static boolean isServiceRunning(Context ctx, String className) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is on the full class
		// name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
