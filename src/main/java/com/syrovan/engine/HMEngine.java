/*
 * Wraps a native video and alarm SDK behind one shared engine object. Each hm_ method either calls
 * a jni_ method straight away and returns its result, or copies its arguments into fields of the
 * shared HMData and passes the request to HMThreadMgr through a thread_ method. The jni_ methods
 * read those fields back, call HMJniInterface, and store the handles it returns in HMData so that
 * later calls find them there. Handles chain together: most server calls use mServerID, tree calls
 * use mTreeID, and device calls use the current device's mUserID. So a connect, getTree or login
 * has to succeed first, and a native handle of -1 is turned into a return of -1.
 */
package com.syrovan.engine;

import android.content.Context;
import android.util.Log;

import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;
import com.syrovan.api.HMJniInterface;
import com.syrovan.push.PushSetting;

/**
 * Only one instance exists per process, kept in mHMEngine. The three fields below are set only in
 * the private constructor, so getData and getThreadMgr always return the same objects.
 */
public class HMEngine
{
	/*=============================================
	 * member definition
	 *=============================================*/
	private static HMEngine mHMEngine = null;
	/**
	 * Every native call made by this class goes through this one HMJniInterface object.
	 */
	private HMJniInterface mJni = null;
	/**
	 * Acts as the shared mailbox: hm_ methods write request arguments here, and jni_ methods read
	 * them and write the native results back.
	 */
	private HMData mHmData = null;
	/**
	 * Takes every queued request; this class only calls its thread_ methods and never reads its
	 * state.
	 */
	private HMThreadMgr mThreadMgr = null;
	
	
	
	
	/*=============================================
	 * 类的构造和销毁
	 *=============================================*/
	private HMEngine()
	{
		// The three helpers are built together, so none of the getters can return null once an
		// engine exists.
		mJni = new HMJniInterface();
		mHmData = new HMData();
		mThreadMgr = new HMThreadMgr();
	}
	
	
	
	
	/**
	 * @brief 获取引擎实例
	 */
	public static synchronized HMEngine getEngine()
	{
		// The method is synchronized on the class, so the null check and the creation happen as
		// one step and two threads calling at the same time still share one engine.
		if(null == mHMEngine)
		{
			Log.e("see1000", "New HMEngine() called.");
			mHMEngine = new HMEngine();
		}
		
		return mHMEngine;
	}
	
	
	
	
	/**
	 * @brief 获取数据实例
	 */
	public HMData getData()
	{
		// Returns the live object, not a copy, so callers read and change the same fields the jni_
		// methods use.
		return mHmData;
	}
	
	
	/**
	 * @brief 获取线程管理实例
	 */
	public HMThreadMgr getThreadMgr()
	{
		return mThreadMgr;
	}
	
	
	
	
	
	/*=============================================
	 * hm interface
	 *=============================================*/
	public void hm_init()
	{
		// Only the thread manager is started here; jni_init is a separate public method that this
		// class never calls itself.
		mThreadMgr.thread_init();
	}
	
	
	public void hm_uninit()
	{
		mThreadMgr.thread_uninit();
	}

	
	
	/**
	 * Runs on the calling thread instead of being queued, and reads whatever error the native
	 * layer recorded last.
	 */
	public int hm_getLastSDKError()
	{
		return jni_getLastSDKError();
	}
	
	
	
	public void hm_connectServer()
	{
		mThreadMgr.thread_connectServer();
	}
	
	
	public void hm_disconnectServer()
	{
		mThreadMgr.thread_disconnectServer();
	}
	
	
	public void hm_getDeviceList()
	{
		mThreadMgr.thread_getDeviceList();
	}
	
	
	public void hm_getUserInfo()
	{
		mThreadMgr.thread_getUserInfo();
	}
	
	
	public void hm_getTransferInfo()
	{
		mThreadMgr.thread_getTransferInfo();
	}
	
	
	/**
	 * The node queries from here through hm_getChannelInfo run on the calling thread and take the
	 * node id as an argument, so they read and write no HMData field.
	 */
	public int hm_getNodeType(int nodeId)
	{
		return jni_getNodeType(nodeId);
	}
	
	
	public String hm_getNodeUrl(int nodeId)
	{
		return jni_getNodeUrl(nodeId);
	}
	
	
	public String hm_getNodeName(int nodeId)
	{
		return jni_getNodeName(nodeId);
	}
	
	
	public boolean hm_isOnline(int nodeId)
	{
		return jni_isOnline(nodeId);
	}
	
	
	public HMDefines.ChannelInfo hm_getChannelInfo(int nodeId)
	{
		return jni_getChannelInfo(nodeId);
	}
	
	
	public void hm_getTree()
	{
		mThreadMgr.thread_getTree();
	}
	
	
	public void hm_sortTree()
	{
		mThreadMgr.thread_sortTree();
	}
	
	
	/**
	 * The keywords have to be stored before the request is queued, because jni_filterTree reads
	 * mKeywords and takes no argument. A later call replaces them.
	 */
	public void hm_filterTree(String keywords)
	{
		mHmData.mKeywords = keywords;
		mThreadMgr.thread_filterTree();
	}
	
	
	/**
	 * Besides returning the root, jni_getRoot also caches it in mTreeRootID.
	 */
	public int hm_getRoot()
	{
		return jni_getRoot();
	}
	
	
	public int hm_getDeviceId(int nodeId)
	{
		return jni_getDeviceId(nodeId);
	}
	
	
	public String hm_getDeviceSn(int nodeId)
	{
		return jni_getDeviceSn(nodeId);
	}
	
	
	/**
	 * The search covers only the tree held in mTreeID, so a successful getTree must come first.
	 */
	public int hm_findDeviceBySn(String sn)
	{
		return jni_findDeviceBySn(sn);
	}
	
	
	public int hm_getChildrenCount(int nodeId)
	{
		return jni_getChildrenCount(nodeId);
	}
	
	
	public int hm_getOnlineCount(int nodeId, HMDefines.NodeCount nodeCount)
	{
		return jni_getOnlineCount(nodeId, nodeCount);
	}
	
	
	public int hm_getChildAt(int nodeId, int index)
	{
		return jni_getChildAt(nodeId, index);
	}
	
	
	public int hm_getParentId(int nodeId)
	{
		return jni_getParentId(nodeId);
	}
	
	
	/**
	 * On success jni_bindDevice overwrites mDeviceId with the new device's id; on failure it
	 * overwrites it with -1.
	 */
	public void hm_bindDevice(String sn, String password)
	{
		mHmData.mNewSN = sn;
		mHmData.mNewPwd = password;
		
		mThreadMgr.thread_bindDevice();
	}
	
	
	public void hm_unbindDevice(int nodeId)
	{
		// The node id goes into mDeviceId, the same field that jni_modifyDeviceName reads for its
		// target.
		mHmData.mDeviceId = nodeId;
		mThreadMgr.thread_unbindDevice();
		
	}
	
	
	/**
	 * Only the new name is stored. The device renamed is whatever mDeviceId last held, as set by
	 * hm_unbindDevice or by jni_bindDevice.
	 */
	public void hm_modifyDeviceName(String newName)
	{
		mHmData.mNewDeviceName = newName;
		mThreadMgr.thread_modifyDeviceName();
	}
	
