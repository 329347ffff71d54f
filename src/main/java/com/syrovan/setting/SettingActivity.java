/*
 * Builds the settings screen: a push on/off switch with camera and time-range pickers, a privacy
 * switch applied to the server and to each device, a pan-tilt speed dial, a desktop shortcut, an
 * update check and a platform address dialog. onCreate looks up the views, gives each row and its
 * button the same private action, and fills the push summary from the "user_info" preferences.
 * Switching push changes the push SDK, TokenManager, PushService, the stored push_status and the
 * engine's mIsPushRunning flag together so they agree. A privacy change first sends every device
 * SN to the server, then logs into each device on one background thread to set it there. The
 * static mLoading and DownloadService.act point at this activity from onCreate until onDestroy.
 */
package com.syrovan.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.custom.HMLoading;
import com.syrovan.custom.HMTitle;
import com.syrovan.custom.HMTurn;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.push.PushService;
import com.syrovan.push.TokenManager;
import com.syrovan.trafficstat.MyApplication;
import com.syrovan.upgrade.DownloadService;
import com.syrovan.upgrade.PhoneInfo;
import com.igexin.sdk.PushManager;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App通用设置.
 */
public class SettingActivity extends HMBaseActivity
{
    /** 隐私设置选择框 */
    private CheckBox mcbPrivacy = null;
    /** 消息推送开关 */
    private CheckBox mcbSwitchPush = null;

    /** 标题布局 */
    private HMTitle mTitle = null;

    /** 加载提示UI */
    public static HMLoading mLoading = null;

    /** 选择摄像机 */
    private ImageButton mibSelectCamera = null;
    /** 选择报警时间 */
    private ImageButton mibSelectAlarmTime = null;
    /** 桌面快捷方式 */
    private ImageButton mibAddShortcut = null;
    /** 平台地址设置 */
    private ImageButton miPlatformAddressButton = null;
    /** 手机客户软件版本更新 */
    private ImageButton mibCheckUpdate = null;
    /** 推送时间描述 */
    private TextView mtvTimeDetail = null;
    /** 推送摄像机数量描述 */
    private TextView mtvCameraDetail = null;
    
    /**
     * Row that opens the camera picker; the push switch hides it while push is on and shows it
     * while push is off.
     */
    private RelativeLayout mrlSelectCamera = null;
    /**
     * Row that opens the alarm time picker; it is shown and hidden together with mrlSelectCamera.
     */
    private RelativeLayout mrlSelectAlarmTime = null;
    /** 选择快捷键布局 */
    private RelativeLayout mrlSelectShortcut = null;
    /** 平台地址布局 */
    private RelativeLayout mrlPlatformAddress = null;
    /** 手机客户软件版本更新布局 */
    private RelativeLayout mrlCheckUpdate = null;

    /** 云台速度调节 */
    private HMTurn mturnPTZSpeed = null;
    /** 推送开始时间 */
    private String mPushTimeStart = "00:00";
    /** 推送结束时间 */
    private String mPushTimeEnd = "23:59";
    /** 选定推送设置SN列表 */
    private String mPushSNs = "";
    /** 选定推送设置数量 */
    private int mPushCount = 0;
    /** 总的推送设置数量 */
    private int mAllPushCount = 0;
    /** 是否全部推送 */
    private boolean mPushForAll = true;
    /** 设备列表 */
    private final List<Integer> mNodeList = new ArrayList<Integer>();
    /** 隐私设置状态 */
    private int mPrivacy = 0;
    /** Runs the privacy toggles' device logins one at a time. */
    private static final ExecutorService PRIVACY_WORK = Executors.newSingleThreadExecutor();
    /** 是否主程序调用版本更新  */
    public static final String IS_MAIN_UPGRADE = "isMain";

