package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.entity.WebInformation;
import com.example.util.WebServiceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopServiceTest {
	private static JSONObject call(String method, String[] keys, String[] values) throws Exception {
		return WebServiceUtil.soapToWS(WebInformation.NAMESPACE, method, WebInformation.ENDPOINT,
				WebInformation.NAMESPACE + method, WebInformation.getWebMap(keys, values));
	}

	/** 服务的三种回答：行、是否、文字，按界面读取的方式分型 */
	@Test
	public void answersAreTypedAsTheScreensReadThem() throws Exception {
		JSONObject rows = call("UserLogin", new String[] { "UserPhone", "Pass" }, new String[] { "13800138000", "abc123" });
		assertEquals("jsons", rows.getString("type"));
		assertEquals("13800138000", rows.getJSONArray("result").getJSONObject(0).getString("Phone"));

		JSONObject yes = call("TestCustomer", new String[] { "Phone" }, new String[] { "13800138000" });
		assertTrue(yes.getBoolean("result"));
		assertFalse(call("TestCustomer", new String[] { "Phone" }, new String[] { "13900000001" }).getBoolean("result"));

		JSONObject message = call("UserLogin", new String[] { "UserPhone", "Pass" }, new String[] { "13800138000", "wrong" });
		assertEquals("string", message.getString("type"));
	}
}