	/**
	 * Both the count and the indexed lookup refer to the flat device list of the tree in mTreeID.
	 */
	public int hm_getAllDeviceCount()
	{
		return jni_getAllDeviceCount();
	}
	
	public int hm_getAllDeviceAt(int index)
	{
		return jni_getAllDeviceAt(index);
	}
	
	
	/**
	 * This runs on the calling thread and hands the node on directly, so it leaves mNodeId, the
	 * field that a queued login reads, alone.
	 */
	public int hm_getDevicePower(int nodeId)
	{
		return jni_getDevicePower(nodeId);
	}
	
	
	public void hm_releaseTree()
	{
		mThreadMgr.thread_releaseTree();
	}
	
	
	/**
	 * The Context is kept in mPushContext so that jni_saveToken can look up the push token through
	 * PushSetting.
	 */
	public void hm_saveToken(Context context)
	{
		mHmData.mPushContext = context;
		mThreadMgr.thread_saveToken();
	}
	
	
	/**
	 * userId goes to the native call as its first argument; unlike the server variant, no
	 * mServerID is sent.
	 */
	public void hm_setDevicePrivacy (int userId, int privacy)
	{
		mHmData.mPrivacyUserId = userId;
		mHmData.mPrivacy = privacy;
		
		mThreadMgr.thread_setDevicePrivacy();
	}
	
	
	/**
	 * jni_setServerPrivacy also sends mServerID, so it depends on an earlier connectServer.
	 */
	public void hm_setServerPrivacy (String sn, int privacy)
	{
		mHmData.mServerPrivacy = privacy;
		mHmData.mServerPrivacySN = sn;
		
		mThreadMgr.thread_setServerPrivacy();
	}
	
	
	/**
	 * Like hm_getDevicePower, the node is handed on directly, not through mNodeId.
	 */
	public int hm_getServerPrivacy (int nodeId)
	{
		return jni_getServerPrivacy(nodeId);
	}
	
	
	/**
	 * The answer is not returned here: jni_isUserExist stores it in mIsUserExist and always
	 * reports 0.
	 */
	public void hm_isUserExist(String user)
	{
		mHmData.mNewServerUser = user;
		
		mThreadMgr.thread_isUserExist();
	}
	
	
	/**
	 * These account requests reach the server through mLoginServerInfo.ip and port and never read
	 * mServerID. The user, password, mobile and captcha fields are shared with the other account
	 * requests.
	 */
	public void hm_registerByMobile(String user, String password, String mobile, String captcha)
	{
		mHmData.mNewServerUser = user;
		mHmData.mNewServerPwd = password;
		mHmData.mNewMobile = mobile;
		mHmData.mNewCaptcha = captcha;
		
		mThreadMgr.thread_registerByMobile();
	}
	
	
	public void hm_registerByEmail(String user, String password, String email)
	{
		mHmData.mNewServerUser = user;
		mHmData.mNewServerPwd = password;
		mHmData.mNewEmail = email;
		
		mThreadMgr.thread_registerByEmail();
	}
	
	
	/**
	 * This request and hm_requestAuthCaptcha below fill the same two fields and differ only in the
	 * thread_ method they queue.
	 */
	public void hm_requestCaptcha(String user, String mobile)
	{
		mHmData.mNewServerUser = user;
		mHmData.mNewMobile = mobile;
		
		mThreadMgr.thread_requestCaptcha();
	}
	
	
	public void hm_requestAuthCaptcha(String user, String mobile)
	{
		mHmData.mNewServerUser = user;
		mHmData.mNewMobile = mobile;
		
		mThreadMgr.thread_requestAuthCaptcha();
	}
	
	
	public void hm_resetPasswordByEmail(String user, String email)
	{
		mHmData.mNewServerUser = user;
		mHmData.mNewEmail = email;
		
		mThreadMgr.thread_resetPasswordByEmail();
	}
	
