/*
 * Adds cameras over the network. The phone scans for camera Wi-Fi access points and searches the
 * LAN for wired cameras, and the first checked row is bound. mWifiConnectedType is the state that
 * onNetWorkConnected switches on at each connectivity broadcast, and the engine replies handled by
 * the handlers from onMessageHandled advance the same flow. A wired camera is bound straight from
 * its SN and login key. A wireless one takes the phone onto the camera's access point and logs in
 * to the device found there; the home Wi-Fi name and password are pushed to it, and after the
 * phone rejoins the home network the camera is bound and renamed. mCameraList and mWifiList are
 * shared by the scan handlers, the LAN callback and the two adapters that draw them.
 */
package com.syrovan.bind;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;
import com.syrovan.client.ListActivity;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMImageButton;
import com.syrovan.custom.HMLoading;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络方式添加设备Activity
 */
public class BindByNetActivity extends HMBaseActivity {

    // 相机设备列表(局域网以及SD卡配置信息的设备)中的字段常量
    private static final String CAMERA_COLUMN_SSID      = "ssid";
    /**
     * Keys of each mCameraList row map. The image value is a drawable resource id, sn and
     * login_key are filled only for LAN-found rows, and capabilities only for access-point rows.
     */
    private static final String CAMERA_COLUMN_IMAGE     = "image";
    private static final String CAMERA_COLUMN_CAP       = "capabilities";
    private static final String CAMERA_COLUMN_SN        = "sn";
    private static final String CAMERA_COLUMN_LOGIN_KEY = "login_key";
    private static final String CAMERA_COLUMN_TYPE      = "type";		//此类型 0-无线设备 1-有线设备
    private static final String CAMERA_COLUMN_IS_CHECKED= "is_checked";

    // 相机的有线还是无线
    private static final int CAMERA_TYPE_WIRELESS = 0;	//无线
    private static final int CAMERA_TYPE_WIRED    = 1;	//有线
    
    // WIFI列表中的字段常量
    private static final String WIFI_COLUMN_SSID        = "ssid";
    /**
     * Keys of each mWifiList row. The level value is a drawable id chosen in handleScanResults,
     * and is_connected is true for the row whose SSID equals mWifiSSID at scan time.
     */
    private static final String WIFI_COLUMN_CAP         = "capabilities";
    private static final String WIFI_COLUMN_IS_CONNECTED= "is_connected";
    private static final String WIFI_COLUMN_LEVEL       = "level";

    // AP相机名称关键字，用做设备过滤
    private static String WIFI_CAMERA_NAME_PRE = "see1000";
    /**
     * Matched with startsWith against access-point SSIDs and LAN device names, so only names that
     * begin with either prefix, in the same case, become camera rows.
     */
    private static String WIFI_CAMERA_NAME_PRE1 = "ipcam";

    // WIFI信号强度
    private static final int WIFI_LEVEL_1 = 70;
    /**
     * Compared with Math.abs(ScanResult.level). A level of -75 gives 75 > 70 and icon
     * bind_net_wifi_1, -55 gives 55 > 50 and bind_net_wifi_3, and -45 and -30 both end at
     * bind_net_wifi_4.
     */
    private static final int WIFI_LEVEL_2 = 60;
    private static final int WIFI_LEVEL_3 = 50;
    private static final int WIFI_LEVEL_4 = 40;

    // WIFI扫描类型
    private static final int WIFI_SCAN_TYPE_NONE   = 0;		//未定义
    /**
     * Chooses what handleScanResults does with the next scan. CAMERA adds camera access points,
     * WIFI fills the popup list and records mWifiCapabilities, and NONE ignores the results.
     */
    private static final int WIFI_SCAN_TYPE_CAMERA = 1;		//连接相机
    private static final int WIFI_SCAN_TYPE_WIFI   = 2;		//连接无线

    // WIFI连接类型
    private static final int WIFI_CONNECTED_NONE   = 0;		//未定义
    /**
     * States read by onNetWorkConnected on every connectivity broadcast. Binding a wireless camera
     * moves through CAMERA, then BIND after the device accepts the Wi-Fi config, then NONE once
     * the phone is back on mWifiSSID.
     */
    private static final int WIFI_CONNECTED_CAMERA = 1;		//连接相机WIFI
    private static final int WIFI_CONNECTED_BIND   = 2;		//连接绑定WIFI
    private static final int WIFI_CONNECTED_WIFI   = 3;		//连接无线网WIFI
    private static final int WIFI_CONNECTED_SCAN   = 4;		//连接扫描WIFI

    // 搜索局域网设备的状态
    private static final int LAN_SEARCH_NONE          = 0;	//未定义
    /**
     * ALL_DEVICES marks the search that fills the camera list, which MSG_OPEN_LAN_SEARCH closes.
     * SINGLE_DEVICE marks the search on a camera's access point, whose own callback closes it at
     * the first device.
     */
    private static final int LAN_SEARCH_ALL_DEVICES   = 1;	//搜索所有设备
    private static final int LAN_SEARCH_SINGLE_DEVICE = 2;	//搜索单个设备

    // Title
    private HMTitle mTitle = null;

    /**
     * The refreshable wrapper holds a plain ListView, reached through getRefreshableView, which
     * carries mCameraAdapter.
     */
    private PullToRefreshListView mlvCameraList = null;		//相机列表
    private ListView mlvWifiList = null;					//wifi列表

    private CheckBox mCheckbox = null;						//添加设备列表中，全选按钮

    /**
     * Opens the Wi-Fi popup so the phone can be moved to a different network.
     */
    private TextView mtvOtherWifi = null;					//修改wifi按钮
    /**
     * mivSearchWifi and mtvScanning belong to the popup layout and stay null until showWifiList
     * runs for the first time.
     */
    private ImageView mivSearchWifi = null;					//搜索wifi
    private TextView mtvScanning = null;					//扫描wifi列表
    private HMImageButton mHMibAdd = null;					

    private TextView mtvWifiTitle = null;					//wifi热点的名称
    private Animation mSearchWifiAni = null;				//wifi扫描的动画效果	

    private AlertDialog mInputPWDAlertDialog = null;		//输入wifi密码
    private Window mInputPWDWindow = null;

    private AlertDialog mUpdateNameDialog = null;			//设置设备名称(可能是默认的名称)
    private Window mUpdateNameWindow = null;

    private CheckBox mcbShowPwd = null;						//显示密码的复选框

    private EditText metPassword = null;					//密码输入框
    private EditText metCameraName = null;					//设备名称输入框

    private TextView mtvWifiName = null;					//wifi热点的名称在输入wifi密码的窗口

    /**
     * Shared by the name dialog and the password dialog; each show reassigns them from its own
     * window.
     */
    private Button mbtnLeft = null;							//对话框的左按钮
    private Button mbtnRight = null;						//对话框的右按钮

    /**
     * mtvWifiStatus and mivWifiIcon are shown or hidden by MSG_NETWORK_AVAILABLE and
     * MSG_NETWORK_UNAVAILABLE on mUIHandler.
     */
    private TextView mtvWifiStatus = null;					//wifi状态

    private ImageView mivWifiIcon = null;					//wifi信号强度

    private BroadcastReceiver mWifiReceiver = null;			//wifi广播

