/*
 * Shows one goods item from the GetGoodsDesc web service and lets the user put it in the shopping
 * cart. onResume copies the goods ID from the launching intent into values and starts the request,
 * passing the activity itself to MyTaskUtil. onMyTaskListener(JSONObject) handles a reply with a
 * result array: it stores that array in arry and either fills the detail views or shows the
 * not-found text. The cart and buy-now buttons both go through addShopCar, which takes the goods
 * ID from arry, so adding only works once the details have loaded. The two buttons differ only in
 * the isBackData flag.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.WebInformation;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.SearchEntity;
import com.example.util.ImageLoader;
import com.example.util.PublicUtil;
import com.example.util.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowShopInformation extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener, OnMyTaskListener{
	protected static final int ADDSHOPSURE = 13;
	private Spinner showShopInformationCm;
	private Spinner showShopInformationYs;
	private TextView showShopInformationCmLine;
	private TextView showShopInformationYsLine;
	private TextView headshopTitleBackBtn;
	private TextView showShopInformationNumber;
	private TextView showShopInformationCar;//加入购物车
	private TextView showShopInformationaMoney;//立即购买
	private ImageView showShopInformationImg;
	private TextView showShopInformationShopName;
	private TextView showShopInformationMoney;
	private TextView showShopInformationJd;
	private TextView showShopInformationJdText;
	private TextView showShopInformationYf;
	private TextView showShopInformationSc;
	private WebView showShopInformationMore;
	private EditText showShopInformationNum;
	private ImageView mySearceBack;
	private TextView notShopTx;
	private RelativeLayout shopInformationRela;
	private String webServiceMethod1="GetGoodsDesc";
	private String webServiceMethod2="GetGoodsExp";
	private String webServiceMethod3="AddShopCart";
	/**
	 * keys and values are parallel arrays for GoodsID; values[0] is overwritten with the intent's
	 * id on every onResume.
	 */
	private String[] keys={"GoodsID"};
	private String[] values=new String[1];
	/**
	 * arry is the result array of the last GetGoodsDesc reply; addShopCar takes the goods ID from
	 * its first entry.
	 */
	private JSONArray arry,arry2;
	ImageLoader imageLoader;
	/**
	 * Any non-null value makes both cart buttons show the shop_information_notcheck toast instead
	 * of adding.
	 */
	private JSONObject checkJson;
	/**
	 * Set by the buy-now button and cleared by the cart button, so a successful cart add after
	 * buy-now opens ShowShopActivity instead of staying here.
	 */
	private boolean isBackData=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_shop_information);
		notShopTx=(TextView) findViewById(R.id.notShopTx);
		shopInformationRela=(RelativeLayout) findViewById(R.id.shopInformationRela);
		showShopInformationImg=(ImageView) findViewById(R.id.showShopInformationImg);
		mySearceBack=(ImageView) findViewById(R.id.mySearceBack);
		headshopTitleBackBtn=(TextView) findViewById(R.id.head_shop_TitleBackBtn);
		showShopInformationCmLine=(TextView) findViewById(R.id.showShopInformationCm_line);
		showShopInformationShopName=(TextView) findViewById(R.id.showShopInformationShopName);
		showShopInformationMoney=(TextView) findViewById(R.id.showShopInformationMoney);
		showShopInformationJd=(TextView) findViewById(R.id.showShopInformationJd);
		showShopInformationJdText=(TextView) findViewById(R.id.showShopInformationJdText);
		showShopInformationYf=(TextView) findViewById(R.id.showShopInformationYf);
		showShopInformationNumber=(TextView) findViewById(R.id.showShopInformationNumber);
		showShopInformationMore=(WebView) findViewById(R.id.showShopInformationMore);
		showShopInformationSc=(TextView) findViewById(R.id.showShopInformationSc);
		showShopInformationCar=(TextView) findViewById(R.id.showShopInformationCar);
		showShopInformationaMoney=(TextView) findViewById(R.id.showShopInformationaMoney);
		mySearceBack.setOnClickListener(this);
		showShopInformationCar.setOnClickListener(this);
		showShopInformationaMoney.setOnClickListener(this);
		headshopTitleBackBtn.setOnClickListener(this);
		imageLoader=new ImageLoader(this.getApplicationContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the login screen or another screen reloads the
		// goods. The intent must carry extras; if getExtras() returns null, the
		// NullPointerException escapes onResume.
		Intent in=this.getIntent();
		values[0]= in.getExtras().getString("id");
		loadData();//加载
	}
	/**记载选择数据*/
	private void loadSpanner() {
		try {
			arry2=WebServiceUtil.soapToWS(WebInformation.NAMESPACE,webServiceMethod2,WebInformation.ENDPOINT,WebInformation.NAMESPACE+webServiceMethod2,WebInformation.getWebMap(keys, values)).getJSONArray("result");
			StringBuffer mItems1=new StringBuffer();
			StringBuffer mItems2=new StringBuffer();
			int legth=arry2.length();
			for (int i = 0; i < legth; i++) {
				JSONObject o=arry2.getJSONObject(i);
				if("尺码".equals(o.getString("ExpandName"))){
					mItems1.append((mItems1.length()>0?",":"")+o.getString("ItemName"));
				}else{
					mItems2.append((mItems2.length()>0?",":"")+o.getString("ItemName"));
				}
				if(i==0){
					checkJson=o;
				}
			}
			if(mItems1.length()>0){
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.login_spinner,mItems1.toString().split(","));	
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				showShopInformationCm.setAdapter(adapter);
				showShopInformationCm.setVisibility(View.VISIBLE);
				showShopInformationCmLine.setVisibility(View.VISIBLE);
			}else{
				showShopInformationCm.setVisibility(View.GONE);
				showShopInformationCmLine.setVisibility(View.GONE);
			}
			if(mItems2.length()>0){
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.login_spinner,mItems2.toString().split(","));	
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				showShopInformationYs.setAdapter(adapter);
				showShopInformationYs.setVisibility(View.VISIBLE);
				showShopInformationYsLine.setVisibility(View.VISIBLE);
			}else{
				showShopInformationYs.setVisibility(View.GONE);
				showShopInformationYsLine.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	
	}
	private void loadData() {
		// The three rows are the method name, the argument names and their values, so GoodsID is
		// paired with values[0].
		new MyTaskUtil(this).execute(new String[][]{{webServiceMethod1},keys,values});
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys go on to the system.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mySearceBack:
			finish();
			break;
		case R.id.head_shop_TitleBackBtn:
	         // The title back button opens the search screen with isBack false rather than just
	         // finishing this one.
	         Intent in=new Intent();
	         in.setClass(this, SearchEntity.class);;
	         in.putExtra("isBack", false);
			 startActivity(in);
			break;
		case R.id.showShopInformationCar://购物车
			// A non-null checkJson stops the add with a toast; otherwise the flag is cleared so
			// that a successful add keeps this screen open.
			if(checkJson!=null){
				Toast.makeText(this, getString(R.string.shop_information_notcheck), Toast.LENGTH_SHORT).show();
			}else{
				isBackData=false;
			User user=PublicUtil.getUser(this);
			// When not logged in this opens the login, and onActivityResult adds the goods.
			if(user.isLogin()){
				addShopCar(user);
			}
			}
			;
			break;
		case R.id.showShopInformationaMoney://立即购买
			// Same checks as the cart button; only isBackData is set the other way.
			if(checkJson!=null){
				Toast.makeText(this, getString(R.string.shop_information_notcheck), Toast.LENGTH_SHORT).show();
			}else{
				isBackData=true;
			User user=PublicUtil.getUser(this);
			if(user.isLogin()){
				addShopCar(user);
			}}
			;
			break;
		}
	}
	
	private void addShopCar(User user) {
		try {
			// Always adds one unit, with an empty item ID and item name. If the details have not
			// loaded, or their result was empty, reading arry throws and the outer catch skips the
			// request.
			String[] keys={"UserID","GoodsID","Qty","Item1_ID","ItemName"};
			String[] values={user.getShopId()+"",arry.getJSONObject(0).getString("ID"),"1","",""};
			new MyTaskUtil(this,new OnMyTaskListener() {
				@Override
				public void onMyTaskListener(JSONObject json) {
					try {
					// new Boolean(String) is true only for "true" in any letter case, so "True"
					// counts as success while "1" or "ok" shows the failure toast. A reply without
					// a result key throws, and its message is shown instead.
					boolean fly=new Boolean(json.getString("result"));
					if(fly){
						Toast.makeText(getBaseContext(), getString(R.string.shop_information_add_car_ok), Toast.LENGTH_SHORT).show();
						if(isBackData){
							Intent in=new Intent();
			      			in.setClass(getBaseContext(), ShowShopActivity.class);
			      			in.putExtra("isShop", true);
			      			startActivity(in);
			      			// Finishing after starting ShowShopActivity takes this screen off the
			      			// back stack.
			      			finish();
						}
					}else{
						Toast.makeText(getBaseContext(), getString(R.string.shop_information_add_car_no), Toast.LENGTH_SHORT).show();
					}
					} catch (JSONException e) {
						PublicUtil.showToast(getBaseContext(), e.getMessage());
					}
				}
				@Override
				public void onMyTaskListener(JSONObject json, boolean fly) {}
			}).execute(new String[][]{{webServiceMethod3},keys,values});
		} catch (Exception e1) {
			Log.e("JSONException", e1.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login's result retries the cart add, once the user is logged in (not after a cancel).
		User user=PublicUtil.getUser(this,false);
		if(user.isLogin())addShopCar(user);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		view.getId();
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@SuppressLint("NewApi")
	@Override
	public void onMyTaskListener(JSONObject json) {
		try {
			// A reply without a result array, or a missing key below, throws and is only logged;
			// views set before the failing key keep their new values.
			arry=json.getJSONArray("result");
			// An empty array means no goods was found, so the detail layout is hidden and
			// notShopTx is shown.
			if(arry.length()==0){
				shopInformationRela.setVisibility(View.GONE);
				notShopTx.setVisibility(View.VISIBLE);
			}else{
	           JSONObject o=arry.getJSONObject(0);
	           // The Java literal "\\\\" is two backslash characters, so each such pair is deleted
	           // from the image URL; for example, a\\b becomes ab.
	           imageLoader.DisplayImage(o.getString("GoodsImg").replace("\\\\", ""), showShopInformationImg);
	           showShopInformationShopName.setText(o.getString("GoodsName"));
	           showShopInformationMoney.setText(o.getString("Point"));
	           showShopInformationYf.setText(o.getString("Postage")); 
	           showShopInformationNumber.setText(o.getString("ShopQty")); 
	           // getDouble also parses numeric strings, so a Gold of "2.5" passes and is shown as
	           // the text sent, while "0" or a negative value hides both the value and its label.
	           if(o.getDouble("Gold")>0){
	        	   showShopInformationJd.setText(o.getString("Gold"));
		           showShopInformationJd.setVisibility(View.VISIBLE);
		           showShopInformationJdText.setVisibility(View.VISIBLE);
	           }else{
	        	   showShopInformationJd.setVisibility(View.GONE);
		           showShopInformationJdText.setVisibility(View.GONE);
	           }
	           // The named JavaScript interface is removed from this WebView before server HTML is
	           // loaded into it.
	           showShopInformationMore.removeJavascriptInterface("searchBoxJavaBredge_");
	           // The description HTML is prefixed with IMGWEITHBEF, WINDOWWIDTH and IMGWEITHEND,
	           // where WINDOWWIDTH is set by the splash screen from the display width. Backslash
	           // pairs are stripped as for the image URL.
	           showShopInformationMore.loadData(WebInformation.IMGWEITHBEF+WebInformation.WINDOWWIDTH+WebInformation.IMGWEITHEND+o.getString("GoodsDesc").replace("\\\\", ""), "text/html; charset=UTF-8",null);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}
	@Override
	public void onMyTaskListener(JSONObject json, boolean fly) {
		
	}

}
