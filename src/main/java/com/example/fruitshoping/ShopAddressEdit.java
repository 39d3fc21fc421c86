/*
 * Edits or deletes one saved delivery address. onCreate binds the form and calls loadData, which
 * parses the "data" intent extra into checkJson, fills the fields and hands the stored province,
 * city and district ids to AddressCity. Save validates the form, builds parallel keys and values
 * arrays and sends them with the update method name through MyTaskUtil, while delete sends only
 * the record id with the delete method name. When the reply's "result" is true the activity
 * returns result code 1 and finishes; otherwise it shows an error toast and stays open.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AddressCity;
import com.example.entity.MyTaskUtil;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.PublicUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddressEdit extends Activity implements View.OnClickListener{

	private EditText shopAddressAddress;
	private EditText shopAddressName;
	private EditText shopAddressPhone;
	private CheckBox shopAddressDefault;
	private TextView shopAddressDel;
	private TextView shopAddressSave;
	private AddressCity addressCity;
	/**
	 * Address record parsed from the intent extra; both actions read its "id" again, so loadData
	 * must have parsed it before either one can send a request.
	 */
	private JSONObject checkJson;
	/**
	 * Parallel arrays where values[i] pairs with keys[i]; each click rebuilds both.
	 */
	private String[] keys;
	private String[] values;
	/**
	 * Remote method names, passed as the first row of the task arguments: one for delete, one for
	 * update.
	 */
	private String webServiceMethod="DelReceivingAddress";
	private String webServiceMethod2="UpdateReceivingAddress";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_address_edit);
		new TitleEntity(this, true, false, false, R.string.shop_address_title); 
		shopAddressAddress=(EditText)findViewById(R.id.shopAddressAddress);
		shopAddressName=(EditText)findViewById(R.id.shopAddressName);
		shopAddressPhone=(EditText)findViewById(R.id.shopAddressPhone);
		shopAddressDefault=(CheckBox)findViewById(R.id.shopAddressDefault);
		shopAddressDel=(TextView)findViewById(R.id.shopAddressDel);
		shopAddressSave=(TextView)findViewById(R.id.shopAddressSave);
		shopAddressDel.setOnClickListener(this);
		shopAddressSave.setOnClickListener(this);
		addressCity=new AddressCity(this,  true);
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void loadData(){
		try {
			
			// Key lookups are case-sensitive, so the lower-case "address" and "id" and the
			// capitalised keys must match the extra exactly; a missing key throws and the fields
			// after it stay empty.
			checkJson=new JSONObject(getIntent().getExtras().getString("data"));
			shopAddressAddress.setText(checkJson.getString("address"));
			shopAddressName.setText(checkJson.getString("Consignee"));
			shopAddressPhone.setText(checkJson.getString("Phone"));
			// Only a value of 1 checks the box; any other value leaves it in its layout state.
			if(checkJson.getInt("IsDefault")==1){
				shopAddressDefault.setChecked(true);
			}
			// The three stored ids are handed over before initSpinner1 runs.
			addressCity.setAllIndex(checkJson.getInt("Provinceid"),checkJson.getInt("Cityid"),checkJson.getInt("Districtid"));
			addressCity.initSpinner1();
		} catch (JSONException e) {
			PublicUtil.showToast(ShopAddressEdit.this, e.getMessage());
		}
		
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.shopAddressSave:
			try {
				// A failed check breaks out of the switch, so no request is sent.
				if(!PublicUtil.yzAddress(ShopAddressEdit.this, shopAddressAddress.getText().toString())||
						!PublicUtil.yzShName(ShopAddressEdit.this, shopAddressName.getText().toString())){
					break;
				}
				// Accepts 11-digit mobile numbers from 13x to 19x; for example 13912345678 passes and
				// 12912345678 fails.
				if(!PublicUtil.isObjOK("^1[3-9]\\d{9}$", shopAddressPhone.getText().toString())){
					PublicUtil.showToast(ShopAddressEdit.this, R.string.phoneError);
					break;
				}
				// There are 13 names, and the values array below is filled by index in the same
				// order, so adding a field means changing both.
				keys=new String[]{"ID","UserID","ProvinceID","CityID","DistrictID","Province","City","District",
						"address","ZipCode","Consignee","Phone","IsDefault"};
				values=new String[keys.length];
				// Each selected entry is read for "ID" and "AreaName"; a missing key throws into
				// the outer catch, and the save is dropped with a toast.
				JSONObject jsonObjectp=addressCity.getSpinner1();
				JSONObject jsonObjects=addressCity.getSpinner2();
				JSONObject jsonObjectc=addressCity.getSpinner3();
				String id=checkJson.getString("id");
				String UserID=checkJson.getString("UserID");
				String ProvinceID=jsonObjectp.getString("ID");
				String CityID=jsonObjects.getString("ID");
				String DistrictID=jsonObjectc.getString("ID");
				String Province=jsonObjectp.getString("AreaName");
				String City=jsonObjects.getString("AreaName");
				String District=jsonObjectc.getString("AreaName");
				String address=shopAddressAddress.getText().toString();
				// The zip code is always sent as "0".
				String ZipCode="0";
				String Consignee=shopAddressName.getText().toString();
				String Phone=shopAddressPhone.getText().toString();
				String IsDefault;
				// A checked box sends IsDefault=1, and an unchecked one sends 0.
				if(shopAddressDefault.isChecked()){
					IsDefault="1";
				}else{
					IsDefault="0";
				}
				
				values[0]=id;
				values[1]=UserID;
				values[2]=ProvinceID;
				values[3]=CityID;
				values[4]=DistrictID;
				values[5]=Province;
				values[6]=City;
				values[7]=District;
				values[8]=address;
				values[9]=ZipCode;
				values[10]=Consignee;
				values[11]=Phone;
				values[12]=IsDefault;
				
				MyTaskUtil myTask=new MyTaskUtil(ShopAddressEdit.this,new OnMyTaskListener(){

					@Override
					public void onMyTaskListener(JSONObject json, boolean flag) {}

					@Override
					public void onMyTaskListener(JSONObject json) {
						try {
							// Toast duration 0 is LENGTH_SHORT; result code 1 is returned to the
							// starting activity before it finishes.
							if(json.getBoolean("result")){
								Toast.makeText(getBaseContext(), R.string.saveOk, 0).show();
								setResult(1);
								finish();
							}else{
								Toast.makeText(getBaseContext(), R.string.serviceError, 0).show();
							}
						} catch (Exception e) {
							PublicUtil.showToast(ShopAddressEdit.this.getBaseContext(), e.getMessage());
						}
					}});
				// Arguments go as three rows: the method name, then keys, then values.
				myTask.execute(new String[][]{{webServiceMethod2},keys,values});
			} catch (Exception e) {
				PublicUtil.showToast(ShopAddressEdit.this, e.getMessage());
			}
			break;

		case R.id.shopAddressDel:
			try {
				// Deletion needs only the record id, sent as ReceAddressID.
				keys=new String[]{"ReceAddressID"};
				values=new String[]{checkJson.getString("id")};
				
				MyTaskUtil myTask=new MyTaskUtil(ShopAddressEdit.this,new OnMyTaskListener(){

					@Override
					public void onMyTaskListener(JSONObject json, boolean flag) {}

					@Override
					public void onMyTaskListener(JSONObject json) {
						try {
							if(json.getBoolean("result")){
								Toast.makeText(getBaseContext(), R.string.delOk, 0).show();
								setResult(1);
								finish();
							}else{
								Toast.makeText(getBaseContext(), R.string.serviceError, 0).show();
							}
						} catch (Exception e) {
							PublicUtil.showToast(ShopAddressEdit.this.getBaseContext(), e.getMessage());
						}
						
					}});
				myTask.execute(new String[][]{{webServiceMethod},keys,values});
			} catch (Exception e) {
				PublicUtil.showToast(ShopAddressEdit.this, e.getMessage());
			}
			
			break;
		default:
			break;
		}
		
	}
}
