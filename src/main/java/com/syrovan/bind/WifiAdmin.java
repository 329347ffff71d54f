/*
 * Wraps WifiManager for joining networks and reading the connection. connect and addNetwork save a
 * configuration, enable it and ask for a reconnect. getSavedConfig lets connect remove an older
 * configuration of the same name first. getSSID reads a WifiInfo cached by refreshWifiInfo, so
 * that call must come first, while the address getters query the DHCP lease on every call.
 */
package com.syrovan.bind;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: scans, saved networks, joining a network and the current connection.
 * Joining is asynchronous; its outcome arrives as a connectivity broadcast.
 */
public class WifiAdmin {

    private WifiManager mWifiManager;
    /**
     * Null until refreshWifiInfo runs; while it is null, getSSID gives "".
     */
    private WifiInfo mWifiInfo = null;

    public WifiAdmin(Context context) {
        // Uses the application context, so the manager holds no activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /** The latest scan results, never null. */
    public List<ScanResult> getWifiList() {
        List<ScanResult> list = mWifiManager.getScanResults();
        return list != null ? list : new ArrayList<ScanResult>();
    }

    /** The saved configuration of this SSID, or null. */
    public WifiConfiguration getSavedConfig(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configurations hold the SSID wrapped in double quotes, so the name Home
                // matches a configuration whose SSID is Home inside quotes.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    /** Joins a network, saving it first when it is not saved yet. */
    public void addNetwork(WifiConfiguration config) {
        int id = config.networkId;
        // A networkId of -1 marks a configuration that is not saved yet; addNetwork saves it and
        // returns the id to enable.
        if (id == -1) {
            id = mWifiManager.addNetwork(config);
        }
        // Passing true disables the other saved networks, so the phone moves to this one.
        mWifiManager.enableNetwork(id, true);
        mWifiManager.reconnect();
    }

    /**
     * Joins ssid by type: 1 open, 2 WEP, 3 WPA/WPA2-PSK with password. A saved configuration of the
     * same SSID is replaced.
     */
    public void connect(String ssid, int type, String password) {
        // Removing the old configuration first keeps two entries with the same SSID from existing
        // side by side.
        WifiConfiguration old = getSavedConfig(ssid);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 2) {
            // WEP and WPA passwords are wrapped in quotes, the form WifiConfiguration uses for an
            // ASCII key rather than a hex one.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == 3) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int id = mWifiManager.addNetwork(config);
        mWifiManager.enableNetwork(id, true);
        mWifiManager.reconnect();
    }

    /** Reads the current connection for getSSID. */
    public void refreshWifiInfo() {
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    /** SSID of the current connection without quotes, "" when unknown. */
    public String getSSID() {
        String ssid = mWifiInfo != null ? mWifiInfo.getSSID() : null;
        if (ssid == null) {
            return "";
        }
        // The length check stops a lone quote character from being cut to an impossible range; a
        // quoted Home becomes Home without quotes.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getIPAddress() {
        return intToIp(getDhcpInfo().ipAddress);
    }

    public String getGateway() {
        return intToIp(getDhcpInfo().gateway);
    }

    public String getMask() {
        return intToIp(getDhcpInfo().netmask);
    }

    /** The Wi-Fi's DHCP lease; all zeros when there is none. */
    private DhcpInfo getDhcpInfo() {
        DhcpInfo info = mWifiManager.getDhcpInfo();
        return info != null ? info : new DhcpInfo();
    }

    /** DhcpInfo holds IPv4 addresses with the first byte lowest. */
    private static String intToIp(int ip) {
        // Reads the bytes lowest first, so 0x0101A8C0 gives 192.168.1.1. The last byte uses >>> so
        // that a top byte of 128 or more is not sign-extended into a negative number.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