    // 进度条
    private HMLoading mLoading = null;						

    // 弹出对话框
    private HMAlertDialog mDialogContinue = null;			//继续绑定新设备提示框
    private HMAlertDialog mDialogNetError = null;			//网络出错提示框

    // 相机列表
    private List<Map<String, Object>> mCameraList = new ArrayList<Map<String, Object>>();
    /**
     * Created once by showCameraList. It reads mCameraList directly, so every change to that list
     * is followed by notifyDataSetChanged on the UI thread.
     */
    private CameraAdapter             mCameraAdapter = null;

    // Wifi列表
    private PopupWindow               mPopupWindow = null;
    /**
     * Nearby networks for the popup. It is filled only while mWifiScanType is WIFI, and
     * updateWifiList clears it before each scan.
     */
    private List<Map<String, Object>> mWifiList = new ArrayList<Map<String, Object>>();
    private WifiAdapter               mWifiAdapter = null;

    // wifi相关内容
    private String   mWifiSSID = "";			//wifi ssid
    /**
     * Home network password. restoreWifiPwd loads it and the trimmed dialog text replaces it. It
     * is sent to the camera in MSG_GET_WIFI_CONFIG and used when the phone rejoins home.
     */
    private String   mWifiPassword = "";		//wifi 密码
    /**
     * Assigned only when a Wi-Fi-list scan sees a network named mWifiSSID. connectWifi uses it to
     * choose the open, WEP or PSK path when rejoining home.
     */
    private String   mWifiCapabilities = "";	//wifi 功能
    private WifiAdmin mWifiAdmin = null;

    // wifi连接类型、扫描类型
    private int mWifiConnectedType = WIFI_CONNECTED_SCAN;
    /**
     * mWifiConnectedType starts at SCAN, so the first Wi-Fi connection seen triggers scanDevice.
     * mWifiScanType starts at NONE, so scan results that arrive before any scan request are
     * ignored.
     */
    private int mWifiScanType = WIFI_SCAN_TYPE_NONE;

    // 搜索局域网设备
    private int mLanSearchType = LAN_SEARCH_NONE;
    /**
     * Device found by the single-device search on the camera's access point. Its sn and loginKey
     * are bound later, once the phone is back on the home network.
     */
    private HMDefines.LanSearchInfo mDeviceInfo = new HMDefines.LanSearchInfo();				//局域网中搜索到的设备信息

    // 相机名名称
    private String mCameraName = "";

    // 当前绑定相机位置
    private int   mCurrentBindingCameraPosition = 0;

    // 连接wifi次数
    private int   mConnectCount = 0;

    // overwrite:onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bind_by_net_activity);

        // initial Title
        mTitle         = (HMTitle) this.findViewById(R.id.rl_title);
        // initial CameraList
        mlvCameraList  = (PullToRefreshListView) this.findViewById(R.id.lv_network_bind_camera_list);
        mCheckbox      = (CheckBox) this.findViewById(R.id.cb_network_bind_select_all);
        mtvOtherWifi   = (TextView) this.findViewById(R.id.tv_network_bind_other_wifi);
        // initial Layout Button
        mHMibAdd       = (HMImageButton) this.findViewById(R.id.ib_network_bind_add);
        // initial Specify Wifi
        mtvWifiTitle   = (TextView) this.findViewById(R.id.tv_network_bind_specify_wifi);
        mtvWifiStatus  = (TextView) this.findViewById(R.id.tv_network_bind_specify_wifi_status);
        mivWifiIcon    = (ImageView) this.findViewById(R.id.iv_network_bind_wifi_status);
        // The (empty) camera list, also for a screen opened without Wi-Fi
        showCameraList();

