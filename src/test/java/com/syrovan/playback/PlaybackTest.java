/*
 * Robolectric tests of recording playback built on PlayBase's login and live-view steps. Each test
 * opens the side menu's playback choice and picks local or camera recordings in the dialog. It
 * then reads the list rows through the adapter, opens one row in PlaybackDisplay and checks the
 * total time, a pause and resume, and the display closing by itself at the end. Local recordings
 * are first made by record() in the live view. Camera recordings are found by search(), which taps
 * a tree row and sets a day in the date picker.
 */
package com.syrovan.playback;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almefen.client.R;
import com.syrovan.Host;
import com.syrovan.client.ListActivity;
import com.syrovan.client.PlayActivity;
import com.syrovan.client.PlayBase;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.engine.HMTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recordings: local and on the camera, listed and played. */
public class PlaybackTest extends PlayBase {

	/** Local: two recordings made in the live view are listed; one plays, pauses, resumes and ends by itself. */
	@Test
	public void localRecordingsPlayToTheirEnd() throws Exception {
		ListActivity list = login("test", "123456");
		// Two recordings of different lengths from two different cameras.
		record(list, "客厅/客厅摄像头", 3000);
		record(list, "仓库DVS/通道2", 6000);
		// The dialog's left button is the local choice.
		PlaybackFileList files = playbackChoice(list, R.id.bt_alert_left, PlaybackFileList.class);
		List<String> names = names(files);
		List<String> sorted = new ArrayList<String>(names);
		// The list's own order is not asserted, so names are compared in a sorted copy, and rows
		// are later found by their index in the unsorted list.
		Collections.sort(sorted);
		assertEquals(2, sorted.size());
		// After sorting, the DVS channel's file comes first. The patterns tie each file to its
		// camera and require a 14-digit stamp.
		assertTrue(names.toString(), sorted.get(0).matches("仓库DVS_\\d{14}\\.mp4") && sorted.get(1).matches("客厅摄像头_\\d{14}\\.mp4"));

		File file = new File(HMTool.getFilePath(HMMsgDefines.GET_FILE_RECORD, "", files), sorted.get(0));
		// The \A delimiter makes next() return the whole file, and the regex keeps only the digits
		// after "length=".
		String length = new Scanner(file, "UTF-8").useDelimiter("\\A").next().replaceAll("(?s).*length=(\\d+).*", "$1");
		PlaybackDisplay display = open(files, names.indexOf(sorted.get(0)));
		// length is in milliseconds: 6400 gives 6, shown as "/00:06". The format fixes the minutes
		// at 00, so it fits only recordings under a minute.
		waitForText(display, R.id.total_time, String.format("/00:%02d", Integer.parseInt(length) / 1000));
		pauseAndResume(display);
		ended(display);
	}

	/** Without any recording the local list says so and closes. */
	@Test
	public void noLocalRecordings() throws Exception {
		// This test records nothing first.
		PlaybackFileList files = playbackChoice(login("test", "123456"), R.id.bt_alert_left, PlaybackFileList.class);
		assertEquals("No Local record", ShadowToast.getTextOfLatestToast());
		// The empty list closes itself after the toast.
		assertTrue(files.isFinishing());
	}

	/** On the camera: a DVS channel lists its own recording of the day chosen; a camera lists its two, and one plays to its end. */
	@Test
	public void remoteRecordingsOfACameraAndADvsChannel() throws Exception {
		RemotePlaybackCameraList cameras = playbackChoice(login("test", "123456"), R.id.bt_alert_right,
				RemotePlaybackCameraList.class);
		// A day offset of 0 is today.
		assertEquals(asList("100000_ch2_25s.mp4"), names(search(cameras, "仓库DVS/通道2", 0)));

		PlaybackFileList files = search(cameras, "客厅/客厅摄像头", 0);
		// Row 0 is the 20-second file, hence "/00:20" below.
		assertEquals(asList("080000_ch1_20s.mp4", "123000_ch1_45s.mp4"), names(files));
		PlaybackDisplay display = open(files, 0);
		waitForText(display, R.id.total_time, "/00:20");
		pauseAndResume(display);
		ended(display);
	}

	/** A day without recordings on the camera. */
	@Test
	public void dayWithoutRemoteRecordings() throws Exception {
		RemotePlaybackCameraList cameras = playbackChoice(login("test", "123456"), R.id.bt_alert_right,
				RemotePlaybackCameraList.class);
		// Two days before today.
		PlaybackFileList files = search(cameras, "客厅/客厅摄像头", -2);
		assertEquals("没有录像文件", ShadowToast.getTextOfLatestToast());
		// The list activity stays open but has no rows.
		assertEquals(Collections.emptyList(), names(files));
	}