    /**
     * Finds the views, attaches the listeners, then loads the saved values. mLoading is created
     * near the end, and the listeners that use it run only on later user taps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        // 将当前Activity赋值给DownloadService
        DownloadService.act = this;

        mTitle = (HMTitle) findViewById(R.id.rl_list_title);
        mcbPrivacy = (CheckBox) findViewById(R.id.cb_setting_shutdown);
        // mcbPrivacy is bound to the cb_setting_shutdown view and mcbSwitchPush to
        // cb_setting_privacy. What each switch controls follows from the field and its listener,
        // not from the view id.
        mcbSwitchPush = (CheckBox) findViewById(R.id.cb_setting_privacy);

        mibSelectCamera = (ImageButton) findViewById(R.id.switch_setting_select_camera);
        mibSelectAlarmTime = (ImageButton) findViewById(R.id.switch_setting_select_time);
        mibAddShortcut = (ImageButton) findViewById(R.id.switch_setting_desktop_shortcut);
        mibCheckUpdate = (ImageButton) findViewById(R.id.switch_setting_check_update);
        miPlatformAddressButton = (ImageButton) findViewById(R.id.switch_setting_platform_address);
        mibCheckUpdate = (ImageButton) findViewById(R.id.switch_setting_check_update);
        miPlatformAddressButton = (ImageButton) findViewById(R.id.switch_setting_platform_address);

        mtvTimeDetail = (TextView) findViewById(R.id.tv_setting_select_time_des);
        mtvCameraDetail = (TextView) findViewById(R.id.tv_setting_select_camera_des);

        mrlSelectCamera = (RelativeLayout) findViewById(R.id.rl_setting_select_camera);
        mrlSelectAlarmTime = (RelativeLayout) findViewById(R.id.rl_setting_select_time);
        /** 选择快捷键布局 */
        mrlSelectShortcut = (RelativeLayout) findViewById(R.id.rl_setting_desktop_shortcut);