	/**
	 * newPassword is stored in mNewServerPwd, the same field that registration uses for the
	 * account password.
	 */
	public void hm_resetPasswordByMobile(String user, String newPassword, String mobile, String captcha)
	{
		mHmData.mNewServerUser = user;
		mHmData.mNewServerPwd = newPassword;
		mHmData.mNewMobile = mobile;
		mHmData.mNewCaptcha = captcha;

		mThreadMgr.thread_resetPasswordByMobile();
	}
	
	
	public void hm_login(String ip, short port, String sn, String user, String pwd)
	{
		// All five values are written onto the current device object before the request is queued.
		// jni_login reads them back and stores the resulting user id, which every later device
		// call uses.
		mHmData.getCurDevice().mIP = ip;
		mHmData.getCurDevice().mPort = port;
		mHmData.getCurDevice().mSN = sn;
		mHmData.getCurDevice().mUser = user;
		mHmData.getCurDevice().mPwd = pwd;

		mThreadMgr.thread_login();
	}
	
	
	public void hm_loginEx(int nodeId)
	{
		// Only the node id is recorded; jni_loginEx passes it to the native login together with a
		// fixed second argument.
		mHmData.mNodeId = nodeId;
		
		mThreadMgr.thread_loginEx();
	}
	
	
	public void hm_loginWithStat(int nodeId, String ip, String user)
	{
		mHmData.mNodeId = nodeId;
		// ip and user are written into mLoginServerInfo, the same object that jni_connectServer
		// and the account requests read. So this also changes the address those calls use
		// afterwards.
		mHmData.mLoginServerInfo.ip = ip;
		mHmData.mLoginServerInfo.user = user;
		
		mThreadMgr.thread_loginWithStat();
	}
	
	
	public void hm_logout()
	{
		mThreadMgr.thread_logout();
	}
	
	
	/**
	 * Reads the current device's mUserID, so the result reflects the session from the last login.
	 */
	public int hm_getConnectPolicy()
	{
		return jni_getConnectPolicy();
	}
	
	
	/**
	 * The callback is registered against the current mUserID, so it has to follow a successful
	 * login.
	 */
	public int hm_setNetworkCallback(HMCallback.NetworkCallback networkCB)
	{
		return jni_setNetworkCallback(networkCB);
	}
	
	
	public void hm_getDeviceInfo()
	{
		mThreadMgr.thread_getDeviceInfo();
	}
	
	
	public void hm_getChannelCapacity()
	{
		mThreadMgr.thread_getChannelCapacity();
	}
	
	
	public void hm_startVideo(HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res)
	{
		// param and res are stored by reference on the current device and handed to the native
		// startVideo as they are.
		mHmData.getCurDevice().mVideoParam = param;
		mHmData.getCurDevice().mVideoRes = res;
		
		mThreadMgr.thread_startVideo();
	}
	
	
	public int hm_setRenderCallback(HMCallback.RenderCallback renderCB)
	{
		return jni_setRenderCallback(renderCB);
	}

	
	public void hm_stopVideo()
	{
		mThreadMgr.thread_stopVideo();
	}
	
	
	public void hm_switchHDSD(HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res)
	{
		// Replaces the stored param and res. jni_switchHDSD passes the old mVideoID and stores the
		// id it gets back in its place.
		mHmData.getCurDevice().mVideoParam = param;
		mHmData.getCurDevice().mVideoRes = res;
		
		mThreadMgr.thread_switchHDSD();
	}
	
	
	
