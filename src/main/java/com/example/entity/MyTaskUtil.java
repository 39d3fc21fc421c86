/*
 * Runs one web-service request off the UI thread and hands the JSON reply to a callback on the UI
 * thread. Of the String arrays passed to execute, the first row names the method, and the second
 * and third hold parameter keys and values. onPostExecute calls the listener passed in, or else
 * the context when it implements OnMyTaskListener; the constructors taking fly select the
 * two-argument callback.
 */
package com.example.entity;

import android.content.Context;
import android.os.AsyncTask;

import com.example.entity.listener.OnMyTaskListener;
import com.example.util.WebServiceUtil;

import org.json.JSONObject;

/**
 * 异步请求服务器类
 * 
 */
public class MyTaskUtil extends AsyncTask<String[], Void, JSONObject> {
	private Context context;
	private OnMyTaskListener onMyTaskListener = null;// 接口回调的接口实例
	private boolean isBack = false;// 是否为回调的数据格式
	private boolean fly = false;// 是否出现飞的效果

	/**
	 * 异步请求服务器类
	 * 
	 * @param context
	 *          从哪执行的异步操作
	 */
	public MyTaskUtil(Context context) {
		this.context = context;
	}

	/**
	 * 异步请求服务器类
	 * 
	 * @param context
	 *          从哪执行的异步操作
	 * @param onMyTaskListener
	 *          接口回调的接口实例
	 */
	public MyTaskUtil(Context context, OnMyTaskListener onMyTaskListener) {
		this.context = context;
		this.onMyTaskListener = onMyTaskListener;
	}

	/**
	 * 异步请求服务器类
	 * 
	 * @param context
	 *          从哪执行的异步操作
	 * @param onMyTaskListener
	 *          接口回调的接口实例
	 * @param fly
	 *          是否出现飞的效果
	 */
	public MyTaskUtil(Context context, OnMyTaskListener onMyTaskListener, boolean fly) {
		this.context = context;
		this.fly = fly;
		this.onMyTaskListener = onMyTaskListener;
		isBack = true;
	}

	/**
	 * 异步请求服务器类
	 * 
	 * @param context
	 *          从哪执行的异步操作
	 * @param fly
	 *          是否出现飞的效果
	 */
	public MyTaskUtil(Context context, boolean fly) {
		this.context = context;
		this.fly = fly;
		isBack = true;
	}

	@Override
	protected JSONObject doInBackground(String[]... params) {
		JSONObject obj = new JSONObject();
		try {
			// The SOAP action is the namespace followed by the method name. Any failure is printed
			// and an empty JSONObject is returned, so callbacks still run and must cope with
			// missing fields.
			obj = WebServiceUtil.soapToWS(WebInformation.NAMESPACE, params[0][0], WebInformation.ENDPOINT, WebInformation.NAMESPACE
					+ params[0][0], WebInformation.getWebMap(params[1], params[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// With no listener, and a context that does not implement the interface, the result is
		// dropped.
		if (onMyTaskListener == null) {
			// 若context实现了OnMyTaskListener接口
			if (context instanceof OnMyTaskListener) {
				if (isBack) {
					((OnMyTaskListener) context).onMyTaskListener(result, fly);
				} else {
					((OnMyTaskListener) context).onMyTaskListener(result);
				}
			}
		} else {
			if (isBack) {
				onMyTaskListener.onMyTaskListener(result, fly);
			} else {
				onMyTaskListener.onMyTaskListener(result);
			}
		}
	}
}
