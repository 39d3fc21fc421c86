/*
 * Lists goods categories fetched from "GetGoodsClass" with ParentID "0", with one extra entry
 * added at the top. When the user taps a row, the matching category JSON is returned to the caller
 * as the "shopClass" extra, with SHOPCLASSCODE as the result code.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopClassActivity extends Activity {
	/**
	 * Sent back as the result code rather than used as a request code.
	 */
	public static int SHOPCLASSCODE=10;
	private ListView shopClassList;
	private JSONArray arry;
	private String webServiceMethod="GetGoodsClass";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_class);
		//显示标题
		new TitleEntity(this,true,false,false,R.string.shop_class_title);
		shopClassList=(ListView) findViewById(R.id.shopClassList);
		//读取分类
		new MyTaskUtil(this, new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
			}
			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					arry=json.getJSONArray("result");
					// The added entry has id 0 and sits at index 0, so list positions still map
					// directly onto arry indices.
					arry=PublicUtil.jsonArryAddJSONObject(arry,0,new JSONObject("{\"id\":0,\"ClassName\":\"\u5168\u90e8\u5206\u7c7b\"}"));
					String []areaStr=new String[arry.length()];
					int num=arry.length();
					for (int i = 0; i <num; i++) {
						areaStr[i]=arry.getJSONObject(i).getString("ClassName");
					}
					shopClassList.setAdapter(new ArrayAdapter<String>(getBaseContext(),R.layout.area_list_item,areaStr));
				} catch (Exception e) {
					PublicUtil.showToast(getBaseContext(), e.getMessage());
				}
			}
		}).execute(new String[][]{{webServiceMethod},{"ParentID"},{"0"}});
		shopClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The position indexes arry directly because the adapter strings were built
					// from it in the same order; the category travels as its JSON text on the
					// launching intent.
					setResult(SHOPCLASSCODE,getIntent().putExtra("shopClass",arry.getJSONObject(position).toString()));
					finish();
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}
		});
	}
}
