package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.appleshoping.R;
import com.example.fruitshoping.mysearch.TitleEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 关于商城
 */
public class FruitShopInformation extends Activity {
	private WebView appleShopWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fruit_shop_information);
		new TitleEntity(this, true, false, false, R.string.persion_information_apple_shop_inf);
		appleShopWeb = (WebView) findViewById(R.id.appleShopWeb);
		try {
			InputStream in = getResources().openRawResource(R.raw.fruit_shop_information);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;) {
				bo.write(b, 0, n);
			}
			in.close();
			appleShopWeb.loadDataWithBaseURL(null, bo.toString("UTF-8"), "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
