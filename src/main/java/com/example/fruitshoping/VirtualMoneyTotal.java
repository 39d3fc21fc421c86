/*
 * Shows four virtual-money totals as fixed text and offers two handlers that open detail screens.
 * The TextViews are looked up in onCreate after TitleUtil is given the layout, and onStart, which
 * follows onCreate, fills them.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.util.BeginIntent;
import com.example.util.TitleUtil;

/**
 * 虚拟金额统计
 */
public class VirtualMoneyTotal extends Activity {
	private TextView virtualGiveTotalMoney;// 虚拟赠送总金额
	private TextView virtualUseTotalMoney;// 已使用赠送虚拟金额
	private TextView virtualUseMoney;//可使用赠送虚拟金额
	private TextView virtualUseNotMoney;//不可使用赠送虚拟金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleUtil.getTitleBar(this, R.string.virtualTotalTitleName, R.layout.virtual_money_total);
		this.virtualGiveTotalMoney = (TextView) findViewById(R.id.virtualGiveTotalMoney);
		this.virtualUseTotalMoney = (TextView) findViewById(R.id.virtualUseTotalMoney);
		this.virtualUseMoney = (TextView) findViewById(R.id.virtualUseMoney);
		this.virtualUseNotMoney = (TextView) findViewById(R.id.virtualUseNotMoney);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Rewritten on every onStart, including on return from a detail screen.
		this.virtualGiveTotalMoney.setText("112312.00");
		this.virtualUseTotalMoney.setText("1122.00");
		this.virtualUseMoney.setText("9312.00");
		this.virtualUseNotMoney.setText("312.00");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen but still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes a View so it fits a layout onClick handler; opens the VirtualMoney list.
	 */
	public void queryGiveMoney(View v){
		BeginIntent.activityToActivity(this, VirtualMoney.class);
	}
	
	/**
	 * Opens VirtualUseMoney the same way.
	 */
	public void queryUseMoney(View v){
		BeginIntent.activityToActivity(this, VirtualUseMoney.class);
	}
}
