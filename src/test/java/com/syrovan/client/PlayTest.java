/*
 * Checks the live view end to end: a login, a tap on a camera or DVS channel in the device list,
 * then each control. Each test checks the platform's side: which stream shows, which audio, talk
 * and record streams are open, the camera's pan, tilt, zoom and arm state, and the files written.
 * It also checks the toasts and labels on screen. Most tests start with live, which waits in
 * playing until the view settles, and use press, touch and the swipe helpers, each of which idles
 * the main looper afterwards. The swipe tests instead hold the SDK object's lock to keep the
 * platform's answers back, so a gesture lands while the opening's or a switch's requests still
 * run.
 */
package com.syrovan.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.Host;
import com.syrovan.api.HMJniInterface;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.engine.HMTool;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live view from the device list. */
public class PlayTest extends PlayBase {

	/** A camera's and a DVS channel's video run; the progress shows while the device logs in, then hides. */
	@Test
	public void liveVideoOfACameraAndADvsChannel() throws Exception {
		ListActivity list = login("test", "123456");
		tapDevice(list, "客厅/客厅摄像头");
		// The activity is built by hand from the started intent and only created, so the login
		// progress can be checked before start, resume and visible let the video open.
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(list).getNextStartedActivity()).create();
		PlayActivity play = controller.get();
		assertEquals(View.VISIBLE, play.findViewById(R.id.progress).getVisibility());
		assertEquals("正在登录设备…", ((TextView) play.findViewById(R.id.loading_text_below)).getText().toString());
		playing(controller.start().resume().visible().get());
		assertEquals(View.GONE, play.findViewById(R.id.loading_text_below).getVisibility());
		// In shown, code 2 is the sub stream and 1 the main stream, as switchHdSd shows.
		assertEquals("CAM0000000101 0 2", shown()); // sub stream (SD) on mobile data
		leave(play);

