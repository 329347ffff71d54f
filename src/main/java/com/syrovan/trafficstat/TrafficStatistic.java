/*
 * Singleton that adds up this app's mobile and Wi-Fi traffic in a PhoneTraffic object and saves it
 * per day. init registers a ConnectionChangeReceiver with itself as listener. On each connectivity
 * change, a TrafficUtils snapshot for the app uid goes to the counters of the network that was
 * active until then. finish does the same for the current network, writes the totals for today
 * through TrafficStatistcsData and, once a write succeeds, resets the counters. destroy runs
 * finish, unregisters the receiver and drops the instance.
 */
package com.syrovan.trafficstat;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.syrovan.engine.HMTool;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 流量统计主类
 * 1.统计Mobile和Wifi的流量
 * 2.可分本日，本周，本月，清空等流量
 */
public class TrafficStatistic implements OnConnectionChangeListener {

    // 保证在多线程情况下，此类也是单例模式
    private static volatile TrafficStatistic	instance = null;
    private static ReentrantLock 		lock = new ReentrantLock();
    private TrafficStatistcsData 		mTrafficStatistcsData;
    private ConnectionChangeReceiver	mReceiver= null;// 监听网络状态变化
    private PhoneTraffic 				phoneTraffic = new PhoneTraffic();
    /**
     * Access name of the network in use since the last change. Empty until the first callback;
     * "Wi-Fi" selects the Wi-Fi counters.
     */
    private String						strCurrentNetwork = "";
    private int 						uid = 0;

    private TrafficStatistic() {}

    /**
     * The uid is set before the receiver's init because that init calls onConnectionChange at
     * once, and onConnectionChange reads uid.
     */
    public void init() {
        int uid = MyApplication.mContext.getApplicationInfo().uid;
        TrafficStatistic.getInstance().setUid(uid);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new ConnectionChangeReceiver();
        mReceiver.addListener(TrafficStatistic.getInstance());
        mReceiver.init(MyApplication.mContext);
        MyApplication.mContext.registerReceiver(mReceiver, filter);
        mTrafficStatistcsData = new TrafficStatistcsData();
    }

    public static TrafficStatistic getInstance() {
        // Double-checked locking: the volatile field lets the unlocked fast path see a fully built
        // instance, and the second check under the lock stops two threads from each creating one.
        if (instance == null) {
            try {
                lock.lock();
                if (instance == null)
                    instance = new TrafficStatistic();
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    /**
     * 设置统计流量所用的应用uid
     * @param uid 应用uid
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void finish() {// 计算当天的流量，并保存
        TrafficItem ti = TrafficUtils.getTrafficStatistic(uid);
        _doTrafficIncrement(strCurrentNetwork, ti);
        TrafficStatistcsDO trastat = new TrafficStatistcsDO();
        trastat.mobile_rx = TrafficStatistic.getInstance().getMobileRx();
        trastat.mobile_tx = TrafficStatistic.getInstance().getMobileTx();
        trastat.wifi_rx = TrafficStatistic.getInstance().getWifiRx();
        trastat.wifi_tx = TrafficStatistic.getInstance().getWifiTx();
        trastat.day = TrafficHelper.getZeroHourOfDay();

        // Up to RETRY_COUNT attempts. If all fail, the counters are not reset, so the next finish
        // includes them again.
        for(int i = 0; i < MyDbHelper.RETRY_COUNT;++i){
            if(mTrafficStatistcsData.addData(trastat)){
                reset();
                break;
            }
        }
    }

    /** 重置流量统计 */
    public void reset() {
        phoneTraffic.clear();
        TrafficItem ti = TrafficUtils.getTrafficStatistic(uid);
        _doTrafficIncrement(strCurrentNetwork, ti);
    }

    @Override
    public void onConnectionChange(Context context, String access,
                                   String access_subType)
    {
        TrafficItem ti = TrafficUtils.getTrafficStatistic(uid);
        if(ti != null){
            // Traffic up to now belongs to the network that was active before this change; only on
            // the first callback is the new access used.
            if(!HMTool.isEmpty(strCurrentNetwork)){// 网络连接状态改变
                _doTrafficIncrement(strCurrentNetwork, ti);
            }else{
                _doTrafficIncrement(access, ti);
            }
        }
        strCurrentNetwork = access;
    }

    public void destroy() {
        finish(); // 释放的时候将流量记录统计
        if (mReceiver != null)
            MyApplication.mContext.unregisterReceiver(mReceiver);
        instance = null;
    }

    /** 按网络类型累计流量 */
    private void _doTrafficIncrement(String access, TrafficItem ti) {
        if(ti == null || HMTool.isEmpty(access)) return;
        if (access.equals("Wi-Fi"))
            phoneTraffic.doWifiIncrement(ti);
        else
            phoneTraffic.doMobileIncrement(ti);
    }

    /** 统计当前应用程序移动网络流量 */
    public long getMobileTotal() {
        return phoneTraffic.getMobileTotal();
    }

    /** 统计当前应用程序WIFI网络流量 */
    public long getWifiTotal() {
        return phoneTraffic.getWifiTotal();
    }

    public long getMobileRx() {
        return phoneTraffic.getMobileRx();
    }

    public long getMobileTx() {
        return phoneTraffic.getMobileTx();
    }

    public long getWifiRx() {
        return phoneTraffic.getWifiRx();
    }

    public long getWifiTx() {
        return phoneTraffic.getWifiTx();
    }
}
