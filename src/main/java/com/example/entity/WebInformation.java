package com.example.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络服务信息
 */
public class WebInformation {
	/** 商城 SOAP 服务的命名空间 */
	public static String NAMESPACE = "http://tempuri.org/";
	/** 商城 SOAP 服务地址（本机回环上的替代服务，见 stubs/shopservice） */
	public static String ENDPOINT = "http://127.0.0.1:8088/WebService.asmx";
	/** 详情图片宽度，由 Test 按屏幕设置 */
	public static int WINDOWWIDTH = 0;
	/** 放在 WINDOWWIDTH 前后的 HTML，使描述里的图片适应该宽度 */
	public static final String IMGWEITHBEF = "<style>img{max-width:", IMGWEITHEND = "px;height:auto;}</style>";

	/** 按键的顺序组成参数 Map */
	public static Map<String, String> getWebMap(String[] keys, String[] values) {
		// LinkedHashMap keeps the parameters in key order. values must be at least as long as
		// keys. A repeated key keeps its first position with the last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}
}
