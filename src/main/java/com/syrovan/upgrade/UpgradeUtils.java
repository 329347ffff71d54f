/*
 * Holds the upgrade target read from HMEngine's mApkUpgradeInfo, namely the version, download URL
 * and apk file name, and answers two questions: how long the remote apk is and whether a complete
 * copy is already on external storage. The constructor calls loadNewVersion so these values are
 * ready at once, and getFileSize refreshes the URL before it connects. serverUrl and mContext are
 * static, so every instance shares them.
 */
package com.syrovan.upgrade;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syrovan.engine.HMEngine;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeUtils {

	private static String TAG = "UpgradeUtils";
	/**
	 * Directory relative to external storage; DownloadService puts both the .tmp and the final apk
	 * here.
	 */
	public static String  PATH_APK = "see1000//apk//";
	private static Context mContext;
	private String newVersion;
	private static String serverUrl = "";
	private String newApkName;
	public long fileSize = 0;
	private String releaseNote;

	
	
	 /**
     * Constructor of UpgradeUtils
     */
    public UpgradeUtils(Context context) {
        mContext = context;
        loadNewVersion();
    }
	
	public String getApkName(){
		return newApkName;
	}
	
	public String getReleaseNote(){
		return releaseNote;
	}
	
	public String getServerUrl(){
		return serverUrl;
	}
	
	public String getNewVersion(){
		return newVersion;
	}
	
	/**
	 * get the length of the new apk file
	 * @return the file length
	 */
	public long getFileSize() {
		
		// Reads Content-Length from the download URL. It returns 0 for an empty URL, for an HTTP
		// status of 400 or more, and for an unknown length (-1 becomes 0). If an IOException
		// occurs, it returns whatever fileSize held before.
		serverUrl = HMEngine.getEngine().getData().mApkUpgradeInfo.downloadpath;
		if(serverUrl.equals("")){
			System.out.println("get file path failed!");
		} else {

				HttpURLConnection urlcon = null;
				try {
					URL url = new URL(serverUrl);
					urlcon = (HttpURLConnection) url.openConnection();
					fileSize = urlcon.getContentLength();
					/* 返回文件长度 */
					if(urlcon.getResponseCode() >= 400) {
						System.err.println("服务器响应错误");
						fileSize = 0;
						return fileSize;
					}
					if (fileSize <= 0) {
						System.err.println("无法获知文件大小");
						fileSize = 0;
					}
					Log.d(TAG, (fileSize / 1024) + "K");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (urlcon != null) {
						urlcon.disconnect();
					}
				}
				return fileSize;
			
			
		}
		
		return 0;
	}

	/**
	 *  check if there exist a new version
	 * @return the version of the apk on the server
	 */
	public String loadNewVersion() {

		// Reads only the engine's data and opens no connection; the apk name is the URL's last
		// path segment.
		newVersion = HMEngine.getEngine().getData().mApkUpgradeInfo.packageVersion;
		serverUrl = HMEngine.getEngine().getData().mApkUpgradeInfo.downloadpath;
		newApkName = getApkNameFromUrl(serverUrl);

		return newVersion;
	}

	/**
	 * get the apk file name from url
	 * 
	 * @param url
	 *            :apk url
	 * @return the last path segment of the url
	 */
	public String getApkNameFromUrl(String url) {
		// A URL ending in "/dl/app.apk" gives "app.apk". split drops trailing empty strings, so a
		// URL ending in "/dl/" gives "dl".
		String[] array = url.split("/");
		return array[array.length - 1];
	}

	/**
	 * judge if the new apk file is already exists;
	 * 
	 * @param length
	 *            the length of the new apk
	 * @param url
	 *            :the url of the new apk
	 * @return result: true ,if already exists;else not.
	 */
	public static boolean isFileApkExists(long length, String url) {
		// Returns true only when the final apk exists with exactly the given length. A final file
		// of any other length is deleted, and a .tmp file is left in place for the resume.
		boolean result = false;
		String[] wordsArray = url.split("/");
		String apkDir = Environment.getExternalStorageDirectory() + "/" + PATH_APK;
		Log.d(TAG, "apkdir = " + apkDir);
		File apkFile = new File(apkDir);

		File theApk = new File(apkDir + "/" + wordsArray[wordsArray.length - 1]);
		File theTempApk = new File(
				apkDir + "/" + wordsArray[wordsArray.length - 1] + ".tmp");

		if (apkFile.exists()) {
			if (theApk.exists()) {
				Log.d(TAG, "theApk.length = " + theApk.length());
				if (theApk.length() == length) {
					// the target is already exists!
					result = true;
				} else {
					theApk.delete();
					result = false;// delete the old and rebuild apk.
				}
			} else if (theTempApk.exists()) {
				result = false;// reload the data of left part
			} else {
				result = false;// no targeting apk file,reload the data
			}
		} else {
			// Creates the directory so the download can later create its .tmp file in it.
			apkFile.mkdirs();
		}
		return result;
	}
}
