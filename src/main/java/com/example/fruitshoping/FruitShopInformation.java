/*
 * Shows the about-the-shop page: reads an HTML file from raw resources as UTF-8 and loads it into
 * a WebView under the title bar.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.appleshoping.R;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.PublicUtil;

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
			String html = new String(PublicUtil.read(getResources().openRawResource(R.raw.fruit_shop_information)), "UTF-8");
			// With a null base URL, relative links in the page have nothing to resolve against.
			appleShopWeb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} catch (Exception e) {
			// A read failure is only logged, and the WebView stays empty.
			e.printStackTrace();
		}
	}
}