        /** 手机客户软件版本更新布局 */
        mrlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_setting_check_update);
        /** 平台地址布局 */
        mrlPlatformAddress = (RelativeLayout) findViewById(R.id.rl_setting_platform_address);
        /** 手机客户软件版本更新 */
        mrlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_setting_check_update);

        mturnPTZSpeed = (HMTurn) findViewById(R.id.turn_setting_set_speed);
        
        // Each clickable row and its ImageButton call the same private method, so a tap on either
        // has the same effect.
        mrlSelectCamera.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectCamera();
            }
        });
        
        mrlSelectAlarmTime.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectAlarmTime();
            }
        });
        
        // 桌面快捷方式点击事件
        mrlSelectShortcut.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addShortcut();
            }
        });
        
        // 检查手机更新
        mrlCheckUpdate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                checkUpdate();
            }
        });
        
        // 设置平台地址
        mrlPlatformAddress.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setPlatfomAddress();
            }
        });

        // The platform address button gets its own listener as well, matching the
        // mrlPlatformAddress row.
        miPlatformAddressButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setPlatfomAddress();
            }
        });
        
        // 判断push状态，隐藏选择摄像头和选择时间
        if (mcbSwitchPush.isChecked())
        {
        	mrlSelectCamera.setVisibility(View.GONE);
        	mrlSelectAlarmTime.setVisibility(View.GONE);
        }
        
        // 判断push状态，置消息推送选择框的状态
        boolean isPushEnabled = PushManager.getInstance().isPushTurnedOn(MyApplication.mContext);
        // Sets the switch from the push SDK's current state before the switch's listener is
        // attached below. Because of that order, this setChecked only mirrors the state and does
        // not start or stop push.
        if (isPushEnabled)
        {
        	mcbSwitchPush.setChecked(true);
        }
        else
        {
        	mcbSwitchPush.setChecked(false);
        }

        // 设置消息推送点击监听
        mcbSwitchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        	{
				// Turning push on runs startPush and then startPushService. Turning it off undoes
				// the same two steps in the same order. The picker rows are hidden while push is
				// on and shown while it is off.
				if (isChecked)
				{
					// 隐藏选择摄像机和选择时间UI
					mrlSelectCamera.setVisibility(View.GONE);
					mrlSelectAlarmTime.setVisibility(View.GONE);
					startPush();
					startPushService();
				}
				else
				{
					// 显示选择摄像机和选择时间UI
					mrlSelectCamera.setVisibility(View.VISIBLE);
					mrlSelectAlarmTime.setVisibility(View.VISIBLE);
					stopPush();
					stopPushService();
				}
        	}
        });
        
        // 设置服务器隐私状态
        mcbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // 设置隐私状态为ENABLE
                    mLoading.showLoadingAnimation();
                    // The two branches differ only in mPrivacy, 1 to enable and 0 to disable.
                    // setServerPrivacy must run first because it rebuilds mNodeList, and
                    // setDevicePrivacy copies that list.
                    mPrivacy = 1;
                    setServerPrivacy();
                    setDevicePrivacy();
                    mLoading.clearLoadingAnimation();
                }
                else
                {
                    // 设置隐私状态为DISABLE
                    mLoading.showLoadingAnimation();
                    mPrivacy = 0;
                    setServerPrivacy();
                    setDevicePrivacy();
                    mLoading.clearLoadingAnimation();
                }
            }
        });

        // 设置按钮点击事件
        mibSelectCamera.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectCamera();
            }
        });
        mibSelectAlarmTime.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectAlarmTime();
            }
        });
        mibAddShortcut.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addShortcut();
            }
        });
        
        mibCheckUpdate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                checkUpdate();
            }
        });
        
        // Each turn stores the dial's value through HMTool.setPTZSpeed and confirms with a toast.
        mturnPTZSpeed.setOnTurnListen(new HMTurn.OnTurnListener()
        {
            public void onTurn()
            {
                HMTool.setPTZSpeed(SettingActivity.this, mturnPTZSpeed.getVolume());
                Toast.makeText(SettingActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the dial at the last stored speed.
        mturnPTZSpeed.setVolume(HMTool.getPTZSpeed(this));
        // Built with this activity and kept in a static field, so onDestroy clears its animation
        // and sets the field to null to drop the reference.
        mLoading = new HMLoading(this, false);
        // Paired with unregPushMsgReceiver in onDestroy.
        mTitle.regPushMsgReceiver();
        
        // 获取推送信息
        getPushInfo();
        // Must follow getPushInfo, which fills the fields this displays.
        updatePushViews();
        
        // 平台部分隐藏：只有特定业务版本才显示平台
        if (HMEngine.getEngine().getData().mAppBusiness == HMMsgDefines.HUAMAI_CLOUD_ALARM)
        {
        	// The platform row is made visible only for this one business type. For every other
        	// type it keeps the visibility set by the layout.
        	mrlPlatformAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Resets the title's push message count each time the screen becomes visible.
        mTitle.resetPushMsgCount();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
     // 判断push状态，隐藏选择摄像头和选择时间
        if (mcbSwitchPush.isChecked())
        {
        	// Hides the picker rows again when returning with push on. This method never re-shows
        	// them when push is off.
        	mrlSelectCamera.setVisibility(View.GONE);
        	mrlSelectAlarmTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mTitle.unregPushMsgReceiver();

        // Clears the static reference set at the start of onCreate, so DownloadService no longer
        // points at this finished activity.
        DownloadService.act = null;

        // Closes the update dialog if it is still on screen, so it does not outlive this screen.
        if (DownloadService.dlg != null && DownloadService.dlg.isShowing())
        {
            DownloadService.dlg.dismiss();
        }

        Log.d("see1000", "DownloadService Dialog is dismiss");

        // Stops any running animation before the static reference is dropped.
        if(mLoading != null && mLoading.isShowLoading())
        {
            mLoading.clearLoadingAnimation();
        }
        mLoading = null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is handled alike. On RESULT_OK the push fields are re-read from
        // preferences and the summary is redrawn; any other result leaves the display unchanged.
        if (resultCode == RESULT_OK)
        {
            getPushInfo();
            updatePushViews();
        }
    }

    @Override
    public void onMessageHandled()
    {
        // Replaces the base class handlers. mSubHandler ends the loading animation on both the
        // token-save success message and the failure message, so either outcome takes the spinner
        // down.
        mSubHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case HMMsgDefines.MSG_SAVE_TOKEN:
                        mLoading.clearLoadingAnimation();
                        break;

                    case HMMsgDefines.MSG_SAVE_TOKEN_FAIL:
                        mLoading.clearLoadingAnimation();
                        break;

                    default:
                        break;
                }
            }
        };

        // mUIHandler handles download progress by passing MSG_LOADING_TEXT's arg1 and arg2
        // straight to mLoading.setProgressText.
        mUIHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // 下载进度
                    case HMMsgDefines.MSG_LOADING_TEXT:
                        mLoading.setProgressText(msg.arg1, msg.arg2);
                        break;

                    default:
                        break;
                }
            }
        };
    }
    
    /**
     * 启动推送.
     */
    private void startPush()
    {
        // 开启个推服务
        PushManager.getInstance().initialize(MyApplication.mContext);
        // The SDK is initialized before push is turned on. TokenManager then records the enabled
        // state and saves the token with true.
        PushManager.getInstance().turnOnPush(MyApplication.mContext);
        
        TokenManager.setPushEnabled(true);
        TokenManager.saveToken(true);
    }
    
    /**
     * 停止推送.
     */
    private void stopPush()
    {
        // 关闭个推服务
        PushManager.getInstance().turnOffPush(MyApplication.mContext);
        // Push is turned off before the SDK service is stopped, and TokenManager gets the matching
        // false values.
        PushManager.getInstance().stopService(MyApplication.mContext);
        
        TokenManager.setPushEnabled(false);
        TokenManager.saveToken(false);
    }
    
    /**
     * Starts PushService and stores PUSH_SERVICE_ON under "push_status" with commit, which writes
     * synchronously. It then sets mIsPushRunning, so the service, the preferences and the engine
     * data agree.
     */
    private void startPushService()
    {
        Intent intent = new Intent(SettingActivity.this, PushService.class);
        startService(intent);
        
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("push_status", HMMsgDefines.PUSH_SERVICE_ON);
        editor.commit();
        
        HMEngine.getEngine().getData().mIsPushRunning = true;
    }
    
    /**
     * Exact inverse of startPushService: it stops the service, stores PUSH_SERVICE_OFF and clears
     * mIsPushRunning.
     */
    private void stopPushService()
    {
        Intent intent = new Intent(SettingActivity.this, PushService.class);
        stopService(intent);
        
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("push_status", HMMsgDefines.PUSH_SERVICE_OFF);
        editor.commit();
        
        HMEngine.getEngine().getData().mIsPushRunning = false;
    }
    
    private void selectCamera()
    {
		Intent intent = new Intent();
    	intent.setClass(SettingActivity.this, SelectCamera.class);
    	// The request code comes back in onActivityResult, which ignores it and reacts only to
    	// RESULT_OK.
    	startActivityForResult(intent, HMMsgDefines.INTENT_SELECT_CAMERA);
    }
    
    private void selectAlarmTime()
    {
    	Intent intent = new Intent();
    	intent.setClass(SettingActivity.this, SelectAlarmTime.class);
    	startActivityForResult(intent, HMMsgDefines.INTENT_SELECT_ALARM_TIME);
    }
    
    /**
     * 添加程序快捷方式到桌面.
     */
    private void addShortcut()
    {
        // Launcher install-shortcut broadcast. The name comes from app_name, and "duplicate" set
        // to false asks the launcher not to add a second icon. The shortcut launches the activity
        // named by the string in comp with ACTION_MAIN.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        
        shortcut.putExtra("duplicate", false); // 不允许重复创建
        
        ComponentName comp = new ComponentName(this, "com.syrovan.client.LauchActivity");
        
        // 快捷方式的动作
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        
        // Whether an icon appears depends on the launcher handling this broadcast, and no result
        // comes back to this screen.
        sendBroadcast(shortcut);
    }
    
    /**
     * 设置平台地址.
     */
    private void setPlatfomAddress()
    {
        // Opens PlatFormDialog on this activity; this method does nothing further with it.
        PlatFormDialog dialog = new PlatFormDialog(this);
        dialog.show();
    }
    
    /**
     * 手机软件版本更新.
     */
    private void checkUpdate()
    {
      // Shows the loading animation with the check-update text, then decides from engine data
      // alone. A null mApkUpgradeInfo clears the spinner and shows the up-to-date toast.
      mLoading.showLoadingAnimation();
      mLoading.setProgress(100, R.string.progress_check_update);
        if (HMEngine.getEngine().getData().mApkUpgradeInfo == null)
        {
            mLoading.clearLoadingAnimation();
            Toast.makeText(getApplicationContext(), R.string.app_is_new, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // IS_MAIN_UPGRADE is passed as false for an upgrade started from this screen. If
            // DownloadService is already running, it is stopped and then started again with this
            // intent.
            Intent intentService = new Intent(this, DownloadService.class);
              intentService.putExtra(SettingActivity.IS_MAIN_UPGRADE, false);

              if (!PhoneInfo.isServiceRunning(this, "com.syrovan.upgrade.DownloadService"))
              {
                  startService(intentService);
              }
              else
              {
                  stopService(intentService);
                  startService(intentService);
              }
        }
    }
    
    private void setServerPrivacy()
    {
        // Rebuilds mNodeList on every call, so it matches the engine's current device list.
        mNodeList.clear();
        int count = HMEngine.getEngine().hm_getAllDeviceCount();
        String sns = "";
        for (int i = 0; i < count; i++)
        {
            int nodeId = HMEngine.getEngine().hm_getAllDeviceAt(i);
            // Example: nodes with SNs "A1" and "B2" build "A1,B2,", and the trailing comma is cut
            // below to give "A1,B2".
            sns += HMEngine.getEngine().hm_getDeviceSn(nodeId) + ",";
            mNodeList.add(nodeId);
        }
        
        // 没有设备时不设置
        if("".equals(sns))
        {
            // With zero devices, sns stays empty and nothing is sent. mNodeList is then empty too,
            // so setDevicePrivacy loops over nothing.
            return;
        }
        
        sns = sns.substring(0, sns.length() - 1);
        // A single call carries every SN together with the 0 or 1 privacy value.
        HMEngine.getEngine().hm_setServerPrivacy(sns, mPrivacy);
    }
    
    private void setDevicePrivacy()
    {
        // Devices are handled one after another because each login reads the target from the
        // shared engine data, mNodeId, and sets getCurDevice().mUserID. So are toggles: each takes
        // its devices and value now and runs after the one before.
        final List<Integer> nodes = new ArrayList<Integer>(mNodeList);
        final int privacy = mPrivacy;
        PRIVACY_WORK.execute(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < nodes.size(); i++)
                {
                    //登录设备
                    HMEngine.getEngine().getData().mNodeId = nodes.get(i);
                    HMEngine.getEngine().jni_loginEx();
                    // A non-zero mUserID on the current device is the only sign of a successful
                    // login; the return value of jni_loginEx is not checked.
                    if(HMEngine.getEngine().getData().getCurDevice().mUserID != 0)
                    {
                        Log.i("see1000", "[Priacy] login success.");
                        
                        //设置设备隐私
                        HMEngine.getEngine().getData().mPrivacyUserId = HMEngine.getEngine().getData().getCurDevice().mUserID;
                        // The user id and privacy value reach the native call through the shared
                        // engine data, so both must be set before jni_setDevicePrivacy runs.
                        HMEngine.getEngine().getData().mPrivacy = privacy;
                        
                        // jni_setDevicePrivacy returns 0 on success. A failure is only logged, and
                        // the logout below still runs.
                        if (HMEngine.getEngine().jni_setDevicePrivacy() == 0)
                        {
                            Log.i("see1000", "[Priacy] Set device privacy success.");
                        }
                        else
                        {
                            Log.e("see1000", "[Priacy] Set device privacy fail.");
                        }
                        
                        
                        //退出设备
                        if (HMEngine.getEngine().jni_logout() == 0)
                        {
                            Log.i("see1000", "[Priacy] logout success.");
                        }
                        else
                        {
                            Log.e("see1000", "[Priacy] logout fail.");
                        }
                    }
                    else
                    {
                        // A failed login is logged, and the loop moves straight to the next node
                        // with no retry.
                        Log.e("see1000", "[Priacy] login fail.");
                    }
                }
            }
        });
    }
    
    private void getPushInfo()
    {
        // The device count is the default for both counts. For example, with 5 devices and nothing
        // saved, the summary reads "(5/5)" and the time reads "00:00 - 23:59".
        int allDeviceCount = HMEngine.getEngine().hm_getAllDeviceCount();
        
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        mPushTimeStart = sp.getString("push_time_start", "00:00");
        mPushTimeEnd = sp.getString("push_time_end", "23:59");
        mPushSNs = sp.getString("push_device_detail", "");
        mPushForAll = sp.getBoolean("push_for_all", true);
        mPushCount = sp.getInt("push_device_count", allDeviceCount);
        mAllPushCount = sp.getInt("push_device_all_count", allDeviceCount);
    }
    
    private void updatePushViews()
    {
        // Example: mPushCount 2 and mAllPushCount 5 show "(2/5)"; start "08:00" and end "20:00"
        // show "08:00 - 20:00".
        mtvCameraDetail.setText("(" + mPushCount + "/" + mAllPushCount + ")");
        mtvTimeDetail.setText(mPushTimeStart + " - " + mPushTimeEnd);
    }
}
