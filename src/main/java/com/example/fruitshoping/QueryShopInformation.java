/*
 * Shows one shop's details, looked up by the id string carried in the launching intent's extras.
 * onResume passes that id to loadShopInformation, which sends it as ShopID to the GetShopDetail
 * method. Its callback fills the name, address and trade name, loads the shop image and renders
 * the shop description as HTML in the WebView.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.WebInformation;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询店铺信息页面
 */
public class QueryShopInformation extends Activity {
	ImageLoader imageLoader;
	private TitleEntity titleEntity;
	private ImageView queryShopInforImage;
	private TextView queryShopName;
	private TextView queryShopAddress;
	private TextView queryShopTime;
	private TextView queryShopPhone;
	private TextView queryShopType;
	private WebView queryShopWeb;
	private String webServiceMethod1 = "GetShopDetail";// 获取指定的店铺信息
	private String[] keys; // 参数
	private String[] values; // 参数
	private JSONArray arry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.query_shop_information);
		this.queryShopInforImage = (ImageView) super
				.findViewById(R.id.queryShopInforImage);
		this.queryShopName = (TextView) super.findViewById(R.id.queryShopName);
		this.queryShopAddress = (TextView) super
				.findViewById(R.id.queryShopAddress);
		this.queryShopTime = (TextView) super.findViewById(R.id.queryShopTime);
		this.queryShopPhone = (TextView) super
				.findViewById(R.id.queryShopPhone);
		this.queryShopType = (TextView) super.findViewById(R.id.queryShopType);
		this.queryShopWeb = (WebView) super.findViewById(R.id.queryShopWeb);

		imageLoader = new ImageLoader(getApplicationContext());
		this.titleEntity = new TitleEntity(this, true, true, false,
				R.string.query_shop_Infor_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent in = super.getIntent();
		// Runs on every resume, so coming back to the page requests the shop again.
		loadShopInformation(in.getExtras().getString("id"));
	}

	/**
	 * 初始化数据
	 */
	private void loadShopInformation(String id) {
		new MyTaskUtil(this, new OnMyTaskListener() {
			@SuppressLint("NewApi")
			public void onMyTaskListener(JSONObject json) {
				try {
					// Only the first record of the result array is used; an empty array or a
					// missing key lands in the catch and shows the data-error toast.
					JSONObject o = json.getJSONArray("result").getJSONObject(0);
					queryShopName.setText(o.getString("ShopName"));
					queryShopAddress.setText(o.getString("ShopAddress"));
					queryShopType.setText(o.getString("TradeName"));
					imageLoader.DisplayImage(o.getString("ShopImg").replace(
							"\\\\", ""), queryShopInforImage);
					queryShopWeb
							.removeJavascriptInterface("searchBoxJavaBredge_");
					// The HTML is the three WebInformation strings joined in order, then the shop
					// description with each adjacent backslash pair removed; loadData gets a MIME
					// type naming UTF-8 and a null encoding.
					queryShopWeb.loadData(WebInformation.IMGWEITHBEF
							+ WebInformation.WINDOWWIDTH
							+ WebInformation.IMGWEITHEND
							+ o.getString("ShopInfo").replace("\\\\", ""),
							"text/html; charset=UTF-8", null);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(),
							getString(R.string.serviceDataError),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
			}
		}).execute(new String[][] { { webServiceMethod1 }, { "ShopID" },
				{ id } });
	}
}
