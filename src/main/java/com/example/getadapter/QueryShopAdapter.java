/*
 * Shows one row per shop from a JSONArray of shop objects: name, trade type, address and a remote
 * image. Rows are recycled through convertView, and each row rewrites all four text fields, so a
 * reused view does not keep the previous shop's text as long as the JSON reads succeed. setArry
 * swaps in a new result array.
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
import com.example.fruitshoping.ShowShopActivity;
import com.example.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商家信息的时候，加载商家的信息
 *
 */
public class QueryShopAdapter extends BaseAdapter {
	private ShowShopActivity activity;
	private JSONArray arry;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	public QueryShopAdapter(ShowShopActivity activity,JSONArray arry) {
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
		// Returns the position itself, not the shop object.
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
	            vi = inflater.inflate(R.layout.query_shop_list_item, null); 
	        TextView queryShopName = (TextView)vi.findViewById(R.id.queryShopName);
	        TextView queryShopType = (TextView)vi.findViewById(R.id.queryShopType);
	        TextView queryShopAddress = (TextView)vi.findViewById(R.id.queryShopAddress); 
	        TextView queryShopJl = (TextView)vi.findViewById(R.id.queryShopJl);
	        ImageView queryShopListImage = (ImageView)vi.findViewById(R.id.queryShopListImage);
	        try {
				JSONObject o = this.arry.getJSONObject(position);
				queryShopName.setText(o.getString("ShopName"));
				queryShopAddress.setText(o.getString("ShopAddress"));
				queryShopType.setText(o.getString("TradeName"));
				// The distance text is always cleared to empty.
				queryShopJl.setText("");

				// Every pair of backslashes is removed from the image path before loading.
				imageLoader.DisplayImage(o.getString("ShopImg").replace("\\\\", ""),queryShopListImage);

			} catch (JSONException e) {
				// If a field is missing, the fields after it keep whatever a recycled row showed
				// before.
				e.printStackTrace();
			}
	        return vi;
	}

	public void setArry(JSONArray arry) {
		this.arry = arry;
	}

}
