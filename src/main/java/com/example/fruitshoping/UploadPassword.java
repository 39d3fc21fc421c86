/*
 * Shows the logged-in user's name and shop name above three password fields. The stored user is
 * read once in onCreate, and its names are written into the text views on each onStart. The
 * uploadPassword handler shows a toast and opens UserLogin.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.User;
import com.example.util.BeginIntent;
import com.example.util.PublicUtil;
import com.example.util.TitleUtil;

public class UploadPassword extends Activity{

	private TextView userName;
	private TextView shopName;
	private EditText nowPassword;
	private EditText newPassword;
	private EditText resPasswrod;
	private User user;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleUtil.getTitleBar(this,R.string.uploadPasswordTitle, R.layout.upload_password);
		// Read only here, so a change to the stored user shows up only after the activity is
		// created again.
		user=PublicUtil.getUser(this);
		userName=(TextView) findViewById(R.id.uploadPasswordShowUserName);
		shopName=(TextView) findViewById(R.id.uploadPasswordShowShopName);
		nowPassword=(EditText) findViewById(R.id.uploadPasswordNow);
		newPassword=(EditText) findViewById(R.id.uploadPasswordNew);
		resPasswrod=(EditText) findViewById(R.id.uploadPasswordRes);
	}
	@Override
	protected void onStart() {
		super.onStart();
		userName.setText(user.getUserName());
		shopName.setText(user.getShopName());
	}
	/**
	 * Its single View parameter fits a handler named by a layout's android:onClick attribute.
	 */
	public void uploadPassword(View v){
		Toast.makeText(this, "修改密码", Toast.LENGTH_SHORT).show();
		BeginIntent.activityToActivity(this, UserLogin.class);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the event still goes on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
