/*
 * Wraps the Intent setup for moving between activities. BACKLOGIN is both the request code of the
 * login-flagged start and the result code sent back by setResult, so onActivityResult can check
 * either value against it.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.appleshoping.R;
import com.example.fruitshoping.ShowShopActivity;

public 	class BeginIntent{
	  public static int BACKLOGIN = 1;
	  //以新任务方式跳转到某一activity
	  public static void activityToActivity(Context ac ,@SuppressWarnings("rawtypes") Class cls){
		  Intent in=new Intent();
		  in.setClass(ac, cls);
		  // NEW_TASK lets a non-Activity Context start the activity.
		  in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  ac.startActivity(in);
	  }
	  //带登录标记跳转到某一activity，并等待返回结果
	  public static void startActivityForResult(Context ac ,@SuppressWarnings("rawtypes") Class cls){
		  Intent in=new Intent();
		  in.putExtra("isLogin", true);
		  in.setClass(ac, cls);
		
		  ((Activity) ac).startActivityForResult(in, BACKLOGIN);
	  }
 
	 public static  void setResult(Context ac ,Intent in){
		 ((Activity)ac).setResult(BACKLOGIN, in);
		  
	  }
	  
	  
	  //跳转到首页
	  public static void activityToHomeActivity(Context ac ,Class<ShowShopActivity> cls){
		  Intent in=new Intent();
		  in.setClass(ac,cls);
		  in.putExtra("id", R.id.bottom_buttom5);
		  in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  ac.startActivity(in);
	  }
	 
 
   }
