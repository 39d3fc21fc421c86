/*
 * Splash screen that stores a width derived from the display for later HTML, checks for an app
 * update on a background task, then opens ShowShopActivity and closes itself. Before opening, a
 * MyThread waits sleepTime milliseconds. When an update is reported, the wait drops to 10 ms and
 * the thread is handed to UpdateVersionService.checkUpdate instead of being started here.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.example.appleshoping.R;
import com.example.entity.WebInformation;
import com.example.util.UpdateVersionService;

public class Test extends Activity {
	private ImageView loginButtonTitle;
	UpdateVersionService update;
	int height=0;int width=0;
	int sleepTime=1000;//进入时间毫秒
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		DisplayMetrics  dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1080-pixel-wide display gives 1080/2-16 = 524.
		WebInformation.WINDOWWIDTH=dm.widthPixels/2-16;
		//更新
		update=new UpdateVersionService(this.getString(R.string.updateVersionUrl), this);
		new UpdateVersionApp().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	class UpdateVersionApp extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean fly=false;
			try {
				// Any exception leaves the result false, so a failed check still leads on to the
				// main screen.
				fly=update.isUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fly;
		}		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// sleepTime is changed before the MyThread is created, and run reads it only when
				// it starts, so the 10 ms wait applies.
				sleepTime=10;
				update.checkUpdate(new MyThread());
			}else{
				new MyThread().start();
			}
		}
	}
	class MyThread extends Thread{
		@Override
		public void run() {
			try {
				sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startActivity(new Intent().setClass(getBaseContext(), ShowShopActivity.class));
			Test.this.finish();
		}
	}
}