	public void hm_startAudio(HMDefines.OpenAudioParam param, HMDefines.OpenAudioRes res)
	{
		mHmData.getCurDevice().mAudioParam = param;
		mHmData.getCurDevice().mAudioRes = res;
		
		mThreadMgr.thread_startAudio();
	}
	
	
	public void hm_stopAudio()
	{
		mThreadMgr.thread_stopAudio();
	}
	
	
	public void hm_startTalk(HMDefines.OpenTalkParam param)
	{
		mHmData.getCurDevice().mTalkParam = param;
		
		mThreadMgr.thread_startTalk();
	}
	
	
	public void hm_stopTalk()
	{
		mThreadMgr.thread_stopTalk();
	}
	
	
	public void hm_ptzControl(int channel, int ptzCmd, int speed)
	{
		// Runs on the calling thread and discards the native return value.
		jni_ptzControl(channel, ptzCmd, speed);
	}
	
	
	public void hm_startAlarm(HMCallback.AlarmCallback alarmCB)
	{
		mHmData.getCurDevice().mAlarmCB = alarmCB;
		
		mThreadMgr.thread_startAlarm();
	}
	
	
	public void hm_stopAlarm()
	{
		mThreadMgr.thread_stopAlarm();
	}
	
	
	public void hm_arming(int area, String expand)
	{
		// Area and expand share fields with hm_disarming, so the request reads whichever values
		// were stored last.
		mHmData.getCurDevice().mAlarmArea = area;
		mHmData.getCurDevice().mAlarmExpand = expand;
		
		mThreadMgr.thread_arming();
	}
	
	
	public void hm_disarming(int area, String expand)
	{
		mHmData.getCurDevice().mAlarmArea = area;
		mHmData.getCurDevice().mAlarmExpand = expand;
		
		mThreadMgr.thread_disarming();
	}
	
	
	public void hm_getAlarmState()
	{
		mThreadMgr.thread_getAlarmState();
	}
	
	
	public void hm_startLocalRecord(String path)
	{
		// The path is kept in mVideoRecordPath. The record id set by jni_startLocalRecord is what
		// hm_getLocalRecordTime and the stop call use.
		mHmData.getCurDevice().mVideoRecordPath = path;
		
		mThreadMgr.thread_startLocalRecord();
	}
	
	
	public int hm_getLocalRecordTime()
	{
		return jni_getLocalRecordTime();
	}
	
	
	public void hm_stopLocalRecord()
	{
		mThreadMgr.thread_stopLocalRecord();
	}
	
	
	public void hm_capture(String path)
	{
		// Only the path is stored. jni_localCapture returns image bytes for the current mUserID
		// and does not read mCapturePath.
		mHmData.getCurDevice().mCapturePath = path;
		
		mThreadMgr.thread_capture();
	}
	
	
	public void hm_startLocalPlayback(String path, HMDefines.LocalPlaybackRes res)
	{
		// jni_startLocalPlayback uses only the file path and res, and never reads mUserID.
		mHmData.getCurDevice().mLocalPlaybackFilePath = path;
		mHmData.getCurDevice().mLocalPlaybackRes = res;
		
		mThreadMgr.thread_startLocalPlayback();
	}
	
	
	public void hm_stopLocalPlayback()
	{
		mThreadMgr.thread_stopLocalPlayback();
	}
	
	
	public void hm_pauseLocalPlayback()
	{
		mThreadMgr.thread_pauseLocalPlayback();
	}
	
	
	public void hm_resumeLocalPlayback()
	{
		mThreadMgr.thread_resumeLocalPlayback();
	}
	
	
	public int hm_getLocalPlaybackRate()
	{
		// The rate and position calls run on the calling thread against mLocalPlaybackID, so they
		// act on the local playback started last.
		return jni_getLocalPlaybackRate();
	}
	
	
	public void hm_setLocalPlaybackRate(int rate)
	{
		jni_setLocalPlaybackRate(rate);
	}
	
	
	public int hm_getLocalPlaybackpostion()
	{
		return jni_getLocalPlaybackpostion();
	}
	
	
	public void hm_setLocalPlaybackpostion(int postion)
	{
		jni_setLocalPlaybackpostion(postion);
	}
	
	
	public void hm_OpenFindRemoteFile(HMDefines.RemoteFindFileParam param)
	{
		// The search handle goes into mFindRemoteFileId. Each hm_findRemoteNextFile then leaves
		// one result in mFileInfo, and an empty result is stored as null.
		mHmData.getCurDevice().mRemoteFindFileParam = param;
		
		mThreadMgr.thread_OpenFindRemoteFile();
	}
	
	
	public void hm_findRemoteNextFile()
	{
		mThreadMgr.thread_findRemoteNextFile();
	}
	
	
	public void hm_CloseFindRemoteFile()
	{
		mThreadMgr.thread_CloseFindRemoteFile();
	}
	
	
	public void hm_startRemotePlayback(HMDefines.RemotePlaybackParm param, HMDefines.RemotePlaybackRes res)
	{
		mHmData.getCurDevice().mRemotePlaybackParm = param;
		mHmData.getCurDevice().mRemotePlaybackRes = res;
		
		mThreadMgr.thread_startRemotePlayback();
	}
	
	
	public void hm_stopRemotePlayback()
	{
		mThreadMgr.thread_stopRemotePlayback();
	}
	
	
	public void hm_pauseRemotePlayback()
	{
		mThreadMgr.thread_pauseRemotePlayback();
	}
	
	
	public void hm_resumeRemotePlayback()
	{
		mThreadMgr.thread_resumeRemotePlayback();
	}
	
	
	public void hm_stepRemotePlayback()
	{
		mThreadMgr.thread_stepRemotePlayback();
	}
	
	
	public int hm_getRemoteCurrentTime()
	{
		// thread not used, call directly
		return (int)mJni.getRemoteCurrentTime();
	}
	
	
	public void hm_openLanSearch(HMDefines.LanSearchParam param, HMCallback.LanSearchCallback lanCB)
	{
		// The param and callback live on HMData, not on the current device, so LAN search does not
		// read mUserID.
		mHmData.mLanSearchParam = param;
		mHmData.mLanSearchCB = lanCB;
		
		mThreadMgr.thread_openLanSearch();
	}
	
	
	public void hm_closeLanSearch()
	{
		mThreadMgr.thread_closeLanSearch();
	}
	
	
	public void hm_getWifiConfig()
	{
		mThreadMgr.thread_getWifiConfig();
	}
	
	
	public void hm_setWifiConfig(HMDefines.WifiConfig config)
	{
		// mwifiConfig is also where hm_getWifiConfig stores its result, so a later get replaces
		// the config set here.
		mHmData.mwifiConfig = config;
		
		mThreadMgr.thread_setWifiConfig();
	}
	
	
	public int hm_startPush(String ip, short port, String token)
	{
		// The push calls run on the calling thread with explicit arguments. The service id
		// returned here is the one that stop and setPushDataCallback take.
		return jni_startPush(ip, port, token);
	}
	
	
	public int hm_stopPush(int serviceId)
	{
		return jni_stopPush(serviceId);
	}
	
	
	public int hm_setPushDataCallback(int serviceId, HMCallback.PushCallback pushCB)
	{
		return jni_setPushDataCallback(serviceId, pushCB);
	}
	
	
	public void hm_getAPKUpgradeInfo(String version)
	{
		// Only the version is stored. The host and port come from mUpgradeWebServiceAddr and
		// mUpgradeWebServicePort, which this class only reads.
		mHmData.mAPKVersion = version;
		
		mThreadMgr.thread_getAPKUpgradeInfo();
	}
	
	
	public void hm_gLInit()
	{
		// The GL calls go straight to the native side on whichever thread calls them.
		mJni.gLInit();
	}
	
	
	public void hm_gLUninit()
	{
		mJni.gLUninit();
	}
	
	
	public void hm_gLResize(int w, int h)
	{
		mJni.gLResize(w, h);
	}
	
	
	public void hm_gLResizeMaritx(float center_x, float center_y, float scale)
	{
		mJni.gLResizeMatrix(center_x, center_y, scale);
	}
	
	
	public void hm_gLRender()
	{
		mJni.gLRender();
	}
	
	
	/*=============================================
	 * jni interface
	 *=============================================*/
	public int jni_init()
	{
		// Returns the native result unchanged; hm_init does not call this method.
		return mJni.init();
	}
	
	
	public int jni_uninit()
	{
		return mJni.uninit();
	}
	
	
	public int jni_connectServer()
	{
		// The StringBuilder is new for each call and discarded afterwards. Success is judged only
		// by the id: 5 is stored and gives 0, while -1 is stored and gives -1.
		mHmData.mServerID = mJni.connectServer(mHmData.mLoginServerInfo, new StringBuilder());
		
		return (mHmData.mServerID != -1) ? 0 : -1;
	}
	
	
	public int jni_disconnectServer()
	{
		// Disconnects first, then resets mServerID to 0 whatever the native result was.
		int ret = mJni.disconnectServer(mHmData.mServerID);
		mHmData.mServerID = 0;
		return ret;
	}
	
	
	public int jni_getLastSDKError()
	{
		return mJni.getLastSDKError();
	}
	
	
	public int jni_getDeviceList()
	{
		return mJni.getDeviceList(mHmData.mServerID);
	}
	
	
	public int jni_getUserInfo()
	{
		// The info object is kept in mUserInfo, and a null result counts as failure.
		mHmData.mUserInfo = mJni.getUserInfo(mHmData.mServerID);
		return (mHmData.mUserInfo == null) ? -1 : 0;
	}
	
	
	public int jni_getLeftTime()
	{
		// Reads mServerID directly, so it depends on an earlier connectServer.
		return mJni.getLeftTime(mHmData.mServerID);
	}
	
	
	public int jni_getTransferInfo()
	{
		return mJni.getTransferInfo(mHmData.mServerID);
	}
	
	
	public int jni_getNodeType(int nodeId)
	{
		return mJni.getNodeType(nodeId);
	}
	
	
	public String jni_getNodeUrl(int nodeId)
	{
		return mJni.getNodeUrl(nodeId);
	}
	
	
	public String jni_getNodeName(int nodeId)
	{
		return mJni.getNodeName(nodeId);
	}
	
	
	public boolean jni_isOnline(int nodeId)
	{
		return mJni.isOnline(nodeId);
	}
	
	
	public HMDefines.ChannelInfo jni_getChannelInfo(int nodeId)
	{
		return mJni.getChannelInfo(nodeId);
	}

	
	public int jni_getTree()
	{
		// The tree id stays in mTreeID for sort, filter, root, findDeviceBySn and the device-list
		// calls until jni_releaseTree resets it to 0.
		mHmData.mTreeID = mJni.getTree(mHmData.mServerID);
		
		return (-1 != mHmData.mTreeID) ? 0 : -1;
	}
	
	
	public int jni_sortTree()
	{
		return mJni.sortTree(mHmData.mTreeID);
	}
	
	
	public int jni_filterTree()
	{
		// Passes a constant 0 as the second argument, with the keywords last stored by
		// hm_filterTree.
		return mJni.filterTree(mHmData.mTreeID, 0, mHmData.mKeywords);
	}
	
	
	public int jni_getRoot()
	{
		mHmData.mTreeRootID = mJni.getRoot(mHmData.mTreeID);
		return mHmData.mTreeRootID;
	}
	
	
	public int jni_getDeviceId(int nodeId)
	{
		return mJni.getDeviceId(nodeId);
	}
	
	
	public String jni_getDeviceSn(int nodeId)
	{
		return mJni.getDeviceSn(nodeId);
	}
	
	
	public int jni_findDeviceBySn(String sn)
	{
		return mJni.findDeviceBySn(mHmData.mTreeID, sn);
	}
	
	
	public int jni_getChildrenCount(int nodeId)
	{
		return mJni.getChildrenCount(nodeId);
	}
	
	
	public int jni_getOnlineCount(int nodeId, HMDefines.NodeCount nodeCount)
	{
		return mJni.getOnlineCount(nodeId, nodeCount);
	}
	
	
	public int jni_getChildAt(int nodeId, int index)
	{
		return mJni.getChildAt(nodeId, index);
	}
	
	
	public int jni_getParentId(int nodeId)
	{
		return mJni.getParentId(nodeId);
	}
	
	
	public int jni_bindDevice()
	{
		// A failed bind stores -1 in mDeviceId, and a later rename reads that -1 unless
		// hm_unbindDevice sets the field again first.
		mHmData.mDeviceId = mJni.bindDevice(mHmData.mServerID, mHmData.mNewSN, mHmData.mNewPwd);
		return (-1 != mHmData.mDeviceId) ? 0 : -1;
		
	}
	
	
	public int jni_unbindDevice()
	{
		return mJni.unbindDevice(mHmData.mServerID, mHmData.mDeviceId);
		
	}
	
	
	public int jni_modifyDeviceName()
	{
		 return mJni.modifyDeviceName(mHmData.mServerID, mHmData.mDeviceId, mHmData.mNewDeviceName);
	}
	
