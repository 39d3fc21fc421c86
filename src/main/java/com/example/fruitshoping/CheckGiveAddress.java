/*
 * Lists the current user's receiving addresses fetched from GetReceivingAddress and returns the
 * picked one to the caller. The fetched array is kept in a field, so a tapped row's position maps
 * straight to its JSON object. That object goes back as the "data" extra with result code
 * CHECKADDRESS. The title bar's add image opens ShopAddressAdd, and coming back from it reloads
 * the list.
 */
package com.example.fruitshoping;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.getadapter.ShopAddressAdapter;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckGiveAddress extends ListActivity {

	/**
	 * Used both as the request code for ShopAddressAdd and as the result code sent back to this
	 * screen's caller.
	 */
	public static int CHECKADDRESS=12;
	
	/**
	 * Empty-list notice, shown only when the server returns no addresses.
	 */
	private LinearLayout goodsNotShow;
	
	// webservice中Method的名字
	private String webServiceMethod = "GetReceivingAddress";

	// webservice中需要传的值的键值对的key
	private String[] keys = new String[] { "UserID" };

	// webservice中需要传的值的键值对的值
	private String[] values = new String[1];
	
	// 定义用户全局变量，方便随时调用
	private User user;
	// 定义JSONArray 全局变量，存储服务器传回来的json对象
	private JSONArray arry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_address_activity);
		TitleEntity titleEntity=new TitleEntity(this, true, true, false, R.string.check_address_title);
		goodsNotShow = (LinearLayout) findViewById(R.id.goodsNotShow);
		titleEntity.setSearchImg(R.drawable.my_add_img);
		titleEntity.setSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent().setClass(getBaseContext(), ShopAddressAdd.class), CHECKADDRESS);
			}
		});
		
		// 加载用户信息，用户参数
		user = PublicUtil.getUser(this);
		// The user's shop id becomes the single UserID value, e.g. id 7 is sent as "7".
		values[0] = user.getShopId() + "";
		// 加载收货地址数据
		loadData();
	}
	
	private void loadData(){
		// 实例化异步访问线程类
		MyTaskUtil mytask = new MyTaskUtil(this, new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject obj) {
				// If result is missing or not an array, getJSONArray throws before arry is set, so
				// the previous list stays and serviceDataError is shown.
				try {
					// 设置全局变量json的值，取得返回的数据信息arry 中
					arry = obj.getJSONArray("result");
					// An empty array shows the notice but still sets an empty adapter, so old rows
					// are cleared.
					if(arry.length()==0){
						goodsNotShow.setVisibility(View.VISIBLE);
					}else{
						goodsNotShow.setVisibility(View.GONE);
					}
					// 设置适配器，将arry 设置到适配器中参数中
					setListAdapter(new ShopAddressAdapter(getBaseContext(), arry));
				} catch (Exception e) {
					// 如果出现问题则提示服务数据有问题
						Toast.makeText(getBaseContext(), R.string.serviceDataError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyTaskListener(JSONObject obj, boolean b) {

			}
		});
		// 开始执行访问webservice方法，并传入方法名字
		mytask.execute(new String[][] { { webServiceMethod }, keys, values });
	}
	
	/**
	 * 点击item块
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// 通过点击事件的返回值，position来取得arry中相应的JSONObj对象。
			JSONObject obj = arry.getJSONObject(position);
			// 实例化意图对象，用于跳转传值
			Intent in = new Intent();
			// 将要传到下个界面的信息添加到意图对象中
			in.putExtra("data", obj.toString());
			// The caller gets the address as a JSON string under data; position indexes arry, the
			// same array that backs the adapter.
			setResult(CHECKADDRESS, in);
			finish();
		} catch (JSONException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 重写onActivityResult方法,当请求码等于规定值时，重新拉去数据信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after ShopAddressAdd whatever its result code, so a cancelled add also refetches
		// the list.
		if (requestCode == CHECKADDRESS) {// 当请求码等于CHECKADDRESS
			loadData();
		}	
	}
	
	

}
