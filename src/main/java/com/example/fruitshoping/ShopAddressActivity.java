/*
 * Lists the user's receiving addresses by calling GetReceivingAddress with the user's ID. The list
 * reloads on every resume and after any screen started from here returns. An empty result shows a
 * placeholder panel. Tapping a row opens the edit screen with that row's JSON, and the add button
 * opens the add screen; both use request code 1.
 */
package com.example.fruitshoping;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

public class ShopAddressActivity extends ListActivity {
	private TextView shopAddressAdd;
	private LinearLayout goodsNotShow;//无收货地址时显示
	private String webServiceMethod = "GetReceivingAddress";
	/**
	 * keys and values are parallel one-element arrays; values[0] is filled in onCreate.
	 */
	private String[] keys  = new String[]{"UserID"},
					 values = new String[1];
	private JSONArray arry;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_address_activity);
		new TitleEntity(this, true, false, false,R.string.shop_address_title);
		shopAddressAdd = (TextView)findViewById(R.id.shopAddressAdd);
		goodsNotShow = (LinearLayout)findViewById(R.id.goodsNotShow);
		shopAddressAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//新增收货地址
				startActivityForResult((new Intent()).setClass(getBaseContext(),ShopAddressAdd.class),1);				
			}
		});
		
		user = PublicUtil.getUser(this);
		// The UserID parameter comes from getShopId and is set once, before the first onResume
		// load.
		values[0] = user.getShopId()+"";
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Loading here means the list is fetched again each time the activity comes back to the
		// foreground.
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		new MyTaskUtil(this, new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					arry = json.getJSONArray("result");
					// The adapter is still set when the result is empty, so rows from an earlier
					// load are cleared along with showing the placeholder.
					if(arry.length() == 0){
						goodsNotShow.setVisibility(View.VISIBLE);
					}else {
						goodsNotShow.setVisibility(View.GONE);
					}
					setListAdapter(new ShopAddressAdapter(getBaseContext(), arry));
				} catch (Exception e) {					
					// A failed response keeps the previous adapter and only shows a toast.
					Toast.makeText(getBaseContext(), R.string.serviceDataError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
								
			}
		}).execute(new String[][]{{webServiceMethod},keys,values});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		//跳转到修改页面,传递地址数据
		try {
			// ListActivity adds no header row, so position maps straight to the arry index.
			JSONObject obj = arry.getJSONObject(position);
			Intent in = new Intent();
			in.setClass(this, ShopAddressEdit.class);
			in.putExtra("data", obj.toString());
			startActivityForResult(in, 1);
		} catch (JSONException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any request or result code, including when the child screen is left with
		// back.
		super.onActivityResult(requestCode, resultCode, data);
		//继续加载 
		loadData();
	}
}
