/*
 * 支付宝支付服务的替身（计费服务不重建）：每笔支付都答“未支付”。
 * 只有测试自己调用 setPaidForTest(true) 才会答“已支付”。
 */
package com.alipay.stub;

public class PayService {
	public static final String PAID = "9000", UNPAID = "6001";
	private static boolean paidForTest = false;

	/** 仅供测试调用 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** 支付 orderInfo 描述的订单，返回支付状态 */
	public String pay(String orderInfo) {
		// Ignores orderInfo, which the Alipay SDK's own pay call submits for payment.
		return paidForTest ? PAID : UNPAID;
	}
}
