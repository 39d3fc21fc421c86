/*
 * Renders a flat JSONArray of mixed order rows, where each object's "type" picks one of three
 * layouts: 1 is an order header with a checkbox and status text, 2 is one goods line, and 3 is an
 * order footer with totals and action buttons. getView inflates a fresh view on every call and
 * ignores convertView, so a row can never be recycled into a different layout. Clicks on the
 * header title, header checkbox and footer buttons go to the hosting Context with the row position
 * and order status. getStatus turns a numeric order status into a label string.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.entity.listener.OnCheckBottonListener;
import com.example.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载所有商品的信息，但通过JSONArray进行对应的字段映射
 *
 */
public class AllGoodsAdapter extends BaseAdapter {
	/**
	 * Used for string resources and as the target of every click, so it must implement
	 * OnCheckBottonListener.
	 */
	private Context activity;
	private JSONArray arry;
	/**
	 * Static, so each new adapter of this class replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	/**
	 * Sized once from the array given to the constructor; getItem reads from it by position.
	 */
	private View[] viewList;
	public AllGoodsAdapter(Context activity,JSONArray arry) {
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
		return viewList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null if reading the object fails or "type" is not 1, 2 or 3.
		View vi=null; 
		try {
			JSONObject o = this.arry.getJSONObject(position);
			if(o.getInt("type") == 1){
				vi =  inflater.inflate(R.layout.all_goods_list_item1, null);
				CheckBox allGoodsCheck = (CheckBox)vi.findViewById(R.id.allGoodsCheck);
	        	TextView allGoodstitleshopName = (TextView)vi.findViewById(R.id.allGoodstitleshopName);
	        	TextView allGoodsStatus = (TextView)vi.findViewById(R.id.allGoodsStatus);
	        	
	        	// The title is the order id followed by a localized suffix string.
	        	allGoodstitleshopName.setText(o.getString("OrderID")+" "+activity.getString(R.string.persion_information_dy));
	        	allGoodsStatus.setText(getStatus(activity,o.getInt("OrderStatus")));
	        	// The title and the checkbox both get a listener, so tapping either reports the
	        	// same position and status.
	        	allGoodstitleshopName.setOnClickListener(new checkBoxChange(position,o.getInt("OrderStatus")));
	        	allGoodsCheck.setOnClickListener(new checkBoxChange(position,o.getInt("OrderStatus")));
	        	// setChecked does not fire an OnClickListener, so restoring the saved "isCheck"
	        	// flag reports nothing to the host.
	        	allGoodsCheck.setChecked(o.getBoolean("isCheck"));
			} else if(o.getInt("type") == 2) {
				vi =  inflater.inflate(R.layout.all_goods_list_item2, null);
				// Read as a double and shown truncated below, so 2.0 shows "2" and 2.7 also shows
				// "2".
				double goodsNumber = o.getDouble("GoodsNumber");
				ImageView shopLeftImgView = (ImageView)vi.findViewById(R.id.shopLeftImgView);
	        	TextView shopLeftName = (TextView)vi.findViewById(R.id.shopLeftName);
	        	TextView shopLeftMoney = (TextView)vi.findViewById(R.id.shopLeftMoney);
	        	TextView shopLeftJd = (TextView)vi.findViewById(R.id.shopLeftJd);
	        	TextView shopLeftJdText = (TextView)vi.findViewById(R.id.shopLeftJdText);
	        	TextView shopLeftNumber = (TextView)vi.findViewById(R.id.shopLeftNumber);
	        	
	            shopLeftName.setText(o.getString("GOODSName"));
	            // Concatenating a double gives a decimal form, so a price of 15 shows "15.0".
	            shopLeftMoney.setText(o.getDouble("GoodsPrice")+"");
	            // The gold value and its label are made visible only when Gold is above zero;
	            // otherwise they keep the visibility the layout gives them.
	            if(o.getDouble("Gold") > 0){
	            	shopLeftJd.setText(o.getDouble("Gold")+"");
	            	shopLeftJd.setVisibility(View.VISIBLE);
	            	shopLeftJdText.setVisibility(View.VISIBLE);
	            }
	            shopLeftNumber.setText((int) goodsNumber+"");
	            // Every pair of backslashes is removed from the image path before ImageLoader
	            // fetches it.
	            imageLoader.DisplayImage(o.getString("GoodsImg").replace("\\\\", ""),shopLeftImgView);
			} else if(o.getInt("type") == 3){
				vi =  inflater.inflate(R.layout.all_goods_list_item3, null);
				TextView shopCarJf = (TextView)vi.findViewById(R.id.shopCarJf);
	        	TextView shopCarJd = (TextView)vi.findViewById(R.id.shopCarJd);
	        	TextView shopCarJdText = (TextView)vi.findViewById(R.id.shopCarJdText);
	        	TextView shopCarYf = (TextView)vi.findViewById(R.id.shopCarYf);
	        	TextView textView3 = (TextView)vi.findViewById(R.id.textView3);
	        	LinearLayout layoutButton = (LinearLayout)vi.findViewById(R.id.layoutButton);
	        	TextView allGoodsItemSure = (TextView)vi.findViewById(R.id.allGoodsItemSure);
	        	TextView allGoodsItemDel = (TextView)vi.findViewById(R.id.allGoodsItemDel);
	        	
	            shopCarJf.setText(o.getDouble("OrderAmount")+"");
	            shopCarYf.setText(o.getDouble("OrderFreightPrice")+"");
	            if(o.getDouble("totalGold") > 0){
	            	shopCarJd.setText(o.getDouble("totalGold")+"");
	            	shopCarJd.setVisibility(View.VISIBLE);
	            	shopCarJdText.setVisibility(View.VISIBLE);
	            }
	            // Status 0 shows both footer buttons, 2 to 5 show only the confirm button
	            // relabelled with all_goods_button6, and any other status leaves the buttons as
	            // the layout has them.
	            switch(o.getInt("OrderStatus")){
	            	case 0:
	            		textView3.setVisibility(View.VISIBLE);
	            		layoutButton.setVisibility(View.VISIBLE);
	            		allGoodsItemSure.setVisibility(View.VISIBLE);
	            		allGoodsItemDel.setVisibility(View.VISIBLE);
	            		
	            		// Both buttons share the same listener type; the host tells them apart by
	            		// the clicked view it receives.
	            		allGoodsItemSure.setOnClickListener(new checkBoxChange(position,o.getInt("OrderStatus")));
	            		allGoodsItemDel.setOnClickListener(new checkBoxChange(position,o.getInt("OrderStatus")));
	            		break;
	            	case 2:
	            	case 3:
	            	case 4:
	            	case 5:
	            		textView3.setVisibility(View.VISIBLE);
	            		layoutButton.setVisibility(View.VISIBLE);
	            		allGoodsItemSure.setVisibility(View.VISIBLE);
	            		allGoodsItemSure.setOnClickListener(new checkBoxChange(position,o.getInt("OrderStatus")));
	            		allGoodsItemSure.setText(R.string.all_goods_button6);
	            		break;
	            }
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return vi;
	}
	/**
	 * Captures the row position and order status when the row is built, and on click passes them
	 * with the clicked view to the host, cast to OnCheckBottonListener; a host that does not
	 * implement it throws ClassCastException on the first click.
	 */
	public class checkBoxChange implements View.OnClickListener {
		int checkIndex = 0;
		int status = 0;
		public checkBoxChange(int i,int status){
			this.checkIndex = i;
			this.status = status;
		}
		@Override
		public void onClick(View v) {
			((OnCheckBottonListener)activity).checkButton(checkIndex, v,status);
		}
		
	}
	/**
	 * Statuses 0 and 1 each have their own label, 2 to 5 share one, 6 to 12 share another, and
	 * anything else, including negatives, falls to the default; for example 7 gives
	 * all_goods_tab_status5 and 20 gives all_goods_tab_status4.
	 */
	public static String getStatus(Context activity,int s){
		String str;
		switch(s){
		case 0:
			str = activity.getString(R.string.all_goods_tab_status1);
			break;
		case 1:
			str = activity.getString(R.string.all_goods_tab_status2);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			str = activity.getString(R.string.all_goods_tab_status3);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			str = activity.getString(R.string.all_goods_tab_status5);
			break;
		default:
			str = activity.getString(R.string.all_goods_tab_status4);
			break;
		}
		return str;
	}
	/**
	 * getCount follows the new array at once, but the list redraws only after notifyDataSetChanged
	 * is called.
	 */
	public void setArry(JSONArray arry) {
		this.arry = arry;
	}
}
