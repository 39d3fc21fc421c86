package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopServiceTest extends ShopTestBase {
	/** 服务的三种回答：行、是否、文字，按界面读取的方式分型 */
	@Test
	public void answersAreTypedAsTheScreensReadThem() throws Exception {
		JSONObject rows = soap("UserLogin", new String[] { "UserPhone", "Pass" }, "13800138000", "abc123");
		assertEquals("jsons", rows.getString("type"));
		assertEquals("13800138000", rows.getJSONArray("result").getJSONObject(0).getString("Phone"));

		JSONObject yes = soap("TestCustomer", new String[] { "Phone" }, "13800138000");
		assertTrue(yes.getBoolean("result"));
		assertFalse(soap("TestCustomer", new String[] { "Phone" }, "13900000001").getBoolean("result"));

		JSONObject message = soap("UserLogin", new String[] { "UserPhone", "Pass" }, "13800138000", "wrong");
		assertEquals("string", message.getString("type"));
	}
}
