/*
 * Plain mutable holders with public fields and no methods, which the in-memory SDK reads from the
 * app's arguments and fills in its results; string fields start non-null and numbers at zero,
 * except OpenVideoParam's codeStream and videoType, which start at 1.
 */
package com.syrovan.api;

/**
 * Stand-in for the data types of the camera maker's native SDK (see HMJniInterface): plain holders
 * with public fields, as the app reads and fills them.
 */
public class HMDefines
{
	public static class LoginServerInfo { public String ip = ""; public short port; public String user = ""; public String password = ""; public String model = ""; public String version = ""; }

	/** useTransferService: 0 direct, 1 through the relay (transfer) service. */
	public static class UserInfo { public int useTransferService; }

	public static class APKUpgradeInfo { public String packageVersion = ""; public String downloadpath = ""; }

	public static class DeviceInfo { }

	/** Per channel: a field > 0 means the feature is there. */
	public static class ChannelCapacity { public int ptzSupport; public int audioSupport; public int talkSupport; public int audioCodeType; public int audioSample; public int audioChannel; }

	public static class ChannelInfo { public int index; }

	public static class NodeCount { public int onlineCount; public int totalCount; }

	/** codeStream: 1 main (HD), 2 sub (SD). */
	public static class OpenVideoParam { public int channel; public int codeStream = 1; public int videoType = 1; }

	public static class OpenVideoRes { }

	public static class OpenAudioParam { public int channel; }

	public static class OpenAudioRes { }

	public static class OpenTalkParam { public int channel; public int audioEncode; public int sample; public int audioChannel; }

	/** recordLength in milliseconds. */
	public static class LocalPlaybackRes { public int recordLength; }

	/** Times as "yyyy-MM-dd HH:mm:ss". */
	public static class RemoteFindFileParam { public String startTime = ""; public String stopTime = ""; public int searchMode; public int channel; public String month = ""; public int recordType; }

	public static class RemoteFileInfo { public String fileName = ""; }

	public static class RemotePlaybackParm { public String fileName = ""; public String key = ""; public int playbackMode; }

	/** continuousTime in seconds. */
	public static class RemotePlaybackRes { public int continuousTime; }

	/** The phone's own address, gateway and mask on the network it searches. */
	public static class LanSearchParam { public int lanSearchMode; public String ipAddress = ""; public String gateway = ""; public String mask = ""; }

	public static class LanSearchInfo { public String name = ""; public String ip = ""; public int port; public String sn = ""; public String loginKey = ""; }

	/** networkType: 0 wired, 1 its own access point, 2 joined the Wi-Fi wapName. */
	public static class WifiConfig { public int networkType; public String wapName = ""; public String wapPwd = ""; }

	/** A push receiver as saveToken registers it (start and end times: their time of day is the daily window). */
	public static class DeviceToken { public String serverAddr = ""; public int serverPort; public String userName = ""; public int deviceType; public String deviceToken = "";
		public int forAll; public int status; public String timestamp = ""; public String startTime = ""; public String endTime = ""; public String sn = ""; public String key = ""; }

	public static class PushInfo { public int channel; public String message = ""; public String reserve = ""; public String sn = ""; }
}
