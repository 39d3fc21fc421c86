/*
 * Recharge screen that builds its title bar and content through TitleUtil, then finds the
 * current-points text and the phone and amount fields. The points text is written in onStart, and
 * the back key closes the activity.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.util.TitleUtil;

public class Recharge extends Activity {
	private TextView nowRecharge;//当前积分
	private EditText userPhone,//用户手机
					addRecharge;//申请充值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content layout is passed to TitleUtil, so the findViewById calls below work only
		// after this call.
		TitleUtil.getTitleBar(this, R.string.rechargeTitleName,R.layout.recharge);
		nowRecharge = (TextView)findViewById(R.id.rechargeIntegral);
		userPhone = (EditText)findViewById(R.id.rechargePhone);
		addRecharge = (EditText)findViewById(R.id.rechargeAdd);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		// onStart runs every time the screen becomes visible, so this text is rewritten on each
		// return.
		nowRecharge.setText("123123");
	}
	
	/**
	 * 充值
	 */
	public void rechargeIntegral(View v){
		
	}
	
	public void applyRecharge(View v){
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The activity is finished, and the key event still goes on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
