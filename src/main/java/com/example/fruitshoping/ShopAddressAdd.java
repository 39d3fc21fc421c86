/*
 * Form that adds a receiving address. saveAddress checks the address, the consignee name and the
 * phone in that order and stops at the first failure. It then reads the province, city and
 * district choices from AddressCity and fills twelve values parallel to keys. The values are sent
 * to AddReceivingAddress, and a true result sets result code 1 and closes the screen.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AddressCity;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddressAdd extends Activity {
	private TextView shopAddressSave;
	private EditText shopAddressName,
					 shopAddressAddress,
					 shopAddressPhone;
	private String webServiceMethod = "AddReceivingAddress";
	/**
	 * values[i] is sent as the value of keys[i], so both arrays must keep the same order and
	 * length.
	 */
	private String[] keys = new String[] { "UserID", "ProvinceID", "CityID",
			"DistrictID", "Province", "City", "District", "address", "ZipCode",
			"Consignee", "Phone", "IsDefault" },
			values = new String[12];
	private JSONArray arry;
	private User user;
	private AddressCity addressCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_address_add);
		new TitleEntity(this, true, false, false, R.string.shop_address_title);
		shopAddressSave = (TextView) findViewById(R.id.shopAddressSave);
		shopAddressAddress = (EditText) findViewById(R.id.shopAddressAddress);
		shopAddressName = (EditText) findViewById(R.id.shopAddressName);
		shopAddressPhone = (EditText) findViewById(R.id.shopAddressPhone);

		shopAddressSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});

		// 加载省市区
		addressCity = new AddressCity(this);
		// The user is read once here and supplies the UserID value at save time.
		user = PublicUtil.getUser(this);
	}

	/**
	 * 保存用户地址
	 */
	protected void saveAddress() {
		try {
			// A false return stops the save with no request sent. Only the phone check below shows
			// its own toast here.
			if (!PublicUtil.yzAddress(this, shopAddressAddress.getText()
					.toString())) {
				return;
			}

			if (!PublicUtil.yzShName(this, shopAddressName.getText()
					.toString())) {
				return;
			}

			// Accepts 11-digit mobile numbers from 13x to 19x, e.g. 13812345678 or 17712345678.
			if (!PublicUtil
					.isObjOK("^1[3-9]\\d{9}$",
							shopAddressPhone.getText().toString())) {
				PublicUtil.showToast(this, R.string.phoneError);
				return;
			}

			// 获取JSONOBJECT 保存数据
			JSONObject o1 = addressCity.getSpinner1();
			JSONObject o2 = addressCity.getSpinner2();
			JSONObject o3 = addressCity.getSpinner3();

			// UserID is taken from getShopId, the same value the address list uses to fetch
			// addresses.
			values[0] = user.getShopId() + "";
			values[1] = o1.getString("ID");
			values[2] = o2.getString("ID");
			values[3] = o3.getString("ID");
			values[4] = o1.getString("AreaName");
			values[5] = o2.getString("AreaName");
			values[6] = o3.getString("AreaName");
			values[7] = shopAddressAddress.getText().toString();
			// ZipCode is always sent as 0, because the form has no field for it.
			values[8] = 0 + "";
			values[9] = shopAddressName.getText().toString();
			values[10] = shopAddressPhone.getText().toString();
			values[11] = 0 + "";// 是否是默认
			new MyTaskUtil(this, new OnMyTaskListener() {
				@Override
				public void onMyTaskListener(JSONObject json) {
					try {
						// A missing or non-boolean result throws into the catch below, which shows
						// the message and keeps the form open.
						if (json.getBoolean("result")) {
							Toast.makeText(getBaseContext(), R.string.saveOk,
									Toast.LENGTH_SHORT).show();
							// ShopAddressActivity reloads on any result, so the new address
							// appears there after finish.
							setResult(1);
							finish();
						} else {
							// 服务器有问题，不能保存
							Toast.makeText(getBaseContext(),
									R.string.serviceError, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						PublicUtil.showToast(getBaseContext(), e.getMessage());
					}
				}

				@Override
				public void onMyTaskListener(JSONObject json, boolean fly) {

				}
			}).execute(new String[][] { { webServiceMethod }, keys, values });
		} catch (JSONException e1) {
			PublicUtil.showToast(getBaseContext(), e1.getMessage());
		}
	}
}
