/*
 * Lists delivery addresses from a JSONArray, one row per entry, with consignee, phone, address and
 * a default marker shown when IsDefault equals 1. Rows are reused through convertView, and the
 * array passed to the constructor is the only data source.
 */
package com.example.getadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.appleshoping.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载商家用户收货地址的适配器
 *
 */
public class ShopAddressAdapter extends BaseAdapter {
	private Context activity;
	private JSONArray arry;
	private static LayoutInflater inflater=null;
	public ShopAddressAdapter(Context activity,JSONArray arry) {
        this.activity = activity;
        this.arry = arry;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
		return this.arry.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the address object.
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
	            vi = inflater.inflate(R.layout.shop_address_list_item, null); 

	        TextView shopAddressName = (TextView)vi.findViewById(R.id.shopAddressName);
	        TextView shopAddressPhone = (TextView)vi.findViewById(R.id.shopAddressPhone);
	        TextView shopAddressAddress = (TextView)vi.findViewById(R.id.shopAddressAddress);
	        
	        try {
				JSONObject o = this.arry.getJSONObject(position);
				shopAddressName.setText(o.getString("Consignee"));
				shopAddressPhone.setText(o.getString("Phone"));
				shopAddressAddress.setText(o.getString("address"));
				// Both branches set the marker, so a recycled row that showed a default address
				// loses the marker; any IsDefault other than 1, such as 0 or 2, hides it.
				if(o.getInt("IsDefault")==1)
					((TextView)vi.findViewById(R.id.shopAddressDefault)).setVisibility(View.VISIBLE);
				else
					((TextView)vi.findViewById(R.id.shopAddressDefault)).setVisibility(View.GONE);

			} catch (JSONException e) {
				// On a missing field, the fields after it keep the values of the recycled row.
				e.printStackTrace();
			}
	        
	        return vi;
	}

}
