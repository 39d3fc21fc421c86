/*
 * Hosts five bottom-tab screens as fragments in R.id.myScroll and switches between them by hiding
 * the current one and showing or adding the target. myClick does each switch in one transaction,
 * records the visible fragment in nowFrament and the pressed button in checkId, and calls
 * loadIntentInf to move the selected look from the old button to the new one. onResume picks the
 * first screen from the isShop extra. Fragments call back into checkImagePosition, checkBoxIndex
 * and checkButton, and two back presses close together leave the app.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.util.PublicUtil;

import org.json.JSONException;

@SuppressLint("NewApi")
public class ShowShopActivity extends Activity implements View.OnClickListener{
	/**
	 * Each fragment field stays null until its tab is first chosen, then the instance is reused,
	 * except ShopChangeListFragment, which is replaced on every visit.
	 */
	HomePage homePage;
	ShopListFragment shopListFragment;
	QueryShopListFragment queryShopListFragment;
	ShopChangeListFragment shopChangeListFragment;
	PersionContentFragment persionContentFragment;
	/**
	 * Starts at button 1, so myClick(bottom_buttom1) before any other tab would do nothing;
	 * onResume opens tab 2 or 5 first, and that first loadIntentInf clears button 1's look.
	 */
	int checkId=R.id.bottom_buttom1;
	/**
	 * The fragment now visible; null only until the first myClick. The branches for buttons 1 and
	 * 4 hide it without a null check and rely on onResume having set it.
	 */
	Fragment nowFrament;
	@SuppressLint({ "NewApi", "CommitTransaction" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 不让系统恢复旧的 fragment：字段里没有它们，onResume 会重新建立
		setContentView(R.layout.show_shop_activity);
		bottom_buttom1=(Button) findViewById(R.id.bottom_buttom1);
		bottom_buttom2=(Button) findViewById(R.id.bottom_buttom2);
		bottom_buttom3=(Button) findViewById(R.id.bottom_buttom3);
		bottom_buttom4=(Button) findViewById(R.id.bottom_buttom4);
		bottom_buttom5=(Button) findViewById(R.id.bottom_buttom5);
		bottom_buttom1.setOnClickListener(this);
		bottom_buttom2.setOnClickListener(this);
		bottom_buttom3.setOnClickListener(this);
		bottom_buttom4.setOnClickListener(this);
		bottom_buttom5.setOnClickListener(this);
				
	}
	private Button bottom_buttom1,bottom_buttom2,bottom_buttom3,bottom_buttom4,bottom_buttom5;
	protected void onResume() {
		super.onResume();
		// A null nowFrament means no tab has been opened yet. Later resumes only reapply the
		// button look: loadIntentInf(checkId) deselects and reselects the same button.
		if(nowFrament==null){
			boolean b=getIntent().getBooleanExtra("isShop", false);
			if(b)myClick(R.id.bottom_buttom2);
			else myClick(R.id.bottom_buttom5);
		}else{
			loadIntentInf(checkId);
		}
	}
	public void checkImagePosition(int position){
		Intent intent=new Intent();
		intent.setClass(ShowShopActivity.this, ShowShopInformation.class);//ShowShopInformation.java
		try {
			// If ID cannot be read the catch only logs, and the detail screen still starts, then
			// without an id extra.
			intent.putExtra("id", shopListFragment.getArry().getJSONObject(position).getString("ID"));
		} catch (JSONException e) {Log.e("JSONERROR", e.getMessage());}
		startActivity(intent);
	}
	/**
	 * These forward to shopChangeListFragment, which is null until tab 2 has been shown.
	 */
	public void checkBoxIndex(int checkIndex,boolean checked){shopChangeListFragment.checkBoxIndex(checkIndex, checked);}
	public void checkButton(int checkIndex,View view){shopChangeListFragment.checkButton(checkIndex, view);}
	/**
	 * 点击按钮事件
	 */
	public void onClick(View v) {
		myClick(v.getId());
	}
	/**
	 * 设置fargment的切换
	 */
	public void myClick(int id,String code){
		// Choosing the tab already shown changes nothing and commits an empty transaction. code
		// matters only for button 1, where it sets the goods class.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (id) {
			case R.id.bottom_buttom5:if(checkId!=R.id.bottom_buttom5){
											if(homePage==null){
												homePage=new HomePage();
												if(nowFrament==null){
													// First fragment ever added: there is nothing to
													// hide yet.
													transaction.add(R.id.myScroll,homePage);
												}else{
													transaction.hide(nowFrament).add(R.id.myScroll,homePage);
												}
											}else{
												transaction.hide(nowFrament).show(homePage);
											}
											nowFrament=homePage;
											loadIntentInf(R.id.bottom_buttom5);checkId=R.id.bottom_buttom5;
									}break;
			case R.id.bottom_buttom1:if(checkId!=R.id.bottom_buttom1){
										if(shopListFragment==null){
											shopListFragment=new ShopListFragment();
											// A new list fragment gets its code before it is added
											// and reads it in onCreateView for its first load.
											shopListFragment.setCode(code);
											transaction.hide(nowFrament).add(R.id.myScroll, shopListFragment);
										}else{
											// A fragment already built must reload itself for a
											// new class; a new one loads in onCreateView. The bottom
											// button brings no class and keeps the one shown.
											if(code!=null){shopListFragment.setCode(code);shopListFragment.loadListData();}
											transaction.hide(nowFrament).show(shopListFragment);
										}
										nowFrament=shopListFragment;
										loadIntentInf(R.id.bottom_buttom1);
										checkId=R.id.bottom_buttom1;
									}break;
			case R.id.bottom_buttom4:if(checkId!=R.id.bottom_buttom4){
										if(queryShopListFragment==null){
											queryShopListFragment=new QueryShopListFragment();
											transaction.hide(nowFrament).add(R.id.myScroll, queryShopListFragment);
										}else{
											transaction.hide(nowFrament).show(queryShopListFragment);
										}
										nowFrament=queryShopListFragment;
										loadIntentInf(R.id.bottom_buttom4);checkId=R.id.bottom_buttom4;
									}break;
			case R.id.bottom_buttom2:if(checkId!=R.id.bottom_buttom2){
										// A fresh instance is added on every visit; earlier
										// instances are only hidden, not removed.
										shopChangeListFragment=new ShopChangeListFragment();
										if(nowFrament==null){
										    transaction.add(R.id.myScroll,shopChangeListFragment);
										}else{
											transaction.hide(nowFrament).add(R.id.myScroll,shopChangeListFragment);
										}
										nowFrament=shopChangeListFragment;
										loadIntentInf(R.id.bottom_buttom2);checkId=R.id.bottom_buttom2;
									}break;
			case R.id.bottom_buttom3:if(checkId!=R.id.bottom_buttom3){
										if(persionContentFragment==null){
											persionContentFragment=new PersionContentFragment();
											if(nowFrament==null){
												transaction.add(R.id.myScroll,persionContentFragment);
											}else{
												transaction.hide(nowFrament).add(R.id.myScroll,persionContentFragment);
											}
										}else{
											transaction.hide(nowFrament).show(persionContentFragment);
										}
										nowFrament=persionContentFragment;
										loadIntentInf(R.id.bottom_buttom3);checkId=R.id.bottom_buttom3;
									}break;
		}
		transaction.commit();
	}
	public void myClick(int id){myClick(id,null);}
	public void loadIntentInf(int pushId){
		// Must run before checkId is updated: checkId names the button to deselect, pushId the one
		// to select.
		Button oldButton=(Button) findViewById(checkId);
		oldButton.setSelected(false);
		oldButton.setTextColor(getResources().getColor(R.color.white));
		Button newButton=(Button) findViewById(pushId);
		newButton.setSelected(true);
		newButton.setTextColor(getResources().getColor(R.color.checkColor));
	}
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
	        // The first press shows a toast and stamps exitTime; a second press 1500 ms later
	        // gives 1500, which is not above 2000, so the app leaves, while one 2500 ms later only
	        // shows the toast again. Because exitTime starts at 0, the first press always shows
	        // the toast.
	        if((System.currentTimeMillis()-exitTime) > 2000){
	            Toast.makeText(getApplicationContext(), R.string.system_next_key_exit, Toast.LENGTH_SHORT).show();                                
	            exitTime = System.currentTimeMillis();
	        } else {
	            Intent intent = new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_HOME);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            // After asking the home screen to come forward, the whole process is ended rather
	            // than only this activity.
	            android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
	        }
	        return true;
	    }else{
	            return super.onKeyDown(keyCode, event);
	    }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PublicUtil.showToast(this, resultCode);
	}
}
