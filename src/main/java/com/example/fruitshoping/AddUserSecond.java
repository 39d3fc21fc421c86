/*
 * Second step of sign-up: it takes the phone and code extras from AddUserFirst, checks the typed
 * code against the passed one on the device, and checks that the password is letters or digits. It
 * then calls CreateCustomer and, inside that callback, UserLogin with the same keys and values. It
 * stores the returned customer as the local User and opens ShowShopActivity. The back link and the
 * title bar both return to AddUserFirst carrying the phone, and a focus listener shows a hint when
 * the password is left empty.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.BeginIntent;
import com.example.util.PublicUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加用户第二步
 *
 * 用户输入验证码和将要设置为登录状态的密码，点击下一步，如验证码正确，发送数据到服务器操作
 */
public class AddUserSecond extends Activity implements View.OnClickListener {

	/**
	 * Called first; UserLogin is called afterwards with the same keys and values.
	 */
	private String webServiceMethod = "CreateCustomer";
	// webservice中需要传的值的键值对的key
	private String[] keys = new String[] { "UserPhone", "Pass" };
	// webservice中需要传的值的键值对的值
	private String[] values = new String[2];
	// 输入验证码的EditText控件属性
	private EditText addUserYzm;
	// 输入密码的EditText控件属性
	private EditText addUserPassword;
	// 下一步，发送输入信息的按钮提示文本文本
	private TextView addUserNext;
	// 点击跳转到登录页面的文本提示框
	private TextView goToLogin;
	// 点击返回第一步页面的文本
	private TextView goToLogin2;
	// 密码为空时显示的提示文本
	private TextView addUserPasswordTx;

	// 用户传入的手机号
	private String userPhone;
	// 用户传入的验证码
	private String yzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_second);
		addUserYzm = (EditText) findViewById(R.id.addUserYzm);
		addUserPassword = (EditText) findViewById(R.id.addUserPassword);
		addUserNext = (TextView) findViewById(R.id.addUserNext);
		addUserPasswordTx = (TextView) findViewById(R.id.addUserPasswordTx);
		goToLogin = (TextView) findViewById(R.id.goToLogin);
		goToLogin2 = (TextView) findViewById(R.id.goToLogin2);
		goToLogin2.setOnClickListener(new myClickListener());
		goToLogin.setOnClickListener(this);
		addUserNext.setOnClickListener(this);
		addUserYzm.setOnFocusChangeListener(new myOnFocusChange());
		addUserPassword.setOnFocusChangeListener(new myOnFocusChange());
		Intent in = getIntent();
		// Both extras are required; getExtras() returns null if the activity is started without
		// extras, and this line then throws.
		userPhone = in.getExtras().getString("phone");
		yzm = in.getExtras().getString("yzm");

		// The title bar's click also goes back to the first step through myClickListener.
		new TitleEntity(this, true, false, false, R.string.add_user_title, new myClickListener());
	}

	/**
	 * 点击事件 类
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addUserNext:
			// The code is compared only on the device, as an exact string match, so extra spaces
			// or a different value show yzmError.
			if (yzm.equals(addUserYzm.getText().toString())) {
				// The password must be one or more ASCII letters or digits; an empty field or any
				// symbol shows passwordError.
				if (PublicUtil.isObjOK("^[A-Za-z0-9]+$", addUserPassword.getText().toString())) {
					// 封装参数信息
					values[0] = userPhone;
					values[1] = addUserPassword.getText().toString();
					// 开始访问webService 方法 soapToWS（后台访问，结果回到主线程）
					new MyTaskUtil(this, new OnMyTaskListener() {
						public void onMyTaskListener(JSONObject jsonObject) {
							try {
								// 如果调用webservice方法的话就会返回json数据，并调用getBoolean方法
								// 参数的key为"result"
								if (!jsonObject.getBoolean("result")) {
									// Reached when result is false, which this code takes as
									// success: it shows addUserOk and then logs straight in.
									Toast.makeText(AddUserSecond.this, R.string.addUserOk, Toast.LENGTH_SHORT).show();
									// 自己程序的登录方法
									String methodName = "UserLogin";
									new MyTaskUtil(AddUserSecond.this, new OnMyTaskListener() {
										public void onMyTaskListener(JSONObject json) {
											try {
												// Only the first element of the result array is
												// read; an empty array or a missing field throws,
												// and the catch shows the message as a toast.
												JSONArray jsonarry = (JSONArray) json.get("result");
												JSONObject j = (JSONObject) jsonarry.get(0);
												// 获取到服务器返回的用户参数
												String ShopName = (String) j.get("CustName");
												int ShopID = j.getInt("id");
												String phone = j.getString("Phone");
												// The (String) casts need string values; a JSON null
												// there gives a ClassCastException, which the catch
												// reports.
												String userFace = (String) j.get("userFace");
												String ShopNum = (String) j.get("CustNum");
												// 封装到单机对象
												// 将用户信息存储到本地数据中
												PublicUtil.setUser(AddUserSecond.this, new User(ShopName, phone, ShopID, ShopNum, userFace, new Date(), true));
												// Runs once the User is stored with the current time
												// and a true flag; finishing keeps back from
												// returning to sign-up.
												BeginIntent.activityToActivity(AddUserSecond.this, ShowShopActivity.class);
												finish();
											} catch (Exception e) {
												Toast.makeText(AddUserSecond.this, e.getMessage(), Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onMyTaskListener(JSONObject json, boolean fly) {
										}
									}).execute(new String[][] { { methodName }, keys, values });
								} else {
									Toast.makeText(AddUserSecond.this, R.string.addUserNo, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(AddUserSecond.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onMyTaskListener(JSONObject json, boolean fly) {
						}
					}).execute(new String[][] { { webServiceMethod }, keys, values });
				} else {
					Toast.makeText(this, R.string.passwordError, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.yzmError, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.goToLogin:
			startActivity(new Intent().setClass(this, UserLogin.class));
			finish();
			break;
		}
	}

	/**
	 * 重写的点击实体返回键的方法
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 控件焦点类
	 */
	class myOnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Attached to both fields, but only the password field drives the hint: it shows when
			// the field loses focus while empty and hides on any other change.
			if (v.getId() == R.id.addUserPassword) {
				if (!hasFocus && "".equals(addUserPassword.getText().toString())) {
					addUserPasswordTx.setVisibility(View.VISIBLE);
				} else {
					addUserPasswordTx.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 点击事件 类
	 */
	class myClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Used by goToLogin2 and the title bar; it returns the phone so AddUserFirst.onResume
			// can refill it, and finishes this step.
			Intent in = new Intent();
			in.setClass(getBaseContext(), AddUserFirst.class);
			in.putExtra("phone", userPhone);
			startActivity(in);
			finish();

		}

	}

}
