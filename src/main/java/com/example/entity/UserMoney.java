/*
 * Carries a user's point, gold and postage balances as BigDecimal so amounts keep exact decimals.
 * Name and id are fixed by the constructor, while the three balances have setters.
 */
package com.example.entity;

import java.math.BigDecimal;

/**
 * 用户的积分、金豆与邮费余额
 */
public class UserMoney {
	private String userName;
	private int userId;
	private BigDecimal point, gold, postage;

	public UserMoney(String userName, int userId, BigDecimal point, BigDecimal gold, BigDecimal postage) {
		this.userName = userName;
		this.userId = userId;
		this.point = point;
		this.gold = gold;
		this.postage = postage;
	}

	public BigDecimal getPoint() {
		return point;
	}

	public void setPoint(BigDecimal point) {
		this.point = point;
	}

	public BigDecimal getGold() {
		return gold;
	}

	public void setGold(BigDecimal gold) {
		this.gold = gold;
	}

	public BigDecimal getPostage() {
		return postage;
	}

	public void setPostage(BigDecimal postage) {
		this.postage = postage;
	}
}
