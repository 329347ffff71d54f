/*
 * Each test logs in through ListBase.open, goes from the add screen to the add-by-network screen,
 * and answers its dialogs. radio sets the phone's connection state, and that state holds until the
 * next call. connectivityChanged and scanResults broadcast the state and idle the main looper so
 * the app's receivers run. join waits for the app to ask for a network before it makes the phone
 * joined. cameras, check and answer read and work the list and the dialogs.
 */
package com.syrovan.bind;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrovan.api.HMDefines;
import com.syrovan.api.HMJniInterface;
import com.syrovan.Host;
import com.syrovan.client.ListActivity;
import com.syrovan.client.ListBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adding cameras by network. The test plays the phone's radio: Robolectric's Wi-Fi and connectivity
 * shadows hold the scan results, the joined network and its lease, and the test sends the broadcasts a
 * phone sends when they change.
 */
public class BindByNetTest extends ListBase {

	/**
	 * The home network's name, and the name of a camera broadcasting its own access point.
	 */
	private static final String HOME = "HomeWiFi", CAMERA_AP = "ipcam-wifi-03";

	@Test
	public void lanCamerasAndAWifiCameraAreAdded() throws Exception {
		// Starts on mobile data: HOME is passed but unused, since the SSID and the lease are set
		// only on Wi-Fi.
		radio(false, HOME, "127.0.0.1", "127.0.0.1");
		WifiConfiguration saved = new WifiConfiguration();
		// WifiConfiguration keeps the SSID and pre-shared key in double quotes, so they are quoted
		// here as the system would.
		saved.SSID = "\"" + HOME + "\"";
		saved.preSharedKey = "\"home-pass-1\"";
		wifi().addNetwork(saved);
		ActivityController<ListActivity> list = open("test", "123456");

		// On mobile data the add screen asks for Wi-Fi and stays.
		Activity bind = way(list);
		assertEquals(bind.getString(R.string.if_set_network_wifi), dialogTitle());
		assertFalse(bind.isFinishing());
		clickDialog(R.id.bt_alert_right);
		// After the dialog, the phone is moved onto the home Wi-Fi before the option is pressed
		// again.
		radio(true, HOME, "127.0.0.1", "127.0.0.1");
		bind.findViewById(R.id.ib_bind_by_network).performClick();
		BindByNetActivity net = Host.follow(bind, BindByNetActivity.class);

		// The screen learns of the Wi-Fi only through this broadcast; the two wired cameras then
		// appear.
		connectivityChanged();
		waitForCameras(net, asList("ipcam-wired-01", "ipcam-wired-02"));
		// The camera's access point in the scan adds a third row with the Wi-Fi badge.
		scanResults(true);
		waitForCameras(net, asList("ipcam-wired-01", "ipcam-wired-02", CAMERA_AP + " wifi"));
		assertEquals(HOME, ((TextView) net.findViewById(R.id.tv_network_bind_specify_wifi)).getText().toString());

		// Adding with no row ticked is refused with a toast.
		click(net, R.id.ib_network_bind_add);
		assertEquals(net.getString(R.string.bind_select_camera), ShadowToast.getTextOfLatestToast());

		// A wired camera: name, the home Wi-Fi's password, bound and renamed.
		check(net, 0);
		click(net, R.id.ib_network_bind_add);
		answer("前台摄像头");
		// After the name, the second dialog names the home network whose password it asks for.
		assertEquals(HOME, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_name)).getText().toString());
		answer("home-pass-1");
		BindTest.waitForDialog(net.getString(R.string.sn_bind_success));
		// The camera's access point leaves the scan before the dialog closes, so the list waited
		// for next has no access-point row.
		scanResults(false);
		clickDialog(R.id.bt_alert_left);
		waitForCameras(net, asList("ipcam-wired-01", "ipcam-wired-02"));

		// The Wi-Fi camera: the phone joins its access point, the camera gets the home Wi-Fi, the phone rejoins home.
		scanResults(true);
		waitForCameras(net, asList("ipcam-wired-01", "ipcam-wired-02", CAMERA_AP + " wifi"));
		// Row 2 is the access-point camera, third in the list.
		check(net, 2);
		click(net, R.id.ib_network_bind_add);
		answer("客房摄像头");
		// The password dialog is already filled with the home password typed for the wired camera.
		assertEquals("home-pass-1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_camera_name)).getText().toString());
		answer("home-pass-1");
		// The app asks to join the camera's access point, which has no security flags; there the
		// phone gets an address and gateway in another range.
		join(CAMERA_AP, "127.0.10.2", "127.0.10.1");
		// The phone lands on a neighbour's network first: the app asks for home again and binds only there.
		join(HOME, "Neighbour", "127.0.0.1", "127.0.0.1");
		// Nothing is bound while the phone is on the wrong network: no log line of a LAN bind yet.
		assertNull(logged("see1000", "Bind lan device"));
		join(HOME, "127.0.0.1", "127.0.0.1");
		BindTest.waitForDialog(net.getString(R.string.sn_bind_success));
		clickDialog(R.id.bt_alert_right);

		SharedPreferences prefs = net.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The home network and its password are saved in user_info.
		assertEquals(asList(HOME, "home-pass-1"), asList(prefs.getString("wifi_ssid", ""), prefs.getString("wifi_password", "")));
		HMJniInterface camera = new HMJniInterface();
		// A separate interface logs into the camera on port 8203 as guest and reads the Wi-Fi
		// settings it now holds.
		HMDefines.WifiConfig set = camera.getWifiConfig(camera.login("127.0.0.1", (short) 8203, "CAM0000000403", "guest", ""));
		assertEquals(asList(2, HOME, "home-pass-1"), asList(set.networkType, set.wapName, set.wapPwd));
		// Both new names go to BindTest.backToList, along with the list and the screen that
		// closes.
		BindTest.backToList(list, net, "前台摄像头", "客房摄像头");
	}

	/** Adding by network off the home Wi-Fi: the screen opened with no network, then on mobile data, then another network picked. */
	@Test
	public void otherNetworks() throws Exception {
		radio(true, HOME, "127.0.0.1", "127.0.0.1");
		ActivityController<ListActivity> list = open("test", "123456");
		// Only the intent is taken, without building the screen, so the radio can change before
		// the screen is created.
		Intent next = Host.next(way(list), BindByNetActivity.class);
		// no network at all as the screen opens, on a phone without a mobile radio
		radio(false, HOME, "127.0.0.1", "127.0.0.1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// radio set a connected mobile entry; removing it leaves neither network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		final BindByNetActivity net = Robolectric.buildActivity(BindByNetActivity.class, next).setup().get();
		connectivityChanged();
		TextView title = (TextView) net.findViewById(R.id.tv_network_bind_specify_wifi);
		// With no network the title shows the unavailable text instead of a network name.
		assertEquals(net.getString(R.string.bind_network_unavailable), title.getText().toString());
		// the empty list takes select-all and a refresh
		net.findViewById(R.id.cb_network_bind_select_all).performClick();
		pull(net.findViewById(R.id.lv_network_bind_camera_list));
		Host.waitUntil("the refresh's end", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The pull-to-refresh list's private mRefreshing flag, read by reflection, turns
				// false when the refresh ends.
				return !ReflectionHelpers.<Boolean>getField(net.findViewById(R.id.lv_network_bind_camera_list), "mRefreshing");
			}
		});
		ShadowDialog.getLatestDialog().dismiss();

		// From the home Wi-Fi to mobile data: still connected, the home Wi-Fi still the one named.
		radio(true, HOME, "127.0.0.1", "127.0.0.1");
		connectivityChanged();
		radio(false, HOME, "127.0.0.1", "127.0.0.1");
		connectivityChanged();
		assertEquals(HOME, title.getText().toString());
		assertEquals(View.VISIBLE, net.findViewById(R.id.tv_network_bind_specify_wifi_status).getVisibility());

		// Back on the home Wi-Fi, the user picks the neighbour's network and types its password: kept with that network.
		radio(true, HOME, "127.0.0.1", "127.0.0.1");
		connectivityChanged();
		net.findViewById(R.id.tv_network_bind_other_wifi).performClick();
		// The popup was opened by the click above; the scan that follows supplies its networks.
		scanResults(false);
		ListView networks = (ListView) shadowOf(net.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_wifi_list);
		// Position 1 is passed with a null view; the check below expects it to be the neighbour's
		// network.
		networks.performItemClick(null, 1, 1);
		answer("neighbour-pass");
		SharedPreferences prefs = net.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals(asList("Neighbour", "neighbour-pass"), asList(prefs.getString("wifi_ssid", ""), prefs.getString("wifi_password", "")));
	}

	private static Activity way(ActivityController<ListActivity> list) throws Exception {
		list.get().findViewById(R.id.adddevice).performClick();
		Activity bind = Host.follow(list.get(), BindActivity.class);
		// The list is paused and stopped after the add screen is built, as it goes behind it.
		list.pause().stop();
		// The option is pressed without following, so callers choose to follow, take the intent,
		// or look at a dialog.
		bind.findViewById(R.id.ib_bind_by_network).performClick();
		return bind;
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone on Wi-Fi (ssid, its address and gateway) or on mobile data. */
	private static void radio(boolean onWifi, String ssid, String ip, String gateway) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", onWifi);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", !onWifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Only one network is active: Wi-Fi when onWifi, else mobile.
		shadowOf(cm).setActiveNetworkInfo(onWifi ? wifi : mobile);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Off Wi-Fi the SSID is left unset.
		if (onWifi) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(wifi()).setConnectionInfo(info);
		DhcpInfo lease = new DhcpInfo();
		// Off Wi-Fi the lease is all zeros; on Wi-Fi each address is packed by address, with a /24
		// netmask.
		lease.ipAddress = onWifi ? address(ip) : 0;
		lease.gateway = onWifi ? address(gateway) : 0;
		lease.netmask = onWifi ? address("255.255.255.0") : 0;
		shadowOf(wifi()).setDhcpInfo(lease);
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		// Robolectric's factory takes state, type, subtype 0, available and connected; it takes no
		// names, so the type and subtype names are set by reflection.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		ReflectionHelpers.setField(info, "mSubtypeName", "");
		return info;
	}

	private static int address(String ip) {
		String[] b = ip.split("\\.");
		return Integer.parseInt(b[0]) | Integer.parseInt(b[1]) << 8 | Integer.parseInt(b[2]) << 16 | Integer.parseInt(b[3]) << 24;
	}

	private static void connectivityChanged() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers the broadcast queued on the main looper before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Once the app asks the phone to join this network, it is joined and the change is told. */
	private static void join(String ssid, String ip, String gateway) throws Exception {
		join(ssid, ssid, ip, gateway);
	}

	/** Once the app asks the phone to join a network, the phone joins the one given (ssid) and the change is told. */
	private static void join(final String asked, String ssid, String ip, String gateway) throws Exception {
		Host.waitUntil("a join of " + asked, 10000, new Callable<Boolean>() {
			public Boolean call() {
				// getLastEnabledNetwork gives a pair whose first part is the network id; that
				// network's saved SSID is compared with the asked name in quotes.
				return shadowOf(wifi()).getLastEnabledNetwork() != null && ("\"" + asked + "\"").equals(
						shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).SSID);
			}
		});
		// The joined network may differ from the one asked, as with the neighbour's network in the
		// first test.
		radio(true, ssid, ip, gateway);
		connectivityChanged();
	}

	/** A Wi-Fi scan finished: the home network, a neighbour's and, when it is on, a camera in access-point mode. */
	private static void scanResults(boolean cameraOn) {
		List<ScanResult> found = new ArrayList<ScanResult>();
		// newInstance takes SSID, BSSID, capabilities, signal level in dBm and frequency in MHz;
		// the camera's access point has no security flags.
		found.add(ShadowScanResult.newInstance(HOME, "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437));
		found.add(ShadowScanResult.newInstance("Neighbour", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -80, 2412));
		if (cameraOn) {
			found.add(ShadowScanResult.newInstance(CAMERA_AP, "00:11:22:33:44:03", "[ESS]", -55, 2462));
		}
		shadowOf(wifi()).setScanResults(found);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera rows drawn: name, and " wifi" where the row carries the Wi-Fi badge. */
	private static List<String> cameras(BindByNetActivity net) {
		ListView view = ((PullToRefreshListView) net.findViewById(R.id.lv_network_bind_camera_list)).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Only the drawn children are read, so rows scrolled off screen are not listed.
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView name = (TextView) view.getChildAt(i).findViewById(R.id.tv_cam_item_name);
			// Rows without a name view, such as headers or footers, are skipped.
			if (name != null) {
				boolean wifi = view.getChildAt(i).findViewById(R.id.iv_cam_item_wifi).getVisibility() == View.VISIBLE;
				rows.add(name.getText() + (wifi ? " wifi" : ""));
			}
		}
		return rows;
	}

	private static void waitForCameras(final BindByNetActivity net, final List<String> expected) throws Exception {
		Host.waitUntil("cameras " + expected, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return cameras(net).equals(expected);
			}
		});
	}

	/** Ticks the n-th camera row. */
	private static void check(BindByNetActivity net, int n) {
		ListView view = ((PullToRefreshListView) net.findViewById(R.id.lv_network_bind_camera_list)).getRefreshableView();
		// Header rows come before the adapter's rows, and the child index is the position minus
		// the first visible one. With one header and nothing scrolled, n 0 is position 1 and child
		// 1.
		int position = view.getHeaderViewsCount() + n;
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, n);
	}

	/** Types into the input dialog shown last and presses its left button. */
	private static void answer(String text) {
		// The name and password dialogs share the same field and button ids, so one helper answers
		// each.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_camera_name)).setText(text);
		dialog.findViewById(R.id.bt_update_name_left).performClick();
		// Idling runs what the button posted before the next line reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
