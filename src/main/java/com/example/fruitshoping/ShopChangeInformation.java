/*
 * Shows one order's details from a JSON array passed in the "data" intent extra. onResume parses
 * the array on every resume. The last element supplies the contact, amount, gold, freight and id
 * fields, the first supplies the status code, and the elements between them feed
 * ShopChangeInforAdapter for the goods list. onDestroy clears the list adapter.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.getadapter.AllGoodsAdapter;
import com.example.getadapter.ShopChangeInforAdapter;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopChangeInformation extends Activity implements View.OnClickListener{

	private TextView shopLeftMoney;//左边 总商品
	private TextView shopLeftJd;//金豆 
	private TextView shopLeftJdText;//金豆后文字
	private TextView shopLeftMoneyYf;//运费
	private TextView shopLeftBackJd;//返送
	private TextView shopGoodsUserName;//用户名
	private TextView shopGoodsPhone;//联系电话
	private TextView shopGoodesAddress;//配送地址
	private TextView shopGoodsNumber;//订单编号  
	private TextView shopGoodsTime;//下单时间
	private TextView shopGoodsTotalMoney;//总金额
	private TextView shopGoodsTotalJd;//金豆
	private TextView shopGoodsTotalJdText;//金豆后文字
	private TextView shopGoodsTotalYf;//总运费
	private ListView myListView;
	/**
	 * Goods rows only, with the first and last order elements taken out.
	 */
	private JSONArray arry;
	private TextView goodsStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_change_information);
		new TitleEntity(this, true, false, false, R.string.shop_goods_title); 
		
		shopLeftMoney=(TextView)findViewById(R.id.shopLeftMoney);//左边 总商品
		shopLeftJd=(TextView)findViewById(R.id.shopLeftJd);//金豆 
		shopLeftJdText=(TextView)findViewById(R.id.shopLeftJdText);//金豆后文字
		shopLeftMoneyYf=(TextView)findViewById(R.id.shopLeftMoneyYf);//运费
		shopLeftBackJd=(TextView)findViewById(R.id.shopLeftBackJd);//返送
		shopGoodsUserName=(TextView)findViewById(R.id.shopGoodsUserName);//用户名
		shopGoodsPhone=(TextView)findViewById(R.id.shopGoodsPhone);//联系电话
		shopGoodesAddress=(TextView)findViewById(R.id.shopGoodesAddress);//配送地址
		shopGoodsNumber=(TextView)findViewById(R.id.shopGoodsNumber);//订单编号  
		shopGoodsTime=(TextView)findViewById(R.id.shopGoodsTime);//下单时间
		shopGoodsTotalMoney=(TextView)findViewById(R.id.shopGoodsTotalMoney);//总金额
		shopGoodsTotalJd=(TextView)findViewById(R.id.shopGoodsTotalJd);//金豆
		shopGoodsTotalJdText=(TextView)findViewById(R.id.shopGoodsTotalJdText);//金豆后文字
		shopGoodsTotalYf=(TextView)findViewById(R.id.shopGoodsTotalYf);//总运费
		myListView=(ListView)findViewById(R.id.myListView);
		goodsStatus=(TextView)findViewById(R.id.goodsStatus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 定义Intent
		Intent in = getIntent();
		try {
			// 首尾两项是订单信息，中间是商品列表
			JSONArray arrys = new JSONArray(in.getExtras().getString("data"));
			// This is read before the removals, so the summary comes from the full array. With a
			// single element it is also the status object, and an empty array makes index -1
			// throw, which is logged and leaves every field blank.
			JSONObject objCount = arrys.getJSONObject(arrys.length() - 1);
			// The second removal uses the shortened length. With five elements, index 0 goes first
			// and then index 3 of the remaining four, leaving the original elements 1 to 3 as
			// goods rows.
			arry = PublicUtil.jsonArryRemove(arrys, 0);
			arry = PublicUtil.jsonArryRemove(arry, arry.length() - 1);

			myListView.setAdapter(new ShopChangeInforAdapter(ShopChangeInformation.this, arry));
			ShopChangeInforAdapter.setListViewHeightBasedOnChildren(myListView);
			shopGoodsUserName.setText(objCount.getString("OrderContactPeople"));//  用户名
			shopGoodsPhone.setText(objCount.getString("OrderContact"));//	  联系电话
			shopGoodesAddress.setText(objCount.getString("OrderAddress"));//	  配送地址
			// getDouble plus "" prints Java's double form, so 12 shows as 12.0.
			shopLeftMoney.setText(objCount.getDouble("OrderAmount")+"");  //	        总商品
			shopGoodsTotalMoney.setText(objCount.getDouble("OrderAmount")+"");//	总商品
			
			// Gold views appear only when totalGold is above zero; otherwise they keep their
			// layout visibility. The text uses getString, so the raw JSON value is shown.
			if(objCount.getDouble("totalGold")>0){
				shopLeftJd.setText(objCount.getString("totalGold"));
				shopLeftJd.setVisibility(View.VISIBLE);
				shopLeftJdText.setVisibility(View.VISIBLE);
				shopGoodsTotalJd.setText(objCount.getString("totalGold"));
				shopGoodsTotalJd.setVisibility(View.VISIBLE);
				shopGoodsTotalJdText.setVisibility(View.VISIBLE);
			}
			
			shopLeftMoneyYf.setText(objCount.getDouble("OrderFreightPrice")+"");//			运费
			
			shopGoodsTotalYf.setText(objCount.getDouble("OrderFreightPrice")+"");//			总运费
			shopLeftBackJd.setText(objCount.getString("totalBackGold"));//	返送
			shopGoodsNumber.setText(objCount.getString("OrderID"));//订单编号  
			shopGoodsTime.setText(objCount.getString("OrderTime"));//下单时间
			// Status comes from the first element, not the summary object.
			JSONObject temp=arrys.getJSONObject(0);
			goodsStatus.setText(AllGoodsAdapter.getStatus(getBaseContext(), temp.getInt("OrderStatus")));
		} catch (JSONException e) {
			// A JSON error stops filling at that point, and fields set earlier keep their values.
			Log.e("JSONException", e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter from the list as the activity is destroyed.
		myListView.setAdapter(null);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
