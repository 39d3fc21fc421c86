/*
 * Holds the signed-in customer as PublicUtil saves and restores it, with the login flag marking
 * whether that saved customer is still signed in. Fields are set only by the constructor.
 */
package com.example.entity;

import java.util.Date;

/**
 * 登录用户
 */
public class User {
	private String shopName;// 客户名 CustName
	private String phone;// 登录用的手机号
	private int shopId;// 客户 id，请求时作 UserID 发送
	private String shopNum;// 客户编号 CustNum
	private String userFace;// 头像地址
	private Date loginTime;
	private boolean login;

	public User(String shopName, String phone, int shopId, String shopNum, String userFace, Date loginTime, boolean login) {
		this.shopName = shopName;
		this.phone = phone;
		this.shopId = shopId;
		this.shopNum = shopNum;
		this.userFace = userFace;
		this.loginTime = loginTime;
		this.login = login;
	}

	public String getShopName() {
		return shopName;
	}

	public String getPhone() {
		return phone;
	}

	public int getShopId() {
		return shopId;
	}

	public String getShopNum() {
		return shopNum;
	}

	public String getUserFace() {
		return userFace;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	/** 用户名：登录用的手机号 */
	public String getUserName() {
		// Same value as getPhone, because the phone number serves as the login name.
		return phone;
	}

	public boolean isLogin() {
		return login;
	}
}
