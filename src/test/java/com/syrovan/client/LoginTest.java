package com.syrovan.client;

import static org.junit.Assert.assertEquals;

import com.syrovan.AppTest;
import com.syrovan.Host;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void loginOpensTheDeviceList() throws Exception {
		ListActivity list = login("test", "123456");
		Host.screenshot(list, "ListActivity");
		assertEquals("test", list.getSharedPreferences("user_info", 0).getString("user1", ""));
	}
}
