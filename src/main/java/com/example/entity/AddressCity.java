/*
 * Drives three cascading region Spinners from the GetArea web service call, and each level is
 * queried with its parent entry's ID as ParentID. initAddressCity binds the Spinners and their
 * listeners, then initSpinner1 loads level one. Each load callback fills its Spinner, selects an
 * entry and loads the next level, so a change at any level reloads every level below it. Preset
 * IDs from setAllIndex are honoured only on the first full cascade, because isInit and id3 are
 * cleared when level three first arrives. The getSpinner methods read the JSON objects at the
 * current indexes.
 */
package com.example.entity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.example.appleshoping.R;
import com.example.entity.listener.OnMyTaskListener;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市的Spinner
 * 
 */
public class AddressCity {
	/**
	 * True until the first level-three response; while true, level one and two loads select the
	 * entries matching id1 and id2 instead of the first entry.
	 */
	private boolean isInit = true;
	/**
	 * This method name and parameter key form the first two rows of every request array;
	 * MyTaskUtil takes the first name as the SOAP method and pairs the keys with the third row's
	 * values.
	 */
	private String[] webServiceMethod = new String[] { "GetArea" };// 调用的WS名称
	private String[] key = new String[] { "ParentID" };// 调用的WS的参数
	private Spinner spinner1;// 三个城市选择的Spinner
	private Spinner spinner2;
	private Spinner spinner3;
	private JSONArray arry1;// 三个城市选择的JSONArry
	private JSONArray arry2;
	private JSONArray arry3;
	private Activity activity;// 所在界面
	/**
	 * Indexes of the current selections; the listeners compare against them to skip the selection
	 * events that the load callbacks raise themselves.
	 */
	private int index1 = 0;// 三个城市选择的Spinner显示的index
	private int index2 = 0;
	private int index3 = 0;
	/**
	 * Preset area IDs, applied by ID lookup on the first cascade; zero means no preset.
	 */
	private int id1 = 0;// 三个城市选择的Spinner显示的id
	private int id2 = 0;
	private int id3 = 0;

	/**
	 * 三个城市选择的Spinner,显示第一个进行选择
	 * 
	 * @param activity
	 *          所在界面
	 */
	public AddressCity(Activity activity) {
		this.activity = activity;
		initAddressCity();
		initSpinner1();
	}

	/**
	 * 三个城市选择的Spinner
	 * 
	 * @param activity
	 *          所在界面
	 */
	public AddressCity(Activity activity, boolean fly) {
		// Unlike the one-argument constructor, this loads nothing and does not read fly, so the
		// caller can call setAllIndex before initSpinner1 and have the presets applied.
		this.activity = activity;
		initAddressCity();
	}

