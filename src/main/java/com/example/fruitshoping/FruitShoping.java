/*
 * Form screen whose two spinners are filled with city and industry names from the server each time
 * it resumes; it can also request a phone code and open VirtualMoney. Both network calls run on
 * AsyncTask background threads and touch views only in onPostExecute. The fetched name arrays are
 * kept in fields and act as a cache. A list is fetched only while its array is still empty, so a
 * failed or empty fetch is retried on the next resume.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.util.PublicUtil;
import com.example.util.WebServiceUtil;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FruitShoping extends Activity {

	private EditText userNum;
	private EditText password;
	private EditText resPassword;
	private EditText phone;
	private EditText code;
	private Spinner city;
	private EditText shopName;
	private EditText shopAdd;
	private EditText workCode;
	private Spinner work;

	/**
	 * Start empty so the first resume fetches both lists; an empty array is the signal to refetch.
	 */
	private String[] cityString = new String[] {};
	private String[] workString = new String[] {};

	/**
	 * Raw server replies; only their rows arrays are read.
	 */
	private JSONObject cityJson;
	private JSONObject workJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fruit_shoping);

		userNum = (EditText) findViewById(R.id.editText1);
		password = (EditText) findViewById(R.id.editText2);
		resPassword = (EditText) findViewById(R.id.editText3);
		phone = (EditText) findViewById(R.id.editText4);
		code = (EditText) findViewById(R.id.editText5);
		city = (Spinner) findViewById(R.id.spinner1);
		shopName = (EditText) findViewById(R.id.editText7);
		shopAdd = (EditText) findViewById(R.id.editText8);
		workCode = (EditText) findViewById(R.id.editText9);
		work = (Spinner) findViewById(R.id.spinner2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSpinnerInitVaule();
	}

	/**
	 * 设置下拉框的初始值
	 */
	private void setSpinnerInitVaule() {
		// 网络请求在后台线程执行，界面在 onPostExecute 中设置
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Tracks whether either fetch failed; each list is tried even if the other fails.
				boolean ok = true;
				// 判断城市的下拉框是否已经有数据，如果有就不重新查询否则重新查询数据
				if (cityString.length == 0) {
					// If the call or the parsing throws, cityString is not assigned and stays
					// empty, so the next resume fetches it again; the industry list below works
					// the same way.
					try {
						// 第一个参数为服务器的url，第二个参数为传递参数的字符串数组，第三个参数为值的字符串数组
						cityJson = WebServiceUtil.doPostData(getString(R.string.serviceUrl) + getString(R.string.getCityUrl),
								new String[] { "id" }, new String[] { "0" });
						// 将归回的json数据的 area 取出并放入数组中
						cityString = getSpinnerString(cityJson.getJSONArray("rows"), "area");
					} catch (Exception e) {
						// 报WebServiceError的错误
						Log.e("WebServiceError", String.valueOf(e.getMessage()));
						ok = false;
					}
				}
				// 判断行业的下拉框是否已经有数据，如果有就不重新查询否则重新查询数据
				if (workString.length == 0) {
					try {
						// 第一个参数为服务器的url，第二个参数为传递参数的字符串数组，第三个参数为值的字符串数组
						workJson = WebServiceUtil.doPostData(getString(R.string.serviceUrl) + getString(R.string.getWorkUrl),
								new String[] { "id" }, new String[] { "0" });
						// 将归回的json数据的 industry取出并放入数组中
						workString = getSpinnerString(workJson.getJSONArray("rows"), "industry");
					} catch (Exception e) {
						// 报WebServiceError的错误
						Log.e("WebServiceError", String.valueOf(e.getMessage()));
						ok = false;
					}
				}
				return ok;
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// 查询失败时提示用户
				if (!ok) {
					// The adapters are set even after a failure, so a failed list shows as an
					// empty spinner.
					Toast.makeText(FruitShoping.this, getString(R.string.serviceError), Toast.LENGTH_SHORT).show();
				}
				// 实例化城市适配器对象，将数组放入
				ArrayAdapter<?> mAdapter = getMyAdapter(FruitShoping.this, cityString);
				// 将数组设置到spinner中
				city.setAdapter(mAdapter);

				// 实例化行业适配器对象，将数组放入
				ArrayAdapter<?> mAdapter2 = getMyAdapter(FruitShoping.this, workString);
				// 将数组设置到spinner中
				work.setAdapter(mAdapter2);
			}
		}.execute();

	}

	/**
	 * 将josnarray对象中取出key对应的值放入字符串数组中
	 * 
	 * @param jsonArray
	 *            josnarray对象
	 * @param key
	 *            String 对象的键值
	 * @return String[] 返回字符串数组
	 * @throws JSONException
	 */
	private String[] getSpinnerString(JSONArray jsonArray, String key) throws JSONException {
		// 数组的长度是传过来的jsonArray 对象的长度
		String[] stringArry = new String[jsonArray.length()];
		int num = jsonArray.length();
		// e.g. rows [{"area":"A"},{"area":"B"}] with key area gives ["A","B"]; an entry lacking
		// the key throws JSONException to the caller.
		for (int i = 0; i < num; i++) {
			// 将中应的值设置到 数组相应中的位置中
			stringArry[i] = jsonArray.getJSONObject(i).getString(key);
		}
		return stringArry;
	}

	/**
	 * 返回一个Spinner 对应的adapter对象
	 * 
	 * @param ac
	 *            Activity页面为adapter对象设置上下文对象。
	 * @param mItems
	 *            设置对应spinner中的信息数据
	 * @return ArrayAdapter<?> 返回 ArrayAdapter<?>对象
	 */
	private ArrayAdapter<?> getMyAdapter(Activity ac, String[] mItems) {
		// 初始化adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.login_spinner, mItems);
		// 设置spinner显示的下拉框样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter shows mItems in order, the closed spinner with login_spinner and the open
		// list with the platform dropdown item.
		return adapter;
	}

	/**
	 * Opens VirtualMoney without reading any form field.
	 */
	public void submitLogin(View v) {
		System.out.println("submintLogin....");
		Intent in = new Intent();
		in.setClass(this, VirtualMoney.class);
		startActivity(in);
	}

	public void loginTitleClick(View v) {
		System.out.println("loginTitleClick。。。。。");
	}

	public void getPhoneCode(View v) {
		// Same 11-digit mobile pattern as the sign-up screen; a mismatch only shows phoneError.
		if (PublicUtil.isObjOK("^1[3-9]\\d{9}$", phone.getText().toString())) {
			// 网络请求在后台线程执行，提示在 onPostExecute 中显示
			new AsyncTask<String, Void, Integer>() {
				@Override
				protected Integer doInBackground(String... params) {
					try {
						// The phone passed to execute arrives as params and becomes the value for
						// the phone key.
						return WebServiceUtil.post(getString(R.string.serviceUrl) + getString(R.string.phoneYZ),
								new String[] { "phone" }, params);
					} catch (Exception e) {
						Log.e("WebServiceError", String.valueOf(e.getMessage()));
						// A call that throws returns 0, which is never HTTP_OK (200), so the error
						// toast follows.
						return 0;
					}
				}

				@Override
				protected void onPostExecute(Integer code) {
					// 200 代表访问成功
					if (HttpURLConnection.HTTP_OK == code) {
						Toast.makeText(FruitShoping.this, getString(R.string.phoneSuccess), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FruitShoping.this, getString(R.string.serviceError), Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(phone.getText().toString());
		} else {
			Toast.makeText(this, getString(R.string.phoneError), Toast.LENGTH_SHORT).show();
		}
	}
}
