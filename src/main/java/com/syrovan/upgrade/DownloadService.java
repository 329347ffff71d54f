/*
 * Runs the app's self-update: it compares the server's advertised version with the installed one,
 * offers an upgrade dialog, and downloads the apk to external storage with resume support, showing
 * progress in a notification and opening the installer at the end. onCreate queues a probe of the
 * remote file size, and onStartCommand queues a version check whose result reaches the main-thread
 * handler as CHECK_VERSION. The dialog's confirm button either installs a complete file already on
 * disk or starts the download through the binder. Worker threads report progress, completion and
 * failure to the two Handlers, which update notifications and toasts on the main thread; a failure
 * schedules a loop that retries every ten seconds while the network is up. The shared cancelled
 * flag stops both the read loop and the retry loop, and the static isExistDownloadThread keeps a
 * second transfer from starting.
 */
package com.syrovan.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.setting.SettingActivity;
import com.syrovan.trafficstat.ThreadManager;
import com.almefen.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service that checks for a new apk version and downloads it.
 */
public class DownloadService extends Service {
    private static final String TAG            = "DownloadService";
    /**
     * Values for Message.what on the main handler; the worker threads, the binder and onCreate
     * post them so the notification and dialog work happens on the main thread.
     */
    private final int           DOWNLOAD_UPDATE = 0;
    private final int           DOWNLOAD_FINISH = 1;
    private final int           DOWNLOAD_RETRY = 2;
    private final int           CHECK_VERSION   = 3;
    private final int           GETFILE_SIZE    = 4;
   
    /**
     * Codes for handMessage; both show the same toast and then post DOWNLOAD_RETRY.
     */
    private final int SERVER_FAIL               = 0;
    private final int FILE_FAIL                 = 1;

    //the version update dialog
    public static AlertDialog dlg;
    
    /**
     * Notification ids: progress is shown under 0 and the finished notice under 1, so
     * DOWNLOAD_FINISH can cancel the progress notification before posting the other.
     */
    private static final int NOTIFY_DOW_ID = 0;
    private static final int NOTIFY_OK_ID  = 1;

    private Context   mContext;
    private NotificationManager mNotificationManager;
    private Notification        mNotification;
    private DownloadBinder      binder = new DownloadBinder();
    private UpgradeUtils        utils;
    /**
     * Last percentage pushed to the notification; the read loop only posts when the new value is
     * at least two above this one, and getProgress returns it to bound clients.
     */
    private int       progress;
    /**
     * Set only after a finished transfer is renamed to its final name; startDownload skips the
     * transfer while this file exists under the current apk name.
     */
    private File      downFile;
    /**
     * Shared by the main thread, binder callers and worker threads: onCreate, onDestroy, cancel(),
     * a finished download and the finished notification set it, and only start() clears it.
     */
    private boolean   cancelled;

    /**
     * Static, so the dialog can test it through isDownloadingByThread; it is set to true when
     * startDownload begins a transfer.
     */
    private static boolean isExistDownloadThread = false;
    // 推出状态
    public static boolean is_Exit = false;
    
    // 保存服务器端apk大小
    private long     fileSize;
    /**
     * Activity that hosts the upgrade dialog; popDownloadDialog shows nothing while this is null.
     */
    public static Activity act;

    /**
     * The service itself serves as the Context for toasts, notifications and RemoteViews.
     */
    public DownloadService() {
        mContext = DownloadService.this;
    }

    /**
     * Returned from onBind, so bound clients and the dialog's confirm button can start, cancel or
     * poll the download.
     */
    public class DownloadBinder extends Binder {

        /**
         * Clears cancelled, then on a new thread posts the ongoing notification before calling
         * startDownload; the notification has to exist first because DOWNLOAD_UPDATE edits its
         * content view. Passing true makes failures toast and schedule the retry loop.
         */
        public void start() {
            Log.d(TAG, "cancel set to false start");
            cancelled = false;
            if (!isExistDownloadThread) {
                new Thread() {
                    public void run() {
                        Log.d(TAG, "main download thread" + Thread.currentThread().getId());
                        createNotification(NOTIFY_DOW_ID);
                        startDownload(true);
                        Log.d(TAG, "Download finished.");
                    };
                }.start();
            } else {
                Log.d(TAG, "Main download cancelled because of there already a thread.");
            }
        }

        public int getProgress() {
            return progress;
        }

