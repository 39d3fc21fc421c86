/*
 * Shows goods that can be exchanged, reusing row views through convertView: name, point price,
 * gold, stock quantity and image. Fields are read with the opt readers, so a missing field shows
 * as empty text instead of aborting the row. setArry swaps in a new array.
 */
package com.example.getadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示所有可以兑换的商品的显示适配器
 *
 */
public class ShowShopAdapter extends BaseAdapter {
	private Context activity;
	private JSONArray arry;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	public ShowShopAdapter(Context activity,JSONArray arry) {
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
		View vi=convertView; 
	        if(convertView==null)    
	            vi = inflater.inflate(R.layout.shop_list_item, null); 
	        TextView shopLeftName = (TextView)vi.findViewById(R.id.shopLeftName);
	        TextView shopLeftMoney = (TextView)vi.findViewById(R.id.shopLeftMoney);
	        // This view shows the ShopQty field, set further down.
	        TextView shopLeftJf = (TextView)vi.findViewById(R.id.shopLeftJf);
	        TextView shopLeftJd = (TextView)vi.findViewById(R.id.shopLeftJd);
	        TextView shopLeftJdText = (TextView)vi.findViewById(R.id.shopLeftJdText);
	        
	        ImageView shopLeftImgView = (ImageView)vi.findViewById(R.id.shopLeftImgView);
	        try {
				JSONObject o = this.arry.getJSONObject(position);
				// A missing field shows empty, so a recycled row never keeps the previous goods.
				shopLeftName.setText(o.optString("GoodsName"));
				// The money view shows the Point field.
				shopLeftMoney.setText(o.optString("Point"));
				// optDouble gives NaN for a missing Gold, and NaN > 0 is false, so the row takes
				// the hidden branch. Only the label's visibility changes; the value view is
				// cleared instead.
				if(o.optDouble("Gold") > 0){
					shopLeftJd.setText(o.getString("Gold"));
					shopLeftJdText.setVisibility(View.VISIBLE);
				}
				else {
					shopLeftJd.setText("");
					shopLeftJdText.setVisibility(View.GONE);
				}
				shopLeftJf.setText(o.optString("ShopQty"));

				// Every pair of backslashes is removed from the image path before loading.
				imageLoader.DisplayImage(o.optString("GoodsImg").replace("\\\\", ""),shopLeftImgView);

			} catch (JSONException e) {
				// Only getJSONObject and getString can throw here, so a failure leaves the
				// recycled row's earlier values in place.
				e.printStackTrace();
			}
	        return vi;
	}

	public void setArry(JSONArray arry) {
		this.arry = arry;
	}
}
