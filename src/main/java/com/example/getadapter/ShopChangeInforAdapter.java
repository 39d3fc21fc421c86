/*
 * Lists the goods lines of one exchange record with the all_goods_list_item2 layout: name,
 * quantity, line total and gold, inflating a new view on every getView call. The static
 * setListViewHeightBasedOnChildren measures every row of any ListView's adapter and sets the
 * list's height to their sum plus the dividers, so the ListView is as tall as its full content.
 */
package com.example.getadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.fruitshoping.ShopChangeInformation;
import com.example.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopChangeInforAdapter extends BaseAdapter {
	private ShopChangeInformation activity;
	private JSONArray arry;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	public ShopChangeInforAdapter(ShopChangeInformation activity,JSONArray arry) {
		this.activity = activity;
		this.arry = arry;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return this.arry.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the goods object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null if any required field is missing.
		View vi=null; 
		try {
			JSONObject o = this.arry.getJSONObject(position);
			vi =  inflater.inflate(R.layout.all_goods_list_item2, null);
			double goodsNumber = o.getDouble("GoodsNumber");
			ImageView shopLeftImgView = (ImageView)vi.findViewById(R.id.shopLeftImgView);
			TextView shopLeftName = (TextView)vi.findViewById(R.id.shopLeftName);
			TextView shopLeftMoney = (TextView)vi.findViewById(R.id.shopLeftMoney);
			TextView shopLeftJd = (TextView)vi.findViewById(R.id.shopLeftJd);
			TextView shopLeftJdText = (TextView)vi.findViewById(R.id.shopLeftJdText);
			TextView shopLeftNumber = (TextView)vi.findViewById(R.id.shopLeftNumber);

			shopLeftName.setText(o.getString("GOODSName"));
			// The money shown is unit price times quantity: 12.5 and 2 give "25.0". The gold shown
			// below is the per-unit value.
			shopLeftMoney.setText(o.getDouble("GoodsPrice")*goodsNumber+"");
			if(o.getDouble("Gold") > 0){
				shopLeftJd.setText(o.getDouble("Gold")+"");
				shopLeftJd.setVisibility(View.VISIBLE);
				shopLeftJdText.setVisibility(View.VISIBLE);
			}
			// Truncated to an int, so 3.0 shows "3".
			shopLeftNumber.setText((int) goodsNumber+"");
			// Every pair of backslashes is removed from the image path before loading.
			imageLoader.DisplayImage(o.getString("GoodsImg").replace("\\\\", ""),shopLeftImgView);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return vi;
	}

	/**
	 * Returns early when the ListView or its adapter is null. Each row is built with a null
	 * convertView, so the adapter creates throwaway views, and measure(0, 0) passes unspecified
	 * specs, so each row reports its natural height. The ListView must already have layout params,
	 * which are read and then written back.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{   
		if (listView == null) { return; }
		// 获取ListView对应的Adapter   
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter == null) { return; }   

		int totalHeight = 0;   
		for (int i = 0; i < listAdapter.getCount(); i++)  {   // listAdapter.getCount()返回数据项的数目   
			View listItem = listAdapter.getView(i, null, listView);   
			listItem.measure(0, 0); // 计算子项View 的宽高   
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
		}   

		ViewGroup.LayoutParams params = listView.getLayoutParams();   
		// Dividers only lie between rows, hence count minus one; with rows of 100, 120 and 80 and
		// a divider of 2 the height is 304. With no rows the height is 0.
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));   
		listView.setLayoutParams(params); 
	}
}
