/*
 * Shows the logged-in user's shopping cart, fetched from the "GetShopCart" service, and keeps a
 * running total over the rows the user has checked. Every change, whether select-all, a row
 * checkbox, a quantity edit or a delete, updates the in-memory arry and then calls loadAllMoney.
 * That method rebinds the adapter, rebuilds checkArry and rewrites the total text views. Quantity
 * and delete requests go to the service first, and arry changes only when the reply's "result" is
 * true. Checkout opens CheckGiveAddress, and its result feeds addShopGoods, which builds the order
 * from those total text views and checkArry.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.getadapter.ShopChangeAdapter;
import com.example.util.BeginIntent;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShopChangeListFragment extends Fragment implements View.OnClickListener,
		OnMyTaskListener {
	private User user;
	private AutoListView showShopList;
	private ShopChangeAdapter carAdapter;
	/**
	 * Cart rows as returned by the service, each given a boolean "check" flag on load; the adapter
	 * and every total are derived from it.
	 */
	private JSONArray arry=new JSONArray();
	public static final String TAG = "ShopChangeListFragment";
	private String webServiceMethod1="GetShopCart",webServiceMethod2="RemoveShopCart";
	/**
	 * Paired by index with values below, so keys[0] names the parameter whose value is values[0].
	 */
	private String []keys={"UserID"};
	/**
	 * Shared request parameter slot: loadShopCarData sets it to "UserID" for the cart read, and
	 * deleting an item rewrites it to "ShopCartID".
	 */
	private String []values=new String[1];
	private CheckBox shopcarallcheck;
	private TextView shopcarhavemoney,shopcartotalmoney,shopCarTotalNumber,shopCarShowJdText,shopCarShowJd,shopCarTotalYf;
	private LinearLayout shopCarNotShop;
	/**
	 * Checked rows from the last loadAllMoney pass that reached the totals loop; addShopGoods
	 * reads it, so it stays null until such a pass has run.
	 */
	private JSONArray checkArry;
	public static String webServiceGavePersion="GetReceivingAddress",webServiceAddGoods="OrderHead";
	private int nowPage=1;
	/**
	 * Sum of Qty times RetGold over checked rows; no view shows it, so the order reads it from
	 * this field.
	 */
	private Double backGold=0d;
	/**
	 * Set false before opening the address picker so the following onResume skips one reload and
	 * keeps the current selection; that resume sets it back to true.
	 */
	private boolean isNewLoad=true;
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user=PublicUtil.getUser(getActivity(), this,true);
		View view = inflater.inflate(R.layout.shop_change_car, null);
		showShopList=(AutoListView) view.findViewById(R.id.showShopList);
		// Paging is off; the only reload path is pull-to-refresh, which fetches the whole cart
		// again.
		showShopList.setLoadEnable(false);
		
		showShopList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				loadShopCarData();
			}
		});
		shopcarallcheck=(CheckBox) view.findViewById(R.id.shopcarallcheck);
		shopcartotalmoney=(TextView) view.findViewById(R.id.shopcartotalmoney);
		shopcarhavemoney=(TextView) view.findViewById(R.id.shopcarhavemoney);
		shopCarTotalYf=(TextView) view.findViewById(R.id.shopCarTotalYf);
		shopCarTotalNumber=(TextView) view.findViewById(R.id.shopCarTotalNumber);
		shopCarShowJdText=(TextView) view.findViewById(R.id.shopCarShowJdText);
		shopCarShowJd=(TextView) view.findViewById(R.id.shopCarShowJd);
		shopCarNotShop=(LinearLayout) view.findViewById(R.id.shopCarNotShop);
		
		shopcarallcheck.setOnClickListener(this);
		shopcarhavemoney.setOnClickListener(this);
		//显示标题
		new TitleEntity(getActivity(), view,false,true,false,R.string.shop_car_title);
		return view;
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The cart is fetched only for a logged-in user; otherwise the list stays empty.
		if (user.isLogin()) {
			if (isNewLoad) {
				loadShopCarData();
			}else {
				isNewLoad=true;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopcarallcheck:
			// The checkbox's new state is copied onto every row.
			boolean fly=shopcarallcheck.isChecked();
			try {
				JSONArray ar=new JSONArray();
				int num=arry.length(); 
				for (int i = 0; i < num; i++) {
					JSONObject o=arry.getJSONObject(i);
					o.put("check",fly);
					ar.put(o);
				}
				// The loop writes into the existing row objects, so the rebuilt array holds the
				// same rows; loadAllMoney then recomputes the totals.
				arry=ar;
				loadAllMoney();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.shopcarhavemoney:
			//处理商品订单
			if ("0".equals(shopCarTotalNumber.getText().toString())) {
				Toast.makeText(getActivity(),R.string.shop_change_not_tx,Toast.LENGTH_SHORT).show();
			}else {
				isNewLoad=false;
				Intent in=new Intent();
				in.setClass(getActivity(), CheckGiveAddress.class);
				startActivityForResult(in, CheckGiveAddress.CHECKADDRESS);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker reports success through resultCode rather than requestCode; the login's
		// BACKLOGIN instead refreshes the user and reloads the cart.
		if (resultCode==CheckGiveAddress.CHECKADDRESS) {
			try {
				// The picker returns a JSON object in the "data" extra, and its "id" becomes the
				// Consignee value.
				addShopGoods(new JSONObject(data.getStringExtra("data")));
			} catch (JSONException e) {
				PublicUtil.showToast(getActivity(),e.getMessage());
				isNewLoad=true;
			}
		}else if(resultCode==BeginIntent.BACKLOGIN){
			user=PublicUtil.getUser(getActivity(),true);
			loadShopCarData();
		}
	}

	/**
	 * 添加商品
	 * @throws JSONException 
	 * */
	private void addShopGoods(JSONObject json) throws JSONException {
		// Eight parameter names matched by index to the value array; Integral is the Point total
		// and Gold the gold total.
		String []key={"CustID","Qty","Consignee","Integral","Gold","RetGold","Postage","GoodsDetailed"};
		String []value=new String[8];
		// Apart from the IDs and backGold, values are read back from the text views loadAllMoney
		// last filled, so the order matches what the screen shows.
		value[0]=""+user.getShopId();
		value[1]=shopCarTotalNumber.getText().toString();
		value[2]=json.getString("id");
		value[3]=shopcartotalmoney.getText().toString();
		value[4]=shopCarShowJd.getText().toString();
		value[5]=""+backGold;
		value[6]=shopCarTotalYf.getText().toString();
		JSONArray a=new JSONArray();
		int num=checkArry.length();
		for (int i = 0; i < num; i++) {
			JSONObject o=checkArry.getJSONObject(i);
			JSONObject obj=new JSONObject();
			obj.put("ID",o.getString("id"));
			a.put(obj);
		}
		// Every double quote is stripped, so a detail list such as [{"ID":"12"}] is sent as
		// [{ID:12}].
		value[7]=a.toString().replace("\"", "");
		new MyTaskUtil(getActivity(), new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					// Success means the first returned row has an id above 0, and only then does
					// the app move to AllGoodsActivity.
					if (json.getJSONArray("result").getJSONObject(0).getInt("id") >0) {
						PublicUtil.showToast(getActivity(),R.string.all_goods_add_sure);
						BeginIntent.activityToActivity(getActivity(), AllGoodsActivity.class);
					}else {
						PublicUtil.showToast(getActivity(),R.string.all_goods_add_error);
					}
				} catch (JSONException e) {
					PublicUtil.showToast(getActivity(),R.string.all_goods_add_error);
				}
			}
			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
			}
		}).execute( new String[][] {{webServiceAddGoods},key,value});
	}


	public void loadShopCarData() {
		// A delete leaves "ShopCartID" in the shared slot, so the cart read sets it back to the user.
		keys[0] = "UserID";
		values[0] = "" + user.getShopId();
		// The reply comes back to this fragment's onMyTaskListener(JSONObject).
		new MyTaskUtil(getActivity(), this).execute(new String[][] {{webServiceMethod1},keys,values});
	}

	/**
	 * 处理读取数据
	 * @throws JSONException 
	 * */
	public void loadAllMoney() throws JSONException {
		if(arry.length()==0){
			shopCarNotShop.setVisibility(View.VISIBLE);
		}else{
			shopCarNotShop.setVisibility(View.GONE);
		}
		// carAdapter is null only when no load has yet returned rows; the totals are then left
		// untouched.
		if (carAdapter!=null) {
			carAdapter.setArry(arry);
			carAdapter.notifyDataSetChanged();
			Double money=0d,Jd=0d,Yf=0d;
			int totalNum=0;
			// Totals and checkArry restart from zero on every call, so repeated calls never double
			// count.
			backGold=0d;
			checkArry=new JSONArray();
			int num=arry.length();
			for (int i = 0; i < num; i++) {
				JSONObject o=arry.getJSONObject(i);
				// Each checked row adds Qty times each price; for example Qty 2, Point 5.5 and
				// Postage 3 give money 11.0 and Yf 6.0, shown as "11.0" and "6.0".
				if (o.getBoolean("check")) {
					int shopNum=o.getInt("Qty");
					totalNum+=shopNum;
					Jd+=shopNum*o.getDouble("Gold");
					Yf+=shopNum*o.getDouble("Postage");
					money+=shopNum*o.getDouble("Point");
					backGold+=shopNum*o.getDouble("RetGold");
					checkArry.put(o);
				}
			}
			shopCarTotalYf.setText(""+Yf);
			shopCarTotalNumber.setText(""+totalNum);
			shopcartotalmoney.setText(""+money);
			shopCarShowJd.setText(""+Jd);
			// The gold amount and its label are shown only when the checked gold total is above
			// zero.
			if (Jd>0) {
				shopCarShowJd.setVisibility(View.VISIBLE);
				shopCarShowJdText.setVisibility(View.VISIBLE);
			}else {
				shopCarShowJd.setVisibility(View.GONE);
				shopCarShowJdText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 商品列表点击事件处理
	 * */
	public void checkButton(final int checkIndex, View v) {
		switch (v.getId()) {
		case R.id.shopchangeconimage://查看商品详细
			try {
				startActivity(new Intent()
				.putExtra("id",arry.getJSONObject(checkIndex).getString("GoodsID"))
				.setClass(getActivity(), ShowShopInformation.class));
				
			} catch (JSONException e1) {
				Log.e("JSONException",e1.getMessage());
			}
			break;
		case R.id.shopchangeshopNumberMore://明减
			try {
				// Works on a copy made by re-parsing, so arry is unchanged until the service
				// confirms the new quantity.
				JSONObject o=new JSONObject(arry.getJSONObject(checkIndex).toString());
				int nu=o.getInt("Qty");
				// A quantity of 1 is never decremented; pressing minus at 1 does nothing.
				if (nu!=1) {
					o.put("Qty",nu-1);
					updateShopNum(o,checkIndex);
				}
			} catch (JSONException e1) {
				PublicUtil.showToast(getActivity(),e1.getMessage());
			}
			break;
		case R.id.shopchangeshopNumberAdd://明加
			try {
				JSONObject o=new JSONObject(arry.getJSONObject(checkIndex).toString());
				o.put("Qty",o.getInt("Qty")+1);
				updateShopNum(o,checkIndex);
			} catch (JSONException e1) {
				PublicUtil.showToast(getActivity(),e1.getMessage());
			}
			break;
		case R.id.shopCarDel://删除
			try {
				// Overwrites the shared request parameters, which is why loadShopCarData resets both.
				keys[0]="ShopCartID";
				// The row's "id" is sent as the cart ID for removal.
				values[0]=arry.getJSONObject(checkIndex).getString("id");
				new MyTaskUtil(getActivity(), new OnMyTaskListener() {
					@Override
					public void onMyTaskListener(JSONObject json) {
						try {
							if (json.getBoolean("result")) {
								// The row is removed by the position captured at click time.
								arry=PublicUtil.jsonArryRemove(arry,checkIndex);
								loadAllMoney();
							}else {
								Toast.makeText(getActivity(),R.string.serviceError,Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							Toast.makeText(getActivity(),R.string.serviceDataError,Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onMyTaskListener(JSONObject json, boolean fly) {
					}
				}).execute(new String[][] {{webServiceMethod2},keys,values});
			} catch (Exception e1) {
				Toast.makeText(getActivity(),e1.getMessage(),Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * 更新商品数量
	 * */
	private void updateShopNum(final JSONObject o,final int checkIndex) throws JSONException {
		new MyTaskUtil(getActivity(), new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					if (json.getBoolean("result")) {
						// The confirmed copy replaces the row at the same index only after the
						// service reports success.
						arry=PublicUtil.jsonArryReplace(arry,o, checkIndex);
						carAdapter.setArry(arry);
						carAdapter.notifyDataSetChanged();
						loadAllMoney();
					}else {
						PublicUtil.showToast(getActivity(),R.string.shop_car_number_error);
					}
				} catch (Exception e) {
					PublicUtil.showToast(getActivity(), e.getMessage());
				}
			}
			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
			}
		}).execute(new String[][] {{"UpShopCartQty"},{"CartID","Qty"},{o.getString("id"),o.getString("Qty")}});
	}

	/**
	 * 是否点击选中框（自动计算）
	 * */
	public void checkBoxIndex(int checkIndex,boolean checked){
			JSONObject o;
			try {
				// The row is changed in place and then re-set at the same index before totals are
				// recomputed.
				o = arry.getJSONObject(checkIndex);
				o.put("check", checked);
				arry=PublicUtil.jsonArryReplace(arry, o, checkIndex);
				loadAllMoney();
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
	}
	public JSONArray getArry() {
		return arry;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the adapter from the list when the fragment is destroyed.
		showShopList.setAdapter(null);
	}
	
	public void setArry(JSONArray arry) {
		this.arry = arry;
	}
	
	@Override
	public void onMyTaskListener(JSONObject json) {
		// Ends the refresh indicator first, so it stops even when parsing fails.
		showShopList.onRefreshComplete();
		try {
			arry=json.getJSONArray("result");
			JSONArray myArry=new JSONArray();
			int num=arry.length();
			for (int i = 0; i <num; i++) {
				JSONObject o= arry.getJSONObject(i);
				// Every fetched row starts unchecked, matching the select-all box cleared below,
				// so the totals begin at zero.
				o.put("check", false);
				myArry.put(o);
			}
			arry=myArry;
			if(arry.length()==0){
				shopCarNotShop.setVisibility(View.VISIBLE);
			}else{
				// The adapter is built with the host activity cast to ShowShopActivity, so this
				// fragment needs that host.
				carAdapter=new ShopChangeAdapter((ShowShopActivity)getActivity(), arry);
				shopCarNotShop.setVisibility(View.GONE);
			}
			// On an empty result carAdapter keeps any earlier instance, which loadAllMoney then
			// points at the empty array.
			showShopList.setAdapter(carAdapter);
			loadAllMoney();
			shopcarallcheck.setChecked(false);
		} catch (Exception e) {
			Toast.makeText(getActivity(),R.string.serviceDataError,Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onMyTaskListener(JSONObject json, boolean fly) {
	}
}
