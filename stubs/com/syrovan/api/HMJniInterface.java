/*
 * Every SDK call works on static in-memory state, locked by the instance or, for callWebService,
 * by the class. Each handle (login, tree, session, stream, search, find, push service) goes into
 * one map under the next number of a single counter starting at 1; a lookup of the wrong kind
 * yields null, and most calls then fail with error 1. Trees are node views rebuilt from each
 * account's entry folders, with ids kept per user and path, so a rebuild after a bind or rename
 * keeps them. Streams hang off a session and time their position from elapsedRealtime, and showing
 * one starts a daemon thread that calls the render callback every 200 ms until nothing is shown.
 */
package com.syrovan.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URI;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

/**
 * Stand-in for the camera maker's native SDK (a JNI library) and, behind it, the maker's cloud
 * platform and its cameras: one in-memory platform per process. Its starting world (accounts, the
 * devices of each account with rights, devices not yet bound, devices on the LAN, recordings, the
 * platform, push and upgrade addresses, the newest app version, the alarm interval) is read from
 * platform.json beside this class; everything else is state that the calls change.
 * - Errors: -1 (0 for startPush), the reason in getLastSDKError: 1 bad request or address, 2 wrong
 *   account or password, 10 wrong SN or key, 11 already bound, 12 device offline, 13 refused (e.g.
 *   live video in privacy mode, or for an account without the play right 0x2).
 * - The SMS (captcha) and the mail (new password) are written to the log, tag "HMJni":
 *   "SMS to <mobile>: 验证码 <code>" and "MAIL to <e-mail>: 新密码 <password>".
 * - LAN: a Wi-Fi camera still in access-point mode is found only when the phone's gateway (or
 *   address) lies in its /24, and then alone; otherwise the search finds the other LAN devices.
 *   setWifiConfig (networkType 2) puts the camera on the home network and the platform.
 * - An armed online camera raises a motion alarm every alarmSeconds (on the main looper). The
 *   platform pushes it to each saveToken receiver (status 1, time of day within the start and end
 *   times, forAll or its SN listed, the camera in its account) through the push SDK, and to each
 *   push-server session (startPush) with a PushCallback, filtered the same way when its token is a
 *   registered one, else for the account that connected last.
 * - Clocks (media, alarms, the time in frames and alarm texts) run on SystemClock.elapsedRealtime
 *   from the wall clock at load; frames are drawn pictures (JPEG for capture).
 */
public class HMJniInterface
{
	private static final String TAG = "HMJni";
	private static final int VIDEO = 1, AUDIO = 2, TALK = 3, RECORD = 4, LOCAL = 5, REMOTE = 6, ALARM = 7;

	static class Entry { String sn, name; int rights; List<Entry> kids = new ArrayList<Entry>(); }
	static class Account { String user, password, mobile, email; int transfer; Entry root = new Entry(); }
	static class Rec { long start; int seconds, channel; String file; }
	static class Device { String sn, key, name, lanName, lanIp; int type, channels, lanPort, pan, tilt, zoom = 1, gen;
		boolean online, ptz, audio, talk, ap, armed, privacy; HMDefines.WifiConfig wifi = new HMDefines.WifiConfig(); List<Rec> recs = new ArrayList<Rec>(); }
	static class Tree { String user; Node root; String filter = ""; boolean sorted; }
	static class Node { int id, type, index, rights; String name; Device dev; Node parent; Tree tree; List<Node> kids = new ArrayList<Node>(); }
	static class Session { Device dev; String user; int rights; boolean lan; HMCallback.NetworkCallback cb; }
	static class Stream { int kind, channel, code, len, rate = 1; Session s; Device dev; String path; long started, held; boolean paused; HMCallback.AlarmCallback acb;
		long pos() { long p = held + (paused ? 0 : (SystemClock.elapsedRealtime() - started) * rate); return len > 0 ? Math.min(p, len) : p; } }
	static class Find { List<Rec> recs = new ArrayList<Rec>(); int next; }
	static class Search { HMDefines.LanSearchParam p; HMCallback.LanSearchCallback cb; }
	static class Push { String token; HMCallback.PushCallback cb; }

	private static Map<String, Account> sAccounts;
	private static Map<String, Device> sDevices;
	private static String sIp, sPushIp, sUpgradeIp, sPushWebServiceIp, sUpgradeVersion, sUpgradeUrl, sLastUser;
	private static int sPort, sPushPort, sUpgradePort, sPushWebServicePort, sAlarmMs, sNext, sLastError;
	private static long sWall0, sClock0;
	private static Map<Integer, Object> sH;				// handles: servers (Account), trees, sessions, streams, searches ...
	private static Map<String, Integer> sIds;			// node ids, stable per account and path
	private static Map<Integer, Node> sNodes;
	private static Map<String, String> sCodes;			// captcha by mobile
	private static Map<String, HMDefines.DeviceToken> sTokens;	// push receivers by client id
	private static final List<Map<String, String>> sOrders = new ArrayList<Map<String, String>>();
	private static Stream sShown, sRemote;
	private static HMCallback.RenderCallback sRender;
	private static Thread sFrames;
	private static float sX, sY, sScale = 1;

	static { reset(); }

