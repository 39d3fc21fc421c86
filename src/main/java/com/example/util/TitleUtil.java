/*
 * Installs a custom window title bar on an activity while also setting its content layout, then
 * fills in the title text and wires the title's controls. Every variant runs in the same order:
 * request the custom-title feature, set the content view, install one title layout, then look
 * views up by id in it. Clicks are forwarded as synthetic key-down events to the activity's own
 * onKeyDown, with KEYCODE_BACK for back controls and KEYCODE_B for right controls, so the activity
 * decides what each one does. Each int-title overload resolves a string resource and delegates.
 */
package com.example.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.appleshoping.R;

public class TitleUtil {
	/**
	 * Must be called before the activity sets any content, typically in onCreate, because
	 * requestWindowFeature throws once content exists; layout becomes the content view and
	 * title_login becomes the title.
	 */
	public static void getTitleBar(final Activity activity , String titleName	,int layout) {
		/**
		 *更换为自定义标题栏/
		 */
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// This order, feature request, then content, then setFeatureInt, is the one the
		// custom-title feature requires.
		activity.setContentView(layout);
		/**
		 *设置自定义标题栏内容/
		 */
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_login);
		/**
		 *标题栏标题赋值/
		 */
		TextView tt = (TextView) activity
				.findViewById(R.id.head_center_text);
		// head_center_text must exist in title_login; otherwise findViewById returns null and this
		// line throws.
		tt.setText(titleName);
		/**
		 *标题栏中返回按钮赋值/
		 */
		Button backAdress = (Button) activity
				.findViewById(R.id.head_TitleBackBtn);
	   /**
		 *标题栏中返回按钮监听事件/
		 */
		backAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				// Calls onKeyDown directly, so only the activity's own handler sees it; just a
				// down event is sent, with no matching key-up.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}
	/**
	 * titleName is a string resource id, resolved with getString before delegating.
	 */
	public static void getTitleBar(final Activity activity , int titleName	,int layout) {
		getTitleBar(activity,activity.getString(titleName), layout);
	}
	
	/**
	 * Same steps with title_login2, which adds a right button beside the back button.
	 */
	public static void getTitleBarRightButtom(final Activity activity , String titleName	,int layout) {
		/**
		 *更换为自定义标题栏/
		 */
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		/**
		 *设置自定义标题栏内容/
		 */
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_login2);
		/**
		 *标题栏标题赋值/
		 */
		TextView tt = (TextView) activity
				.findViewById(R.id.head_center_text2);
		tt.setText(titleName);
		/**
		 *标题栏中返回按钮赋值/
		 */
		Button backButton = (Button) activity
				.findViewById(R.id.head_TitleBackBtn2);
		/**
		 *标题栏中返回按钮监听事件/
		 */
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		/**
		 *标题栏中右侧按钮赋值/
		 */
		Button backRightButton = (Button) activity
				.findViewById(R.id.head_TitleBackBtn3);
		/**
		 *标题栏中右侧按钮监听事件/
		 */
		backRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_B);
				// The activity must handle KEYCODE_B in onKeyDown for the right button to do
				// anything.
				activity.onKeyDown(KeyEvent.KEYCODE_B, keyEvent);
			}
		});
	}
	
	public static void getTitleBarRightButtom(final Activity activity , int titleName	,int layout) {
		getTitleBarRightButtom(activity,activity.getString(titleName), layout);
	}
	
	
	/**
	 * Uses title_2, which has the title and a right-hand TextView but no back control.
	 */
	public static void getTitleBarRightButtom(final Activity activity , String titleName	,int layout ,int rightText) {
		/**
		 *更换为自定义标题栏/
		 */
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		/**
		 *设置自定义标题栏内容/
		 */
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_2);
		/**
		 *标题栏标题赋值/
		 */
		TextView tt = (TextView) activity
				.findViewById(R.id.head_center_shop_text);
		tt.setText(titleName);
		/**
		 *标题栏中右侧按钮赋值/
		 */
		TextView backRightButton = (TextView) activity
				.findViewById(R.id.head_shop_TitleBackBtn);
		// setText(int) treats rightText as a string resource id; an id with no string resource
		// throws Resources.NotFoundException.
		backRightButton.setText(rightText);
		/**
		 *标题栏中右侧按钮监听事件/
		 */
		backRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_B);
				activity.onKeyDown(KeyEvent.KEYCODE_B, keyEvent);
			}
		});
	}
	
	public static void getTitleBarRightButtom(final Activity activity , int titleName	,int layout,int rightText) {
		getTitleBarRightButtom(activity,activity.getString(titleName), layout,rightText);
	}
	
	
	/**
	 * Uses title_1; rightText labels head_shop_backButton, whose click sends KEYCODE_BACK.
	 */
	public static void getTitleBarLeftButtom(final Activity activity , String titleName	,int layout ,int rightText) {
		/**
		 *更换为自定义标题栏/
		 */
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		/**
		 *设置自定义标题栏内容/
		 */
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_1);
		/**
		 *标题栏标题赋值/
		 */
		TextView tt = (TextView) activity
				.findViewById(R.id.head_shop_left_text);
		tt.setText(titleName);
		/**
		 *标题栏中返回按钮赋值/
		 */
		TextView backRightButton = (TextView) activity
				.findViewById(R.id.head_shop_backButton);
		backRightButton.setText(rightText);
		/**
		 *标题栏中返回按钮监听事件/
		 */
		backRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}
	
	public static void getTitleBarLeftButtom(final Activity activity , int titleName	,int layout,int rightText) {
		getTitleBarLeftButtom(activity,activity.getString(titleName), layout,rightText);
	}
	
	
	/**
	 * Title-only variant using title_3: it has no controls, so no key events are forwarded.
	 */
	public static void getOnlyTitle(final Activity activity , String titleName	,int layout ) {
		/**
		 *更换为自定义标题栏/
		 */
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		/**
		 *设置自定义标题栏内容/
		 */
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_3);
		/**
		 *标题栏标题赋值/
		 */
		TextView tt = (TextView) activity
				.findViewById(R.id.head_shop_content_text);
		tt.setText(titleName);
	}
	
	public static void getOnlyTitle(final Activity activity , int titleName	,int layout ) {
		getOnlyTitle(activity,activity.getString(titleName), layout);
	}
	

}