	/**
	 * 设置所有城市选择的ID
	 * 
	 * @param id1
	 *          地址一
	 * @param id2
	 *          地址二
	 * @param id3
	 *          地址三
	 */
	public void setAllIndex(int id1, int id2, int id3) {
		// Must be called before initSpinner1 to take effect, since id1 and id2 are read only while
		// isInit is still true.
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	/**
	 * 初始化Spinner1
	 */
	public void initSpinner1() {
		// ParentID is sent as index1 in text form, which is "0" on the first call. The callback
		// selects the entry whose ID is id1 when a preset applies, otherwise the first entry, then
		// chains to level two with that entry's ID. An empty or missing result array throws, which
		// ends in a toast and leaves the lower levels unchanged.
		new MyTaskUtil(activity, new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject result) {
				try {
					arry1 = result.getJSONArray("result");
					if (isInit && id1 != 0) {
						index1 = getIndex(id1, arry1);
					} else {
						index1 = 0;
					}
					String[] datas = getSpinnerString(arry1, "AreaName");// 得到服务器返回的返回值的AreaName数组
					spinner1.setAdapter(getMyAdapter(datas));// 设置Spinner的值为服务器返回的返回值
					spinner1.setSelection(index1, true);
					initSpinner2(arry1.getJSONObject(index1).getString("ID"));
				} catch (Exception e) {
					PublicUtil.showToast(activity, e.getMessage());
				}
			}

			@Override
			public void onMyTaskListener(JSONObject result, boolean fly) {
			}
		}).execute(new String[][] { webServiceMethod, key, { index1 + "" } });
	}

	/**
	 * 初始化Spinner2
	 * 
	 * @param id
	 *          id
	 */
	protected void initSpinner2(String id) {
		new MyTaskUtil(activity, new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject result) {
				try {
					arry2 = result.getJSONArray("result");
					if (isInit && id2 != 0) {
						index2 = getIndex(id2, arry2);
					} else {
						index2 = 0;
					}
					String[] datas = getSpinnerString(arry2, "AreaName");// 得到服务器返回的返回值的AreaName数组
					spinner2.setAdapter(getMyAdapter(datas));// 设置Spinner的值为服务器返回的返回值
					spinner2.setSelection(index2, true);
					initSpinner3(arry2.getJSONObject(index2).getString("ID"));
				} catch (Exception e) {
					PublicUtil.showToast(activity, e.getMessage());
				}
			}

			@Override
			public void onMyTaskListener(JSONObject result, boolean fly) {
			}
		}).execute(new String[][] { webServiceMethod, key, { id } });
	}

	/**
	 * 初始化Spinner3
	 * 
	 * @param id
	 *          id
	 */
	protected void initSpinner3(String id) {
		new MyTaskUtil(activity, new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject result) {
				try {
					// Clearing isInit only once the cascade reaches the last level means every
					// later level-one or level-two reload starts at the first entry.
					if (isInit) {
						isInit = false;
					}
					arry3 = result.getJSONArray("result");
					if (id3 == 0) {
						index3 = 0;
					} else {
						index3 = getIndex(id3, arry3);
						// id3 is used once: it is cleared after its lookup, so later level-three
						// reloads start at the first entry.
						id3 = 0;
					}
					String[] datas = getSpinnerString(arry3, "AreaName");// 得到服务器返回的返回值的AreaName数组
					spinner3.setAdapter(getMyAdapter(datas));// 设置Spinner的值为服务器返回的返回值
					spinner3.setSelection(index3, true);
				} catch (Exception e) {
					PublicUtil.showToast(activity, e.getMessage());
				}
			}

			@Override
			public void onMyTaskListener(JSONObject result, boolean fly) {
			}
		}).execute(new String[][] { webServiceMethod, key, { id } });
	}

	/**
	 * 初始化地址Spinner
	 */
	private void initAddressCity() {
		spinner1 = (Spinner) activity.findViewById(R.id.spinner1);
		spinner2 = (Spinner) activity.findViewById(R.id.spinner2);
		spinner3 = (Spinner) activity.findViewById(R.id.spinner3);
		// setSelection in the load callbacks fires these listeners too; the callbacks already load
		// the child level, so only a changed position loads it here.
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == index1) return;
				try {
					index1 = position;
					// Loading level two also cascades on to level three from its own callback.
					initSpinner2(arry1.getJSONObject(position).getString("ID"));
				} catch (JSONException e) {
					PublicUtil.showToast(activity, e.getMessage());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == index2) return;
				try {
					index2 = position;
					initSpinner3(arry2.getJSONObject(position).getString("ID"));
				} catch (JSONException e) {
					PublicUtil.showToast(activity, e.getMessage());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Level three has no child level, so only the index is kept for getSpinner3.
				index3 = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 得到服务器返回的数组值
	 * 
	 * @param jsonArray
	 *          json数组
	 * @param key
	 *          要取的字段
	 * @return 服务器返回的数组值
	 * @throws JSONException
	 *           异常
	 */
	private String[] getSpinnerString(JSONArray jsonArray, String key) throws JSONException {
		// An empty array gives an empty String array, so the Spinner then shows no entries.
		String[] stringArry = new String[jsonArray.length()];
		int num = jsonArray.length();
		for (int i = 0; i < num; i++) {
			stringArry[i] = jsonArray.getJSONObject(i).getString(key);
		}
		return stringArry;
	}

	/**
	 * 根据SpinnerString生成Adapter
	 * 
	 * @param mItems
	 *          SpinnerString
	 * @return Adapter
	 */
	private ArrayAdapter<?> getMyAdapter(String[] mItems) {
		// login_spinner is used for the closed Spinner, and the platform's simple dropdown item is
		// used for the open list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.login_spinner, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 获取spinner1的地区json信息
	 * 
	 * @return spinner1的地区json信息
	 * @throws JSONException
	 *           异常
	 */
	public JSONObject getSpinner1() throws JSONException {
		// arry1 is null until the first level-one response, so calling this earlier fails with a
		// NullPointerException.
		return arry1.getJSONObject(index1);
	}

	/**
	 * 获取spinner2的地区json信息
	 * 
	 * @return spinner2的地区json信息
	 * @throws JSONException
	 *           异常
	 */
	public JSONObject getSpinner2() throws JSONException {
		return arry2.getJSONObject(index2);
	}

	/**
	 * 获取spinner3的地区json信息
	 * 
	 * @return spinner3的地区json信息
	 * @throws JSONException
	 *           异常
	 */
	public JSONObject getSpinner3() throws JSONException {
		return arry3.getJSONObject(index3);
	}

	/**
	 * 设置Spinner1选择
	 * 
	 * @param id
	 *          需要选择的ID
	 */
	public void setSpinner1(int id) {
		// The programmatic selection fires the item listener, which reloads the levels below when
		// the position changed; an unknown ID selects the first entry.
		spinner1.setSelection(getIndex(id, arry1), true);
	}

	/**
	 * 设置Spinner2选择
	 * 
	 * @param id
	 *          需要选择的ID
	 */
	public void setSpinner2(int id) {
		spinner2.setSelection(getIndex(id, arry2), true);
	}

	/**
	 * 设置Spinner3选择
	 * 
	 * @param id
	 *          需要选择的ID
	 */
	public void setSpinner3(int id) {
		spinner3.setSelection(getIndex(id, arry3), true);
	}

	/**
	 * 得到spinner位置
	 * 
	 * @param id
	 *          需要选择的ID
	 * @param arry
	 *          需要寻找的JSONArray
	 */
	private int getIndex(int id, JSONArray arry) {
		// Linear search on the integer ID field; the result is 0 when nothing matches or a read
		// fails. For example, with entries of ID 5 and 9, id 9 gives 1 and id 7 gives 0.
		int index = 0;
		try {
			int num = arry.length();
			for (int i = 0; i < num; i++) {
				if (id == arry.getJSONObject(i).getInt("ID")) {
					index = i;
					break;
				}
			}
		} catch (Exception e) {
			PublicUtil.showToast(activity, e.getMessage());
		}
		return index;
	}
}
