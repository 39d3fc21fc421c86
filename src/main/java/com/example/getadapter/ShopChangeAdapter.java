/*
 * Builds cart-style rows for goods being exchanged, inflating a fresh shop_car_list_item view for
 * each position and computing per-row totals from the quantity. Each built view is stored in
 * viewList at its position and returned by getItem, so the host can reach a row's widgets after
 * the list has drawn it. Checkbox taps go to ShowShopActivity.checkBoxIndex with the new checked
 * state; taps on the image, delete and the two quantity controls go to checkButton with the
 * clicked view. setArry replaces the data and resets viewList to the new length.
 */
package com.example.getadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.fruitshoping.ShowShopActivity;
import com.example.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功兑换某个商品的时候的加载适配器
 *
 */
public class ShopChangeAdapter extends BaseAdapter {
	private ShowShopActivity activity;
	private JSONArray arry;
	/**
	 * Static, so each new adapter of this class replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Sized from the array given to the constructor, and again by setArry.
	 */
	private View[] viewList;
	public ImageLoader imageLoader;
	public ShopChangeAdapter(ShowShopActivity activity,JSONArray arry) {
        this.activity = activity;
        this.arry = arry;
        viewList = new View[arry.length()]; 
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
	@Override
	public int getCount() {
		return this.arry.length();
	}

	@Override
	public View getItem(int position) {
		// Holds null for any position getView has not yet built.
		return viewList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null if the JSON read fails, and that null is then stored in viewList.
		View vi=null; 
		try {
			JSONObject o = this.arry.getJSONObject(position);
				vi =  inflater.inflate(R.layout.shop_car_list_item, null);
				CheckBox shopchangeconcheckBox = (CheckBox)vi.findViewById(R.id.shopchangeconcheckBox);
		        ImageView shopchangeconimage = (ImageView)vi.findViewById(R.id.shopchangeconimage);
	        	TextView shopchangeshopName = (TextView)vi.findViewById(R.id.shopchangeshopName);
	        	TextView shopchangeshopYs = (TextView)vi.findViewById(R.id.shopchangeshopYs);
	        	TextView shopchangeshopNumberMore = (TextView)vi.findViewById(R.id.shopchangeshopNumberMore);
	        	TextView shopchangeshopNumber = (TextView)vi.findViewById(R.id.shopchangeshopNumber);
	        	TextView shopchangeshopNumberAdd = (TextView)vi.findViewById(R.id.shopchangeshopNumberAdd);
	        	TextView shopCarDel = (TextView)vi.findViewById(R.id.shopCarDel);
	        	
	        	TextView shopCarJf = (TextView)vi.findViewById(R.id.shopCarJf);
	        	TextView shopCarJd = (TextView)vi.findViewById(R.id.shopCarJd);
	        	TextView shopCarJdText = (TextView)vi.findViewById(R.id.shopCarJdText);
	        	TextView shopCarYf = (TextView)vi.findViewById(R.id.shopCarYf);
	        	
	        	// Qty scales the per-unit Point, Postage and Gold: with Qty 3, Point 10, Postage
	        	// 2.5 and Gold 4, the row shows "3", "30.0", "7.5" and "12.0".
	        	double qty = o.getDouble("Qty");
	        	double Jd = o.getDouble("Gold");
	        	
	        	shopchangeshopName.setText(o.getString("GoodsName"));
	        	shopchangeshopYs.setText(o.getString("ChinaSku"));
	        	
	        	shopchangeshopNumber.setText((int) qty+"");

	        	shopCarJf.setText(o.getDouble("Point")*qty+"");
	        	shopCarYf.setText(o.getDouble("Postage")*qty+"");
	        	// The gold total and its label appear only when per-unit Gold is above zero and
	        	// are hidden otherwise.
	        	if(Jd > 0) {
	        		shopCarJd.setText(qty*Jd+"");
	        		shopCarJd.setVisibility(View.VISIBLE);
	        		shopCarJdText.setVisibility(View.VISIBLE);
	        	}
	        	else {
	        		shopCarJd.setVisibility(View.GONE);
	        		shopCarJdText.setVisibility(View.GONE);
	        	}
	        	imageLoader.DisplayImage(o.getString("GoodsImg").replace("\\\\", ""),shopchangeconimage);
	        	
	        	// setChecked does not fire an OnClickListener, so restoring "check" sends nothing
	        	// to the activity.
	        	shopchangeconcheckBox.setChecked(o.getBoolean("check"));
	        	
	        	// Every clickable widget gets its own listener carrying the same position.
	        	shopchangeconcheckBox.setOnClickListener(new checkBoxChange(position));
	        	shopchangeconimage.setOnClickListener(new checkBoxChange(position));
	        	shopCarDel.setOnClickListener(new checkBoxChange(position));
	        	shopchangeshopNumberMore.setOnClickListener(new checkBoxChange(position));
	        	shopchangeshopNumberAdd.setOnClickListener(new checkBoxChange(position));
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		// Runs after the try block, so a failed row still overwrites its slot.
		viewList[position] = vi;
		return vi;
	}
	public class checkBoxChange implements View.OnClickListener {
		int checkIndex = 0;
		public checkBoxChange(int i){
			this.checkIndex = i;
		}
		@Override
		public void onClick(View v) {
			// The checkbox is recognized by view id; it has already toggled when onClick runs, so
			// isChecked gives the new state.
			if(v.getId() == R.id.shopchangeconcheckBox){
				activity.checkBoxIndex(checkIndex, ((CheckBox)v).isChecked());
			}else{
				activity.checkButton(checkIndex, v);
			}
		}
		
	}
	/**
	 * Replacing the array also drops every stored row view, because the list is reallocated at the
	 * new length.
	 */
	public void setArry(JSONArray arry) {
		this.arry = arry;
		viewList = new View[arry.length()];
	}
}
