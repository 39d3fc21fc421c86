/*
 * Shows a profile record that the caller passes as a JSON string in the data extra. onCreate sets
 * up the title bar and binds and registers the views, and onResume parses the extra each time to
 * fill the nickname and load the avatar. onClick has only a default branch, so taps on the
 * registered views take no action.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.util.ImageLoader;
import com.example.util.TitleUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PersionInformation extends Activity implements View.OnClickListener {
	private ImageView personInfomImage;
	private TextView persionInformationNName;
	private TextView persionInformationSex;
	private TextView persionInformationAddress;
	private TextView persionInformationNNameBottom;
	private TextView persionInformationSexBottom;
	private TextView persionInformationAddressBottom;
	private TextView personInfomImageBotton;
	public ImageLoader imageLoader; // 图片缓存类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receives the layout id here, so the findViewById calls below run after it.
		TitleUtil.getTitleBarLeftButtom(this,
				R.string.persion_information_title,
				R.layout.person_information,
				R.string.shop_information_back_button);
		this.personInfomImage = (ImageView) findViewById(R.id.personInfomImage);
		this.personInfomImageBotton = (TextView) findViewById(R.id.personInfomImageBotton);
		this.persionInformationNName = (TextView) findViewById(R.id.persionInformationNName);
		this.persionInformationSex = (TextView) findViewById(R.id.persionInformationSex);
		this.persionInformationAddress = (TextView) findViewById(R.id.persionInformationAddress);
		this.persionInformationNNameBottom = (TextView) findViewById(R.id.persionInformationNNameBottom);
		this.persionInformationSexBottom = (TextView) findViewById(R.id.persionInformationSexBottom);
		this.persionInformationAddressBottom = (TextView) findViewById(R.id.persionInformationAddressBottom);

		// 注册监听事件
		this.personInfomImage.setOnClickListener(this);
		this.personInfomImageBotton.setOnClickListener(this);
		this.persionInformationNName.setOnClickListener(this);
		this.persionInformationSex.setOnClickListener(this);
		this.persionInformationAddress.setOnClickListener(this);
		this.persionInformationNNameBottom.setOnClickListener(this);
		this.persionInformationSexBottom.setOnClickListener(this);
		this.persionInformationAddressBottom.setOnClickListener(this);
		
		// 创建图片下载类的对象
		imageLoader = new ImageLoader(getApplicationContext()); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 加载用户信息
		this.loadUserInformation();
	}

	private void loadUserInformation() {
		try {
			// Only CustName and userFace are read; a malformed string or a missing key raises
			// JSONException and shows the data-error toast.
			JSONObject json = new JSONObject(super.getIntent().getExtras()
					.getString("data"));
			this.persionInformationNName.setText(json.getString("CustName"));
			imageLoader.DisplayImage(
					json.getString("userFace").replace("\\\\", ""),
					personInfomImage);
		} catch (JSONException e) {
			Toast.makeText(this, R.string.serviceDataError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 按下返回键关闭当前页面
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 销毁Activity
			finish();
		}
		// Back returns true after finish() without reaching super; other keys use the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

}
