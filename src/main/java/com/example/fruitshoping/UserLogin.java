/*
 * Signs a user in by sending the typed phone number and password to the UserLogin web service
 * through MyTaskUtil. A reply whose type is jsons becomes a User saved with PublicUtil.setUser; a
 * reply whose type is string shows the login error toast. The isLogin extra, read in onResume,
 * decides what follows a successful login. With it set, the screen returns the BACKLOGIN result to
 * the activity that started it; without it, ShowShopActivity is opened. The password hint is shown
 * only while the field is empty and unfocused.
 */
package com.example.fruitshoping;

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
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.BeginIntent;
import com.example.util.PublicUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLogin extends Activity implements View.OnClickListener,View.OnFocusChangeListener{
	private EditText userName;
	private EditText password;
	private TextView imageButton1;
	private TextView imageButton2;	
	private TextView notPassword;
	private User user;
	/**
	 * False unless the launching intent says otherwise; true makes a successful login return a
	 * result instead of opening the shop screen.
	 */
	private boolean isLogin=false;
	private TextView  loginPasswordTx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		userName=(EditText) findViewById(R.id.userName);
		password=(EditText) findViewById(R.id.password);
		imageButton1=(TextView) findViewById(R.id.imageButton1);
		imageButton2=(TextView) findViewById(R.id.imageButton2);
		notPassword=(TextView) findViewById(R.id.notPassword);
		loginPasswordTx=(TextView) findViewById(R.id.loginPasswordTx);
		imageButton1.setOnClickListener(this);
		imageButton2.setOnClickListener(this);
		notPassword.setOnClickListener(this);
		password.setOnFocusChangeListener(this);
		new TitleEntity(this,true,false,false,R.string.loginTitle2,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeginIntent.activityToActivity(getBaseContext(), ShowShopActivity.class);
				finish();
			}
		});
	}
    @Override
    protected void onStart() {
    	super.onStart();
    	// The name field is refilled from the stored user on every start.
    	user=PublicUtil.getUser(this,false);
		userName.setText(user.getUserName());
		// Calling the focus handler by hand sets the hint's first state, so an empty password
		// shows loginPasswordTx.
		onFocusChange(password, false);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	try {
    		// Without extras, getExtras() is null and the exception is swallowed, so isLogin keeps
    		// its last value; getBoolean gives false when the key is missing.
    		isLogin=this.getIntent().getExtras().getBoolean("isLogin");
		} catch (Exception e) {}
    }
	public void addNewUser(View v){
		BeginIntent.activityToActivity(this, AddUserFirst.class);
	}
	/**登录*/
	public void userLoginBeg(View v){
		String methodName="UserLogin";
		String[] keys={"UserPhone","Pass"};
		// Both values are read at click time, just as typed.
		String[] values={userName.getText().toString(),password.getText().toString()};
		new MyTaskUtil(this,new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					String meg=json.getString("type");
					// Only the types string and jsons are handled; any other type leaves the
					// screen unchanged with no message.
					if("string".equals(meg)){
						System.out.println(meg); 
						Toast.makeText(getBaseContext(), getString(R.string.loginError), Toast.LENGTH_SHORT).show();
				   }else if("jsons".equals(meg)){
					   // Only the first entry of the result array is used. The (String) casts
					   // throw ClassCastException when CustName, userFace or CustNum holds JSON
					   // null or a number, and the catch below shows that message as a toast.
					   JSONObject j = (JSONObject)((JSONArray)json.get("result")).get(0);
					   String ShopName = (String)j.get("CustName");
					   int ShopID = j.getInt("id");
					   String phone = j.getString("Phone");
					   String userFace = (String)j.get("userFace");
					   String ShopNum = (String)j.get("CustNum");
					   // The User is stored before setResult and finish, so it is in place by the
					   // time the next screen or the caller's onActivityResult runs.
					   PublicUtil.setUser(getBaseContext(), new User(ShopName,phone,ShopID,ShopNum,userFace, new Date(),true));//设置用户方法
					   if(isLogin){
						   // setResult has to come before finish for the caller to receive
						   // BACKLOGIN.
						   setResult(BeginIntent.BACKLOGIN);
					   }else{
						   BeginIntent.activityToActivity(getBaseContext(), ShowShopActivity.class);
					   }
					   finish();
				   }
				} catch (Exception e) {
					 Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					 Log.e("error", e.getMessage());
				}
			}
			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {}
		}).execute(new String[][]{{methodName},keys,values});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean fg=false;
		// Only the down action counts; returning true keeps the event from the default handling
		// after the shop screen is opened.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getAction()==KeyEvent.ACTION_DOWN)){
			BeginIntent.activityToActivity(this.getBaseContext(), ShowShopActivity.class);
			finish();
			fg=true;
		}
		if(!fg){
			fg=super.onKeyDown(keyCode, event);
		}
		return fg;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.password:
			// Losing focus with an empty field shows the hint, and leaving after typing "abc"
			// hides it; gaining focus always hides it.
			if (!hasFocus) {
				String s=password.getText().toString();
				if("".equals(s)){
					loginPasswordTx.setVisibility(View.VISIBLE);
				}else{
					loginPasswordTx.setVisibility(View.GONE);
				}
			}else{
				loginPasswordTx.setVisibility(View.GONE);
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.imageButton1:
		 userLoginBeg(v);
		break;
	  case R.id.imageButton2:
		 addNewUser(v);
		 // Finishing after each navigation takes the login screen off the back stack.
		 finish();
		break;
	  case R.id.notPassword:
		 startActivity(new Intent().setClass(this, PasswordManager.class));
		  finish();
		  break;
	}
	}
	
}