	/** Reloads the starting world from platform.json (a fresh platform, e.g. between tests). */
	public static synchronized void reset()
	{
		try {
			InputStream in = HMJniInterface.class.getResourceAsStream("platform.json");
			JSONObject w = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			sIp = w.getJSONObject("platform").getString("ip"); sPort = w.getJSONObject("platform").getInt("port");
			sPushIp = w.getJSONObject("push").getString("ip"); sPushPort = w.getJSONObject("push").getInt("port");
			sPushWebServiceIp = w.getJSONObject("pushWebService").getString("ip"); sPushWebServicePort = w.getJSONObject("pushWebService").getInt("port");
			JSONObject up = w.getJSONObject("upgrade");
			sUpgradeIp = up.getString("ip"); sUpgradePort = up.getInt("port"); sUpgradeVersion = up.getString("version"); sUpgradeUrl = up.getString("url");
			sAlarmMs = w.getInt("alarmSeconds") * 1000;
			sAccounts = new LinkedHashMap<String, Account>(); sDevices = new LinkedHashMap<String, Device>();
			sH = new LinkedHashMap<Integer, Object>(); sIds = new HashMap<String, Integer>(); sNodes = new HashMap<Integer, Node>();
			sCodes = new HashMap<String, String>(); sTokens = new LinkedHashMap<String, HMDefines.DeviceToken>();
			sWall0 = System.currentTimeMillis(); sClock0 = SystemClock.elapsedRealtime();
			sNext = 0; sLastError = 0; sLastUser = null; sShown = sRemote = null;
			sOrders.clear();
			JSONArray a = w.getJSONArray("accounts");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Account acc = account(o.getString("user"), o.getString("password"), o.optString("mobile"), o.optString("email"));
				acc.transfer = o.optInt("transfer");
				entries(acc.root, o.getJSONArray("tree"));
			}
			JSONArray d = w.getJSONArray("devices");
			for (int i = 0; i < d.length(); i++) {
				JSONObject o = d.getJSONObject(i);
				Device dev = new Device();
				dev.sn = o.getString("sn"); dev.key = o.getString("key"); dev.name = o.getString("name"); dev.type = o.getInt("type");
				dev.channels = dev.type == 2 ? o.optInt("channels", 4) : 1;
				dev.online = o.getBoolean("online"); dev.ptz = o.optBoolean("ptz", true); dev.audio = o.optBoolean("audio", true); dev.talk = o.optBoolean("talk", true);
				JSONObject lan = o.optJSONObject("lan");
				if (lan != null) {
					dev.lanName = dev.name; dev.lanIp = lan.getString("ip"); dev.lanPort = lan.getInt("port"); dev.ap = lan.optBoolean("ap");
					if (dev.ap) { dev.wifi.networkType = 1; dev.wifi.wapName = dev.name; }
				}
				JSONArray r = o.optJSONArray("records");
				for (int j = 0; r != null && j < r.length(); j++) {
					JSONObject ro = r.getJSONObject(j);
					String[] t = ro.getString("time").split(":");
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, ro.optInt("day"));
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0])); c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
					c.set(Calendar.SECOND, Integer.parseInt(t[2])); c.set(Calendar.MILLISECOND, 0);
					Rec rec = new Rec();
					rec.start = c.getTimeInMillis(); rec.seconds = ro.getInt("seconds"); rec.channel = ro.optInt("channel");
					rec.file = String.format(Locale.US, "/record/%1$tY%1$tm%1$td/%1$tH%1$tM%1$tS_ch%2$d_%3$ds.mp4", c, rec.channel + 1, rec.seconds);
					dev.recs.add(rec);
				}
				sDevices.put(dev.sn, dev);
			}
		} catch (Exception e) {
			throw new RuntimeException("platform.json", e);
		}
	}

	private static Account account(String user, String password, String mobile, String email)
	{
		Account a = new Account();
		a.user = user; a.password = password; a.mobile = mobile; a.email = email;
		sAccounts.put(user, a);
		return a;
	}

	private static void entries(Entry folder, JSONArray list) throws Exception
	{
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Entry e = new Entry();
			if (o.has("folder")) { e.name = o.getString("folder"); entries(e, o.getJSONArray("children")); }
			else { e.sn = o.getString("sn"); e.name = o.getString("name"); e.rights = Integer.decode(o.getString("rights")); }
			folder.kids.add(e);
		}
	}

	/*======================== helpers ========================*/

	private static int fail(int error) { sLastError = error; return -1; }

	/** The wall clock as it was at load, run on by SystemClock (so a test's idle time counts). */
	private static long wall() { return sWall0 + SystemClock.elapsedRealtime() - sClock0; }

	private static int put(Object o) { sH.put(++sNext, o); return sNext; }

	@SuppressWarnings("unchecked")
	private static <T> T h(int id, Class<T> c) { Object o = sH.get(id); return c.isInstance(o) ? (T) o : null; }

	private static Stream st(int id, int kind) { Stream s = h(id, Stream.class); return s != null && s.kind == kind ? s : null; }

	private static boolean at(String ip, int port, String wantIp, int wantPort) { return ip != null && ip.equals(wantIp) && (port & 0xFFFF) == wantPort; }

	private static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t)); }

	private static String code(int digits) { String s = ""; Random r = new Random(); while (s.length() < digits) s += r.nextInt(10); return s; }

	private static Entry find(Entry f, String sn)
	{
		for (Entry e : f.kids) {
			Entry r = sn.equals(e.sn) ? e : find(e, sn);
			if (r != null) return r;
		}
		return null;
	}

	private static boolean remove(Entry f, String sn)
	{
		for (Entry e : f.kids) if (sn.equals(e.sn) ? f.kids.remove(e) : remove(e, sn)) return true;
		return false;
	}

	private static int idOf(String key)
	{
		Integer id = sIds.get(key);
		if (id == null) sIds.put(key, id = sIds.size() + 1);
		return id;
	}

	/** The account's entry behind a device id (device ids are the device's node ids). */
	private static Entry entryOf(Account a, int deviceId)
	{
		for (Device d : sDevices.values()) {
			Integer id = sIds.get(a.user + "/" + d.sn);
			if (id != null && id == deviceId) return find(a.root, d.sn);
		}
		return null;
	}

	private static Stream stream(int kind, Session s, Device d, int channel)
	{
		Stream st = new Stream();
		st.kind = kind; st.s = s; st.dev = d; st.channel = channel; st.started = SystemClock.elapsedRealtime();
		return st;
	}

	private static Stream running(Session s, int kind)
	{
		Stream r = null;
		for (Object o : sH.values()) if (o instanceof Stream && ((Stream) o).s == s && ((Stream) o).kind == kind) r = (Stream) o;
		return r;
	}

	private static int end(int id, int kind)
	{
		Stream s = st(id, kind);
		if (s == null) return fail(1);
		sH.remove(id);
		if (s == sRemote) sRemote = null;
		if (s == sShown) {
			sShown = null;
			for (Object o : sH.values()) if (o instanceof Stream && (((Stream) o).kind == VIDEO || ((Stream) o).kind == LOCAL || ((Stream) o).kind == REMOTE)) sShown = (Stream) o;
		}
		return 0;
	}

	/*======================== SDK and account ========================*/

	/** The platform and its sessions outlive init and uninit: here the app and its push service share one process. */
	public int init() { return 0; }

	public int uninit() { return 0; }

	public synchronized int getLastSDKError() { return sLastError; }

	public synchronized int connectServer(HMDefines.LoginServerInfo info, StringBuilder out)
	{
		if (info == null || !at(info.ip, info.port, sIp, sPort)) return fail(1);
		Account a = sAccounts.get(info.user);
		if (a == null || !a.password.equals(info.password)) return fail(2);
		sLastUser = a.user;
		if (out != null) out.append(a.user);
		return put(a);
	}

	public synchronized int disconnectServer(int serverId) { return sH.remove(serverId) instanceof Account ? 0 : fail(1); }

	/** Brings every tree of the account up to date with the account's devices. */
	public synchronized int getDeviceList(int serverId)
	{
		Account a = h(serverId, Account.class);
		if (a == null) return fail(1);
		for (Object o : sH.values()) if (o instanceof Tree && ((Tree) o).user.equals(a.user)) build((Tree) o);
		return 0;
	}

	public synchronized HMDefines.UserInfo getUserInfo(int serverId)
	{
		Account a = h(serverId, Account.class);
		if (a == null) { fail(1); return null; }
		HMDefines.UserInfo u = new HMDefines.UserInfo();
		u.useTransferService = a.transfer;
		return u;
	}

	public synchronized int getLeftTime(int serverId) { return h(serverId, Account.class) == null ? fail(1) : 0; }

	public synchronized int getTransferInfo(int serverId) { return h(serverId, Account.class) == null ? fail(1) : 0; }

	public synchronized boolean isUserExist(String ip, short port, String user) { return at(ip, port, sIp, sPort) && sAccounts.containsKey(user); }

	public synchronized int requestCaptcha(String ip, short port, String user, String mobile)
	{
		Account a = sAccounts.get(user);
		if (!at(ip, port, sIp, sPort) || mobile == null || mobile.length() == 0 || (a != null && !mobile.equals(a.mobile))) return fail(1);
		sCodes.put(mobile, code(6));
		Log.i(TAG, "SMS to " + mobile + ": 验证码 " + sCodes.get(mobile));
		return 0;
	}

	/** The code goes to the account's own mobile. */
	public synchronized int requestAuthCaptcha(String ip, short port, String user, String mobile)
	{
		Account a = sAccounts.get(user);
		if (!at(ip, port, sIp, sPort) || a == null || a.mobile.length() == 0) return fail(1);
		sCodes.put(a.mobile, code(6));
		Log.i(TAG, "SMS to " + a.mobile + ": 验证码 " + sCodes.get(a.mobile));
		return 0;
	}

	public synchronized int registerByMobile(String ip, short port, String user, String pwd, String mobile, String captcha)
	{
		if (!at(ip, port, sIp, sPort) || user == null || user.length() == 0 || pwd == null || pwd.length() == 0) return fail(1);
		if (sAccounts.containsKey(user)) return fail(13);
		if (captcha == null || !captcha.equals(sCodes.get(mobile))) return fail(13);
		sCodes.remove(mobile);
		account(user, pwd, mobile, "");
		return 0;
	}

	public synchronized int registerByEmail(String ip, short port, String user, String pwd, String email)
	{
		if (!at(ip, port, sIp, sPort) || user == null || user.length() == 0 || pwd == null || pwd.length() == 0 || email == null || !email.contains("@")) return fail(1);
		if (sAccounts.containsKey(user)) return fail(13);
		account(user, pwd, "", email);
		return 0;
	}

	public synchronized int resetPasswordByEmail(String ip, short port, String user, String email)
	{
		Account a = sAccounts.get(user);
		if (!at(ip, port, sIp, sPort) || a == null || email == null || a.email.length() == 0 || !email.equalsIgnoreCase(a.email)) return fail(1);
		a.password = code(8);
		Log.i(TAG, "MAIL to " + a.email + ": 新密码 " + a.password);
		return 0;
	}

	public synchronized int resetPasswordByMobile(String ip, short port, String user, String newPwd, String mobile, String captcha)
	{
		Account a = sAccounts.get(user);
		if (!at(ip, port, sIp, sPort) || a == null || newPwd == null || newPwd.length() == 0 || mobile == null || !mobile.equals(a.mobile)) return fail(1);
		if (captcha == null || !captcha.equals(sCodes.get(mobile))) return fail(13);
		sCodes.remove(mobile);
		a.password = newPwd;
		return 0;
	}

	public synchronized HMDefines.APKUpgradeInfo getAPKUpgradeInfo(String addr, short port, String version)
	{
		if (!at(addr, port, sUpgradeIp, sUpgradePort) || compare(sUpgradeVersion, version == null ? "" : version) <= 0) return null;
		HMDefines.APKUpgradeInfo u = new HMDefines.APKUpgradeInfo();
		u.packageVersion = sUpgradeVersion; u.downloadpath = sUpgradeUrl;
		return u;
	}

	private static int compare(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "") - num(i < y.length ? y[i] : "");
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String s) { String d = s.replaceAll("\\D.*", ""); return d.length() == 0 ? 0 : Integer.parseInt(d); }

	/*======================== tree ========================*/

	public synchronized int getTree(int serverId)
	{
		Account a = h(serverId, Account.class);
		if (a == null) return fail(1);
		Tree t = new Tree();
		t.user = a.user;
		build(t);
		return put(t);
	}

	private static void build(Tree t)
	{
		t.root = node(t, null, t.user + "/", 3, t.user, null, 0, 0);
		add(t, t.root, sAccounts.get(t.user).root);
		if (t.sorted) sort(t.root);
	}

	private static void add(Tree t, Node parent, Entry folder)
	{
		for (Entry e : folder.kids) {
			Device d = e.sn == null ? null : sDevices.get(e.sn);
			if (e.sn == null) add(t, node(t, parent, t.user + "/folder/" + e.name, 3, e.name, null, 0, 0), e);
			else if (d != null) {
				Node n = node(t, parent, t.user + "/" + d.sn, d.type, e.name, d, 0, e.rights);
				for (int i = 0; d.type == 2 && i < d.channels; i++) node(t, n, t.user + "/" + d.sn + "/" + i, 4, "通道" + (i + 1), d, i, e.rights);
			}
		}
	}

	private static Node node(Tree t, Node parent, String key, int type, String name, Device d, int index, int rights)
	{
		Node n = new Node();
		n.id = idOf(key); n.type = type; n.name = name; n.dev = d; n.index = index; n.rights = rights; n.tree = t; n.parent = parent;
		if (parent != null) parent.kids.add(n);
		sNodes.put(n.id, n);
		return n;
	}

	/** Folders first, then by name; channels keep their order. Ids do not change. */
	private static void sort(Node n)
	{
		final Collator c = Collator.getInstance(Locale.CHINA);
		if (n.type != 2) Collections.sort(n.kids, new Comparator<Node>() {
			public int compare(Node a, Node b) { return a.type == 3 ^ b.type == 3 ? (a.type == 3 ? -1 : 1) : c.compare(a.name, b.name); }
		});
		for (Node k : n.kids) sort(k);
	}

	public synchronized int sortTree(int treeId)
	{
		Tree t = h(treeId, Tree.class);
		if (t == null) return fail(1);
		t.sorted = true;
		sort(t.root);
		return 0;
	}

	/** Keeps the nodes whose name or SN holds the keywords, with their ancestors and their own children; "" shows all. */
	public synchronized int filterTree(int treeId, int mode, String keywords)
	{
		Tree t = h(treeId, Tree.class);
		if (t == null) return fail(1);
		t.filter = keywords == null ? "" : keywords.trim().toLowerCase(Locale.US);
		return 0;
	}

	private static boolean match(Node n) { return (n.name + " " + (n.type < 3 ? n.dev.sn : "")).toLowerCase(Locale.US).contains(n.tree.filter); }

	private static boolean below(Node n)
	{
		if (match(n)) return true;
		for (Node k : n.kids) if (below(k)) return true;
		return false;
	}

	private static List<Node> kids(Node n)
	{
		if (n.tree.filter.length() == 0) return n.kids;
		boolean up = false;
		for (Node p = n; p.parent != null && !up; p = p.parent) up = match(p);
		List<Node> r = new ArrayList<Node>();
		for (Node k : n.kids) if (up || below(k)) r.add(k);
		return r;
	}

	public synchronized int getRoot(int treeId) { Tree t = h(treeId, Tree.class); return t == null ? 0 : t.root.id; }

	public synchronized int releaseTree(int treeId) { return sH.remove(treeId) instanceof Tree ? 0 : fail(1); }

	public synchronized int getChildrenCount(int nodeId) { Node n = sNodes.get(nodeId); return n == null ? 0 : kids(n).size(); }

	public synchronized int getChildAt(int nodeId, int index)
	{
		Node n = sNodes.get(nodeId);
		List<Node> k = n == null ? null : kids(n);
		return k == null || index < 0 || index >= k.size() ? fail(1) : k.get(index).id;
	}

	public synchronized int getParentId(int nodeId) { Node n = sNodes.get(nodeId); return n == null || n.parent == null ? 0 : n.parent.id; }

	public synchronized int getNodeType(int nodeId) { Node n = sNodes.get(nodeId); return n == null ? fail(1) : n.type; }

	public synchronized String getNodeName(int nodeId) { Node n = sNodes.get(nodeId); return n == null ? "" : n.name; }

	public synchronized String getNodeUrl(int nodeId)
	{
		Node n = sNodes.get(nodeId);
		return n == null || n.dev == null ? "" : sIp + ":" + sPort + "/device/" + n.dev.sn + "/" + n.index;
	}

	public synchronized boolean isOnline(int nodeId)
	{
		Node n = sNodes.get(nodeId);
		if (n == null) return false;
		if (n.dev != null) return n.dev.online;
		HMDefines.NodeCount c = new HMDefines.NodeCount();
		count(n, c);
		return c.onlineCount > 0;
	}

	public synchronized HMDefines.ChannelInfo getChannelInfo(int nodeId)
	{
		Node n = sNodes.get(nodeId);
		if (n == null || (n.type != 1 && n.type != 4)) return null;
		HMDefines.ChannelInfo c = new HMDefines.ChannelInfo();
		c.index = n.index;
		return c;
	}

	/** A DVS counts its channels, a folder the devices below it. */
	public synchronized int getOnlineCount(int nodeId, HMDefines.NodeCount out)
	{
		Node n = sNodes.get(nodeId);
		if (n == null || out == null) return fail(1);
		out.onlineCount = out.totalCount = 0;
		if (n.type == 2) { out.totalCount = n.kids.size(); out.onlineCount = n.dev.online ? out.totalCount : 0; }
		else if (n.type == 3) count(n, out);
		else { out.totalCount = 1; out.onlineCount = n.dev.online ? 1 : 0; }
		return 0;
	}

	private static void count(Node n, HMDefines.NodeCount c)
	{
		for (Node k : n.kids) {
			if (k.type == 3) count(k, c);
			else if (k.type != 4) { c.totalCount++; if (k.dev.online) c.onlineCount++; }
		}
	}

	public synchronized int getDeviceId(int nodeId)
	{
		Node n = sNodes.get(nodeId);
		return n == null || n.dev == null ? fail(1) : n.type == 4 ? n.parent.id : n.id;
	}

	public synchronized String getDeviceSn(int nodeId) { Node n = sNodes.get(nodeId); return n == null || n.dev == null ? "" : n.dev.sn; }

	public synchronized int findDeviceBySn(int treeId, String sn)
	{
		for (Node n : devices(treeId)) if (n.dev.sn.equals(sn)) return n.id;
		return 0;
	}

	private static List<Node> devices(int treeId)
	{
		List<Node> r = new ArrayList<Node>();
		Tree t = h(treeId, Tree.class);
		if (t != null) devices(t.root, r);
		return r;
	}

	private static void devices(Node n, List<Node> r)
	{
		for (Node k : n.kids) {
			if (k.type == 1 || k.type == 2) r.add(k);
			if (k.type == 3) devices(k, r);
		}
	}

	public synchronized int getAllDeviceCount(int treeId) { return devices(treeId).size(); }

	public synchronized int getAllDeviceAt(int treeId, int index)
	{
		List<Node> all = devices(treeId);
		return index < 0 || index >= all.size() ? fail(1) : all.get(index).id;
	}

	public synchronized int getDevicePower(int nodeId) { Node n = sNodes.get(nodeId); return n == null ? 0 : n.rights; }

	public synchronized int getServerPrivacy(int nodeId) { Node n = sNodes.get(nodeId); return n != null && n.dev != null && n.dev.privacy ? 1 : 0; }

	public synchronized int setServerPrivacy(int serverId, String snList, int privacy)
	{
		Account a = h(serverId, Account.class);
		if (a == null || snList == null) return fail(1);
		for (String sn : snList.split(",")) if (find(a.root, sn.trim()) != null) sDevices.get(sn.trim()).privacy = privacy == 1;
		return 0;
	}

	public synchronized int bindDevice(int serverId, String sn, String password)
	{
		Account a = h(serverId, Account.class);
		Device d = sn == null ? null : sDevices.get(sn);
		if (a == null) return fail(1);
		if (d == null || !d.key.equals(password)) return fail(10);
		for (Account o : sAccounts.values()) if (find(o.root, sn) != null) return fail(11);
		if (!d.online) return fail(12);
		Entry e = new Entry();
		e.sn = sn; e.name = d.name; e.rights = 0x3F2;
		a.root.kids.add(e);
		return idOf(a.user + "/" + sn);
	}

	public synchronized int unbindDevice(int serverId, int deviceId)
	{
		Account a = h(serverId, Account.class);
		Entry e = a == null ? null : entryOf(a, deviceId);
		return e != null && remove(a.root, e.sn) ? 0 : fail(1);
	}

	public synchronized int modifyDeviceName(int serverId, int deviceId, String name)
	{
		Account a = h(serverId, Account.class);
		Entry e = a == null ? null : entryOf(a, deviceId);
		if (e == null || name == null || name.trim().length() == 0) return fail(1);
		e.name = name.trim();
		return 0;
	}

	/*======================== push ========================*/

	public synchronized int saveToken(int serverId, HMDefines.DeviceToken token)
	{
		Account a = h(serverId, Account.class);
		if (a == null || token == null || token.deviceToken == null || token.deviceToken.length() == 0 || !at(token.serverAddr, token.serverPort, sPushWebServiceIp, sPushWebServicePort)) return fail(1);
		HMDefines.DeviceToken r = new HMDefines.DeviceToken();
		r.serverAddr = token.serverAddr; r.serverPort = token.serverPort; r.userName = a.user; r.deviceType = token.deviceType;
		r.deviceToken = token.deviceToken; r.forAll = token.forAll; r.status = token.status; r.timestamp = token.timestamp;
		r.startTime = token.startTime; r.endTime = token.endTime; r.sn = token.sn == null ? "" : token.sn; r.key = token.key;
		sTokens.put(r.deviceToken, r);
		return 0;
	}

	public synchronized int startPush(String ip, short port, String token)
	{
		if (!at(ip, port, sPushIp, sPushPort)) { fail(1); return 0; }
		Push p = new Push();
		p.token = token;
		return put(p);
	}

	public synchronized int stopPush(int serviceId) { return sH.remove(serviceId) instanceof Push ? 0 : fail(1); }

	public synchronized int setPushDataCallback(int serviceId, HMCallback.PushCallback cb)
	{
		Push p = h(serviceId, Push.class);
		if (p == null) return fail(1);
		p.cb = cb;
		return 0;
	}

	/** The camera's name in the account when the receiver admits an alarm of d at the time of day tod, else null. */
	private static String admit(HMDefines.DeviceToken r, String user, Device d, String tod)
	{
		if (r != null && (r.status != 1 || !(r.forAll == 1 || Arrays.asList(r.sn.split(",")).contains(d.sn)) || !within(timeOfDay(r.startTime), timeOfDay(r.endTime), tod))) return null;
		Account a = user == null ? null : sAccounts.get(user);
		Entry e = a == null ? null : find(a.root, d.sn);
		return e == null ? null : e.name.replace(',', '，');
	}

	private static String timeOfDay(String t)
	{
		if (t == null) return "";
		String s = t.substring(Math.max(t.indexOf('T'), t.indexOf(' ')) + 1);
		return s.length() == 5 ? s + ":00" : s;
	}

	private static boolean within(String from, String to, String tod)
	{
		if (from.length() == 0 || to.length() == 0) return true;
		return from.compareTo(to) <= 0 ? tod.compareTo(from) >= 0 && tod.compareTo(to) <= 0 : tod.compareTo(from) >= 0 || tod.compareTo(to) <= 0;
	}

	/** A motion alarm of d, handed to every receiver that admits it. */
	private void raise(Device d)
	{
		String now = time(wall()), tod = now.substring(11);
		List<String[]> sdk = new ArrayList<String[]>();
		List<Object[]> own = new ArrayList<Object[]>();
		List<HMCallback.AlarmCallback> subs = new ArrayList<HMCallback.AlarmCallback>();
		synchronized (this) {
			for (HMDefines.DeviceToken r : sTokens.values()) {
				String name = admit(r, r.userName, d, tod);
				if (name != null) sdk.add(new String[] {r.deviceToken, name + " 移动侦测报警 " + now});
			}
			for (Object o : sH.values()) {
				if (o instanceof Push && ((Push) o).cb != null) {
					HMDefines.DeviceToken r = sTokens.get(((Push) o).token);
					String name = admit(r, r != null ? r.userName : sLastUser, d, tod);
					if (name != null) own.add(new Object[] {((Push) o).cb, name + " 移动侦测报警 " + now});
				}
				if (o instanceof Stream && ((Stream) o).kind == ALARM && ((Stream) o).dev == d) subs.add(((Stream) o).acb);
			}
		}
		Log.i(TAG, "Motion alarm " + d.sn + " " + now);
		for (String[] m : sdk) com.igexin.sdk.PushManager.getInstance().push(m[0], m[1].getBytes(java.nio.charset.Charset.forName("UTF-8")));
		for (Object[] m : own) {
			HMDefines.PushInfo info = new HMDefines.PushInfo();
			info.channel = 0; info.sn = d.sn; info.reserve = "";
			info.message = "{\"info\":\"" + m[1] + "\",\"sn\":\"" + d.sn + "\",\"time\":\"" + now + "\"}";
			((HMCallback.PushCallback) m[0]).onPush(0, info);
		}
		for (HMCallback.AlarmCallback cb : subs) if (cb != null) cb.onAlarm(1, 0);
	}

	private void schedule(final Device d, final int gen)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				synchronized (HMJniInterface.this) { if (!d.armed || d.gen != gen || sDevices.get(d.sn) != d) return; }
				if (d.online) raise(d);
				schedule(d, gen);
			}
		}, sAlarmMs);
	}

	/*======================== device sessions ========================*/

	public synchronized int login(String ip, short port, String sn, String user, String pwd)
	{
		Device d = sn == null ? null : sDevices.get(sn);
		if (d == null || d.lanIp == null || !at(ip, port, d.lanIp, d.lanPort)) return fail(1);
		if (!"guest".equals(user) && !d.key.equals(pwd)) return fail(2);
		Session s = new Session();
		s.dev = d; s.lan = true;
		return put(s);
	}

	public synchronized int loginEx(int nodeId, int mode) { return open(sNodes.get(nodeId)); }

	public synchronized int loginWithStat(int nodeId, String serverIp, String user)
	{
		return serverIp == null || !serverIp.equals(sIp) ? fail(1) : open(sNodes.get(nodeId));
	}

	private static int open(Node n)
	{
		if (n == null || n.dev == null) return fail(1);
		if (!n.dev.online) return fail(12);
		Session s = new Session();
		s.dev = n.dev; s.user = n.tree.user; s.rights = n.rights;
		return put(s);
	}

	public synchronized int logout(int userId)
	{
		Session s = h(userId, Session.class);
		if (s == null) return fail(1);
		sH.remove(userId);
		for (Map.Entry<Integer, Object> e : new ArrayList<Map.Entry<Integer, Object>>(sH.entrySet()))
			if (e.getValue() instanceof Stream && ((Stream) e.getValue()).s == s) end(e.getKey(), ((Stream) e.getValue()).kind);
		return 0;
	}

	/** 1 direct (LAN), 2 through the platform, 3 relayed (the account uses the transfer service). */
	public synchronized int getConnectMode(int userId)
	{
		Session s = h(userId, Session.class);
		return s == null ? fail(1) : s.lan ? 1 : sAccounts.get(s.user).transfer == 1 ? 3 : 2;
	}

	public int setNetworkCallback(int userId, HMCallback.NetworkCallback cb)
	{
		boolean playing;
		synchronized (this) {
			Session s = h(userId, Session.class);
			if (s == null) return fail(1);
			s.cb = cb;
			playing = running(s, VIDEO) != null;
		}
		if (playing && cb != null) cb.onNetwork(0);
		return 0;
	}

	public synchronized HMDefines.DeviceInfo getDeviceInfo(int userId)
	{
		Session s = h(userId, Session.class);
		if (s == null) { fail(1); return null; }
		return new HMDefines.DeviceInfo();
	}

	public synchronized HMDefines.ChannelCapacity[] getChannelCapacity(int userId)
	{
		Session s = h(userId, Session.class);
		if (s == null) { fail(1); return null; }
		HMDefines.ChannelCapacity[] r = new HMDefines.ChannelCapacity[s.dev.channels];
		for (int i = 0; i < r.length; i++) {
			r[i] = new HMDefines.ChannelCapacity();
			r[i].ptzSupport = s.dev.ptz ? 1 : 0; r[i].audioSupport = s.dev.audio ? 1 : 0; r[i].talkSupport = s.dev.talk ? 1 : 0;
			r[i].audioCodeType = 1; r[i].audioSample = 8000; r[i].audioChannel = 1;
		}
		return r;
	}

	public int startVideo(int userId, HMDefines.OpenVideoParam p, HMDefines.OpenVideoRes r)
	{
		HMCallback.NetworkCallback cb;
		int id;
		synchronized (this) {
			Session s = h(userId, Session.class);
			if (s == null || p == null || p.channel < 0 || p.channel >= s.dev.channels) return fail(1);
			if (s.dev.privacy || !(s.lan || s.dev.online && (s.rights & 2) != 0)) return fail(13);
			Stream v = stream(VIDEO, s, s.dev, p.channel);
			v.code = p.codeStream == 2 ? 2 : 1;
			id = put(v);
			show(v);
			cb = s.cb;
		}
		if (cb != null) cb.onNetwork(0);
		return id;
	}

	public synchronized int stopVideo(int videoId) { return end(videoId, VIDEO); }

	public int switchHDSD(int userId, int videoId, HMDefines.OpenVideoParam p, HMDefines.OpenVideoRes r)
	{
		synchronized (this) {
			Stream v = st(videoId, VIDEO);
			if (v == null || v.s != h(userId, Session.class)) return fail(1);
			end(videoId, VIDEO);
		}
		return startVideo(userId, p, r);
	}

	public synchronized int setRenderCallback(HMCallback.RenderCallback cb) { sRender = cb; return 0; }

	public synchronized int startAudio(int userId, HMDefines.OpenAudioParam p, HMDefines.OpenAudioRes r)
	{
		Session s = h(userId, Session.class);
		if (s == null || p == null || p.channel < 0 || p.channel >= s.dev.channels || !s.dev.audio) return fail(1);
		return put(stream(AUDIO, s, s.dev, p.channel));
	}

	public synchronized int stopAudio(int audioId) { return end(audioId, AUDIO); }

	public synchronized int startTalk(int userId, HMDefines.OpenTalkParam p)
	{
		Session s = h(userId, Session.class);
		if (s == null || p == null || p.channel < 0 || p.channel >= s.dev.channels || !s.dev.talk) return fail(1);
		return put(stream(TALK, s, s.dev, p.channel));
	}

	public synchronized int stopTalk(int talkId) { return end(talkId, TALK); }

	/** cmd: 1 up, 2 left, 3 down, 4 right (as the live view sends them), 9 zoom in, 10 zoom out. */
	public synchronized int ptzControl(int userId, int channel, int cmd, int speed)
	{
		Session s = h(userId, Session.class);
		if (s == null || !s.dev.ptz || channel < 0 || channel >= s.dev.channels || speed <= 0) return fail(1);
		Device d = s.dev;
		switch (cmd) {
		case 1: d.tilt = Math.min(90, d.tilt + speed); break;
		case 3: d.tilt = Math.max(-90, d.tilt - speed); break;
		case 2: d.pan = (d.pan + 360 - speed) % 360; break;
		case 4: d.pan = (d.pan + speed) % 360; break;
		case 9: d.zoom = Math.min(10, d.zoom + 1); break;
		case 10: d.zoom = Math.max(1, d.zoom - 1); break;
		default: return fail(1);
		}
		return 0;
	}

	public synchronized int startAlarm(int userId, HMCallback.AlarmCallback cb)
	{
		Session s = h(userId, Session.class);
		if (s == null) return fail(1);
		Stream a = stream(ALARM, s, s.dev, 0);
		a.acb = cb;
		return put(a);
	}

	public synchronized int stopAlarm(int alarmId) { return end(alarmId, ALARM); }

	public synchronized int arming(int userId, int area, String expand)
	{
		Session s = h(userId, Session.class);
		if (s == null) return fail(1);
		s.dev.armed = true;
		schedule(s.dev, ++s.dev.gen);
		return 0;
	}

	public synchronized int disarming(int userId, int area, String expand)
	{
		Session s = h(userId, Session.class);
		if (s == null) return fail(1);
		s.dev.armed = false;
		s.dev.gen++;
		return 0;
	}

	public synchronized boolean getArmingState(int userId) { Session s = h(userId, Session.class); return s != null && s.dev.armed; }

	public synchronized int setDevicePrivacy(int userId, int privacy)
	{
		Session s = h(userId, Session.class);
		if (s == null) return fail(1);
		s.dev.privacy = privacy == 1;
		return 0;
	}

	/*======================== Wi-Fi and LAN ========================*/

	public synchronized HMDefines.WifiConfig getWifiConfig(int userId)
	{
		Session s = h(userId, Session.class);
		if (s == null) { fail(1); return null; }
		HMDefines.WifiConfig c = new HMDefines.WifiConfig();
		c.networkType = s.dev.wifi.networkType; c.wapName = s.dev.wifi.wapName; c.wapPwd = s.dev.wifi.wapPwd;
		return c;
	}

	public synchronized int setWifiConfig(int userId, HMDefines.WifiConfig cfg)
	{
		Session s = h(userId, Session.class);
		if (s == null || cfg == null) return fail(1);
		Device d = s.dev;
		d.wifi.networkType = cfg.networkType; d.wifi.wapName = cfg.wapName; d.wifi.wapPwd = cfg.wapPwd;
		if (cfg.networkType == 2 && cfg.wapName != null && cfg.wapName.length() > 0 && d.ap) {
			d.ap = false; d.lanIp = "127.0.0.1"; d.online = true;
		}
		return 0;
	}

	public synchronized int openLanSearch(HMDefines.LanSearchParam p, HMCallback.LanSearchCallback cb)
	{
		if (p == null || cb == null) return fail(1);
		Search s = new Search();
		s.p = p; s.cb = cb;
		return put(s);
	}

	private static String net(String ip) { return ip == null || ip.indexOf('.') < 0 ? "?" : ip.substring(0, ip.lastIndexOf('.') + 1); }

	/** Hands each device on the phone's network to the callback before returning. */
	public int runLanSearch(int id)
	{
		Search s;
		List<HMDefines.LanSearchInfo> found = new ArrayList<HMDefines.LanSearchInfo>();
		synchronized (this) {
			s = h(id, Search.class);
			if (s == null) return fail(1);
			List<Device> ap = new ArrayList<Device>(), home = new ArrayList<Device>();
			for (Device d : sDevices.values()) {
				if (d.lanIp == null) continue;
				if (!d.ap) home.add(d);
				else if (net(d.lanIp).equals(net(s.p.gateway)) || net(d.lanIp).equals(net(s.p.ipAddress))) ap.add(d);
			}
			for (Device d : ap.isEmpty() ? home : ap) {
				HMDefines.LanSearchInfo i = new HMDefines.LanSearchInfo();
				i.name = d.lanName; i.ip = d.lanIp; i.port = d.lanPort; i.sn = d.sn; i.loginKey = d.key;
				found.add(i);
			}
		}
		for (HMDefines.LanSearchInfo i : found) {
			synchronized (this) { if (sH.get(id) != s) break; }
			s.cb.onLanDeviceFound(0, i);
		}
		return 0;
	}

	public synchronized int closeLanSearch(int id) { return sH.remove(id) instanceof Search ? 0 : fail(1); }

	/*======================== files ========================*/

	public synchronized int startLocalRecord(int userId, String path)
	{
		Session s = h(userId, Session.class);
		Stream v = s == null ? null : running(s, VIDEO);
		if (v == null || path == null) return fail(1);
		Stream r = stream(RECORD, s, s.dev, v.channel);
		r.path = path;
		return write(r) ? put(r) : fail(1);
	}

	/** A recording: a text header with the device, channel, start time and length in ms. */
	private static boolean write(Stream r)
	{
		try {
			File f = new File(r.path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			FileWriter w = new FileWriter(f);
			w.write("HMREC\nsn=" + r.dev.sn + "\nchannel=" + r.channel + "\nstart=" + time(wall() - r.pos()) + "\nlength=" + r.pos() + "\n");
			w.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "record " + r.path, e);
			return false;
		}
	}

	/** Seconds recorded so far. */
	public synchronized int getLocalRecordTime(int recordId) { Stream r = st(recordId, RECORD); return r == null ? 0 : (int) (r.pos() / 1000); }

	public synchronized int stopLocalRecord(int recordId)
	{
		Stream r = st(recordId, RECORD);
		if (r == null) return fail(1);
		boolean ok = write(r);
		end(recordId, RECORD);
		return ok ? 0 : fail(1);
	}

	public synchronized byte[] localCapture(int userId)
	{
		Session s = h(userId, Session.class);
		Stream v = s == null ? null : running(s, VIDEO);
		if (v == null) { fail(1); return null; }
		Bitmap b = frame(v);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 85, out);
		b.recycle();
		return out.toByteArray();
	}

	public synchronized int startLocalPlayback(String path, HMDefines.LocalPlaybackRes res)
	{
		try {
			Scanner in = new Scanner(new File(path), "UTF-8");
			Stream p = stream(LOCAL, null, null, 0);
			p.path = path;
			p.len = -1;
			if (in.hasNextLine() && in.nextLine().equals("HMREC")) {
				while (in.hasNextLine()) {
					String l = in.nextLine();
					if (l.startsWith("sn=")) p.dev = sDevices.get(l.substring(3));
					if (l.startsWith("channel=")) p.channel = Integer.parseInt(l.substring(8));
					if (l.startsWith("length=")) p.len = Integer.parseInt(l.substring(7));
				}
			}
			in.close();
			if (p.len < 0) return fail(1);
			if (res != null) res.recordLength = p.len;
			int id = put(p);
			show(p);
			return id;
		} catch (Exception e) {
			return fail(1);
		}
	}

	public synchronized int stopLocalPlayback(int id) { return end(id, LOCAL); }

	public synchronized int pauseLocalPlayback(int id) { return pause(st(id, LOCAL), true); }

	public synchronized int resumeLocalPlayback(int id) { return pause(st(id, LOCAL), false); }

	private static int pause(Stream s, boolean pause)
	{
		if (s == null) return fail(1);
		if (pause && !s.paused) { s.held = s.pos(); s.paused = true; }
		if (!pause && s.paused) { s.started = SystemClock.elapsedRealtime(); s.paused = false; }
		return 0;
	}

	/** Percent played. */
	public synchronized int getLocalPlaybackpostion(int id)
	{
		Stream s = st(id, LOCAL);
		return s == null ? fail(1) : s.len == 0 ? 100 : (int) (s.pos() * 100 / s.len);
	}

	public synchronized int setLocalPlaybackpostion(int id, int value)
	{
		Stream s = st(id, LOCAL);
		if (s == null || value < 0 || value > 100) return fail(1);
		s.held = (long) s.len * value / 100;
		s.started = SystemClock.elapsedRealtime();
		return 0;
	}

	/** The pace of a local playback: 1 normal, 2 double speed, ... */
	public synchronized int getLocalPlaybackRate(int id) { Stream s = st(id, LOCAL); return s == null ? fail(1) : s.rate; }

	public synchronized int setLocalPlaybackRate(int id, int rate)
	{
		Stream s = st(id, LOCAL);
		if (s == null || rate < 1) return fail(1);
		s.held = s.pos();
		s.started = SystemClock.elapsedRealtime();
		s.rate = rate;
		return 0;
	}

	/** Lists the camera's recordings of the channel that start between the start and the stop time. */
	public synchronized int OpenFindRemoteFile(int userId, HMDefines.RemoteFindFileParam p)
	{
		Session s = h(userId, Session.class);
		if (s == null || p == null) return fail(1);
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			long a = f.parse(p.startTime).getTime(), b = f.parse(p.stopTime).getTime();
			Find r = new Find();
			for (Rec rec : s.dev.recs) if (rec.channel == p.channel && rec.start >= a && rec.start <= b) r.recs.add(rec);
			Collections.sort(r.recs, new Comparator<Rec>() { public int compare(Rec x, Rec y) { return x.start < y.start ? -1 : x.start > y.start ? 1 : 0; } });
			return put(r);
		} catch (Exception e) {
			return fail(1);
		}
	}

	public synchronized HMDefines.RemoteFileInfo findRemoteNextFile(int findId)
	{
		Find f = h(findId, Find.class);
		if (f == null || f.next >= f.recs.size()) return null;
		Rec r = f.recs.get(f.next++);
		HMDefines.RemoteFileInfo i = new HMDefines.RemoteFileInfo();
		i.fileName = r.file;
		return i;
	}

	public synchronized int CloseFindRemoteFile(int findId) { return sH.remove(findId) instanceof Find ? 0 : fail(1); }

	public synchronized int startRemotePlayback(int userId, HMDefines.RemotePlaybackParm p, HMDefines.RemotePlaybackRes res)
	{
		Session s = h(userId, Session.class);
		if (s == null || p == null) return fail(1);
		for (Rec r : s.dev.recs) {
			if (!r.file.equals(p.fileName)) continue;
			Stream st = stream(REMOTE, s, s.dev, r.channel);
			st.path = r.file; st.len = r.seconds * 1000;
			if (res != null) res.continuousTime = r.seconds;
			int id = put(st);
			sRemote = st;
			show(st);
			return id;
		}
		return fail(1);
	}

	/** Position of the running remote playback in ms. */
	public synchronized long getRemoteCurrentTime() { return sRemote == null ? 0 : sRemote.pos(); }

	public synchronized int pauseRemotePlayback(int id) { return pause(st(id, REMOTE), true); }

	public synchronized int resumeRemotePlayback(int id) { return pause(st(id, REMOTE), false); }

	/** One frame (40 ms) on. */
	public synchronized int stepRemotePlayback(int id)
	{
		Stream s = st(id, REMOTE);
		if (s == null) return fail(1);
		s.held = Math.min(s.len, s.pos() + 40);
		s.started = SystemClock.elapsedRealtime();
		return 0;
	}

	public synchronized int stopRemotePlayback(int id) { return end(id, REMOTE); }

	/*======================== frames and GL ========================*/

	/** s becomes the current frame; the render callback is called for each new frame while one is shown. */
	private void show(Stream s)
	{
		sShown = s;
		if (sFrames != null) return;
		sFrames = new Thread("HMJni-frames") {
			public void run() {
				for (;;) {
					HMCallback.RenderCallback cb;
					synchronized (HMJniInterface.this) {
						if (sShown == null) { sFrames = null; return; }
						cb = sRender;
					}
					if (cb != null) cb.onRender();
					try { Thread.sleep(200); } catch (InterruptedException e) { return; }
				}
			}
		};
		sFrames.setDaemon(true);
		sFrames.start();
	}

	/** The picture of the stream at this moment. */
	private static Bitmap frame(Stream s)
	{
		boolean hd = s.code != 2;
		Bitmap b = Bitmap.createBitmap(hd ? 640 : 320, hd ? 360 : 180, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0xFF000000 | ((s.dev != null ? s.dev.sn : s.path).hashCode() & 0x5F5F5F));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(b.getHeight() / 12f);
		String[] lines = s.kind == VIDEO
				? new String[] {s.dev.sn + " 通道" + (s.channel + 1) + (hd ? " 高清" : " 标清"), time(wall()),
						"云台 " + s.dev.pan + "°/" + s.dev.tilt + "° 变倍 " + s.dev.zoom + "x" + (s.dev.armed ? " 已布防" : "")}
				: new String[] {new File(s.path).getName(), "回放 " + s.pos() / 1000 + "/" + s.len / 1000 + " 秒"};
		for (int i = 0; i < lines.length; i++) c.drawText(lines[i], p.getTextSize(), (i + 1.5f) * p.getTextSize() * 1.4f, p);
		return b;
	}

	/** The renderer is not rebuilt here: plain bodies. */
	public void gLInit() {}

	public void gLUninit() {}

	public void gLResize(int w, int h) {}

	/** Zoom and pan of the picture: centre offset in view units (2 = the full width) and scale >= 1. */
	public synchronized void gLResizeMatrix(float centerX, float centerY, float scale) { sX = centerX; sY = centerY; sScale = scale; }

	public void gLRender() {}

	/*======================== order web service ========================*/

	/**
	 * The platform's web service (reached through the SOAP client stand-in): null when the URL is
	 * not the platform's, else "Code" (0 accepted) and "Description". SendBookInfo records an order.
	 */
	public static Map<String, String> callWebService(String url, String operation, Map<String, Object> params)
	{
		URI u;
		try { u = new URI(url); } catch (Exception e) { return null; }
		synchronized (HMJniInterface.class) {
			if (!at(u.getHost(), u.getPort(), sIp, sPort) || !"SendBookInfo".equals(operation)) return null;
			Map<String, String> order = new LinkedHashMap<String, String>();
			String code = "0", text = "订购成功";
			for (String k : new String[] {"startTime", "endTime", "school", "grade", "sName", "pName", "telPhone"}) {
				Object v = params == null ? null : params.get(k);
				order.put(k, v == null ? "" : v.toString().trim());
				if (order.get(k).length() == 0) { code = "1"; text = "订购信息不完整"; }
			}
			if (code.equals("0") && !order.get("telPhone").matches("1\\d{10}")) { code = "2"; text = "家长电话不是有效的手机号码"; }
			if (code.equals("0")) {
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
					if (f.parse(order.get("endTime")).before(f.parse(order.get("startTime")))) { code = "3"; text = "结束时间早于开始时间"; }
				} catch (Exception e) {
					code = "3"; text = "时间格式不正确";
				}
			}
			if (code.equals("0") && sOrders.contains(order)) { code = "4"; text = "该订购已提交，请勿重复订购"; }
			if (code.equals("0")) sOrders.add(order);
			Map<String, String> r = new HashMap<String, String>();
			r.put("Code", code);
			r.put("Description", text);
			return r;
		}
	}
}