		play = live(list, "仓库DVS/通道2");
		// Channels count from 0, so the DVS's second channel shows as 1.
		assertEquals("DVS0000000201 1 2", shown());
	}

	/** A camera without the play right, and one whose video is refused after the tap. */
	@Test
	public void noRightPrivacyAndRefusedVideo() throws Exception {
		ListActivity list = login("test", "123456");
		tapDevice(list, "朋友的摄像头");
		// A camera without the play right is refused at the list: a toast, and no activity
		// started.
		assertEquals("您没有观看该设备视频的权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		// The account's other phone turns privacy on for the camera just tapped.
		HMJniInterface other = new HMJniInterface();
		int serverId = otherPhone(other, "test", "123456");
		tapDevice(list, "客厅/客厅摄像头");
		// Privacy is set after the tap but before the live view is followed, so the refusal hits
		// the video request, not the list's check; 0 means the call succeeded.
		assertEquals(0, other.setServerPrivacy(serverId, "CAM0000000101", 1));
		PlayActivity play = Host.follow(list, PlayActivity.class);
		toast("打开视频失败");
		// A refused video ends the live view and returns to the list.
		assertTrue(play.isFinishing());
		assertEquals(ListActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertNull(shown());
	}

	/** A recording of the live video is written to a file while the record time runs. */
	@Test
	public void recordToAFile() throws Exception {
		final PlayActivity play = live(login("test", "123456"), "客厅/客厅摄像头");
		toolbars(play);
		press(play, R.id.recordvideo);
		toast("开始录像");
		visible(play, R.id.record_dot, true);
		// Polls until the timer reads one to nine seconds, so at least a second is recorded before
		// the stop.
		waitFor("record time", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) play.findViewById(R.id.record_time)).getText().toString().matches("00:00:0[1-9]");
			}
		});
		press(play, R.id.recordvideo);
		toast("录像已保存");
		visible(play, R.id.record_dot, false);
		// The record folder must hold exactly one file, which assumes each test starts with an
		// empty one.
		File[] files = new File(HMTool.getFilePath(HMMsgDefines.GET_FILE_RECORD, "", play)).listFiles();
		assertEquals(1, files.length);
		// The name is the device name, an underscore, 14 digits and .mp4.
		assertTrue(files[0].getName(), files[0].getName().matches("客厅摄像头_\\d{14}\\.mp4"));
		// With the \A delimiter, Scanner returns the whole file as one token.
		String record = new Scanner(files[0], "UTF-8").useDelimiter("\\A").next();
		assertTrue(record, record.startsWith("HMREC\nsn=CAM0000000101\nchannel=0\n"));
		// The regex keeps the digits after "length=", which must be at least 1000; (?s) lets .*
		// cross line breaks.
		assertTrue(record, Integer.parseInt(record.replaceAll("(?s).*length=(\\d+).*", "$1")) >= 1000);
	}

	/** A snapshot of the picture shown is saved as a picture file. */
	@Test
	public void snapshotToAPictureFile() throws Exception {
		PlayActivity play = live(login("test", "123456"), "仓库DVS/通道2");
		toolbars(play);
		press(play, R.id.capture);
		toast("抓拍成功,图片已保存");
		// The capture path points inside the picture folder, so its parent folder is listed.
		File[] files = new File(HMTool.getFilePath(HMMsgDefines.FILE_TYPE_CAPTURE, "", play)).getParentFile().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("仓库DVS_\\d{14}\\.jpg"));
		byte[] jpeg = java.nio.file.Files.readAllBytes(files[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// A 320 x 180 picture shows the snapshot was taken from the sub stream.
		assertEquals(asList(320, 180), asList(picture.getWidth(), picture.getHeight())); // the sub stream's picture
	}

	/** The stream switches between SD and HD; a recording running is stopped and saved first. */
	@Test
	public void switchHdSd() throws Exception {
		PlayActivity play = live(login("test", "123456"), "客厅/客厅摄像头");
		assertEquals("标清", label(play, R.id.videostream));
		toolbars(play);
		// Clicked directly instead of through press, so the looper does not run and the label and
		// progress can be seen mid-switch.
		play.findViewById(R.id.videostream).findViewById(R.id.iv_hm_pu_bg).performClick();
		assertEquals("高清", label(play, R.id.videostream));
		assertEquals(View.VISIBLE, play.findViewById(R.id.progress).getVisibility());
		assertEquals("正在切换高清/标清…", ((TextView) play.findViewById(R.id.loading_text_below)).getText().toString());
		playing(play);
		assertEquals("CAM0000000101 0 1", shown());

		// Waits out the double-click guard after the direct click before the next press.
		idle(600);
		press(play, R.id.recordvideo);
		toast("开始录像");
		// Switching while recording stops and saves the recording first, so one file remains
		// afterwards.
		press(play, R.id.videostream);
		toast("录像已保存");
		playing(play);
		assertEquals("标清", label(play, R.id.videostream));
		assertEquals("CAM0000000101 0 2", shown());
		assertEquals(1, new File(HMTool.getFilePath(HMMsgDefines.GET_FILE_RECORD, "", play)).listFiles().length);
	}

	/** Listening opens the channel's audio and closes it again. */
	@Test
	public void listenToADvsChannel() throws Exception {
		final PlayActivity play = live(login("test", "123456"), "仓库DVS/通道2");
		toolbars(play);
		press(play, R.id.listen);
		waitForLabel(play, R.id.listen, "监听中");
		// streams(2) lists audio channels; the DVS's second channel is 1.
		assertEquals(asList(1), streams(2));
		press(play, R.id.listen);
		waitForLabel(play, R.id.listen, "监听");
		assertEquals(Collections.emptyList(), streams(2));
	}

	/** Holding the talk button talks on the channel (listening pauses) until it is released; a camera without talk stays silent. */
	@Test
	public void pushToTalk() throws Exception {
		ListActivity list = login("test", "123456");
		PlayActivity play = live(list, "仓库DVS/通道2");
		toolbars(play);
		press(play, R.id.listen);
		waitForLabel(play, R.id.listen, "监听中");
		View speak = play.findViewById(R.id.speak).findViewById(R.id.iv_hm_pu_bg);
		// A long click starts the talk; it lasts until an ACTION_UP reaches the same button.
		speak.performLongClick();
		visible(play, R.id.speak_prompt, true);
		assertEquals(asList(1), streams(3));
		// While talking, listening pauses: the label reverts and the audio stream is closed.
		assertEquals("监听", label(play, R.id.listen));
		assertEquals(Collections.emptyList(), streams(2));
		// The ACTION_UP ends the talk, after which listening comes back on its own.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		visible(play, R.id.speak_prompt, false);
		waitForLabel(play, R.id.listen, "监听中");
		assertEquals(Collections.emptyList(), streams(3));
		leave(play);

		play = live(list, "门口摄像头");
		toolbars(play);
		// The door camera has no talk, so the long click opens no talk stream and the prompt stays
		// hidden.
		play.findViewById(R.id.speak).findViewById(R.id.iv_hm_pu_bg).performLongClick();
		idle(1000);
		assertEquals(View.GONE, play.findViewById(R.id.speak_prompt).getVisibility());
		assertEquals(Collections.emptyList(), streams(3));
	}

	/** Taps on the picture's edges turn the camera at the PTZ speed set, the zoom buttons zoom; not on a camera without PTZ. */
	@Test
	public void ptzTapsAndZoomButtons() throws Exception {
		// Logging in through that login screen's kind turns PTZ taps on; with the default kind
		// they stay off, as the next test shows.
		ListActivity list = login(loginScreen(HMMsgDefines.HUAMAI_CLOUD_MONITOR).get(), "test", "123456");
		HMTool.setPTZSpeed(list, 8); // as the settings' PTZ speed dial stores it
		PlayActivity play = live(list, "客厅/客厅摄像头");
		Object camera = camera("CAM0000000101");
		int w = play.getWindow().getDecorView().getWidth(), h = play.getWindow().getDecorView().getHeight();
		// Two taps near the top edge tilt by the speed each time: 0 to 8 to 16, pan unchanged.
		tapAt(play, w / 2, h / 6);
		tapAt(play, w / 2, h / 6);
		assertEquals(asList(0, 16), asList(get(camera, "pan"), get(camera, "tilt")));
		// One tap near the bottom tilts back by 8: 16 - 8 = 8.
		tapAt(play, w / 2, h * 5 / 6);
		assertEquals(asList(0, 8), asList(get(camera, "pan"), get(camera, "tilt")));
		// A left tap pans by -8, and pan wraps within 360: 0 - 8 gives 352.
		tapAt(play, w / 6, h / 2);
		assertEquals(asList(352, 8), asList(get(camera, "pan"), get(camera, "tilt")));
		// Two right taps pan by +8 each: 352 + 8 wraps to 0, then 8.
		tapAt(play, w * 5 / 6, h / 2);
		tapAt(play, w * 5 / 6, h / 2);
		assertEquals(asList(8, 8), asList(get(camera, "pan"), get(camera, "tilt")));

		toolbars(play);
		press(play, R.id.zoomin);
		press(play, R.id.zoomin);
		press(play, R.id.zoomout);
		// Zoom starts at 1: two zoom-ins and one zoom-out give 1 + 1 + 1 - 1 = 2.
		assertEquals(2, get(camera, "zoom"));
		leave(play);

		play = live(list, "门口摄像头");
		tapAt(play, w / 2, h / 6);
		// The door camera has no PTZ, so a top tap leaves its pan and tilt at 0.
		assertEquals(asList(0, 0), asList(get(camera("CAM0000000103"), "pan"), get(camera("CAM0000000103"), "tilt")));
	}

	/** With the default business kind (1) the taps do not turn the camera, while the zoom buttons still zoom. */
	@Test
	public void ptzTapsAreOffForBusiness1() throws Exception {
		PlayActivity play = live(login("test", "123456"), "客厅/客厅摄像头");
		int w = play.getWindow().getDecorView().getWidth(), h = play.getWindow().getDecorView().getHeight();
		tapAt(play, w / 2, h / 6);
		tapAt(play, w / 6, h / 2);
		toolbars(play);
		press(play, R.id.zoomin);
		Object camera = camera("CAM0000000101");
		// Only the zoom button took effect: pan and tilt stay 0 and zoom goes from 1 to 2.
		assertEquals(asList(0, 0, 2), asList(get(camera, "pan"), get(camera, "tilt"), get(camera, "zoom")));
	}

	/** Arming and disarming the camera; the live view opened again shows the camera's alarm state. */
	@Test
	public void armAndDisarm() throws Exception {
		ListActivity list = login("test", "123456");
		PlayActivity play = live(list, "客厅/客厅摄像头");
		assertEquals("布防", label(play, R.id.arming));
		toolbars(play);
		press(play, R.id.arming);
		toast("布防成功");
		assertEquals("撤防", label(play, R.id.arming));
		assertEquals(true, get(camera("CAM0000000101"), "armed"));
		leave(play);

		play = live(list, "客厅/客厅摄像头");
		// The alarm state arrives after the video, so the label is waited for rather than read at
		// once.
		waitForLabel(play, R.id.arming, "撤防");
		toolbars(play);
		press(play, R.id.arming);
		toast("撤防成功");
		assertEquals("布防", label(play, R.id.arming));
		assertEquals(false, get(camera("CAM0000000101"), "armed"));
	}

	/** Two fingers zoom the picture, one finger then pans it, and a swipe does not change the camera meanwhile. */
	@Test
	public void pinchZoom() throws Exception {
		PlayActivity play = live(login("test", "123456"), "客厅/客厅摄像头");
		int w = play.getWindow().getDecorView().getWidth(), h = play.getWindow().getDecorView().getHeight();
		pinch(play, h / 2, 100, 200);
		// picture gives centre x, centre y and scale; spreading the fingers from 100 to 200 px
		// apart doubles the scale to 2 around the centre.
		assertEquals(asList(0f, 0f, 2f), picture());
		touch(play, new int[] {MotionEvent.ACTION_DOWN, w / 2, h / 2}, new int[] {MotionEvent.ACTION_MOVE, w / 2 + w / 8, h / 2},
				new int[] {MotionEvent.ACTION_UP, w / 2 + w / 8, h / 2});
		// A one-finger drag of w/8 to the right moves the centre x to 0.25, leaving y and scale
		// unchanged.
		assertEquals(asList(0.25f, 0f, 2f), picture());
		// While the picture is zoomed a swipe does not switch cameras; the same stream stays on
		// screen.
		swipe(play, w * 5 / 6, w / 6);
		assertEquals("CAM0000000101 0 2", shown());
		// Pinching back from 200 to 100 px halves the scale to 1 and recentres the picture.
		pinch(play, h / 2, 200, 100);
		assertEquals(asList(0f, 0f, 1f), picture());
	}

	/**
	 * A swipe to the left plays the next online camera or channel, to the right the previous, from the channel
	 * played; a swipe while the opening's or a switch's requests run is ignored; a camera without the play right
	 * fails to open.
	 */
	@Test
	public void swipeToTheNextAndPreviousCamera() throws Exception {
		ListActivity list = login("test", "123456");
		tapDevice(list, "仓库DVS/通道3");
		PlayActivity play;
		// The platform answers the opening's login only once the live view stands, so that its requests still run.
		synchronized (sdk()) {
			play = Host.follow(list, PlayActivity.class);
		}
		int w = play.getWindow().getDecorView().getWidth();
		// A swipe as soon as the opened channel's video shows, while the platform holds back the requests that follow.
		videoThenSwipe(play, "DVS0000000201 2 2", w * 5 / 6, w / 6);
		playing(play);
		// The early swipe was ignored: the view stays open on the same channel with one session.
		assertFalse(play.isFinishing());
		assertEquals("DVS0000000201 2 2", shown());
		assertEquals(1, sessions());

		// A left swipe plays the next channel, 2 to 3; two right swipes go back, 3 to 2 to 1.
		switched(play, w * 5 / 6, w / 6, "DVS0000000201 3 2");
		switched(play, w / 6, w * 5 / 6, "DVS0000000201 2 2");
		switched(play, w / 6, w * 5 / 6, "DVS0000000201 1 2");

		// A second swipe while the first switch's requests still run is ignored.
		ShadowToast.reset();
		// The first fling's events go out without running the looper; videoThenSwipe then runs
		// tasks until channel 2 shows and sends the second fling under the lock, and only the
		// first one counts.
		fling(play, w * 5 / 6, w / 6);
		videoThenSwipe(play, "DVS0000000201 2 2", w * 5 / 6, w / 6);
		switching(play, "DVS0000000201 2 2");
		assertEquals("DVS0000000201 2 2", shown());
		assertEquals(1, sessions());

		switched(play, w * 5 / 6, w / 6, "DVS0000000201 3 2");
		// After the DVS's last channel the next online device is CAM0000000103; one more swipe
		// reaches a camera without the play right, which fails and closes the view.
		switched(play, w * 5 / 6, w / 6, "CAM0000000103 0 2");
		swipe(play, w * 5 / 6, w / 6);
		toast("打开视频失败");
		assertTrue(play.isFinishing());
		assertNull(shown());
	}

	/** A swipe from a camera added after the login, which the live view's list of online cameras does not hold yet. */
	@Test
	public void swipeFromACameraAddedAfterTheLogin() throws Exception {
		final ListActivity list = login("test", "123456");
		HMJniInterface other = new HMJniInterface();
		// The camera is bound from the other phone, where a positive result means success; the
		// list then picks it up through a pull to refresh.
		assertTrue(other.bindDevice(otherPhone(other, "test", "123456"), "CAM0000000301", "a7c3e9f1b2") > 0);
		ListBase.pull(list.findViewById(R.id.list));
		waitFor("the new camera in the list", new Callable<Boolean>() {
			public Boolean call() {
				return LoginTest.groups(list).contains("新摄像头");
			}
		});
		PlayActivity play = live(list, "新摄像头");
		// It counts as the first: to the right is the last online camera, one without the play right.
		swipe(play, play.getWindow().getDecorView().getWidth() / 6, play.getWindow().getDecorView().getWidth() * 5 / 6);
		toast("打开视频失败");
	}

	/** The back key asks first; "no" stays, "yes" returns to the list and releases the device's session. */
	@Test
	public void leaveTheLiveView() throws Exception {
		PlayActivity play = live(login("test", "123456"), "客厅/客厅摄像头");
		toolbars(play);
		press(play, R.id.listen);
		waitForLabel(play, R.id.listen, "监听中");
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("确定要退出视频播放吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title)).getText().toString());
		assertFalse(play.isFinishing());
		// The right button declines: the dialog closes, the view stays and its session stays open.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_right).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(play.isFinishing());
		assertEquals(1, sessions());

		leave(play);
		assertTrue(play.isFinishing());
		assertNull(shown());
		// Leaving also closes the audio stream that listening opened.
		assertEquals(Collections.emptyList(), streams(2));
	}

	/** Record, snapshot, listen, talk, PTZ and arming: a guest's channel with the play right only refuses each control with a toast. */
	@Test
	public void controlsWithoutTheirRights() throws Exception {
		PlayActivity play = live(login("guest", "guest"), "共享仓库/通道1");
		toolbars(play);
		// The toast is reset before each control, so one left by the previous control cannot pass;
		// the resource entry name labels any failing assertion.
		for (int id : new int[] {R.id.recordvideo, R.id.capture, R.id.listen, R.id.arming, R.id.zoomin}) {
			ShadowToast.reset();
			press(play, id);
			assertEquals(play.getResources().getResourceEntryName(id), "您没有观看该设备视频的权限", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		play.findViewById(R.id.speak).findViewById(R.id.iv_hm_pu_bg).performLongClick();
		idle(1000);
		assertEquals("您没有观看该设备视频的权限", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, play.findViewById(R.id.record_dot).getVisibility());
		assertEquals("监听", label(play, R.id.listen));
		assertEquals(View.GONE, play.findViewById(R.id.speak_prompt).getVisibility());
		assertEquals(Collections.emptyList(), streams(2));
		assertEquals(Collections.emptyList(), streams(3));
		assertEquals(Collections.emptyList(), streams(4));
		assertEquals(false, get(camera("DVS0000000201"), "armed"));
		assertEquals(1, get(camera("DVS0000000201"), "zoom"));
		// No snapshot was written to the picture folder.
		assertEquals(0, new File(HMTool.getFilePath(HMMsgDefines.FILE_TYPE_CAPTURE, "", play)).getParentFile().list().length);
	}

	private static void waitForLabel(final PlayActivity play, final int id, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(label(play, id));
			}
		});
	}

	/** The picture's zoom as the SDK holds it: centre x, centre y, scale. */
	private static List<Object> picture() throws Exception {
		// Adding 0f turns a negative zero into positive zero, since Float.equals tells -0.0f apart
		// from 0.0f and the expected values are 0f.
		return asList((Object) ((Float) platform("sX") + 0f), (Float) platform("sY") + 0f, platform("sScale"));
	}

	/** Two fingers on a line across the picture, moving from one distance apart to another. */
	private static void pinch(PlayActivity play, int y, int from, int to) {
		int cx = play.getWindow().getDecorView().getWidth() / 2;
		long t = android.os.SystemClock.uptimeMillis();
		// Pointer 0 goes down first; the second finger then joins as pointer index 1, with both
		// fingers centred on cx, e.g. from 100 gives x at cx - 50 and cx + 50.
		play.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, y, cx - from / 2));
		// The pointer index is shifted into the action so the POINTER_DOWN names finger 1.
		play.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, cx - from / 2, cx + from / 2));
		play.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, y, cx - to / 2, cx + to / 2));
		play.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, cx - to / 2, cx + to / 2));
		play.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, y, cx - to / 2));
		idle(600);
	}

	/**
	 * Builds one event whose pointers have ids 0 to n-1, all on the same y, with down and event
	 * time both t.
	 */
	private static MotionEvent event(long t, int action, int y, int... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		// After the coords come meta state 0, button state 0, x and y precision 1, then device id,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A quick one-finger swipe across the picture's middle. */
	private static void swipe(PlayActivity play, int fromX, int toX) {
		fling(play, fromX, toX);
		idle(600);
	}

	/** The swipe's touch events alone, without running the main looper. */
	private static void fling(PlayActivity play, int fromX, int toX) {
		int y = play.getWindow().getDecorView().getHeight() / 2;
		// Down at fromX, one move at the midpoint and up at toX, all at mid-height and 50 ms
		// apart.
		events(play, new int[] {MotionEvent.ACTION_DOWN, fromX, y}, new int[] {MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y},
				new int[] {MotionEvent.ACTION_UP, toX, y});
	}

	/**
	 * Runs the main looper one message at a time until the video given starts, then swipes while the platform holds
	 * back the device info, capacity and alarm state requests.
	 */
	private static void videoThenSwipe(PlayActivity play, String video, int fromX, int toX) throws Exception {
		// Runs one main looper task at a time with 5 ms sleeps, for at most 10 s, so it stops as
		// soon as the video appears and before the answers that follow are handled.
		for (long end = System.currentTimeMillis() + 10000; !video.equals(shown()); Thread.sleep(5)) {
			assertTrue("video of " + video, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// While the SDK lock is held, the platform cannot answer the device info, capacity and
		// alarm requests, so the progress check and fling land while those requests run.
		synchronized (sdk()) {
			visible(play, R.id.progress, false);
			fling(play, fromX, toX);
		}
	}

	/** Swipes and waits until the live view has said it switches and the other camera's video runs. */
	private static void switched(PlayActivity play, int fromX, int toX, String video) throws Exception {
		// The reset lets switching see only this swipe's toast.
		ShadowToast.reset();
		swipe(play, fromX, toX);
		switching(play, video);
	}

	/** Waits until the switch's toast shows and the video given runs with the requests that follow it answered. */
	private static void switching(final PlayActivity play, final String video) throws Exception {
		waitFor("switch to " + video, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The switch counts only when its toast and the new stream are both present.
				return "正在切换摄像机…".equals(ShadowToast.getTextOfLatestToast()) && video.equals(shown());
			}
		});
		playing(play);
	}
}
