/*
 * Runs a three-step password reset on one screen, swapping the phone, code and new-password
 * layouts by visibility as each step succeeds. Next on step one checks the number and calls
 * sendYzm, which makes a code, keeps it in yzm and sends it with the number through MyTaskUtil;
 * its callback reveals step two. Next on step two compares the typed code with yzm and reveals
 * step three. The confirm button sends checkPhone and the new password to the change-password
 * method and closes the page on success. Both requests reuse the keys and values fields, which are
 * rebuilt right before each execute.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.PublicUtil;

import org.json.JSONObject;

/**
 * 密码管理页面类
 */
public class PasswordManager extends Activity implements View.OnClickListener {

	private String webServiceMethod = "SendVerification";// webService的发送手机验证码的方法
	private String webServiceMethod2 = "ChangePassword";// webService的修改密码的方法
	/**
	 * Parameter names for the next request, paired by index with values; each request builds both
	 * arrays fresh, so only the latest request's pairs are held.
	 */
	private String[] keys;
	private String[] values;
	private RelativeLayout passwordManagerFirst;// 输入手机号码布局
	private RelativeLayout passwordManagerSen;// 输入验证码布局
	private RelativeLayout passwordManagerThr;// 输入新密码布局
	private TextView passwordManagerNext;// 下一步按钮
	private TextView passwordManagerNext2;// 下一步按钮2
	private TextView passwordManagerYzNext;// 重新发送按钮
	private TextView passwordManagerSureButton;// 确定按钮
	private TextView passwordManagerPhone;// 手机号码
	private TextView passwordManagerHaveM;// 输入的验证码
	private TextView passwordManagerNowPassword;// 输入的新密码
	private TextView goToLogin;// 去登录按钮
	private TextView goToLogin2;// 去注册按钮
	private String yzm;// 发送的验证码
	private String checkPhone;// 验证的手机号码
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_manager);
		// 初始化变量
		this.passwordManagerFirst = (RelativeLayout) super
				.findViewById(R.id.passwordManagerFirst);
		this.passwordManagerSen = (RelativeLayout) super
				.findViewById(R.id.passwordManagerSen);
		this.passwordManagerThr = (RelativeLayout) super
				.findViewById(R.id.passwordManagerThr);
		this.passwordManagerPhone = (TextView) super
				.findViewById(R.id.passwordManagerPhone);
		this.passwordManagerHaveM = (TextView) super
				.findViewById(R.id.passwordManagerHaveM);
		this.passwordManagerNowPassword = (TextView) super
				.findViewById(R.id.passwordManagerNowPassword);
		this.passwordManagerNext = (TextView) super
				.findViewById(R.id.passwordManagerNext);
		this.passwordManagerNext2 = (TextView) super
				.findViewById(R.id.passwordManagerNext2);
		this.passwordManagerYzNext = (TextView) super
				.findViewById(R.id.passwordManagerYzNext);
		this.passwordManagerSureButton = (TextView) super
				.findViewById(R.id.passwordManagerSureButton);
		this.goToLogin = (TextView) super.findViewById(R.id.goToLogin);
		this.goToLogin2 = (TextView) super.findViewById(R.id.goToLogin2);
		// 注册事件监听
		this.passwordManagerPhone.setOnClickListener(this);
		this.passwordManagerHaveM.setOnClickListener(this);
		this.passwordManagerNowPassword.setOnClickListener(this);
		this.passwordManagerNext.setOnClickListener(this);
		this.passwordManagerNext2.setOnClickListener(this);
		this.passwordManagerYzNext.setOnClickListener(this);
		this.passwordManagerSureButton.setOnClickListener(this);
		this.goToLogin.setOnClickListener(this);
		this.goToLogin2.setOnClickListener(this);

		// 获取上次登录的数据
		this.user = PublicUtil.getUser(PasswordManager.this, false);
		// Puts the number held by the user from getUser in the phone field, so step one opens with
		// it filled in.
		passwordManagerPhone.setText(user.getPhone());

		new TitleEntity(PasswordManager.this, true, false, false,
				R.string.password_manager_title);
	}

	// 按下返回键关闭当前页面
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 销毁Activity
			finish();
		}
		// For Back this returns true after finish() without calling super, because || stops at the
		// first true operand; every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goToLogin:
			super.startActivity(new Intent().setClass(PasswordManager.this,
					UserLogin.class));
			super.finish();

			break;

		case R.id.goToLogin2:
			super.startActivity(new Intent().setClass(PasswordManager.this,
					AddUserFirst.class));
			super.finish();

			break;

		case R.id.passwordManagerNext:
			// The pattern accepts exactly eleven digits, a 1 followed by 3 to 9: 13812345678 fits,
			// while 12812345678 and any ten-digit number do not; only a passing number triggers
			// sendYzm.
			if (PublicUtil.isObjOK("^1[3-9]\\d{9}$",
					passwordManagerPhone.getText().toString())) {
				sendYzm(passwordManagerPhone.getText().toString());
			} else {
				Toast.makeText(PasswordManager.this, R.string.phoneError,
						Toast.LENGTH_SHORT).show();
			}
			// Kept for the resend button and the final ChangePassword request; it is read after
			// the check whichever branch ran, so it holds whatever text was in the field.
			checkPhone = passwordManagerPhone.getText().toString();// 记录手机号码
			break;
		case R.id.passwordManagerNext2:
			// Exact string match against the code saved by the latest sendYzm, so after a resend
			// an older code no longer matches.
			if (yzm.equals(passwordManagerHaveM.getText().toString())) {
				passwordManagerFirst.setVisibility(View.GONE);
				passwordManagerSen.setVisibility(View.GONE);
				passwordManagerThr.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(PasswordManager.this, R.string.yzmError,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.passwordManagerYzNext:
			// Resend uses the number recorded at step one, not the current field text, and
			// replaces yzm with a new code.
			sendYzm(checkPhone);
			break;
		case R.id.passwordManagerSureButton:
			// Stays empty when the request is sent, so the toast below shows only for a rejected
			// password; the server outcome is reported by the callback.
			String myMessage = "";
			// Letters and digits only, at least one character: abc123 passes, while abc 123, an
			// underscore or an empty field fails.
			if (PublicUtil.isObjOK("^[A-Za-z0-9]+$", passwordManagerNowPassword.getText()
					.toString())) {
				this.keys = new String[] { "UserPhone", "Pass" };
				this.values = new String[] { checkPhone,
						passwordManagerNowPassword.getText().toString() };
				new MyTaskUtil(getBaseContext(), new OnMyTaskListener() {
					public void onMyTaskListener(JSONObject json) {
						try {
							try {
								// A true result closes the page; false keeps step three open with
								// a failure toast so the user can try again.
								if (json.getBoolean("result")) {// 修改成功

									Toast.makeText(getBaseContext(),
											R.string.passwordOk,
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(getBaseContext(),
											R.string.passwordNo,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Log.e("error", e.getMessage());
								Toast.makeText(PasswordManager.this
										.getBaseContext(), e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyTaskListener(JSONObject json, boolean fly) {
					}
				}).execute(new String[][] { { webServiceMethod2 }, this.keys,
						this.values });
			} else {
				myMessage = getString(R.string.password_manager_now_password2)
						+ getString(R.string.passwordError);
			}
			if (!"".equals(myMessage))// 成功时由回调提示
				Toast.makeText(PasswordManager.this, myMessage, Toast.LENGTH_SHORT)
						.show();
			break;
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	private void sendYzm(String phone) {
		// The code is kept locally and also sent as the Verification parameter, so the later check
		// on step two needs no extra request.
		this.yzm = PublicUtil.getNumber(6);
		this.keys = new String[] { "Phone", "Verification" };
		this.values = new String[] { phone, this.yzm };
		// execute takes three rows: the web method name, then the parameter names, then the values
		// matched to them by position.
		new MyTaskUtil(getBaseContext(), new OnMyTaskListener() {
			public void onMyTaskListener(JSONObject json) {
				try {
					// Only a true result moves to step two; the toast repeats the number shown in
					// the phone field.
					if (json.getBoolean("result")) {// 响应成功
						passwordManagerFirst.setVisibility(View.GONE);
						passwordManagerSen.setVisibility(View.VISIBLE);
						passwordManagerThr.setVisibility(View.GONE);
						Toast.makeText(
								PasswordManager.this.getBaseContext(),
								passwordManagerPhone.getText().toString() + " "
										+ getString(R.string.phoneSuccess),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PasswordManager.this.getBaseContext(),
								R.string.sendYzmError, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(PasswordManager.this.getBaseContext(),
							e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
			}
		}).execute(new String[][] { { webServiceMethod }, this.keys, this.values });
	}

}