	/** Records the live video of the camera for that long (and a little more), then leaves the live view. */
	private static void record(ListActivity list, String camera, long millis) throws Exception {
		PlayActivity play = live(list, camera);
		toolbars(play);
		// The first press starts recording and the toast confirms it.
		press(play, R.id.recordvideo);
		toast("开始录像");
		// Looper time for the recording's length; the 600 ms below accounts for the "little more".
		idle(millis);
		// Stopping is triggered by the inner view of the record button, not the button itself.
		play.findViewById(R.id.recordvideo).findViewById(R.id.iv_hm_pu_bg).performClick();
		toast("录像已保存");
		idle(600);
		leave(play);
	}

	/** The side menu's playback choice, then the dialog's button for local or remote recordings. */
	private static <T extends Activity> T playbackChoice(ListActivity list, int button, Class<T> cls) throws Exception {
		menu(list, R.string.menu_playback);
		// Checks that the latest dialog is the type choice before its button is clicked.
		assertEquals("请选择录像类型", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return Host.follow(list, cls);
	}

	/** Taps the online camera or channel in the remote list, picks the day (days from today) and waits for the search's end. */
	private static PlaybackFileList search(RemotePlaybackCameraList cameras, String path, int days) throws Exception {
		final ExpandableListView tree = (ExpandableListView) cameras.findViewById(R.id.remote_list);
		waitFor("online state", new Callable<Boolean>() {
			public Boolean call() {
				// Group 0 must show as online before a row is tapped; the search assumes the first
				// group is the online device.
				return ((ListActivity.ItemInfo) tree.getExpandableListAdapter().getGroup(0)).isOnline;
			}
		});
		tapRow(tree, path);
		Calendar day = Calendar.getInstance();
		// Calendar handles month and year rollover, so -2 on the 1st lands in the previous month.
		// Calendar.MONTH is 0-based, as updateDate expects.
		day.add(Calendar.DAY_OF_YEAR, days);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final PlaybackFileList files = Host.follow(cameras, PlaybackFileList.class);
		waitFor("search", new Callable<Boolean>() {
			public Boolean call() {
				// The search is taken as finished once the latest dialog exists and is no longer
				// showing.
				return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return files;
	}

	/** The names the recordings list shows. */
	private static List<String> names(PlaybackFileList files) {
		// Lets the adapter fill before rows are read.
		idle(100);
		ListView view = (ListView) files.findViewById(R.id.lv_record_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so off-screen rows are read
			// too.
			View row = view.getAdapter().getView(i, null, view);
			names.add(((TextView) row.findViewById(R.id.tv_recordfile_name)).getText().toString());
		}
		return names;
	}

	private static PlaybackDisplay open(PlaybackFileList files, int row) throws Exception {
		ListView view = (ListView) files.findViewById(R.id.lv_record_list);
		// A null view is passed; both position and id are the row index.
		view.performItemClick(null, row, row);
		return Host.follow(files, PlaybackDisplay.class);
	}

	private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		final TextView view = (TextView) activity.findViewById(id);
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Once the time runs, pauses: the button turns to "play" and the time stands; resumes: the button turns to "pause". */
	private static void pauseAndResume(final PlaybackDisplay display) throws Exception {
		final Button control = (Button) display.findViewById(R.id.record_control);
		final TextView time = (TextView) display.findViewById(R.id.display_time);
		waitFor("time running", new Callable<Boolean>() {
			public Boolean call() {
				// The clock leaving 00:00 shows that playback has started.
				return !time.getText().toString().equals("00:00");
			}
		});
		press(display, R.id.record_control);
		waitFor("paused", new Callable<Boolean>() {
			public Boolean call() {
				// A tag of 2 marks the paused state, and 1 below marks playing.
				return control.getTag().equals(2);
			}
		});
		assertEquals(R.drawable.play_page_button_play_nor, shadowOf(control.getBackground()).getCreatedFromResId());
		// Real sleeps let the display's timer fire, and the idles run its posted work. A tick from
		// either clock would move the time.
		Thread.sleep(300); // a tick of the display's timer
		idle(10);
		String at = time.getText().toString();
		idle(2000);
		Thread.sleep(300);
		idle(100);
		// The time shown must not move across more than two seconds while paused.
		assertEquals(at, time.getText().toString());
		press(display, R.id.record_control);
		waitFor("resumed", new Callable<Boolean>() {
			public Boolean call() {
				return control.getTag().equals(1);
			}
		});
		assertEquals(R.drawable.play_page_button_pause_nor, shadowOf(control.getBackground()).getCreatedFromResId());
	}

	/** Lets the recording play on until the display closes by itself at its end. */
	private static void ended(final PlaybackDisplay display) throws Exception {
		final SeekBar bar = (SeekBar) display.findViewById(R.id.record_seekbar);
		final int[] most = new int[1];
		Host.waitUntil("end of the recording", 20000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll runs the looper for a second and then sleeps briefly, within a 20 s
				// bound.
				idle(1000);
				Thread.sleep(250);
				// The highest progress is kept because the bar may reset when the display closes.
				most[0] = Math.max(most[0], bar.getProgress());
				return display.isFinishing();
			}
		});
		// The bar moved at some point before the end.
		assertTrue(most[0] > 0);
	}
}