        /**
         * Only raises the flag: the read loop sees it before its next read, and the retry loop
         * sees it after its current sleep.
         */
        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Queues the size probe on ThreadManager and returns the value fileSize holds right now; the
     * queued task writes the field itself once the HTTP request completes.
     */
    private long getFileslength() {
        ThreadManager.instance().add(new Runnable() {
            @Override
            public void run() {
                fileSize = utils.getFileSize();
                Log.d("see1000", "apk file size：" + fileSize);
            }
        });
        return fileSize;
    }

    // 获得当前的版本号
    private String getVersion() {
        // Reads the installed versionName for comparison with the server's string; if the lookup
        // fails, a placeholder text is returned, so any server version other than that text counts
        // as different.
        String version;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "Version Unkown";
        }
        return version;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs only when the engine has upgrade info. Cancelled starts out true, so no retry loop
        // keeps going until start() clears it.
        if (HMEngine.getEngine().getData().mApkUpgradeInfo != null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Log.e(TAG, "cancel set to true in create");
            cancelled = true;

            if (!HMTool.isNetworkAvailable(this)) {
            	System.err.println("Something returned from server, recovery the connect.");
            } else {
            	// utils stays null when there is no network, and onStartCommand then skips the
            	// version check.
            	utils = new UpgradeUtils(DownloadService.this);
                Message fmsg = new Message();
                fmsg.what = GETFILE_SIZE;
                handler.sendMessage(fmsg);
            }
        }
    	
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
        }else{

            // The extra defaults to true. A false value marks a check started from the settings
            // screen, which then gets its loading animation closed and an "up to date" toast.
            boolean isMain = intent.getBooleanExtra("isMain", true);
            Log.d(TAG, "onstart: Is from main: " + isMain);
            if (!HMTool.isNetworkAvailable(this)) {
                System.out.println("Something returned from server, recovery the connect.");

                /*
                 * Close the loading cycle
                 */
                if (SettingActivity.mLoading != null && SettingActivity.mLoading.isShowLoading()) {
                    // With no network the settings screen's spinner would keep running, so it is
                    // stopped here before the error toast.
                    SettingActivity.mLoading.clearLoadingAnimation();
                }
                Toast.makeText(mContext,
                        R.string.network_error,
                        Toast.LENGTH_SHORT).show();

            }else{
                if(utils != null){
                    // The check runs on a pool thread; its result comes back to handler as
                    // CHECK_VERSION.
                    ThreadManager.instance().add(new checkVersionThread(isMain));
                }

            Log.d(TAG, "onStartCommand called.");
            return super.onStartCommand(intent, flags, startId);
            }
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops itself when a client unbinds.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "cancel set to true destory..");
        // Raising the flag ends a running read loop and retry loop at their next check.
        cancelled = true;
    }

    public static boolean isDownloadingByThread() {
        return isExistDownloadThread;
    }

    @SuppressWarnings("deprecation")
    private void createNotification(int notifyId) {
        // The progress notification uses a custom layout whose text and bar DOWNLOAD_UPDATE
        // rewrites. The finished notification opens the downloaded file when tapped, marks the
        // work as done and stops the service. Both replace mNotification.
        switch (notifyId) {
            case NOTIFY_DOW_ID:
                int icon = R.drawable.ic_launcher;
                CharSequence tickerText = getResources().getString(R.string.download_start);
                long when = System.currentTimeMillis();
                mNotification = new Notification(icon, tickerText, when);
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification);
                contentView.setTextViewText(R.id.down_tv, getResources().getString(R.string.app_name));
                mNotification.contentView = contentView;
                Intent intent = new Intent();
                // An empty Intent, so tapping the progress notification opens nothing specific.
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = contentIntent;
                break;

            case NOTIFY_OK_ID:
                int iconOK = R.drawable.ic_launcher;
                CharSequence tickerTextOK = getResources().getString(R.string.download_end);
                long whenOK = System.currentTimeMillis();
                mNotification = new Notification(iconOK, tickerTextOK, whenOK);
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                // Without a downloaded file, only the ticker-text notification is posted.
                if (downFile != null) {
                    Intent it = new Intent();
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setAction(Intent.ACTION_VIEW);
                    String _type = getMIMEType(downFile);
                    it.setDataAndType(Uri.fromFile(downFile), _type);
                    PendingIntent contentInten2 = PendingIntent.getActivity(mContext, 0, it, 0);
                    mNotification.setLatestEventInfo(mContext, getResources().getString(R.string.apk_download_finished), getResources().getString(R.string.download_end), contentInten2);
                }
                Log.d(TAG, "cancel set to true in notification.");
                // Raising the flag stops the retry loop once the download has completed.
                cancelled = true;
                stopSelf();
                break;
            default:
                break;
        }
        mNotificationManager.notify(notifyId, mNotification);
    }

    /**
     * Synchronized so the binder's thread and the retry loop never transfer at the same time. Data
     * is appended to "<apk name>.tmp" under PATH_APK and resumed with an HTTP Range request. When
     * the transfer ends without a cancel, the file is renamed to the apk name and DOWNLOAD_FINISH
     * is posted.
     */
    private synchronized void startDownload(boolean isShowToast) {

        // The file was already completed earlier in this service's life, so nothing is fetched.
        if (downFile != null && downFile.exists() && downFile.getName().equals(utils.getApkName())) {

            // has downloaded finished
        } else {
            isExistDownloadThread = true;
            Log.d(TAG, "startDownload entry");
            // start download
            HttpURLConnection httpConnection = null;
            FileOutputStream fos = null;
            InputStream is = null;

            // For an apk named app.apk the temporary file is app.apk.tmp in the same directory, so
            // a later attempt finds the part already written.
            File tempApkFile = new File(Environment.getExternalStorageDirectory(), UpgradeUtils.PATH_APK + utils.getApkName() + ".tmp");
            Log.d(TAG, "downloadThead is working.");

            try {
                if (!tempApkFile.exists()) {// 判断文件是否存在
                    tempApkFile.createNewFile();

                }
                // Append mode keeps the bytes from earlier attempts.
                fos = new FileOutputStream(tempApkFile, true);
                // 用来统计读取文件当前位置
                long apkFileLength = tempApkFile.length();
                Log.d(TAG, "apk file length = " + apkFileLength);

                String sURL = utils.getServerUrl();
                URL url = new URL(sURL);
                httpConnection = (HttpURLConnection) url.openConnection();
                /** 连接超时 */
                httpConnection.setConnectTimeout(10 * 1000);
                /** 读取服务器体哦啊时间 */
                httpConnection.setReadTimeout(5 * 1000);

                // With 300000 bytes already on disk this sends "bytes=300000-", and a server that
                // honours it returns only the rest.
                String _sProperty = "bytes=" + apkFileLength + "-";
                httpConnection.setRequestProperty("RANGE", _sProperty);

                int numRead;
                is = httpConnection.getInputStream();
                // A server that ignores the range sends the whole file again: the file starts over.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fos.close();
                    fos = new FileOutputStream(tempApkFile, false);
                    apkFileLength = 0;
                }
                byte[] buf = new byte[10240];

                int _percent = 0;// 下载进度

                // Ends when the stream is exhausted or when cancel is seen, which is checked
                // before each 10 KB read.
                while (!cancelled && (numRead = is.read(buf)) > 0) {
                    fos.write(buf, 0, numRead);

                    // calculate percentage
                    apkFileLength = apkFileLength + numRead;
                    // APK大小固定
                    _percent = (int) ((apkFileLength * 100) / fileSize);
                    // Limits notification traffic. If progress is 10, a percent of 11 is skipped
                    // and 12 is posted; 100 is never posted here because DOWNLOAD_FINISH covers
                    // it. The percent comes from fileSize, and the dialog does not start a
                    // download while that is 0.
                    if (_percent > (progress + 1) && _percent != 100) {

                        // update notification
                        Message msg = new Message();
                        msg.what = DOWNLOAD_UPDATE;
                        msg.arg1 = _percent;
                        handler.sendMessage(msg);

                        progress = _percent;

                        Log.d(TAG, "\n _percent = " + _percent + "    __percent_old = " + progress);

                    }
                }
                // The partial .tmp file stays on disk so the next attempt resumes from it.
                if (cancelled) {
                    isExistDownloadThread = false;
                    return;
                }

                // The rename gives the complete file its final name; isFileApkExists and the
                // dialog look for that name.
                downFile = new File(Environment.getExternalStorageDirectory(), UpgradeUtils.PATH_APK + utils.getApkName());
                tempApkFile.renameTo(downFile);

                Message msg1 = new Message();
                msg1.what = DOWNLOAD_FINISH;
                handler.sendMessage(msg1);
                isExistDownloadThread = false;
                /**
                 * Download complete, exit the download thread.
                 */
                cancelled = true;

                fos.close();
                is.close();
                httpConnection.disconnect();
            } catch (IOException ex) {
                // I/O failures post FILE_FAIL and other failures post SERVER_FAIL, but only when
                // isShowToast is true. The retry loop passes false, so it loops by itself instead
                // of posting more retry messages.
                ex.printStackTrace();
                if(isShowToast){
                    isExistDownloadThread = false;
                    handMessage.sendEmptyMessage(FILE_FAIL);
                }

            } catch (Exception e) {
                Log.d(TAG, "Download apk exception, send msg SERVER_FAIL");
                e.printStackTrace();
                if(isShowToast){
                    isExistDownloadThread = false;
                    handMessage.sendEmptyMessage(SERVER_FAIL);
                }

            } finally {
                // Also runs after the normal path, so the connection and streams are closed
                // whichever way the method ends.
                if (null != httpConnection) {
                    httpConnection.disconnect();
                    httpConnection = null;
                }
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("static-access")
    private void openFile(File f) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = getMIMEType(f);
        intent.setDataAndType(Uri.fromFile(f), type);
        startActivity(intent);
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        // Takes the text after the last dot, in lower case. A name with no dot gives lastIndexOf
        // of -1, so the whole name is treated as the extension.
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        if (end.equals("apk")) {
            // do nothing
        } else {
            type += "/*";
        }
        return type;
    }

    /**
     * Runs on a pool thread. It reads the server version and URL through utils and sends them,
     * with isMain, to the main thread in a Bundle, because the dialog and toasts must be shown
     * there.
     */
    class checkVersionThread implements Runnable {
        private boolean isMain;
        public checkVersionThread(boolean bool){
            this.isMain = bool;
        }
        @Override
        public void run() {
            
            String newversion = utils.loadNewVersion();
            Log.i(TAG, "The lastest Version From Server is:" + newversion);
            String url = utils.getServerUrl();
            
            Message msg = handler.obtainMessage();
            Bundle bd = new Bundle();
            bd.putString("newresult", newversion);
            bd.putString("url", url);
            bd.putBoolean("isMain", isMain);
            Log.d(TAG, "checkThread: Is from main: " + isMain);
            msg.setData(bd);
            msg.what = CHECK_VERSION;
            handler.sendMessage(msg);
        }

    }

    /**
     * Built on the thread that constructs the service, so each case runs on the main thread.
     */
    private Handler handler = new Handler() {
        // 创建Handler
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case DOWNLOAD_UPDATE:
                // Rewrites the percent text and bar in the ongoing notification's layout. While
                // is_Exit is set, the notification is not re-posted.
                RemoteViews contentview = mNotification.contentView;
                contentview.setTextViewText(R.id.down_percent, msg.arg1 + "%");
                contentview.setProgressBar(R.id.pb, 100, msg.arg1, false);
                if (!is_Exit) {
                    mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
                }
                break;
            case DOWNLOAD_FINISH:
                // Removes the progress notification and posts the finished one unless is_Exit is
                // set; the installer is opened in either case.
                mNotificationManager.cancel(NOTIFY_DOW_ID);
                if (!is_Exit) {
                    createNotification(NOTIFY_OK_ID);
                }
                // 开始安装
                DownloadService.this.openFile(downFile);
                break;
            case DOWNLOAD_RETRY:
                // A retry loop is queued only while no transfer is running.
                if (!isExistDownloadThread) {
                    Log.d(TAG, "add continue thread. " + Thread.currentThread().getId());
                    ThreadManager.instance().add(new ContinueDownThread());
                }
                break;
            case CHECK_VERSION:

                Bundle bdl = msg.getData();
                String result = bdl.getString("newresult");
                String url = bdl.getString("url");
                boolean isFromMain = bdl.getBoolean("isMain");
                Log.d(TAG, "Is from main: " + isFromMain);
                String versiontext = getVersion();
                // A plain string equality test, not an ordering: server "2.1" against installed
                // "2.1" means up to date, while "2.2" or "2.0" both open the dialog, and so does a
                // null result.
                if (result != null && result.equals(versiontext)) {

                    Log.d(TAG, "Find the same version,do nothing!");
                    // Only a check started from settings gets feedback when nothing is newer.
                    if(!isFromMain){
                        /*
                         * Close the loading cycle
                         */
                        if (SettingActivity.mLoading != null && SettingActivity.mLoading.isShowLoading()) {
                            SettingActivity.mLoading.clearLoadingAnimation();
                        }
                        Toast.makeText(DownloadService.this.getApplicationContext(),
                                R.string.app_is_new,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.d(TAG, "Find the latest version,please upgrade……");
                    Log.d(TAG, "check upgrade from main activity, no new version, do not pop anything.");

                    /*
                     * Close the loading cycle
                     */
                    if (SettingActivity.mLoading != null && SettingActivity.mLoading.isShowLoading()) {
                        SettingActivity.mLoading.clearLoadingAnimation();
                    }

                    popDownloadDialog(url);

                }
                break;
            case GETFILE_SIZE:
                // Starts the size probe; the value assigned here is whatever fileSize held when
                // the probe was queued.
                fileSize = getFileslength();
                break;
            default:
                break;
            }
        };
        
    };

    /**
     * Both failure codes show the same toast, and every message here ends by posting
     * DOWNLOAD_RETRY.
     */
    private Handler handMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SERVER_FAIL:
                Toast.makeText(mContext,
                        R.string.download_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            case FILE_FAIL:
                Toast.makeText(mContext,
                        R.string.download_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
            // retry the download in the background
            handler.sendEmptyMessage(DOWNLOAD_RETRY);
        }
    };
    
    /**
     * Popup upgrade dialog
     */
    public void popDownloadDialog(final String url){
        
        // Needs act to be set. A touch outside the dialog does not close it, so the user has to
        // pick a button.
        if(act != null){
            dlg = new AlertDialog.Builder(act).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            Window window = dlg.getWindow();
            // 设置窗口的内容页面,new_version_dialog.xml文件中定义view内容
            window.setContentView(R.layout.new_version_dialog);
            // 为确认按钮添加事件,执行升级操作
            Button btnYes = (Button) window.findViewById(R.id.new_version_upgrade);
            btnYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dlg.cancel();
                    is_Exit = false;
                    // A size of 0 means the probe failed or has not finished; the service then
                    // stops, because the percent calculation divides by this size.
                    if(fileSize == 0){
                        Toast.makeText(DownloadService.this.getApplicationContext(),
                                R.string.server_response_error,
                                Toast.LENGTH_SHORT).show();
                        stopSelf();
                        return;
                    }
                    // A complete file of exactly fileSize bytes is installed directly; a finished
                    // file of the wrong length is deleted by that check and downloaded again.
                    if (UpgradeUtils.isFileApkExists(fileSize, url)) {
                        // apk已经完成下载,直接进行安装

                        String[] urlArray = url.split("/");
                        // The file name is the URL's last segment, the same name UpgradeUtils
                        // derives for the download.
                        String mfileName = Environment.getExternalStorageDirectory() + "/" + UpgradeUtils.PATH_APK + urlArray[urlArray.length - 1];

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(mfileName)), "application/vnd.android.package-archive");
                        startActivity(intent);
                        stopSelf();
                    } else {
                        // If the external storage check fails, nothing happens after the dialog
                        // closes.
                        if (HMTool.checkSdCard()) {
                        	if ( isDownloadingByThread() ) {
                        		Toast.makeText(DownloadService.this.getApplicationContext(),
                                        R.string.loading,
                                        Toast.LENGTH_SHORT).show();
                        	} else {
                        		binder.start();
                        	}
                        }
                    }

                }
            });

            // 为取消按钮添加事件
            Button btnNo = (Button) window.findViewById(R.id.new_version_upgrade_later);
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dlg.cancel();

                }
            });
        }
        
    }
    
    /**
     * Retry loop: every ten seconds it skips while offline and otherwise calls
     * startDownload(false). It leaves once cancelled is raised, which a finished download,
     * cancel() or onDestroy all do. An interrupted sleep is logged and the loop carries on.
     */
    public class ContinueDownThread implements Runnable {

        private ContinueDownThread() {}

        @Override
        public void run() {
            while (true) {
                try {
                    // sleep 10 秒
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cancelled) {
                    break;
                }
                if (!HMTool.isNetworkAvailable(DownloadService.this)) {
                    continue;
                } else {
                    Log.d(TAG, "This is download thread" + Thread.currentThread().getId());
                    startDownload(false);
                    if (cancelled) {
                        break;
                    }
                }

            }
            Log.d(TAG, "thread will exit. " + Thread.currentThread().getId());

        }
    }
}
