/*
 * Checks the device list as drawn, in the row format produced by rows. Each test logs in, then
 * taps, goes back, pulls or filters, and compares the rows. TEST_ROOT holds the top level of the
 * "test" account.
 */
package com.syrovan.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.almefen.client.R;
import com.syrovan.api.HMJniInterface;
import com.syrovan.custom.HMInput;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The device list: the tree, refresh, filter. */
public class ListTest extends ListBase {

	/**
	 * One folder with one of two cameras online, one DVS with all four online, and two cameras.
	 */
	private static final List<String> TEST_ROOT = asList("客厅 [1/2] list_camera_folder_online",
			"仓库DVS [4/4] list_camera_dvs_online", "门口摄像头 list_camera_online", "朋友的摄像头 list_camera_online");

	@Test
	public void browseTheTreeDownAndBack() throws Exception {
		ListActivity list = open("demo", "654321").get();
		List<String> root = asList("分店 [1/2] list_camera_folder_online", "办公室摄像头 list_camera_online");
		assertEquals(root, rows(list));

		tap(list, 0);
		// Tapping a folder expands it in place. Its icon gains the _press suffix, its children
		// follow it, and the next top-level row comes after them.
		assertEquals(asList("分店 [1/2] list_camera_folder_online_press", "后仓DVS [0/2] list_camera_dvs_offline",
				"收银台摄像头 list_camera_online", "办公室摄像头 list_camera_online"), rows(list));

		// Tapping the DVS replaces the view with its channels, and back restores the top level.
		tap(list, 1);
		assertEquals(asList("通道1 list_camera_offline", "通道2 list_camera_offline"), rows(list));

		back(list);
		assertEquals(root, rows(list));
	}

	@Test
	public void pullToRefreshShowsACameraAddedElsewhere() throws Exception {
		ListActivity list = open("test", "123456").get();
		assertEquals(TEST_ROOT, rows(list));

		// Another phone of the same account adds a camera on the platform.
		HMJniInterface other = new HMJniInterface();
		// A positive return from bindDevice is taken as success, and the drawn list must not
		// change until it is refreshed.
		assertTrue(other.bindDevice(otherPhone(other, "test", "123456"), "CAM0000000301", "a7c3e9f1b2") > 0);
		assertEquals(TEST_ROOT, rows(list));

		pull(list.findViewById(R.id.list));
		waitForRows(list, asList("客厅 [1/2] list_camera_folder_online", "仓库DVS [4/4] list_camera_dvs_online",
				"门口摄像头 list_camera_online", "朋友的摄像头 list_camera_online", "新摄像头 list_camera_online"));
	}

	@Test
	public void filterByKeyword() throws Exception {
		ListActivity list = open("test", "123456").get();

		filter(list, "阳台");
		// A keyword that matches a camera inside a folder leaves only that folder at the top.
		// Opening it shows only the matching child, a keyword with no match empties the list, and
		// an empty keyword restores the full top level.
		waitForRows(list, asList("客厅 [1/2] list_camera_folder_online"));
		tap(list, 0);
		assertEquals(asList("客厅 [1/2] list_camera_folder_online_press", "阳台摄像头 list_camera_offline"), rows(list));

		filter(list, "车库");
		waitForRows(list, Collections.<String>emptyList());

		filter(list, "");
		waitForRows(list, TEST_ROOT);
	}

	/**
	 * Sets the keyword and taps find. Callers wait for the rows because the result is not checked
	 * here.
	 */
	private static void filter(ListActivity list, String keyword) {
		((HMInput) list.findViewById(R.id.keyvalue)).setText(keyword);
		list.findViewById(R.id.find).performClick();
	}
}
