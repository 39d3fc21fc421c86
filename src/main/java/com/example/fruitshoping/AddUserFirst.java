/*
 * First step of sign-up: on the next button it checks the phone text against a mobile-number
 * pattern and asks the server through TestCustomer whether that phone is already registered. Only
 * if it is not, it makes a code with PublicUtil.getNumber(6) and sends it through
 * SendVerification. On success the code and phone go to AddUserSecond as extras, and this screen
 * finishes. The second request is started inside the first one's callback, so the two calls always
 * run in that order and share the keys and values fields.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.PublicUtil;

import org.json.JSONObject;

/**
 * 添加用户第一步
 * 用户添加手机号，并验证手机号是否存在，如存在则提示手机号已存在，如不存在则想手机发送验证码操作
 */
public class AddUserFirst extends Activity implements View.OnClickListener {
	// webservice中Method的名字
	private String webServiceMethod = "SendVerification";
	/**
	 * Queried first; its result says whether the phone already belongs to a customer.
	 */
	private String webServiceMethod2 = "TestCustomer";
	// webservice中需要传的值的键值对的key
	private String[] keys;
	// webservice中需要传的值的键值对的值
	private String[] values;
	// 输入手机号的EditText对象属性
	private EditText addUserPhone;
	// 发送验证码的按钮
	private TextView addUserNext;
	// 跳转到登录页面的文本
	private TextView goToLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_first);
		addUserPhone = (EditText) findViewById(R.id.addUserPhone);
		addUserNext = (TextView) findViewById(R.id.addUserNext);
		goToLogin = (TextView) findViewById(R.id.goToLogin);
		addUserNext.setOnClickListener(this);
		goToLogin.setOnClickListener(this);
		new TitleEntity(this, true, false, false, R.string.loginAddUser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Prefills the phone passed back from AddUserSecond; when the activity starts without
			// extras, getExtras() returns null and the catch leaves the field as it is.
			addUserPhone.setText(getIntent().getExtras().getString("phone"));
		} catch (Exception e) {
		}
	}

	/**
	 * 点击事件的方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addUserNext:
			// The pattern accepts exactly 11 digits starting with 1 and then 3–9, e.g. 13812345678
			// passes while 12812345678 or a 10-digit number fails and shows phoneError.
			if (PublicUtil.isObjOK("^1[3-9]\\d{9}$", addUserPhone.getText().toString())) {
				// 封装参数信息
				keys = new String[] { "Phone" };
				values = new String[] { addUserPhone.getText().toString() };
				// 在后台访问webService，结果回到主线程
				new MyTaskUtil(this, new OnMyTaskListener() {
					public void onMyTaskListener(JSONObject jsonObject) {
						try {
							// A true result means TestCustomer found the phone, so registration
							// stops here with haveUser.
							if (jsonObject.getBoolean("result")) {
								Toast.makeText(AddUserFirst.this, R.string.haveUser, Toast.LENGTH_SHORT).show();
							} else {
								// The same value is sent to the server and handed to
								// AddUserSecond, which compares it with what the user types.
								String yzm = PublicUtil.getNumber(6);
								// 封装参数信息
								keys = new String[] { "Phone", "Verification" };
								values = new String[] { addUserPhone.getText().toString(), yzm };
								// 开始访问webService 方法 soapToWS
								new MyTaskUtil(AddUserFirst.this, new OnMyTaskListener() {
									public void onMyTaskListener(JSONObject jsonObject) {
										try {
											// 如果调用webservice方法的话就会返回json数据，并调用getBoolean方法
											// 参数的key为"result"
											if (jsonObject.getBoolean("result")) {
												Toast.makeText(AddUserFirst.this,
														addUserPhone.getText().toString() + " " + getString(R.string.phoneSuccess),
														Toast.LENGTH_SHORT).show();
												Intent in = new Intent();
												// Carries the code so AddUserSecond can check it on
												// the device; values[0] is the phone set just above.
												in.putExtra("yzm", yzm);
												in.putExtra("phone", values[0]);
												in.setClass(AddUserFirst.this, AddUserSecond.class);
												startActivity(in);
												// Finishing removes this step from the back stack;
												// AddUserSecond's back link starts a fresh
												// AddUserFirst instead.
												finish();
											} else {
												Toast.makeText(AddUserFirst.this, R.string.sendYzmError, Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											Log.e("error", String.valueOf(e.getMessage()));
										}
									}

									@Override
									public void onMyTaskListener(JSONObject json, boolean fly) {
									}
								}).execute(new String[][] { { webServiceMethod }, keys, values });
							}

						} catch (Exception e) {
							Log.e("error", String.valueOf(e.getMessage()));
						}
					}

					@Override
					public void onMyTaskListener(JSONObject json, boolean fly) {
					}
				}).execute(new String[][] { { webServiceMethod2 }, keys, values });
			} else {
				Toast.makeText(this, R.string.phoneError, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.goToLogin:
			startActivity(new Intent().setClass(this, UserLogin.class));
			finish();
			break;
		default:
			break;
		}
	}

	// 重写退出事件方法，点击实体的返回键，关闭当前页面，返回上一级页面
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is reported as handled; any other key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