        // 设置下拉刷新回调监听
        mlvCameraList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header label shows the current date and time as the last refresh time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pull_to_refresh_last_update_time) + label);

                // 检查最新网络状态
                HMTool.checkNetworkStatus(BindByNetActivity.this);
                // 判断网络类型是不是WIFI
                if (HMEngine.getEngine().getData().mNetworkStatus != HMMsgDefines.NETWORK_WIFI_CONNECTED) {
                    // 弹出网络错误对话框,跳转到设置网络界面
                    showNetworkErrorDialog();
                }

                // The refresh runs even after the network dialog is shown, so every pull still
                // ends through RefreshTask.onPostExecute.
                new RefreshTask().execute();
            }
        });

        // 设置到达列表尾部监听
        mlvCameraList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            /*
             * 当滚到最后一行会回调此方法
             */
            @Override
            public void onLastItemVisible() {
                // Shown each time the end of the list scrolls into view, because the list has no
                // further pages to load.
                Toast.makeText(BindByNetActivity.this, R.string.pull_to_refresh_no_more_data, Toast.LENGTH_SHORT).show();
            }
        });

        // 全选按钮点击事件触发
        mCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every row gets the same value before the redraw; getView reads the flag back
                // from each map, so the row checkboxes follow the select-all box.
                for (int i = 0; i < mCameraList.size(); i++) {
                    // 列表项中的所有复选框设置为全选框的状态
                    mCameraList.get(i).put(CAMERA_COLUMN_IS_CHECKED, isChecked);
                }
                mCameraAdapter.notifyDataSetChanged();

            }
        });

        // 修改WIFI(手机关联的WIFI)
        mtvOtherWifi.setOnClickListener(new View.OnClickListener() {
            // The network status is refreshed first so the check below sees the current
            // connection. The popup opens before updateWifiList because that method uses the
            // popup's animation views.
            @Override
            public void onClick(View v) {

                // 检查最新网络状态
                HMTool.checkNetworkStatus(BindByNetActivity.this);
                // 网络状态检测
                if (HMEngine.getEngine().getData().mNetworkStatus != HMMsgDefines.NETWORK_WIFI_CONNECTED) {
                    // 弹出网络错误对话框,跳转到设置网络界面
                    showNetworkErrorDialog();
                } else {
                    // 显示设备WIFI列表
                    showWifiList();
                    // 更新WIFI列表
                    updateWifiList();
                }
            }
        });

        // 点击添加设备
        mHMibAdd.setOnClickHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 相机设备列表中是否有相机被选中
                boolean isSelectCamera = false;
                // Stops at the first checked row. Here it only matters whether any row is checked;
                // addCamera picks which row to bind.
                for (int i = 0; i < mCameraList.size(); i++) {
                    // 检测列表
                    boolean isChecked = Boolean.parseBoolean(mCameraList.get(i).get(CAMERA_COLUMN_IS_CHECKED).toString());

                    if (isChecked == true) {
                        // 当前列表项被选中,跳出循环
                        isSelectCamera = true;
                        break;
                    }
                }
                // 检查最新网络状态
                HMTool.checkNetworkStatus(BindByNetActivity.this);
                // 判断网络连接
                if ((HMEngine.getEngine().getData().mNetworkStatus == HMMsgDefines.NETWORK_WIFI_CONNECTED)
                        && mtvWifiTitle.getText().toString().equals(mWifiSSID)) {

                    // Reached only when Wi-Fi is connected and the title shows mWifiSSID, the
                    // network whose name and password a wireless camera will be given. With no row
                    // checked, the press only raises a toast.
                    if (isSelectCamera == false) {
                        // 当没有相机选择则弹窗提示
                        Toast.makeText(BindByNetActivity.this, R.string.bind_select_camera, Toast.LENGTH_SHORT).show();
                    } else {
                        // 输入设备名称
                        showCameraNameDialog();
                    }
                } else {
                    // 弹出网络错误对话框,跳转到设置网络界面
                    showNetworkErrorDialog();
                }
            }

        });

        // Loaded once and reused by every updateWifiList call; the linear interpolator keeps the
        // scan icon turning at an even speed.
        mSearchWifiAni = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        mSearchWifiAni.setInterpolator(new LinearInterpolator());

        // WIFI
        mWifiAdmin = new WifiAdmin(this);

        // 建立接收广播
        mWifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // 扫描到WIFI
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    // Results go to the list chosen by mWifiScanType. The popup's scan indicator
                    // is cleared only after a Wi-Fi-list scan, the only case in which showWifiList
                    // has already created those views.
                    handleScanResults();

                    if (mWifiScanType == WIFI_SCAN_TYPE_WIFI) {
                        // Clear WIFI Animation
                        mivSearchWifi.clearAnimation();
                        mivSearchWifi.setVisibility(View.GONE);
                        mtvScanning.setVisibility(View.GONE);
                    }
                }
                // 网络状态变化
                else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 网络建立
                    handleConnectivityChange();
                }
            }
        };

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Both actions feed the same receiver, which onDestroy unregisters.
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);

        // Initialize the Alert Dialog
        mDialogContinue = new HMAlertDialog(this);
        // Two separate dialogs, so the success prompt and the network error prompt each keep their
        // own button handlers.
        mDialogNetError = new HMAlertDialog(this);

        //initialize the loading progress bar
        mLoading = new HMLoading(this, true);

        // 注册推送
        mTitle.regPushMsgReceiver();

        //检测网络状态
        HMTool.checkNetworkStatus(this);
    }

    // overwrite:onMessageHandled
    @Override
    public void onMessageHandled() {
        // 子线程消息处理
        mSubHandler = new Handler()
        {
            // new Handler() binds to the Looper of the thread running onMessageHandled. This
            // handler carries the engine replies of the wireless bind, from config to rename.
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                // 关闭进度条
                case HMMsgDefines.MSG_BIND_DEVICE_FAIL:
                {
                    mLoading.clearLoadingAnimation();
                }
                break;
                // 修改设备名称
                case HMMsgDefines.MSG_BIND_DEVICE:
                {
                    // A successful bind is followed by renaming the device to the name typed in
                    // showCameraNameDialog. MSG_MODIFY_DEVICE_NAME or its failure message ends the
                    // flow.
                    mLoading.setProgress(100, R.string.progress_bind_device);
                    // 发送命令
                    HMEngine.getEngine().hm_modifyDeviceName(mCameraName);
                }
                break;
                // 修改设备名称成功
                case HMMsgDefines.MSG_MODIFY_DEVICE_NAME:
                {
                    mLoading.setProgress(100, R.string.progress_bind_device_success);
                    mLoading.clearLoadingAnimation();

                    // 绑定成功,提示对话框
                    showContinueDialog();
                }
                break;
                // 修改设备名称失败
                case HMMsgDefines.MSG_MODIFY_DEVICE_NAME_FAIL:
                {
                    mLoading.clearLoadingAnimation();
                    Toast.makeText(BindByNetActivity.this, R.string.sn_modify_name_fail, Toast.LENGTH_SHORT).show();
                }
                break;
                // 关闭局域网设备搜索
                case HMMsgDefines.MSG_OPEN_LAN_SEARCH:
                {
                    // Only the list-filling search is closed here, because a single-device search
                    // closes itself in its callback. Either way the search type returns to NONE.
                    if (mLanSearchType == LAN_SEARCH_ALL_DEVICES) {
                        // 关闭局域网设备搜索
                        HMEngine.getEngine().hm_closeLanSearch();
                    }
                    mLanSearchType = LAN_SEARCH_NONE;
                }
                break;
                // WIFI模式配置回应
                case HMMsgDefines.MSG_GET_WIFI_CONFIG:
                {
                    // Fills the engine's current Wi-Fi config in place with the home network name
                    // and the password from the dialog, then sends it to the device the phone is
                    // logged in to.
                    HMDefines.WifiConfig wifiConfig = HMEngine.getEngine().getData().mwifiConfig;
                    wifiConfig.networkType = 2;
                    wifiConfig.wapName = mWifiSSID;
                    wifiConfig.wapPwd = mWifiPassword;

                    HMEngine.getEngine().hm_setWifiConfig(wifiConfig);

                    Log.i("see1000", "[WIFI] ssid:" + mWifiSSID);
                    mLoading.setProgress(40, R.string.progress_set_wifi_config);
                }
                break;
                // 网络恢复中...
                case HMMsgDefines.MSG_SET_WIFI_CONFIG:
                {
                    // The device now holds the home network. The phone is sent back to it with a
                    // fresh retry count, and the BIND case of onNetWorkConnected finishes the bind
                    // once it gets there.
                    mLoading.setProgress(60, R.string.progress_resume_network);

                    // 重连次数
                    mConnectCount = 0;
                    // 手机连接无线网
                    mWifiConnectedType = WIFI_CONNECTED_BIND;
                    // With state BIND, connectWifi never opens a dialog. It re-adds a saved key,
                    // joins an open network, or uses mWifiPassword for PSK or WEP.
                    connectWifi(mWifiSSID, mWifiPassword, mWifiCapabilities);
                }
                break;
                default: break;
                }
            };
        };

        // 主线程消息处理
        mVideoHandler = new Handler() {
            public void handleMessage(Message msg) 
            {
                switch (msg.what) {
                // 获取WIFI配置
                case HMMsgDefines.MSG_LOGIN:
                {
                    // Login to the camera succeeded, so its Wi-Fi config is read first;
                    // MSG_GET_WIFI_CONFIG then writes the home network into it.
                    HMEngine.getEngine().hm_getWifiConfig();
                }
                break;
                // 设备添加失败
                case HMMsgDefines.MSG_LOGIN_FAIL:
                {
                    // The progress view is closed only when a bind is showing it.
                    if (mLoading.isShowLoading() == true) {
                        mLoading.clearLoadingAnimation();
                    }
                    Toast.makeText(BindByNetActivity.this, "添加设备失败", Toast.LENGTH_SHORT).show();
                }
                break;
                default: break;
                }
            };
        };

        // 主界面消息处理
        mUIHandler = new Handler() {
            public void handleMessage(Message msg) 
            {
                switch (msg.what) 
                {
                // WIFI连接失败
                case HMMsgDefines.MSG_WIFI_CONNECT_FAIL:
                {
                    Toast.makeText(BindByNetActivity.this, "wifi连接失败", Toast.LENGTH_SHORT).show();

                    // mConnectCount is reset only when a bind's progress view was showing, so the
                    // next bind counts its retries from zero.
                    if (mLoading.isShowLoading() == true) {
                        mLoading.clearLoadingAnimation();
                        mConnectCount = 0;
                    }
                }
                break;
                // 网络未连接
                case HMMsgDefines.MSG_NETWORK_UNAVAILABLE:
                {					
                    mtvWifiStatus.setVisibility(View.INVISIBLE);
                    mivWifiIcon.setVisibility(View.INVISIBLE);
                }
                break;
                // 网络已连接
                case HMMsgDefines.MSG_NETWORK_AVAILABLE:
                {					
                    mtvWifiStatus.setVisibility(View.VISIBLE);
                    mivWifiIcon.setVisibility(View.VISIBLE);
                }
                break;
                case HMMsgDefines.MSG_LOADING_TEXT:
                {
                    // Passes both integer arguments of the message to the progress view as sent.
                    mLoading.setProgressText(msg.arg1, msg.arg2);
                }
                break;
                default: break;
                }
            };
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        //清除推送消息的数量
        mTitle.resetPushMsgCount();
    }

    // overwrite:onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialogs are dismissed and the receivers unregistered here, so neither dialog nor
        // receiver stays attached after the activity is gone.
        mDialogContinue.dismissAlertDialog();
        mDialogNetError.dismissAlertDialog();

        // 注销广播
        this.unregisterReceiver(mWifiReceiver);
        // Pairs with regPushMsgReceiver in onCreate.
        mTitle.unregPushMsgReceiver();
    }

    // overwrite:onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes this screen and opens the device list with its refresh flag set. The key
        // event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mDialogContinue.dismissAlertDialog();
            finish();
            // 返回到设备列表
            backToDeviceList();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新列表中无线的设备
     */
    private void updateWifiCameraList() {
        // 清空列表
        mCameraList.clear();
        // 手机wifi扫描
        mWifiAdmin.startScan();
        // 更新相机列表中wifi类型设备
        mWifiScanType = WIFI_SCAN_TYPE_CAMERA;
    }

    /**
     * 更新局域网内的设备
     */
    private void updateLanCameraList() {
        // 搜索局域网设备
        // 初始化搜索参数
        HMDefines.LanSearchParam lanSearchParam = new HMDefines.LanSearchParam();
        // 搜索模式
        lanSearchParam.lanSearchMode = 1;
        // 手机ip地址、网关、子网掩码
        lanSearchParam.ipAddress = mWifiAdmin.getIPAddress();
        // The phone's own IP address, gateway and mask define the network that is searched. The
        // callback runs later, once for each device found.
        lanSearchParam.gateway = mWifiAdmin.getGateway();
        lanSearchParam.mask = mWifiAdmin.getMask();

        // 更新类型为搜索所有的局域网设备
        mLanSearchType = LAN_SEARCH_ALL_DEVICES;

        // 搜索局域网内设备，搜索结果返回到回调函数内
        HMEngine.getEngine().hm_openLanSearch(lanSearchParam,
                new HMCallback.LanSearchCallback() {

            @Override
            public void onLanDeviceFound(int errcode,
                    HMDefines.LanSearchInfo deviceInfo) {

                // Devices whose names match neither prefix are ignored.
                if (deviceInfo.name.startsWith(WIFI_CAMERA_NAME_PRE) || deviceInfo.name.startsWith(WIFI_CAMERA_NAME_PRE1)) {

                    Log.i("see1000", "Found lan device, ip:" + deviceInfo.ip + ", port:" + deviceInfo.port);

                    // 每个相机的信息(相机名称、图像id、功能、SN号、登录key、连接的类型:有线)
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put(CAMERA_COLUMN_SSID, deviceInfo.name);
                    listItem.put(CAMERA_COLUMN_IMAGE, R.drawable.list_camera_online);
                    listItem.put(CAMERA_COLUMN_CAP, "");
                    listItem.put(CAMERA_COLUMN_SN, deviceInfo.sn);
                    listItem.put(CAMERA_COLUMN_LOGIN_KEY, deviceInfo.loginKey);
                    // LAN rows are of wired type and carry the sn and login key that addCamera
                    // binds with; capabilities stays empty.
                    listItem.put(CAMERA_COLUMN_TYPE, CAMERA_TYPE_WIRED);
                    // 是否被选中
                    listItem.put(CAMERA_COLUMN_IS_CHECKED, false);

                    runOnUiThread(new Runnable() { public void run() {	// the SDK calls back on its own thread
                    // HashMap equality compares all seven columns, so a device that is already
                    // listed unchecked is skipped.
                    if (mCameraList.contains(listItem) == false) {
                        mCameraList.add(listItem);
                        // 通知列表改变
                        mCameraAdapter.notifyDataSetChanged();
                    }
                    }});
                }

            }

        });
    }

    /**
     * 更新设备WIFI名称
     */
    private void updateWifiList() {
        // 清空列表
        mWifiList.clear();
        // 手机WIFI扫描
        mWifiAdmin.startScan();
        // 更新WIFI
        mWifiScanType = WIFI_SCAN_TYPE_WIFI;

        // 提示搜索WIFI
        mivSearchWifi.startAnimation(mSearchWifiAni);
        // The scan indicator stays visible until the receiver gets results while mWifiScanType is
        // WIFI.
        mivSearchWifi.setVisibility(View.VISIBLE);
        mtvScanning.setVisibility(View.VISIBLE);
    }

    /**
     * 显示设备列表，包括相机的设备名称以及是否有wifi图片
     */
    private void showCameraList() {
        // The adapter is created once. Calling this method again, as scanDevice does, re-attaches
        // the adapter and the click handler to the inner ListView.
        if (mCameraAdapter == null) {
            mCameraAdapter = new CameraAdapter(this);
        }

        ListView lvCurrent = mlvCameraList.getRefreshableView();
        lvCurrent.setAdapter(mCameraAdapter);  
        // 列表中的控件会主动获取焦点，所以ListView的item点击事件会失效，setItemsCanFocus设置为false，解决该问题
        lvCurrent.setItemsCanFocus(false);
        //ListView中的item可被选中
        lvCurrent.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        lvCurrent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Toggles the row's checkbox through its ViewHolder and mirrors the new state into
                // the row map. The click position is one past the row's index in mCameraList,
                // hence position - 1.
                CameraAdapter.ViewHolder holder = (CameraAdapter.ViewHolder) view.getTag();
                holder.cBox.toggle();
                mCameraList.get(position - 1).put(CAMERA_COLUMN_IS_CHECKED, holder.cBox.isChecked());
            }
        });
    }

    /**
     * 创建Wifi popup View
     */
    private void showWifiList() {
        // The popup, its adapter, its list and the scan indicator views are built only once; later
        // calls only toggle the popup open or closed.
        if (mPopupWindow == null) {
            // 初始化布局
            View view = this.getLayoutInflater().inflate(R.layout.wifi_popup, null);
            mWifiAdapter = new WifiAdapter(this);
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so touches outside the popup can dismiss it.
            mPopupWindow.setBackgroundDrawable( new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.update();

            mivSearchWifi = (ImageView) view.findViewById(R.id.iv_wifi_scan_animation);
            mtvScanning = (TextView) view.findViewById(R.id.tv_wifi_scanning);

            mlvWifiList = (ListView) view.findViewById(R.id.lv_wifi_list);
            mlvWifiList.setAdapter(mWifiAdapter);
            mlvWifiList.setDivider(null);	//去掉列表间的分隔线
            mlvWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                        int position, long id) {

                    // Picking a network sets state WIFI. connectWifi then asks for a password when
                    // one is needed, and the next connectivity broadcast records the new SSID as
                    // mWifiSSID.
                    String ssid = mWifiList.get(position).get(WIFI_COLUMN_SSID).toString();
                    String cap = mWifiList.get(position).get(WIFI_COLUMN_CAP).toString();

                    mWifiConnectedType = WIFI_CONNECTED_WIFI;
                    // The password is passed empty. connectWifi either reuses a saved key, joins
                    // an open network, or opens the password dialog.
                    connectWifi(ssid, "", cap);

                    mPopupWindow.dismiss();
                }

            });
        }
        if (mPopupWindow.isShowing() == true) {
            mPopupWindow.dismiss();
        } else {
            // Drops below the title bar, shifted 100 pixels to the right.
            mPopupWindow.showAsDropDown(mTitle, 100, 0);
        }
    }

    /**
     * 展示输入wifi密码弹窗
     */
    private void showInputWifiPwd(final String ssid, final String password, final String capabilities) {
        // The dialog is created once. show() comes before setContentView because the custom layout
        // is placed into the dialog's window, and clearing FLAG_ALT_FOCUSABLE_IM lets the password
        // field bring up the soft keyboard.
        if (mInputPWDAlertDialog == null) {
            // 弹窗创建
            mInputPWDAlertDialog = new AlertDialog.Builder(this).create();
        }
        mInputPWDAlertDialog.show();

        if (mInputPWDWindow == null) {
            mInputPWDWindow = mInputPWDAlertDialog.getWindow();
        }
        // 设置显示布局
        mInputPWDWindow.setContentView(R.layout.wifi_pwd_dialog);
        mInputPWDWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 初始化布局
        mbtnLeft = (Button) mInputPWDWindow.findViewById(R.id.bt_update_name_left);
        mbtnRight = (Button) mInputPWDWindow.findViewById(R.id.bt_update_name_right);
        metPassword = (EditText) mInputPWDWindow.findViewById(R.id.et_camera_name);
        mcbShowPwd = (CheckBox) mInputPWDWindow.findViewById(R.id.cb_bind_wifi_pwd);
        mtvWifiName = (TextView) mInputPWDWindow.findViewById(R.id.tv_update_name);
        // Loads mWifiPassword from preferences when they were saved for mWifiSSID and sets it to
        // empty otherwise. The text field then shows that value as visible text.
        restoreWifiPwd();
        // 设置WIFI名称
        mtvWifiName.setText(ssid);
        // 设置密码
        metPassword.setText(mWifiPassword);
        // 明文显示密码
        metPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // 设置光标位置
        cursorAfter();
        // 绑定
        if (mWifiConnectedType == WIFI_CONNECTED_WIFI) {
            // 连接
            mbtnLeft.setText(R.string.bind_net_connect);
        } else {
            // 确定
            mbtnLeft.setText(R.string.bind_net_ok);
        }
        mbtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text becomes mWifiPassword for every later step and is stored
                // together with the network it was typed for.
                mWifiPassword = metPassword.getText().toString().trim();
                saveWifiPwd(ssid);
                mInputPWDAlertDialog.dismiss();
                // In CAMERA state the typed password belongs to the home network, and addCamera
                // starts the bind. In WIFI state the phone joins the chosen network with type 3
                // for PSK or 2 for WEP; capabilities with neither lead to no connect call.
                switch (mWifiConnectedType) {
                // 添加设备
                case WIFI_CONNECTED_CAMERA:
                    addCamera();
                    break;
                // 手机连接wifi 点击确定按钮
                case WIFI_CONNECTED_WIFI:
                {
                    // PSK、WEP为密码
                    if (capabilities.contains("PSK")) {
                        mWifiAdmin.connect(ssid, 3, mWifiPassword);
                    } else if (capabilities.contains("WEP")) {
                        mWifiAdmin.connect(ssid, 2, mWifiPassword);
                    }

                }
                break;
                default: break;
                }
            }
        });
        mbtnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mInputPWDAlertDialog.dismiss();
            }
        });
        mcbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                // Each change of input type is followed by cursorAfter, so the cursor sits after
                // the last character again.
                if (isChecked) {
                    metPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // 设置光标位置
                    cursorAfter();
                } else {
                    metPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // 设置光标位置
                    cursorAfter();
                }
            }
        });
    }

    /**
     * 展示继续添加提示弹窗
     */
    private void showContinueDialog() {
        // Left continues by refreshing the list for another bind; right returns to the device list
        // with its refresh flag set.
        mDialogContinue.showAlertDialog(this.getText(R.string.sn_bind_success).toString(), 
                this.getText(R.string.sn_bind_continue).toString(), this.getText(R.string.sn_back_to_list).toString());
        // 设置左按钮
        mDialogContinue.setOnClickLeftHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogContinue.dismissAlertDialog();
                // 刷新设备列表
                new RefreshTask().execute();
            }
        });
        // 设置右按钮
        mDialogContinue.setOnClickRightHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogContinue.dismissAlertDialog();
                finish();
                // 返回到设备列表
                backToDeviceList();
            }
        });
    }

    /**
     * 连接wifi
     * @param ssid
     * @param password
     */
    private void connectWifi(String ssid, String password, String capabilities) {
        // A saved configuration with a pre-shared key is re-added as it is. Capabilities that are
        // empty or exactly [ESS] mean an open network, joined with type 1 and no password.
        // Otherwise the password is used directly in BIND state or asked for in a dialog; for
        // example [WPA2-PSK-CCMP][ESS] contains PSK, so BIND joins with type 3.
        WifiConfiguration wifi = mWifiAdmin.getSavedConfig(ssid);

        if (wifi != null && wifi.preSharedKey != null) {
            mWifiAdmin.addNetwork(wifi);
        } else if (capabilities.equals("") || capabilities.equals("[ESS]")) {
            mWifiAdmin.connect(ssid, 1, "");
        } else {
            // 输入密码
            if (mWifiConnectedType == WIFI_CONNECTED_BIND) {
                // PSK、WEP为密码
                if (capabilities.contains("PSK")) {
                    mWifiAdmin.connect(ssid, 3, mWifiPassword);
                } else if (capabilities.contains("WEP")) {
                    mWifiAdmin.connect(ssid, 2, mWifiPassword);
                }
            } else {
                // 展示密码输入框
                showInputWifiPwd(ssid, password, capabilities);
            }
        }
    }

    /**
     * 添加有线和无线的设备
     */
    private void addCamera() {
        // Handles only the first checked row, then clears its flag and stops. With rows A and B
        // both checked, A is bound and B stays checked for the next press of the add button.
        for (int i = 0; i < mCameraList.size(); i++) {
            boolean isChecked = Boolean.parseBoolean(mCameraList.get(i).get(CAMERA_COLUMN_IS_CHECKED).toString());

            if (isChecked == false) {
                //没被选中设备项跳过
                continue;
            }

            // 添加有线设备
            if (Integer.parseInt(mCameraList.get(i).get(CAMERA_COLUMN_TYPE).toString()) == CAMERA_TYPE_WIRED) {
                // 根据SN和登录key绑定设备
                String sn = mCameraList.get(i).get(CAMERA_COLUMN_SN).toString();
                // Wired rows are bound at once with the SN and login key from the LAN search;
                // MSG_BIND_DEVICE then renames the device.
                String loginKey = mCameraList.get(i).get(CAMERA_COLUMN_LOGIN_KEY).toString();
                //添加一个设备
                HMEngine.getEngine().hm_bindDevice(sn, loginKey);
                //显示安装进度
                mLoading.showLoadingAnimation();
                mLoading.setProgress(0, R.string.progress_bind_device);
            } else {
                // 添加wifi设备
                mCurrentBindingCameraPosition = i;
                // The row index is kept so onNetWorkConnected can read the camera's SSID when the
                // connection changes. The state is already CAMERA, set by showCameraNameDialog.
                String ssid = mCameraList.get(i).get(CAMERA_COLUMN_SSID).toString();
                String cap = mCameraList.get(i).get(CAMERA_COLUMN_CAP).toString();

                // WiFi连接
                connectWifi(ssid, "", cap);
                // 打开进度条
                mLoading.showLoadingAnimation();
                // 设置进度条
                mLoading.setProgress(0, R.string.progress_connect_device);
            }
            // 当前处理完成，设置为false，用户可以继续选择需要添加的设备
            mCameraList.get(i).put(CAMERA_COLUMN_IS_CHECKED, false);
            // 添加完成
            break;
        }	
    }

    /**
     * 填写设备名称
     */
    private void showCameraNameDialog() {
        // 创建提示窗口
        if (mUpdateNameDialog == null) {
            // Same window setup as the password dialog; the default name is preselected, so typing
            // replaces it.
            mUpdateNameDialog = new AlertDialog.Builder(this).create();
        }
        mUpdateNameDialog.show();

        if (mUpdateNameWindow == null) {
            mUpdateNameWindow = mUpdateNameDialog.getWindow();
        }
        // 设置显示布局
        mUpdateNameWindow.setContentView(R.layout.bind_name_dialog);
        mUpdateNameWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 获取控件
        mbtnLeft = (Button) mUpdateNameWindow.findViewById(R.id.bt_update_name_left);
        mbtnRight = (Button) mUpdateNameWindow.findViewById(R.id.bt_update_name_right);
        metCameraName = (EditText) mUpdateNameWindow.findViewById(R.id.et_camera_name);
        // 默认相机名称
        metCameraName.setText("ipcamera");
        metCameraName.selectAll();
        // 按钮监听
        mbtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关闭弹窗
                mUpdateNameDialog.dismiss();
                // A name that is blank after trimming stops the flow with a toast. Otherwise the
                // name is kept for MSG_BIND_DEVICE and the home network password dialog follows.
                String cameraName = metCameraName.getText().toString().trim();
                if (cameraName.equals("") == true) {
                    Toast.makeText(BindByNetActivity.this, R.string.sn_cam_no_device_name, Toast.LENGTH_SHORT).show();
                } else {
                    //绑定的设备名称
                    mCameraName = cameraName;
                    //手机连接相机WIFI
                    mWifiConnectedType = WIFI_CONNECTED_CAMERA;
                    //展示密码输入框
                    showInputWifiPwd(mWifiSSID, mWifiPassword, mWifiCapabilities);
                }
            }
        });
        mbtnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭弹窗
                mUpdateNameDialog.dismiss();
            }
        });
    }

    /**
     * 读取保存的wifi密码和名称
     */
    private void restoreWifiPwd() {
        // 读取私有文件，key-value形式
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Only one network's password is stored. For example, saved wifi_ssid "home" with
        // mWifiSSID "home" restores its password, but with mWifiSSID "office" the password becomes
        // empty.
        String ssid = userInfo.getString("wifi_ssid", "");
        if (ssid.equals(mWifiSSID) == true) {
            mWifiSSID = ssid;
            mWifiPassword = userInfo.getString("wifi_password", "");
        } else {
            mWifiPassword = "";
        }
    }

    /**
     * 保存wifi密码和名称
     */
    private void saveWifiPwd(String ssid) {
        // Overwrites the single stored pair; commit writes synchronously before returning.
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();		//获取编辑器			
        editor.putString("wifi_ssid", ssid);
        editor.putString("wifi_password", mWifiPassword);			
        editor.commit();			//提交修改	
    }

    /**
     * 设备刷新操作(wifi设备、有线设备)
     */
    private void scanDevice() {

        // 设备列表
        showCameraList();
        // Update Wifi 更新WIFI设备
        updateWifiCameraList();
        // Update Lan 更新局域网内的设备
        updateLanCameraList();
    }

    /**
     * 显示网络错误对话框
     */
    private void showNetworkErrorDialog() {
        // 网络断开，提示错误对话框
        mDialogNetError.showAlertDialog(this.getText(R.string.if_set_network_wifi)
                .toString(), this.getText(R.string.set).toString(), this
                .getText(R.string.no).toString());

        // Left opens the system Wi-Fi settings and right only closes the dialog. Both handlers are
        // set again on every show.
        mDialogNetError.setOnClickLeftHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到系统WIFI设置页面
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                mDialogNetError.dismissAlertDialog();
            }
        });

        mDialogNetError.setOnClickRightHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogNetError.dismissAlertDialog();
            }
        });
    }

    /**
     * 获取wifi扫描结果
     */
    private void handleScanResults() {
        // 通过WIFI扫描结果更新设备列表
        switch (mWifiScanType) {
        // wifi
        case WIFI_SCAN_TYPE_CAMERA: 
        {
            // 获取搜索wifi列表
            List<ScanResult> WifiList = mWifiAdmin.getWifiList();

            //列表中增加所有搜索到的相机设备
            for (int i = 0; i < WifiList.size(); i++) {
                // An access point is added once for each matching SSID. Both the unchecked and the
                // checked copy are tested because a row's checked flag may have changed since it
                // was added.
                if (WifiList.get(i).SSID.startsWith(WIFI_CAMERA_NAME_PRE) == true || WifiList.get(i).SSID.startsWith(WIFI_CAMERA_NAME_PRE1)) {

                    // 每个相机的信息(相机名称、图像id、功能、SN号、登录key、连接的类型:无线)
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put(CAMERA_COLUMN_SSID, WifiList.get(i).SSID);
                    listItem.put(CAMERA_COLUMN_IMAGE, R.drawable.list_camera_online);
                    // The capabilities are kept so that connectWifi can pick the open path or the
                    // password path for this access point.
                    listItem.put(CAMERA_COLUMN_CAP, WifiList.get(i).capabilities);
                    listItem.put(CAMERA_COLUMN_SN, "");
                    listItem.put(CAMERA_COLUMN_LOGIN_KEY, "");
                    listItem.put(CAMERA_COLUMN_TYPE, CAMERA_TYPE_WIRELESS);
                    listItem.put(CAMERA_COLUMN_IS_CHECKED, false);

                    // A row counts as already listed when every column matches, whether or not it
                    // is checked.
                    Map<String, Object> checkedItem = new HashMap<String, Object>(listItem);
                    checkedItem.put(CAMERA_COLUMN_IS_CHECKED, true);
                    if (mCameraList.contains(listItem) == false && mCameraList.contains(checkedItem) == false) {
                        mCameraList.add(listItem);
                        // 通知数据集改变
                        mCameraAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        break;
        case WIFI_SCAN_TYPE_WIFI: 
        {
            // Every network in the scan is listed, cameras included, not only the home network.
            List<ScanResult> WifiList = mWifiAdmin.getWifiList();

            // 每个WIFI的信息(NAME\LEVEL)
            for (int i = 0; i < WifiList.size(); i++) {
                // 记录能力
                if (WifiList.get(i).SSID.equals(mWifiSSID)) {
                    // Records the security string of the phone's current network, used to rejoin
                    // it after the camera accepts the config.
                    mWifiCapabilities = WifiList.get(i).capabilities;
                }
                // WIFI 信息
                Map<String, Object> listItem = new HashMap<String, Object>();
                // 信号强度
                if (Math.abs(WifiList.get(i).level) > WIFI_LEVEL_1) {
                    // Absolute levels above 70 map to icon 1, 61 to 70 to icon 2, 51 to 60 to icon
                    // 3, and everything at 50 or below to icon 4.
                    listItem.put(WIFI_COLUMN_LEVEL, R.drawable.bind_net_wifi_1);
                } else if (Math.abs(WifiList.get(i).level) > WIFI_LEVEL_2) {
                    listItem.put(WIFI_COLUMN_LEVEL, R.drawable.bind_net_wifi_2);
                } else if (Math.abs(WifiList.get(i).level) > WIFI_LEVEL_3) {
                    listItem.put(WIFI_COLUMN_LEVEL, R.drawable.bind_net_wifi_3);
                } else if (Math.abs(WifiList.get(i).level) > WIFI_LEVEL_4) {
                    listItem.put(WIFI_COLUMN_LEVEL, R.drawable.bind_net_wifi_4);
                } else {
                    listItem.put(WIFI_COLUMN_LEVEL, R.drawable.bind_net_wifi_4);
                }
                // SSID
                listItem.put(WIFI_COLUMN_SSID, WifiList.get(i).SSID);
                // 是否连接
                listItem.put(WIFI_COLUMN_IS_CONNECTED,	WifiList.get(i).SSID.equals(mWifiSSID));
                // Capabilities
                listItem.put(WIFI_COLUMN_CAP, WifiList.get(i).capabilities);
                // 加入列表显示
                if(mWifiList.contains(listItem) == false) {
                    // 每个WIFI的信息(NAME\LEVEL)
                    mWifiList.add(listItem);
                    // 通知数据集改变
                    mWifiAdapter.notifyDataSetChanged();
                }
            }
        }
        break;
        default: break;
        }
    }

    /**
     * 处理网络连接
     */
    private void handleConnectivityChange() {
        // A Wi-Fi connection takes precedence over mobile data. Only a Wi-Fi connection passes a
        // fresh SSID on, while mobile data passes mWifiSSID unchanged; with no connection, only
        // the title and the status icons change.
        ConnectivityManager mConnMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
        // 获取wifi、mobile的连接状态
        NetworkInfo mobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);     
        NetworkInfo wifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);      
        if (wifi.isConnected()) {
            // NetWork connected
            mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_NETWORK_AVAILABLE);
            // The Wi-Fi info is refreshed before the SSID is read, so it names the network just
            // joined.
            mWifiAdmin.refreshWifiInfo();
            String ssid = mWifiAdmin.getSSID();
            onNetWorkConnected(ssid);
        } else if (mobile != null && mobile.isConnected()) {
            mtvWifiTitle.setText(R.string.bind_network_2G3G);
            mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_NETWORK_AVAILABLE);
            // mWifiSSID is passed unchanged, so the state handling sees the last Wi-Fi name rather
            // than a mobile network.
            onNetWorkConnected(mWifiSSID);
        } else {
            // Network disconnected
            mtvWifiTitle.setText(R.string.bind_network_unavailable);
            mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_NETWORK_UNAVAILABLE);
        }
    }

    /**
     * 网络连接成功回调，并进行后续操作(绑定相机、wifi连接)
     * @param ssid
     */
    private void onNetWorkConnected(String ssid) {
        //关联无线网
        switch (mWifiConnectedType) {
        // Every case ends by showing ssid in mtvWifiTitle, which the add button compares with
        // mWifiSSID.
        case WIFI_CONNECTED_NONE:
            mWifiSSID = ssid;
            break;
        case WIFI_CONNECTED_CAMERA:	//手机连接WIFI(相机的WIFI)
            // While the phone reports a different network, each broadcast raises mConnectCount.
            // Counts 1 to 5 retry joining the camera's open access point, and the sixth raises
            // MSG_WIFI_CONNECT_FAIL.
            String cameraSsid = mCameraList.get(mCurrentBindingCameraPosition).get(CAMERA_COLUMN_SSID).toString();
            if (ssid.equals(cameraSsid) == false) {
                mConnectCount++;
                Log.d("not the same", cameraSsid + "_" + ssid);
                if (mConnectCount < 6) {
                    // WiFi连接
                    mWifiAdmin.connect(cameraSsid, 1, "");
                } else {
                    mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_WIFI_CONNECT_FAIL);
                }
            } else {
                // 局域网搜索
                HMDefines.LanSearchParam param = new HMDefines.LanSearchParam();
                // Once the phone is on the camera's access point, the search looks for the camera
                // on that network. The first device reported is logged in to as user guest with an
                // empty password, and MSG_LOGIN continues the flow.
                param.lanSearchMode = 1;
                param.ipAddress = mWifiAdmin.getIPAddress();
                param.gateway = mWifiAdmin.getGateway();
                param.mask = mWifiAdmin.getMask();

                // Marks the search as the single-device one, so MSG_OPEN_LAN_SEARCH does not close
                // it.
                mLanSearchType = LAN_SEARCH_SINGLE_DEVICE;
                // 搜索局域网内设备
                HMEngine.getEngine().hm_openLanSearch(param, new HMCallback.LanSearchCallback() {

                    @Override
                    public void onLanDeviceFound(int errcode,
                            HMDefines.LanSearchInfo deviceInfo) {

                        // The callback closes the search at once, so only the first device
                        // reported is used. The port is narrowed to short for login; 8080, for
                        // example, passes unchanged.
                        Log.i("see1000", "Found lan device, ip:" + deviceInfo.ip + ", port:" + deviceInfo.port);
                        // 取消局域网搜索
                        HMEngine.getEngine().hm_closeLanSearch();
                        // Kept until the phone is back home, where the BIND case binds its sn and
                        // loginKey.
                        mDeviceInfo = deviceInfo;

                        //登录用户名guest，无登录密码
                        //登录设备
                        HMEngine.getEngine().hm_login(mDeviceInfo.ip, (short)mDeviceInfo.port, mDeviceInfo.sn, "guest", "");
                    }

                });
                // 局域网搜索中...
                mLoading.setProgress(20, R.string.progress_search_device);
            }

            break;
        // A network picked from the popup becomes the home network that is later sent to cameras.
        case WIFI_CONNECTED_WIFI:	//手机连接WIFI
            // 记录当前正在连接的WIFI名称
            mWifiSSID = ssid;
            break;
        // Reached after message 154 sent the phone back to the home network. Once the phone is on
        // it, the type is cleared to WIFI_CONNECTED_NONE below, so later connectivity broadcasts
        // only record the SSID.
        case WIFI_CONNECTED_BIND:	//手机连接WIFI(之前连接的WIFI)
            // WIFI已经连接成功，但是连接的wifi和用户之前选择的不一致，重新连接新的WIFI
            if (ssid.equals(mWifiSSID) == false) {
                // Retries are counted as in the camera case: five reconnect attempts, then
                // MSG_WIFI_CONNECT_FAIL.
                mConnectCount++;
                if (mConnectCount < 6) {
                    // 手机连接WIFI
                    connectWifi(mWifiSSID, mWifiPassword, mWifiCapabilities);
                } else {
                    // WIFI连接失败
                    mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_WIFI_CONNECT_FAIL);
                }
                // Not home yet: the state stays BIND and the bind waits for the home network.
                break;
            }

            // 绑定设备中...
            mLoading.setProgress(80, R.string.progress_bind_device);
            // 状态清空
            mWifiConnectedType = WIFI_CONNECTED_NONE;
            // WIFI名称
            mWifiSSID = ssid;

            // 开始添加设备动作
            Log.i("see1000", "Bind lan device, SN:" + mDeviceInfo.sn);
            // Binds the device found on the camera's access point; MSG_BIND_DEVICE then renames
            // it.
            HMEngine.getEngine().hm_bindDevice(mDeviceInfo.sn, mDeviceInfo.loginKey);
            break;
        case WIFI_CONNECTED_SCAN:	//手机扫描WIFI
            // Runs on the first Wi-Fi connection after the screen opens. That network becomes the
            // home network, its saved password is loaded and the device lists are filled.
            mWifiConnectedType = WIFI_CONNECTED_NONE;
            // 缺省连接WIFI
            mWifiSSID = ssid;
            // 显示历史密码
            restoreWifiPwd();
            // 设备扫描并显示列表
            scanDevice();
            break;
        default:
            mWifiSSID = ssid;
            break;
        }			

        // 更新WIFI显示
        mtvWifiTitle.setText(ssid);
    }

    /**
     * 返回设备列表
     */
    private void backToDeviceList() {
        // 返回设备列表
        Intent intent = new Intent();
        // ListActivity is told through the refresh_device_list extra to reload its devices.
        intent.setClass(this, ListActivity.class);
        // 设置刷新列表标志位置真
        intent.putExtra("refresh_device_list", true);
        startActivity(intent);
    }

    /**
     * 输入框中设置光标在最后
     */
    private void cursorAfter() {
        // Places the cursor after the last character so typing continues the password.
        Editable etable = metPassword.getText();
        Selection.setSelection(etable, etable.length());
    }


    /**============================================== 内部类 =============================================== */
    /**
     * 设备列表Adapter
     *
     */
    public class CameraAdapter extends BaseAdapter {

        /**
         * Draws the outer mCameraList directly, so its count and items always reflect that list.
         */
        private LayoutInflater mInflater = null;

        public CameraAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mCameraList.size();
        }

        @Override
        public Object getItem(int postion) {

            return mCameraList.get(postion);
        }

        @Override
        public long getItemId(int postion) {

            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused. A new view gets a ViewHolder stored in its tag, a recycled
            // view reads it back, and every field is then set again from the row map.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.camera_list_item,	null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_cam_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_cam_item_name);
                holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_cam_item_check);
                holder.wifi = (ImageView) convertView.findViewById(R.id.iv_cam_item_wifi);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Fields are filled only when the list has rows; the view is returned either way.
            if ((convertView != null) && (mCameraList.size() > 0)) {
                holder.icon.setImageResource(Integer.parseInt(mCameraList.get(postion).get(CAMERA_COLUMN_IMAGE).toString()));
                holder.title.setText(mCameraList.get(postion).get(CAMERA_COLUMN_SSID).toString());
                holder.cBox.setChecked(Boolean.parseBoolean(mCameraList.get(postion).get(CAMERA_COLUMN_IS_CHECKED).toString()));

                // The Wi-Fi marker shows only on access-point rows. Setting GONE on wired rows
                // clears it from a recycled view.
                if (Integer.parseInt(mCameraList.get(postion).get(CAMERA_COLUMN_TYPE).toString()) == CAMERA_TYPE_WIRELESS) {
                    holder.wifi.setVisibility(View.VISIBLE);
                } else {
                    holder.wifi.setVisibility(View.GONE);
                }

            }
            return convertView;

        }

        /**
         * Also read by the list's click handler, which toggles cBox through the view's tag.
         */
        public final class ViewHolder {

            public ImageView icon;
            public TextView title;
            public CheckBox cBox;
            public ImageView wifi;
        }
    } // End the CameraAdapter


    /**
     * 刷新设备列表任务
     *
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * The one-second sleep is the only background work. The reload is posted to the UI thread,
         * and its rows arrive later through the scan receiver and the LAN callback.
         */
        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // 休眠1s
                Thread.sleep(1000);
                // The camera list is the adapter's: it is cleared and filled on the UI thread.
                runOnUiThread(new Runnable() { public void run() {
                // 更新无线相机设备信息并显示
                updateWifiCameraList();
                // 更新有线相机设备信息并显示
                updateLanCameraList();
                }});

            } catch (InterruptedException e) {
                // An interrupted sleep skips the reload, but onPostExecute still ends the pull.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Ends the pull-to-refresh animation; the list content keeps arriving from the scan and
         * search callbacks.
         */
        @Override
        protected void onPostExecute(String[] result) {
            // 刷新页面数据
            mCameraAdapter.notifyDataSetChanged();
            // 下拉刷新完成
            mlvCameraList.onRefreshComplete();

            super.onPostExecute(result);
        }

    } // End the RefreshTask


    /**
     * 设备WIFI列表Adapter
     *
     */
    public class WifiAdapter extends BaseAdapter {

        private Context mContext = null;

        public WifiAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {

            return mWifiList.size();
        }

        @Override
        public Object getItem(int postion) {

            return mWifiList.get(postion);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, so rows other than the connected one need
            // no reset of color or status.
            View wifiListItem = LayoutInflater.from(mContext).inflate(R.layout.wifi_list_item, null);
            Holder holder = new Holder();
            holder.name = (TextView) wifiListItem.findViewById(R.id.tv_wifi_item_name);
            holder.status = (TextView) wifiListItem.findViewById(R.id.tv_wifi_item_status);
            holder.level = (ImageView) wifiListItem.findViewById(R.id.iv_wifi_item_wifi);
            wifiListItem.setTag(holder);

            if ((wifiListItem != null) && (mWifiList.size() > 0)) {
                holder.name.setText(mWifiList.get(position).get(WIFI_COLUMN_SSID).toString());
                holder.level.setImageResource(Integer.parseInt(mWifiList.get(position).get(WIFI_COLUMN_LEVEL).toString()));
                // The connected network is highlighted and its status label is shown.
                if (Boolean.parseBoolean(mWifiList.get(position).get(WIFI_COLUMN_IS_CONNECTED).toString()) == true) {
                    // 字体颜色
                    holder.name.setTextColor(Color.parseColor("#0093DE"));
                    // 是否已连接标志
                    holder.status.setVisibility(View.VISIBLE);
                }
            }

            return wifiListItem;
        }

        public class Holder {
            public TextView  name    = null;
            public TextView  status  = null;
            public ImageView level   = null;
        }

    } // End the WifiAdapter
}
