/*
 * Holds the app's shared state as public mutable fields: app names and business type, upgrade and
 * push endpoints, LAN search and Wi-Fi setup parameters, login and user data, node tree IDs,
 * values typed in for new devices or accounts, privacy settings and the current device. Callers
 * read and write the fields directly, and nothing here synchronizes that access. Per-device
 * session state sits in the nested HMDevice and is reached through getCurDevice, which creates it
 * on first use at the current index.
 */
package com.syrovan.engine;

import android.content.Context;

import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;
import com.syrovan.client.ListActivity;

import java.util.ArrayList;
import java.util.List;

public class HMData
{
    public String mAppName = "";
    public String mAppChineseName = "";
    public String mAppEnglishName = "";

    public int mAppBusiness = HMMsgDefines.HUAMAI_INTEL_HOUSEHOLD;

    public String mUpgradeWebServiceAddr = "";
    public int mUpgradeWebServicePort = 0;

    public String mPushWebServiceAddr = "";
    public int mPushWebServicePort = 0;
    public String mPushServerAddr = "";
    public int mPushServerPort = 0;
    public Context mPushContext = null;
    public int mPushNotRead = 0;

    public boolean mIsPushMsg = false;
    public boolean mIsPushRunning = false;

    public int mLanSearchId = 0;
    public HMDefines.LanSearchParam mLanSearchParam = null;
    public HMCallback.LanSearchCallback mLanSearchCB = null;

    public HMDefines.WifiConfig mwifiConfig = null;

    public List<ListActivity.ItemInfo> mOnlineCameraList = new ArrayList<ListActivity.ItemInfo>();

    public HMDefines.LoginServerInfo mLoginServerInfo = null;

    public HMDefines.APKUpgradeInfo mApkUpgradeInfo = null;
    public String mAPKVersion = "";

    public int mServerID = 0;

    public int mSDKerrorID = 0;

    public int mTreeID = 0;

    public int mTreeRootID = 0;

    public HMDefines.UserInfo mUserInfo = null;

    public long mServerTime = 0;

    public HMNodeMgr mNodeMgr = new HMNodeMgr();

    public int mNodeId = 0;

    public String mKeywords = "";

    public String mNewSN = "";
    public String mNewPwd = "";
    public String mNewDeviceName = "";
    public int mDeviceId = 0;

    public boolean mIsAppRunning;
    public String mNewServerUser = "";
    public String mNewServerPwd = "";
    public String mNewEmail = "";
    public String mNewMobile = "";
    public String mNewCaptcha = "";
    public boolean mIsUserExist = true;
    public boolean mIsShareUser = false;
    public String mGetuiClientId;
    /**
     * Holds a single slot, so index 0 is the only usable device position.
     */
    private final HMDevice[] mDeviceList = new HMDevice[1];
    private int mCurDeviceIndex = 0;
    public int mNetworkStatus = 0;

    // Server privacy info
    public int mServerPrivacy = -1;
    public int mPrivacyUserId = 0;
    /**
     * The privacy values start at -1 rather than 0, unlike the numeric fields above.
     */
    public int mPrivacy = -1;
    public String mServerPrivacySN = "";

    public HMData()
    {

    }

    /**
     * Creates the device lazily, so the first call returns a fresh HMDevice with default fields
     * and later calls return that same object until the slot is replaced.
     */
    public HMDevice getCurDevice()
    {
        if (mDeviceList[mCurDeviceIndex] == null) {
            mDeviceList[mCurDeviceIndex] = new HMDevice();
        }

        return mDeviceList[mCurDeviceIndex];
    }

    public int getCurDeviceIndex()
    {
        return mCurDeviceIndex;
    }

    /**
     * No bounds check is made here; with a one-slot list any index other than 0 makes the next
     * getCurDevice call throw ArrayIndexOutOfBoundsException.
     */
    public void setCurDeviceIndex(int index)
    {
        mCurDeviceIndex = index;
    }

    /**
     * Per-device state: connection address and credentials, device and channel info, and the IDs,
     * parameters and results of open video, audio, talk, recording, playback, file search and
     * alarm sessions. The IDs start at 0.
     */
    public static class HMDevice
    {
        public int mUserID = 0;

        public String mIP = "";
        public short mPort = 0;
        public String mSN = "";
        public String mUser = "";
        public String mPwd = "";

        public HMDefines.DeviceInfo mDeviceInfo = null;
        public HMDefines.ChannelCapacity[] mChannelCapacity = null;
        public int mCurChannelIndex = 0;

        public int mVideoID = 0;
        public HMDefines.OpenVideoParam mVideoParam = null;
        public HMDefines.OpenVideoRes mVideoRes = null;

        public int mAudioID = 0;
        public HMDefines.OpenAudioParam mAudioParam = null;
        public HMDefines.OpenAudioRes mAudioRes = null;

        public int mTalkID = 0;
        public HMDefines.OpenTalkParam mTalkParam = null;

        public int mVideoRecordId = 0;
        public String mVideoRecordPath = "";
        public String mCapturePath = "";

        public int mLocalPlaybackID = 0;
        /**
         * Starts true, unlike the other flags in this class, which start false.
         */
        public boolean mIsLocalPlayback = true;
        public String mLocalPlaybackFolderPath = "";
        public String mLocalPlaybackFilePath = "";
        public HMDefines.LocalPlaybackRes mLocalPlaybackRes = null;

        public int mFindRemoteFileId = 0;
        public HMDefines.RemoteFileInfo mFileInfo = null;
        public HMDefines.RemoteFindFileParam mRemoteFindFileParam = null;

        public int mRemotePlaybackID = 0;
        public HMDefines.RemotePlaybackParm mRemotePlaybackParm = null;
        public HMDefines.RemotePlaybackRes mRemotePlaybackRes = null;

        public int mAlarmID = 0;
        public HMCallback.AlarmCallback mAlarmCB = null;
        public boolean mAlarmState = false;
        public int mAlarmArea = 0;
        public String mAlarmExpand = "";
    }
}