	public int jni_getAllDeviceCount()
	{
		return mJni.getAllDeviceCount(mHmData.mTreeID);
	}
	
	public int jni_getAllDeviceAt(int index)
	{
		return mJni.getAllDeviceAt(mHmData.mTreeID, index);
	}
	
	
	public int jni_getDevicePower(int nodeId)
	{
		return mJni.getDevicePower(nodeId);
	}
	
	
	public int jni_releaseTree()
	{
		// The tree is released before the id is cleared, so the native call still receives the
		// real tree id.
		int ret = mJni.releaseTree(mHmData.mTreeID);
		mHmData.mTreeID = 0;
		return ret;
		
	}
	
	
	/** Push. */
	public int jni_saveToken()
	{
		int serverId = mHmData.mServerID;
		// The token is read through PushSetting using the Context that hm_saveToken saved; the id
		// sent is the current mServerID.
		HMDefines.DeviceToken token = PushSetting.getPushSetting(mHmData.mPushContext).getToken();
		
		return mJni.saveToken(serverId, token);
	}
	
	
	public int jni_setDevicePrivacy ()
	{
		return mJni.setDevicePrivacy(mHmData.mPrivacyUserId, mHmData.mPrivacy);
	}
	
	
	public int jni_setServerPrivacy ()
	{
		return mJni.setServerPrivacy(mHmData.mServerID, mHmData.mServerPrivacySN, mHmData.mServerPrivacy);
	}
	
	
	public int jni_getServerPrivacy (int nodeId)
	{
		return mJni.getServerPrivacy(nodeId);
	}
	
	
	public int jni_isUserExist()
	{
		// The result is stored in mIsUserExist; the 0 returned below does not reflect it.
		mHmData.mIsUserExist = mJni.isUserExist(mHmData.mLoginServerInfo.ip,
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser);
		return 0;
	}
	
	
	public int jni_registerByMobile()
	{
		return mJni.registerByMobile(mHmData.mLoginServerInfo.ip, 
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser,
				mHmData.mNewServerPwd,
				mHmData.mNewMobile,
				mHmData.mNewCaptcha);
	}
	
	
	public int jni_registerByEmail()
	{
		return mJni.registerByEmail(mHmData.mLoginServerInfo.ip, 
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser,
				mHmData.mNewServerPwd,
				mHmData.mNewEmail);
	}
	
	
	public int jni_requestCaptcha()
	{
		return mJni.requestCaptcha(mHmData.mLoginServerInfo.ip, 
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser,
				mHmData.mNewMobile);
	}
	
	
	public int jni_requestAuthCaptcha()
	{
		return mJni.requestAuthCaptcha(mHmData.mLoginServerInfo.ip, 
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser,
				mHmData.mNewMobile);
	}
	
	
	public int jni_resetPasswordByEmail()
	{
		return mJni.resetPasswordByEmail(mHmData.mLoginServerInfo.ip, 
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser,
				mHmData.mNewEmail);
	}
	
	
	public int jni_resetPasswordByMobile()
	{
		return mJni.resetPasswordByMobile(mHmData.mLoginServerInfo.ip, 
				mHmData.mLoginServerInfo.port,
				mHmData.mNewServerUser,
				mHmData.mNewServerPwd,
				mHmData.mNewMobile,
				mHmData.mNewCaptcha);
	}
	
	
	public int jni_login()
	{
		// A user id of -1 means failure. Any other value is kept and identifies the session for
		// every later device call.
		mHmData.getCurDevice().mUserID = mJni.login(mHmData.getCurDevice().mIP, 
				mHmData.getCurDevice().mPort,
				mHmData.getCurDevice().mSN,
				mHmData.getCurDevice().mUser,
				mHmData.getCurDevice().mPwd);
		
		return (-1 == mHmData.getCurDevice().mUserID) ? -1 : 0;
	}
	
	
	public int jni_loginEx()
	{
		// The fixed 4 is handed to loginEx unchanged along with the node id that hm_loginEx
		// stored.
		mHmData.getCurDevice().mUserID = mJni.loginEx(mHmData.mNodeId, 4);
		
		return (-1 != mHmData.getCurDevice().mUserID) ? 0 : -1;
	}
	
	
	public int jni_loginWithStat()
	{
		mHmData.getCurDevice().mUserID = mJni.loginWithStat(mHmData.mNodeId, mHmData.mLoginServerInfo.ip, mHmData.mLoginServerInfo.user);
		
		return (-1 != mHmData.getCurDevice().mUserID) ? 0 : -1;
	}
	
	
	public int jni_logout()
	{
		// Logs out with the current id, then clears it to 0 whatever the native result was.
		int ret = mJni.logout(mHmData.getCurDevice().mUserID);
		mHmData.getCurDevice().mUserID = 0;
		
		return ret;
	}
	
	
	public int jni_getConnectPolicy()
	{
		return mJni.getConnectMode(mHmData.getCurDevice().mUserID);
	}
	
	
	public int jni_setNetworkCallback(HMCallback.NetworkCallback networkCB)
	{
		return mJni.setNetworkCallback(mHmData.getCurDevice().mUserID, networkCB);
	}
	
	
	public int jni_getDeviceInfo()
	{
		mHmData.getCurDevice().mDeviceInfo = mJni.getDeviceInfo(mHmData.getCurDevice().mUserID);
		return (mHmData.getCurDevice().mDeviceInfo == null) ? -1 : 0;
	}
	
	
	public int jni_getChannelCapacity()
	{
		mHmData.getCurDevice().mChannelCapacity = mJni.getChannelCapacity(mHmData.getCurDevice().mUserID);
		return (mHmData.getCurDevice().mChannelCapacity == null) ? -1 : 0;
	}
	
	
	public int jni_setRenderCallback(HMCallback.RenderCallback renderCB)
	{
		// The native result is not checked, so this always returns 0.
		mJni.setRenderCallback(renderCB);
		return 0;
	}
	
	
	public int jni_startVideo()
	{
		mHmData.getCurDevice().mVideoID = mJni.startVideo(mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mVideoParam, 
				mHmData.getCurDevice().mVideoRes);
		return (-1 != mHmData.getCurDevice().mVideoID) ? 0 : -1;
	}
	
	
	public int jni_stopVideo()
	{
		// Stops the stream by mVideoID, which after a switchHDSD holds the id of the new stream.
		return mJni.stopVideo(mHmData.getCurDevice().mVideoID);
	}
	
	
	public int jni_switchHDSD()
	{
		mHmData.getCurDevice().mVideoID = mJni.switchHDSD(mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mVideoID,
				mHmData.getCurDevice().mVideoParam, 
				mHmData.getCurDevice().mVideoRes);
		return (mHmData.getCurDevice().mVideoID != -1) ? 0 : -1;
	}
	
	
	public int jni_startAudio()
	{
		mHmData.getCurDevice().mAudioID = mJni.startAudio(mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mAudioParam, 
				mHmData.getCurDevice().mAudioRes);
		return (-1 != mHmData.getCurDevice().mAudioID) ? 0 : -1;
	}
	
	
	public int jni_stopAudio()
	{
		return mJni.stopAudio(mHmData.getCurDevice().mAudioID);
	}
	
	
	public int jni_startTalk()
	{
		mHmData.getCurDevice().mTalkID = mJni.startTalk(mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mTalkParam); 
		
		return (-1 != mHmData.getCurDevice().mTalkID) ? 0 : -1;
	}
	
	
	public int jni_stopTalk()
	{
		return mJni.stopTalk(mHmData.getCurDevice().mTalkID);
	}
	
	
	public int jni_ptzControl(int channel, int ptzCmd, int speed)
	{
		return mJni.ptzControl(mHmData.getCurDevice().mUserID, channel, ptzCmd, speed);
	}
	
	
	public int jni_startAlarm()
	{
		mHmData.getCurDevice().mAlarmID = mJni.startAlarm(mHmData.getCurDevice().mUserID,
				mHmData.getCurDevice().mAlarmCB);
		
		return (-1 != mHmData.getCurDevice().mAlarmID) ? 0 : -1;
	}
	
	
	public int jni_stopAlarm()
	{
		return mJni.stopAlarm(mHmData.getCurDevice().mAlarmID);
	}
	
	
	public int jni_arming()
	{
		return mJni.arming(mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mAlarmArea,
				mHmData.getCurDevice().mAlarmExpand);
	}
	
	
	public int jni_disarming()
	{
		return mJni.disarming(mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mAlarmArea,
				mHmData.getCurDevice().mAlarmExpand);
	}
	
	
	public int jni_getAlarmState()
	{
		// Stores the state and always returns 0, so callers must read mAlarmState for the answer.
		mHmData.getCurDevice().mAlarmState = mJni.getArmingState(mHmData.getCurDevice().mUserID);
		return 0;
	}
	
	
	public int jni_startLocalRecord()
	{
		mHmData.getCurDevice().mVideoRecordId = mJni.startLocalRecord(mHmData.getCurDevice().mUserID, mHmData.getCurDevice().mVideoRecordPath);
		// An id of -1 means the record did not start, and the same -1 would then reach
		// getLocalRecordTime and stop.
		return (-1 != mHmData.getCurDevice().mVideoRecordId) ? 0 : -1;
	}
	
	
	public int jni_getLocalRecordTime()
	{
		return mJni.getLocalRecordTime(mHmData.getCurDevice().mVideoRecordId);
	}
	
	
	public int jni_stopLocalRecord()
	{
		return mJni.stopLocalRecord(mHmData.getCurDevice().mVideoRecordId);
	}
	
	
	public byte[] jni_localCapture()
	{
		return mJni.localCapture(mHmData.getCurDevice().mUserID);
	}
	
	
	public int jni_startLocalPlayback()
	{
		mHmData.getCurDevice().mLocalPlaybackID = mJni.startLocalPlayback(mHmData.getCurDevice().mLocalPlaybackFilePath, 
				mHmData.getCurDevice().mLocalPlaybackRes);
		
		return (mHmData.getCurDevice().mLocalPlaybackID != -1) ? 0 : -1;
	}
	
	
	public int jni_stopLocalPlayback()
	{
		return mJni.stopLocalPlayback(mHmData.getCurDevice().mLocalPlaybackID);
	}
	
	
	public int jni_pauseLocalPlayback()
	{
		return mJni.pauseLocalPlayback(mHmData.getCurDevice().mLocalPlaybackID);
	}
	
	
	public int jni_resumeLocalPlayback()
	{
		return mJni.resumeLocalPlayback(mHmData.getCurDevice().mLocalPlaybackID);
	}
	
	
	public int jni_getLocalPlaybackRate()
	{
		return mJni.getLocalPlaybackRate(mHmData.getCurDevice().mLocalPlaybackID);
	}
	
	
	public int jni_setLocalPlaybackRate(int rate)
	{
		return mJni.setLocalPlaybackRate(mHmData.getCurDevice().mLocalPlaybackID, rate);
	}
	
	
	public int jni_getLocalPlaybackpostion()
	{
		return mJni.getLocalPlaybackpostion(mHmData.getCurDevice().mLocalPlaybackID);
	}
	
	
	public int jni_setLocalPlaybackpostion(int postion)
	{
		return mJni.setLocalPlaybackpostion(mHmData.getCurDevice().mLocalPlaybackID, postion);
	}
	
	
	public int jni_OpenFindRemoteFile()
	{
		mHmData.getCurDevice().mFindRemoteFileId = mJni.OpenFindRemoteFile(
				mHmData.getCurDevice().mUserID,
				mHmData.getCurDevice().mRemoteFindFileParam);
		
		return (-1 != mHmData.getCurDevice().mFindRemoteFileId) ? 0 : -1;
	}
	
	
	public int jni_findRemoteNextFile()
	{
		// A null from the native side is stored as is and mapped to -1.
		mHmData.getCurDevice().mFileInfo = mJni.findRemoteNextFile(mHmData.getCurDevice().mFindRemoteFileId);
		return (mHmData.getCurDevice().mFileInfo == null) ? -1 : 0;
	}
	
	
	public int jni_CloseFindRemoteFile()
	{
		return mJni.CloseFindRemoteFile(mHmData.getCurDevice().mFindRemoteFileId);
	}
	
	
	public int jni_startRemotePlayback()
	{
		mHmData.getCurDevice().mRemotePlaybackID = mJni.startRemotePlayback(
				mHmData.getCurDevice().mUserID, 
				mHmData.getCurDevice().mRemotePlaybackParm, 
				mHmData.getCurDevice().mRemotePlaybackRes);

		return (mHmData.getCurDevice().mRemotePlaybackID != -1) ? 0 : -1;
	}
	
	
	public int jni_stopRemotePlayback()
	{
		return mJni.stopRemotePlayback(mHmData.getCurDevice().mRemotePlaybackID);
	}
	
	
	public int jni_pauseRemotePlayback()
	{
		return mJni.pauseRemotePlayback(mHmData.getCurDevice().mRemotePlaybackID);
	}
	
	
	public int jni_resumeRemotePlayback()
	{
		return mJni.resumeRemotePlayback(mHmData.getCurDevice().mRemotePlaybackID);
	}
	
	
	public int jni_stepRemotePlayback()
	{
		return mJni.stepRemotePlayback(mHmData.getCurDevice().mRemotePlaybackID);
	}
	
	
	public int jni_openLanSearch()
	{
		// The LAN search id is kept in HMData, separate from any device handle.
		mHmData.mLanSearchId = mJni.openLanSearch(mHmData.mLanSearchParam, mHmData.mLanSearchCB);
		
		return (-1 != mHmData.mLanSearchId) ? 0 : -1;
	}
	
	
	public int jni_runLanSearch()
	{
		// Runs the search opened by jni_openLanSearch, identified by mLanSearchId.
		return mJni.runLanSearch(mHmData.mLanSearchId);
	}
	
	
	public int jni_closeLanSearch()
	{
		// Closes the search, then resets mLanSearchId to 0 whatever the result.
		int ret = mJni.closeLanSearch(mHmData.mLanSearchId);
		mHmData.mLanSearchId = 0;
		return ret;
	}
	
	
	public int jni_getWifiConfig()
	{
		// The fetched config overwrites mwifiConfig, replacing any value stored by
		// hm_setWifiConfig.
		mHmData.mwifiConfig = mJni.getWifiConfig(mHmData.getCurDevice().mUserID);
		return (mHmData.mwifiConfig == null) ? -1 : 0;
	}
	
	
	public int jni_setWifiConfig()
	{
		return mJni.setWifiConfig(mHmData.getCurDevice().mUserID, mHmData.mwifiConfig);
	}
	
	
	public int jni_startPush(String ip, short port, String token)
	{
		return mJni.startPush(ip, port, token);
	}
	
	
	public int jni_stopPush(int serviceId)
	{
		return mJni.stopPush(serviceId);
	}
	
	
	public int jni_setPushDataCallback(int serviceId, HMCallback.PushCallback pushCB)
	{
		return mJni.setPushDataCallback(serviceId, pushCB);
	}
	
	
	public int jni_getAPKUpgradeInfo()
	{
		// The short cast keeps only the low 16 bits of the port: 8080 stays 8080, but 40000
		// becomes -25536.
		mHmData.mApkUpgradeInfo = mJni.getAPKUpgradeInfo(
				mHmData.mUpgradeWebServiceAddr,
				(short)mHmData.mUpgradeWebServicePort,
				mHmData.mAPKVersion);
		return (mHmData.mApkUpgradeInfo == null) ? -1 : 0;
	}
	
	
	public void jni_gLInit()
	{
		// Calls mJni directly, the same as hm_gLInit, and does not go through the thread manager.
		mJni.gLInit();
	}
	
	
	public void jni_gLUninit()
	{
		mJni.gLUninit();
	}
	
	
	public void jni_gLResize(int w, int h)
	{
		mJni.gLResize(w, h);
	}
	
	
	public void jni_gLRender()
	{
		mJni.gLRender();
	}
}
