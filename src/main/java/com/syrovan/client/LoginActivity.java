/*
 * Drives the login screen: it copies typed or remembered credentials into the engine's login info,
 * starts the connection, and then steps through a chain of engine requests one handler message at
 * a time until ListActivity opens or an error label appears. The chain runs device list, user
 * info, optional transfer info, tree, then tree sort. Up to three remembered accounts are kept in
 * the "user_info" preferences as user1..3/pwd1..3 and mirrored in mPopupList, which backs the
 * account drop-down. One Timer drives both the ad pager rotation and the captcha countdown; its
 * tasks post to handlers so views are touched only on the main thread. After a successful login it
 * also starts or stops push delivery, and on creation it asks the engine for APK upgrade info.
 */
package com.syrovan.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.account.RegisterActivity;
import com.syrovan.account.RetrievePwdActivity;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMImageButton;
import com.syrovan.custom.HMLoading;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMPool;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.push.PushService;
import com.syrovan.push.TokenManager;
import com.syrovan.setting.PlatFormDialog;
import com.syrovan.trafficstat.MyApplication;
import com.syrovan.trafficstat.ThreadManager;
import com.syrovan.trafficstat.TrafficStatistic;
import com.syrovan.upgrade.DownloadService;
import com.syrovan.upgrade.PhoneInfo;
import com.syrovan.widget.IMDialog;
import com.igexin.sdk.PushManager;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends HMBaseActivity
{
    /**
     * Page indices of the ad pager; MSG_SWITCH_AD wraps from AD_INDEX_2 back to AD_INDEX_0.
     */
    private static final int AD_INDEX_0 = 0;
    private static final int AD_INDEX_1 = 1;
    private static final int AD_INDEX_2 = 2;

    /**
     * Caps the remembered-account list at three, matching the three user/pwd slot pairs in
     * preferences.
     */
    private static final int MAX_REMEMBER_ME_COUNT = 3;

    /**
     * Used as switch cases on the list size in saveRememberMe, so each value selects how many
     * slots are written.
     */
    private static final int REMEMBER_ME_ITEM_1 = 1;
    private static final int REMEMBER_ME_ITEM_2 = 2;
    private static final int REMEMBER_ME_ITEM_3 = 3;

    private EditText metUser = null;
    private EditText metPassword = null;
    private CheckBox mcbRemember = null;
    private HMImageButton mbtnLogin = null;
    private ImageButton mibShowPopup = null;
    private TextView mtvAD = null;
    private ImageView mivAD = null;

    /**
     * Holds RememberData entries with the most recently used account first; index 0 is what lands
     * in the user1/pwd1 slot.
     */
    private final List<Object> mPopupList = new ArrayList<Object>();
    private PopupWindow mPopupWindow = null;
    private PopupAdapter mPopupAdapter = null;
    private ListView mListView = null;

    private TextView mtvRegisger = null;
    private TextView mtvRetirevePwd = null;

    private TextView mtvLoginFail = null;

    private ViewPager mADViewPager = null;
    private ADAdapter mADAdapter = null;
    private List<View> mADList = null;


    private HMLoading mLoading = null;
    private HMAlertDialog mAlertDialog = null;
    private Button mBtnPlatform = null;
    private Button mBtnShareVideo = null;
    private Button mBtnGetCode = null;
    private Button mBtnGetCodeAgain = null;

    private SharedPreferences mSharedPreferences = null;

    private String user = null;
    private String password = null;

    /**
     * Shared by the ad rotation and the captcha countdown, so both tasks run on this one timer
     * thread; it is nulled after cancel, and the captcha path builds a new one when it finds null.
     */
    private Timer mTimer = new Timer();
    /**
     * Seconds left before the captcha can be requested again; it is reset to 300 on each
     * successful request and decremented once per second, which gives a five-minute wait.
     */
    private int mTime = 300;
    private final TimerTask mTimerTask = new TimerTask()
    {

        @Override
        public void run()
        {
            mTime--;
            mSubHandler.sendEmptyMessage(HMMsgDefines.MSG_COUNT_DOWN);

            if (mTime == 0)
            {
                mTimer.cancel();
                mTimer = null;
            }
        }
    };

    /**
     * The order of these steps matters. initView must run first because the later steps use
     * metUser and mLoading. setListener runs after getRememberMe, so the user-field watcher does
     * not wipe the remembered password that was just filled in.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        initView();
        getRememberMe();
        checkIfAutoLogin();
        setListener();

        // The platform-address button starts hidden and is shown only for this one app business
        // value.
        if (HMEngine.getEngine().getData().mAppBusiness == HMMsgDefines.HUAMAI_CLOUD_ALARM)
        {
            mBtnPlatform.setVisibility(View.VISIBLE);
        }

        // check for an APK upgrade
        mUIHandler.sendEmptyMessageDelayed(HMMsgDefines.MSG_CHECK_NEW_VERSION, 0);

        ThreadManager.instance();
        TrafficStatistic.getInstance().init();

        // Static back-reference used by the download service; onDestroy clears it and dismisses
        // DownloadService.dlg.
        DownloadService.act = this;
    }

    /**
     * Re-reads slot 1 each time the screen returns, so a change made by another screen shows up.
     * The user must be set before the password, because the user-field watcher clears the password
     * on every user change.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d("LoginAcvitity:", "onResume");
        mSharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        metUser.setText(mSharedPreferences.getString("user1", ""));
        metPassword.setText(mSharedPreferences.getString("pwd1", ""));
    }

    /**
     * Connects straight away when the launching intent carries autologin=true. It does not set
     * credentials, so it relies on whatever user and password are already in the engine's
     * mLoginServerInfo.
     */
    private void checkIfAutoLogin()
    {
        Intent intentGet = getIntent();
        boolean isAutoLogin = intentGet.getBooleanExtra("autologin", false);

        if (isAutoLogin)
        {
            mLoading.showLoadingAnimation();
            HMEngine.getEngine().hm_connectServer();
        }
    }

    @SuppressLint("InlinedApi")
    private void initView()
    {
        metUser = (EditText) this.findViewById(R.id.user);
        metPassword = (EditText) this.findViewById(R.id.password);
        mcbRemember = (CheckBox) this.findViewById(R.id.remember);
        mbtnLogin = (HMImageButton) this.findViewById(R.id.login_button);
        mibShowPopup = (ImageButton) this.findViewById(R.id.show_popup);
        mtvAD = (TextView) this.findViewById(R.id.text_ad);
        mivAD = (ImageView) this.findViewById(R.id.dot_ad);
        mtvRegisger = (TextView) this.findViewById(R.id.text_register);
        mtvRetirevePwd = (TextView) this.findViewById(R.id.text_retireve);

        mtvLoginFail = (TextView) this.findViewById(R.id.tv_login_fail);
        mBtnPlatform = (Button) this.findViewById(R.id.btn_platform_address);
        mBtnShareVideo = (Button) this.findViewById(R.id.btn_share_vedio);

        mBtnGetCode = (Button) this.findViewById(R.id.btn_get_code);
        mBtnGetCodeAgain = (Button) findViewById(R.id.btn_get_code_aqain);

        // Restricts the user field to a numeric or phone keyboard.
        metUser.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);

        mSharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);

        // Text is set here before setListener attaches the watcher, so this password survives;
        // getRememberMe then overwrites both fields with the first remembered account, if there is
        // one.
        metUser.setText(mSharedPreferences.getString("user1", ""));
        metPassword.setText(mSharedPreferences.getString("pwd1", ""));

        mLoading = new HMLoading(this, true);
        mAlertDialog = new HMAlertDialog(this);

        initLoginAD();

        HMTool.checkNetworkStatus(this);
    }

    /**
     * All listeners are attached here. The login and guest paths only start the connection;
     * everything after that is driven by the handlers assigned in onMessageHandled.
     */
    private void setListener()
    {

        // Opens an intro dialog whose positive button launches BuyActivity and whose negative
        // button only closes it.
        View v = findViewById(R.id.btn_buy);
        v.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final IMDialog mDialog = new IMDialog(LoginActivity.this);
                mDialog.setTitle("学安宝业务介绍");
                mDialog.setCoustomView(R.layout.intrduce);
                mDialog.setPositiveButton(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this,
                                BuyActivity.class));
                        mDialog.dismiss();
                    }
                });
                mDialog.setNegativeButton(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        mDialog.dismiss();
                    }
                });

                mDialog.show();
            }
        });
        mbtnLogin.setOnClickHandler(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes an upgrade dialog left open by the download service, so it does not cover
                // the loading animation.
                if (DownloadService.dlg != null && DownloadService.dlg.isShowing())
                {
                    DownloadService.dlg.dismiss();
                }
                user = metUser.getText().toString().trim();
                password = metPassword.getText().toString().trim();
                // The network check comes first, so with no network the empty-field toasts are
                // never shown.
                if (!HMTool.isNetworkAvailable(getApplicationContext()))
                    showNetworkErrorDialog();
                else
                {
                    if (user.equals(""))
                    {
                        Toast.makeText(getApplicationContext(), R.string.login_no_user,
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (password.equals(""))
                    {
                        Toast.makeText(getApplicationContext(), R.string.login_no_pwd,
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Fills the shared login info that hm_connectServer reads; the device
                        // model and OS release go along with the credentials. The loading dialog
                        // starts at 0 percent and the handler chain moves it to 20, 40, 60, 80 and
                        // 100.
                        HMEngine.getEngine().getData().mLoginServerInfo.user = user;
                        HMEngine.getEngine().getData().mLoginServerInfo.password = password;
                        HMEngine.getEngine().getData().mLoginServerInfo.model = Build.MODEL;
                        HMEngine.getEngine().getData().mLoginServerInfo.version = Build.VERSION.RELEASE;

                        HMEngine.getEngine().hm_connectServer();
                        mLoading.showLoadingAnimation();
                        mLoading.setProgress(0, R.string.progress_login_server);
                    }
                }
            }
        });

        mibShowPopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPopupWindow();
            }
        });

        mtvRegisger.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }

        });

        mtvRetirevePwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RetrievePwdActivity.class);
                startActivity(intent);
            }
        });

        // Any edit to the user name clears the password, so a password never stays paired with a
        // different account. Code that fills both fields must therefore set the user first.
        metUser.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
                metPassword.setText("");
            }
        });

        mBtnPlatform.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showPlatformDialog();
            }
        });

        // Logs in with fixed "guest" credentials. It sets mIsShareUser so that, on success, the
        // remember-me list and saved user info are left untouched.
        mBtnShareVideo.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String muser = "guest";
                String mpwd = "guest";
                if (!HMTool.isNetworkAvailable(getApplicationContext()))
                    showNetworkErrorDialog();
                else
                {
                    if (muser.equals("") && mpwd.equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "不能获取", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        HMEngine.getEngine().getData().mLoginServerInfo.user = muser;
                        HMEngine.getEngine().getData().mLoginServerInfo.password = mpwd;
                        HMEngine.getEngine().getData().mLoginServerInfo.model = Build.MODEL;
                        HMEngine.getEngine().getData().mLoginServerInfo.version = Build.VERSION.RELEASE;

                        HMEngine.getEngine().hm_connectServer();
                        mLoading.showLoadingAnimation();
                        mLoading.setProgress(0, R.string.progress_login_server);

                        HMEngine.getEngine().getData().mIsShareUser = true;
                    }
                }
            }
        });

        // Requests a captcha for the typed user. Here the empty check comes before the network
        // check, unlike the login button. The reply arrives as MSG_REQUEST_AUTH_CAPTCHA or its
        // _FAIL variant.
        mBtnGetCode.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                user = metUser.getText().toString().trim();
                if (user.equals(""))
                {
                    Toast.makeText(getApplicationContext(), R.string.login_no_user,
                            Toast.LENGTH_SHORT).show();
                }
                else if (!HMTool.isNetworkAvailable(getApplicationContext()))
                {
                    showNetworkErrorDialog();
                }
                else
                {
                    HMEngine.getEngine().hm_requestAuthCaptcha(user, user);
                    mLoading.showLoadingAnimation();
                }

            }
        });
    }

    /**
     * Returns the installed versionName, or "" if the package lookup fails; MSG_CHECK_NEW_VERSION
     * skips the upgrade request when it gets "".
     */
    public String getVersionName()
    {
        String strVersion = "";
        try
        {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersion = packInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return strVersion;
    }

    /**
     * After the default finish, the whole process is shut down by exitApplication, not just this
     * screen.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        exitApplication();
    }

    protected void onDestroy()
    {
        super.onDestroy();

        // Closes any alert still showing, stops the download service from reaching this activity,
        // and stops the shared timer so ad and countdown ticks do not post to handlers after the
        // screen is gone.
        mAlertDialog.dismissAlertDialog();

        DownloadService.act = null;

        if (DownloadService.dlg != null && DownloadService.dlg.isShowing())
        {
            DownloadService.dlg.dismiss();
        }

        // the ad rotation ends with the screen
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Assigns the two handlers used throughout the class. mSubHandler receives engine results and
     * countdown ticks; mUIHandler receives the version check, ad switching and loading text. Both
     * must exist before onCreate posts MSG_CHECK_NEW_VERSION.
     */
    public void onMessageHandled()
    {
        mSubHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Each finished login step requests the next one until the tree is sorted.
                switch (msg.what)
                {
                    // The connect succeeded, so the next step is the device list at 20 percent. A
                    // connect failure instead arrives as MSG_CONNECT_SERVER_FAIL, which does not
                    // call hm_disconnectServer.
                    case HMMsgDefines.MSG_CONNECT_SERVER:
                        mLoading.setProgress(20, R.string.progress_get_device_list);
                        HMEngine.getEngine().hm_getDeviceList();
                        break;

                    case HMMsgDefines.MSG_GET_DEVICE_LIST:
                        mLoading.setProgress(40, R.string.progress_get_user_info);
                        HMEngine.getEngine().hm_getUserInfo();
                        break;

                    // A non-zero useTransferService adds a transfer-info step before the tree.
                    // Both branches show 60 percent, so the bar does not move for the extra step.
                    case HMMsgDefines.MSG_GET_USER_INFO:

                        if (HMEngine.getEngine().getData().mUserInfo.useTransferService != 0)
                        {
                            mLoading.setProgress(60, R.string.progress_get_transfer_info);
                            HMEngine.getEngine().hm_getTransferInfo();
                        }
                        else
                        {
                            mLoading.setProgress(60, R.string.progress_get_tree);
                            HMEngine.getEngine().hm_getTree();
                        }

                        break;

                    case HMMsgDefines.MSG_GET_TRANSFER_INFO:
                        mLoading.setProgress(60, R.string.progress_get_tree);
                        HMEngine.getEngine().hm_getTree();
                        break;

                    // A failed transfer-info request does not abort the login; it falls through to
                    // the tree request just like a success.
                    case HMMsgDefines.MSG_GET_TRANSFER_INFO_FAIL:
                        mLoading.setProgress(60, R.string.progress_get_tree);
                        HMEngine.getEngine().hm_getTree();
                        break;

                    case HMMsgDefines.MSG_GET_TREE:
                        mLoading.setProgress(80, R.string.progress_sort_tree);
                        HMEngine.getEngine().hm_sortTree();
                        break;

                    // This is the final step. It refreshes the node manager, completes the bar and
                    // then persists login state. Guest (share) logins skip all remember-me and
                    // saved-info writes.
                    case HMMsgDefines.MSG_SORT_TREE:
                    {
                        HMEngine.getEngine().getData().mNodeMgr.refresh();
                        mLoading.setProgress(100, R.string.progress_login_server_success);
                        mLoading.clearLoadingAnimation();
                        boolean isShareUser = HMEngine.getEngine().getData().mIsShareUser;
                        String loginUser = HMEngine.getEngine().getData().mLoginServerInfo.user;
                        // updateRememberMe moves the account to index 0 and rewrites all slots.
                        // saveUserInfo then rewrites user1/pwd1 with the current login, so it has
                        // to run second to have the last word on slot 1.
                        if (isShareUser == false)
                        {
                            // The box decides whether the drop-down keeps the password.
                            if (mcbRemember.isChecked())
                            {
                                updateRememberMe(loginUser, HMEngine.getEngine().getData().mLoginServerInfo.password);
                            }
                            else
                            {
                                // With the box unchecked, the account is still moved to the front,
                                // but its stored password is replaced with "".
                                clearRememberMe(loginUser, "");
                            }
                            saveUserInfo();
                        }

                        // Stops a running PushService that belongs to another user before push is
                        // set up for this one.
                        checkPushService(loginUser);
                        PushManager.getInstance().initialize(MyApplication.mContext);
                        // When push is enabled, the SDK push is turned on, the token flag is
                        // saved, PushService is started and push_status is recorded. Otherwise the
                        // SDK push is turned off and stopped.
                        if (TokenManager.isPushEnabled())
                        {
                            PushManager.getInstance().turnOnPush(MyApplication.mContext);
                            TokenManager.saveToken(true);
                            // The app's own push service, started as the settings' push switch does.
                            startService(new Intent(LoginActivity.this, PushService.class));
                            getSharedPreferences("user_info", MODE_PRIVATE).edit().putInt("push_status", HMMsgDefines.PUSH_SERVICE_ON).commit();
                            HMEngine.getEngine().getData().mIsPushRunning = true;
                        }
                        else
                        {
                            PushManager.getInstance().turnOffPush(MyApplication.mContext);
                            PushManager.getInstance().stopService(MyApplication.mContext);
                            TokenManager.saveToken(false);
                        }


                        HMEngine.getEngine().getData().mIsAppRunning = true;

                        // finish() removes the login screen, so Back from ListActivity does not
                        // return here.
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, ListActivity.class);
                        startActivity(intent);
                        finish();

                    }
                        break;

                    case HMMsgDefines.MSG_CONNECT_SERVER_FAIL:
                        loginFail();
                        break;
                    // Failures after a successful connect disconnect first, so the next attempt
                    // starts from a fresh connection; loginFail then shows the reason and stops
                    // the animation.
                    case HMMsgDefines.MSG_GET_DEVICE_LIST_FAIL:
                    {
                        HMEngine.getEngine().hm_disconnectServer();

                        loginFail();
                    }
                        break;
                    case HMMsgDefines.MSG_GET_USER_INFO_FAIL:
                    {
                        HMEngine.getEngine().hm_disconnectServer();

                        loginFail();
                    }
                        break;
                    case HMMsgDefines.MSG_GET_TREE_FAIL:
                    {
                        HMEngine.getEngine().hm_disconnectServer();
                        loginFail();
                    }
                        break;
                    case HMMsgDefines.MSG_SORT_TREE_FAIL:
                    {
                        HMEngine.getEngine().hm_disconnectServer();
                        loginFail();
                    }
                        break;

                    // On success, the get-code button is swapped for a disabled retry button. A
                    // new countdown task is scheduled on the shared timer, starting after 1 s and
                    // repeating every 1 s. It decrements mTime and posts MSG_COUNT_DOWN, and
                    // cancels only itself at zero, leaving the ad task running.
                    case HMMsgDefines.MSG_REQUEST_AUTH_CAPTCHA:
                    {
                        mBtnGetCodeAgain.setVisibility(View.VISIBLE);
                        mBtnGetCodeAgain.setEnabled(false);
                        mBtnGetCode.setVisibility(View.GONE);

                        mLoading.clearLoadingAnimation();
                        Toast.makeText(getApplication(),
                                getString(R.string.register_get_auth_success), Toast.LENGTH_SHORT)
                                .show();

                        mTime = 300;
                        // mTimer is null after onDestroy or exitApplication has cancelled it; a
                        // cancelled Timer cannot take new tasks, so a fresh one is made.
                        if (mTimer == null)
                        {
                            mTimer = new Timer();
                        }
                        TimerTask mTask = new TimerTask()
                        {

                            @Override
                            public void run()
                            {
                                mTime--;
                                mSubHandler
                                        .sendEmptyMessage(HMMsgDefines.MSG_COUNT_DOWN);

                                if (mTime == 0)
                                {
                                    cancel();
                                }
                            }
                        };
                        if (mTimer != null)
                        {
                            mTimer.schedule(mTask, 1000, 1000);
                        }
                    }
                        break;
                    case HMMsgDefines.MSG_REQUEST_AUTH_CAPTCHA_FAIL:
                    {
                        mLoading.clearLoadingAnimation();
                        Toast.makeText(getApplication(), getString(R.string.register_get_auth_fail),
                                Toast.LENGTH_SHORT).show();
                        mBtnGetCodeAgain.setVisibility(View.GONE);
                        mBtnGetCode.setVisibility(View.VISIBLE);
                    }

                        break;
                    // Shows the remaining seconds on the retry button. For example, with mTime at
                    // 299 it reads "(299)". At 0 the original get-code button comes back and the
                    // retry button is hidden.
                    case HMMsgDefines.MSG_COUNT_DOWN:
                    {
                        mBtnGetCodeAgain.setText(("重新获取(") + mTime + ")");

                        if (mTime == 0)
                        {
                            mBtnGetCode.setVisibility(View.VISIBLE);
                            mBtnGetCodeAgain.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Upgrade info arrived, so the download service is started or restarted on a
                    // worker thread; a failure is only logged.
                    case HMMsgDefines.MSG_GET_UPGRADE_INFO:
                    {
                        startUpgradeVersion();
                    }
                        break;
                    case HMMsgDefines.MSG_GET_UPGRADE_INFO_FAIL:
                    {
                        Log.d("see1000", "There is no latsted apk!");
                    }
                        break;
                }
            }
        };

        mUIHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case HMMsgDefines.MSG_CHECK_NEW_VERSION:
                    {
                        String versionName = getVersionName();
                        if (!versionName.equals(""))
                        {
                            HMEngine.getEngine().hm_getAPKUpgradeInfo(versionName);
                        }
                    }
                        break;

                    // Advances the ad pager one page and wraps after index 2. For example, item 1
                    // goes to 2, and item 2 goes to 0.
                    case HMMsgDefines.MSG_SWITCH_AD:

                        int item = mADViewPager.getCurrentItem();
                        if (AD_INDEX_2 == item)
                        {
                            mADViewPager.setCurrentItem(AD_INDEX_0);
                        }
                        else
                        {
                            mADViewPager.setCurrentItem(item + 1);
                        }
                        break;

                    // Passes the two message arguments straight to the loading dialog's text.
                    case HMMsgDefines.MSG_LOADING_TEXT:

                        mLoading.setProgressText(msg.arg1, msg.arg2);
                        break;
                }
            }
        };

    }

    /**
     * Writes the last successful login to preferences: server address and port, user, device
     * model, OS release, and isAppExit=false. pwd1 gets the password only if the remember box is
     * checked.
     */
    protected void saveUserInfo()
    {
        SharedPreferences info = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString("server_addr", HMEngine.getEngine().getData().mLoginServerInfo.ip);
        editor.putInt("server_port", HMEngine.getEngine().getData().mLoginServerInfo.port);
        editor.putString("user1", HMEngine.getEngine().getData().mLoginServerInfo.user);
        // the password stays only while the remember box is checked
        editor.putString("pwd1", mcbRemember.isChecked() ? HMEngine.getEngine().getData().mLoginServerInfo.password : "");
        editor.putString("model", HMEngine.getEngine().getData().mLoginServerInfo.model);
        editor.putString("version_release",
                HMEngine.getEngine().getData().mLoginServerInfo.version);
        editor.putBoolean("isAppExit", false);
        editor.commit();
    }

    /**
     * Loads the three slots, skipping any with an empty user, so the list holds only filled slots
     * in order. For example, if only slots 1 and 3 are filled, the list is [slot1, slot3]. The
     * first entry then fills the input fields.
     */
    private void getRememberMe()
    {
        SharedPreferences set = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);

        String user1 = set.getString("user1", "");
        String pwd1 = set.getString("pwd1", "");
        String user2 = set.getString("user2", "");
        String pwd2 = set.getString("pwd2", "");
        String user3 = set.getString("user3", "");
        String pwd3 = set.getString("pwd3", "");

        mPopupList.clear();

        if (!user1.equals(""))
        {
            mPopupList.add(new RememberData(user1, pwd1));
        }

        if (!user2.equals(""))
        {
            mPopupList.add(new RememberData(user2, pwd2));
        }

        if (!user3.equals(""))
        {
            mPopupList.add(new RememberData(user3, pwd3));
        }

        if (mPopupList.size() > 0)
        {
            String user = ((RememberData) mPopupList.get(0)).mUser.trim();
            String password = ((RememberData) mPopupList.get(0)).mPwd.trim();

            metUser.setText(user);
            metPassword.setText(password);
        }
    }

    /**
     * Moves an account to the front of the list and persists it. For example, with [a,b,c] and a
     * login as b, b's password is updated and the list becomes [b,a,c]. A new user d gives
     * [d,a,b,c], trimmed to [d,a,b].
     */
    private void updateRememberMe(String user, String password)
    {
        RememberData remember = null;
        boolean isFound = false;

        for (int i = 0; i < mPopupList.size(); i++)
        {
            remember = (RememberData) mPopupList.get(i);

            if (remember.mUser.equals(user))
            {
                remember.mPwd = password;
                isFound = true;
                break;
            }
        }

        if (!isFound)
        {
            // A new entry is created with only a user, so its mPwd stays null until saveUserInfo
            // rewrites pwd1.
            mPopupList.add(0, new RememberData(user));

            if (mPopupList.size() > MAX_REMEMBER_ME_COUNT)
            {
                mPopupList.remove(mPopupList.size() - 1);
            }
        }
        else
        {
            // Here remember is the object found in the loop, already holding the new password. It
            // is removed and re-added at index 0; the inner delete also saves, and the save below
            // writes the final order.
            deleteRememberMe(remember.mUser);
            mPopupList.add(0, remember);
        }

        saveRememberMe();
    }

    /**
     * Removes the first entry with a matching user and persists the list; an unknown user leaves
     * the list as it is, but the slots are still rewritten.
     */
    private void deleteRememberMe(String user)
    {
        for (int i = 0; i < mPopupList.size(); i++)
        {
            RememberData remember = (RememberData) mPopupList.get(i);

            if (remember.mUser.equals(user))
            {
                mPopupList.remove(i);
                break;
            }
        }

        saveRememberMe();
    }

    /**
     * Refreshes the drop-down if it exists, then writes the list back into the slot pairs and
     * blanks any slots beyond the list size. An empty list hits the default branch, so no slot is
     * changed.
     */
    private void saveRememberMe()
    {
        if (mPopupAdapter != null)
        {
            mPopupAdapter.notifyDataSetChanged();
        }

        SharedPreferences info = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();

        switch (mPopupList.size())
        {
            case MAX_REMEMBER_ME_COUNT:
                editor.putString("user1", ((RememberData) mPopupList.get(0)).mUser);
                editor.putString("pwd1", ((RememberData) mPopupList.get(0)).mPwd);

                editor.putString("user2", ((RememberData) mPopupList.get(1)).mUser);
                editor.putString("pwd2", ((RememberData) mPopupList.get(1)).mPwd);

                editor.putString("user3", ((RememberData) mPopupList.get(2)).mUser);
                editor.putString("pwd3", ((RememberData) mPopupList.get(2)).mPwd);
                break;

            case REMEMBER_ME_ITEM_2:
                editor.putString("user1", ((RememberData) mPopupList.get(0)).mUser);
                editor.putString("pwd1", ((RememberData) mPopupList.get(0)).mPwd);

                editor.putString("user2", ((RememberData) mPopupList.get(1)).mUser);
                editor.putString("pwd2", ((RememberData) mPopupList.get(1)).mPwd);

                editor.putString("user3", "");
                editor.putString("pwd3", "");
                break;

            case REMEMBER_ME_ITEM_1:
                editor.putString("user1", ((RememberData) mPopupList.get(0)).mUser);
                editor.putString("pwd1", ((RememberData) mPopupList.get(0)).mPwd);

                editor.putString("user2", "");
                editor.putString("pwd2", "");

                editor.putString("user3", "");
                editor.putString("pwd3", "");
                break;

            default:
                break;
        }

        editor.commit();
    }

    /**
     * Keeps the account at the front of the list but stores the given password, which is "" at the
     * only call site.
     */
    private void clearRememberMe(String user, String password)
    {
        updateRememberMe(user, password);
    }

    /**
     * Builds the drop-down once, sized to metUser's width at first use, and toggles it on later
     * calls. The arrow icon flips while the list is open and is restored by the dismiss listener.
     */
    private void showPopupWindow()
    {
        if (mPopupWindow == null)
        {
            View popupWindow = getLayoutInflater().inflate(R.layout.popup, null);

            mPopupAdapter = new PopupAdapter(this);

            mPopupWindow = new PopupWindow(popupWindow, metUser.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // PopupWindow needs a background drawable to react to outside touches, so taps outside
            // the list close it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.update();

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                public void onDismiss()
                {
                    mibShowPopup.setImageResource(R.drawable.login_more);
                }
            });

            mListView = (ListView) popupWindow.findViewById(R.id.popup_list);
            mListView.setAdapter(mPopupAdapter);
        }

        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
        else
        {
            mPopupWindow.showAsDropDown(metUser);
            mibShowPopup.setImageResource(R.drawable.login_more_up);
        }
    }

    /**
     * Sets up the ad pager with its first page. The first ad bitmap is decoded only to read its
     * height, which becomes the pager's fixed height.
     */
    private void initLoginAD()
    {
        mtvAD.setText(getString(R.string.login_ad_1));
        View view1 = LayoutInflater.from(this).inflate(R.layout.login_ad_1, null);

        int adPictureHeight = BitmapFactory.decodeResource(getResources(), R.drawable.login_ad_pic_1)
                .getHeight();


        mADList = new ArrayList<View>();
        mADList.add(view1);

        mADAdapter = new ADAdapter(mADList);
        mADViewPager = (ViewPager) findViewById(R.id.login_ad);
        mADViewPager.setAdapter(mADAdapter);
        mADViewPager
                .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        adPictureHeight));

        // Each page selection updates the caption and the dot image to match the page index.
        mADViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageSelected(int arg0)
            {
                setCurrentDot(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });

        // rotate the ad pages every three seconds
        mTimer.schedule(new TimerTask()
        {
            public void run()
            {
                mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_SWITCH_AD);
            }
        }, 3000, 3000);
    }

    /**
     * Maps a page index from 0 to 2 to its caption and dot image; any other index leaves both
     * unchanged.
     */
    private void setCurrentDot(int which)
    {
        switch (which)
        {
            case 0:
                mtvAD.setText(getString(R.string.login_ad_1));
                mivAD.setImageResource(R.drawable.login_ad_1);
                break;
            case 1:
                mtvAD.setText(getString(R.string.login_ad_2));
                mivAD.setImageResource(R.drawable.login_ad_2);
                break;
            case 2:
                mtvAD.setText(getString(R.string.login_ad_3));
                mivAD.setImageResource(R.drawable.login_ad_3);
                break;
            default:
                break;
        }
    }

    /**
     * Tears down the engine and thread pool, stops the shared timer, and ends the process with
     * System.exit(0). Nothing after this call runs.
     */
    private void exitApplication()
    {
        HMEngine.getEngine().hm_uninit();
        HMPool.getPool().shutdown();

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        System.exit(0);
    }

    /**
     * Uses the older View-container PagerAdapter methods. Each page's view is its own key, so
     * isViewFromObject is an identity check.
     */
    public class ADAdapter extends PagerAdapter
    {
        private List<View> mList = null;

        public ADAdapter(List<View> list)
        {
            mList = list;
        }

        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((ViewPager) arg0).removeView(mList.get(arg1));
        }

        public int getCount()
        {
            return mList != null ? mList.size() : 0;
        }

        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Adds the page view to the pager at child index 0 and returns that same view as the page
         * key.
         */
        public Object instantiateItem(View arg0, int arg1)
        {

            ((ViewPager) arg0).addView(mList.get(arg1), 0);
            return mList.get(arg1);
        }
    }

    /**
     * Backs the account drop-down directly from mPopupList, so any change to the list needs
     * notifyDataSetChanged, which saveRememberMe does.
     */
    public class PopupAdapter extends BaseAdapter
    {
        private Context mContext = null;

        public PopupAdapter(Context context)
        {
            mContext = context;
        }

        @Override
        public int getCount()
        {
            return mPopupList.size();
        }

        @Override
        public Object getItem(int postion)
        {
            return mPopupList.get(postion);
        }

        @Override
        public long getItemId(int postion)
        {
            return postion;
        }

        /**
         * Reuses rows through a Holder stored in the view tag. Click listeners are rebound on
         * every call, capturing this row's user and password, so a recycled row never acts on an
         * older entry.
         */
        @Override
        public View getView(int postion, View convertView, ViewGroup parent)
        {
            final String user = ((RememberData) mPopupList.get(postion)).mUser;
            final String pwd = ((RememberData) mPopupList.get(postion)).mPwd;

            Holder holder = null;

            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_item, null);
                holder = new Holder();

                holder.tv = (TextView) convertView.findViewById(R.id.tv_user);
                holder.ib = (ImageButton) convertView.findViewById(R.id.user_delete);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            if (holder != null)
            {
                convertView.setId(postion);
                holder.setId(postion);
                holder.tv.setText(user);

                // Picking an account closes the drop-down and fills the fields, user first,
                // because the user watcher clears the password.
                holder.tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (mPopupWindow.isShowing())
                        {
                            mPopupWindow.dismiss();
                        }

                        metUser.setText(user);

                        metPassword.setText(pwd);
                    }
                });

                // Deleting an account removes it from the list and preferences at once;
                // saveRememberMe also refreshes this adapter.
                holder.ib.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        deleteRememberMe(user);
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the row's name text and delete button; setId gives both the row position as their
         * view id.
         */
        public class Holder
        {
            TextView tv = null;
            ImageButton ib = null;

            public void setId(int postion)
            {
                tv.setId(postion);
                ib.setId(postion);
            }
        }
    }

    public class RememberData
    {
        public String mUser = null;
        public String mPwd = null;

        public RememberData(String user, String pwd)
        {
            mUser = user;
            mPwd = pwd;
        }

        /**
         * Leaves mPwd null; updateRememberMe uses this form for accounts new to the list.
         */
        public RememberData(String user)
        {
            mUser = user;
        }
    }

    /**
     * Maps the engine's last SDK error code to the failure label. Codes 2 to 9 and -99 each have
     * fixed text, and any other code uses the generic login_fail string. It then shows the label
     * and stops the loading animation.
     */
    private void loginFail()
    {
        int errorID = HMEngine.getEngine().hm_getLastSDKError();

        if (errorID == 2)
        {
            mtvLoginFail.setText("帐号或密码错误");
        }
        else if (errorID == 3)
        {
            mtvLoginFail.setText("帐号被锁定");
        }
        else if (errorID == 4)
        {
            mtvLoginFail.setText("帐号未激活");
        }
        else if (errorID == 5)
        {
            mtvLoginFail.setText("帐号权限不足");
        }
        else if (errorID == 6)
        {
            mtvLoginFail.setText("帐号不能通过客户端登录");
        }
        else if (errorID == 7)
        {
            mtvLoginFail.setText("帐号必须修改密码");
        }
        else if (errorID == 8)
        {
            mtvLoginFail.setText("帐号不允许重复登录");
        }
        else if (errorID == 9)
        {
            mtvLoginFail.setText("帐号不允许在该时间进行登录");
        }
        else if (errorID == -99)
        {
            mtvLoginFail.setText("服务器错误：您的IP号段受限!!");
        }
        else
        {
            mtvLoginFail.setText(R.string.login_fail);
        }

        mtvLoginFail.setVisibility(View.VISIBLE);


        mLoading.clearLoadingAnimation();
    }

    /**
     * Compares the stored push_user with the account that just logged in. A running PushService
     * for a different user is stopped, and mIsPushRunning records whether the service was running
     * when checked.
     */
    private void checkPushService(String user)
    {
        SharedPreferences sharedPreferences = this.getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);
        String pushUser = sharedPreferences.getString("push_user", "");
        HMEngine.getEngine().getData().mIsPushRunning = HMTool.isServiceRunning(this, "com.syrovan.push.PushService");
        if (HMEngine.getEngine().getData().mIsPushRunning == true && !pushUser.equals(user))
        {
            Log.i("see1000", "Stop the Push service with different user.");
            Intent intent = new Intent(this, PushService.class);
            this.stopService(intent);
        }
    }

    /**
     * Asks whether to open network settings. The left button opens settings and the right button
     * quits the app entirely.
     */
    private void showNetworkErrorDialog()
    {
        mAlertDialog.showAlertDialog(getText(R.string.if_set_network).toString(), getText(
                R.string.set).toString(), getText(R.string.no).toString());

        mAlertDialog.setOnClickLeftHandler(new View.OnClickListener()
        {

            public void onClick(View arg0)
            {
                Intent intent = null;
                int currentAPILevel = Build.VERSION.SDK_INT;
                Log.d("currentVersion=", "" + currentAPILevel);
                // Below API 11 the wireless settings screen is opened by explicit component name;
                // newer releases use the airplane-mode settings action.
                if (currentAPILevel < Build.VERSION_CODES.HONEYCOMB)
                {
                    intent = new Intent();
                    intent.setClassName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                }
                else
                {
                    intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                }
                startActivity(intent);
                mAlertDialog.dismissAlertDialog();
            }
        });

        mAlertDialog.setOnClickRightHandler(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                finish();
                exitApplication();
            }
        });
    }

    /**
     * Shows the platform dialog pinned to the bottom of the screen with the content behind it
     * blurred; window changes are applied after show().
     */
    private void showPlatformDialog()
    {
        PlatFormDialog platFormDialog = new PlatFormDialog(LoginActivity.this);
        platFormDialog.show();
        Window dialogWindow = platFormDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Runs on the ThreadManager pool. With a network, it starts DownloadService with isMain=true,
     * or stops and restarts it if it is already running, so the service receives this new start
     * intent.
     */
    public void startUpgradeVersion()
    {
        ThreadManager.instance().add(new Runnable()
        {

            @Override
            public void run()
            {
                if (!HMTool.isNetworkAvailable(MyApplication.mContext))
                {
                    Log.d("see1000", "Network unavailable.");
                }
                else
                {
                    Intent intentService = new Intent(MyApplication.mContext, DownloadService.class);
                    intentService.putExtra("isMain", true);
                    boolean isServiceRun = PhoneInfo.isServiceRunning(MyApplication.mContext,
                            "com.syrovan.upgrade.DownloadService");
                    if (!isServiceRun)
                    {
                        MyApplication.mContext.startService(intentService);
                    }
                    else
                    {
                        MyApplication.mContext.stopService(intentService);
                        MyApplication.mContext.startService(intentService);
                    }
                }
            }
        });
    }
};
