/*
 * Runs a payment through PayService in a background AsyncTask and hands the returned status to the
 * listener on the UI thread; callers compare that status with SURESTATUS.
 */
package com.example.entity;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.stub.PayService;
import com.example.entity.listener.OnZhiFuBaoListener;

/**
 * 支付宝支付：在后台线程支付，在界面线程把支付服务返回的状态交给监听器
 */
public class ZhiFuBaoUtil {
	/** 支付成功的状态 */
	public static final String SURESTATUS = PayService.PAID;
	private Activity activity;
	private OnZhiFuBaoListener onZhiFuBaoListener;

	public ZhiFuBaoUtil(Activity activity, OnZhiFuBaoListener onZhiFuBaoListener) {
		this.activity = activity;
		this.onZhiFuBaoListener = onZhiFuBaoListener;
	}

	/** 支付服务接收的订单信息 */
	public String getOrderInfo(String subject, String body, String price, String orderId) {
		// Example: orderId A1, subject S, body B and price 9.90 give
		// out_trade_no="A1"&subject="S"&body="B"&total_fee="9.90".
		return "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
	}

	/** 支付 */
	public void payMoney(final String orderInfo) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return new PayService().pay(orderInfo);
			}

			protected void onPostExecute(String status) {
				// The listener must be non-null, because it is called here without a check.
				onZhiFuBaoListener.onZhiFuBaoListener(status);
			}
		}.execute();
	}
}
