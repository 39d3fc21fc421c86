/*
 * Shows five fixed point records (amount, date, type label), filtered by type and an inclusive
 * date range and sorted by one column. Every refresh goes through loadListData, which saves the
 * sort key and direction and binds the result of getListData to the list. onResume, the column
 * sorters, the tab selectors and the B-key dialog all call it. They share checkType (the joined
 * type labels, empty for all), beginDate/endDate and descKey/descInt, so each path reuses what the
 * others last set. The dialog's check boxes change checkType and the tab highlight at once, but
 * the list reloads only when back is pressed in that dialog.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.util.PublicUtil;
import com.example.util.TitleUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualUseMoney extends ListActivity {
	/**
	 * Three tab labels, indexed 0 to 2; changeTabsBg assumes all three were found in onCreate.
	 */
	private TextView [] tabs = new TextView [3];
	/**
	 * Each column keeps its own sort direction, and every tap negates it: starting at -1, the
	 * first tap sorts ascending (1) and the next descending (-1).
	 */
	int desc1 = -1;
	int desc2 = -1;
	int desc3 = -1;
	
	String descKey = "virtualItem2";
	int descInt = -1;
	/**
	 * A record passes when its type label occurs inside this string; the empty string shows all
	 * types.
	 */
	String checkType = "";
	Date endDate = new Date();
	/**
	 * 86400000 ms is one day, so the range starts 300 days before creation. The long literal keeps
	 * the product (25,920,000,000 ms) from overflowing int.
	 */
	Date beginDate = new Date(endDate.getTime()-86400000L*30*10);
	/**
	 * Creation time, used as the latest date either picker allows.
	 */
	Date nowDate = endDate;
	private String[] types;
	private List<Map<String, Object>> listData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleUtil.getTitleBarRightButtom(this, R.string.virtualUseTitleName, R.layout.virtual_use_money);
		tabs[0] = (TextView) findViewById(R.id.virtualUseTabsButton1);
		tabs[1] = (TextView) findViewById(R.id.virtualUseTabsButton2);
		tabs[2] = (TextView) findViewById(R.id.virtualUseTabsButton3);
		
		types = getResources().getStringArray(R.array.virtualUseTabsTitle);
		checkType = types[0];
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen keeps the last sort key and direction; the first load sorts the
		// date column by desc2's first value.
		loadListData(descKey, descInt, checkType);
	}
	/**
	 * Saving the key and order here makes later reloads (resume, tab or dialog) keep this sort.
	 */
	private void loadListData(String sortKey, int sortOrder, String checkType) {
		this.descKey = sortKey;
		this.descInt = sortOrder;
		SimpleAdapter adapter = new SimpleAdapter(this, getListData(sortKey, sortOrder, checkType), R.layout.virtual_list_item, new String[]{"virtualItem1","virtualItem2","virtualItem3"}, new int[]{R.id.virtualItem1,R.id.virtualItem2,R.id.virtualItem3});
		setListAdapter(adapter);
	}
	private List<? extends Map<String, ?>> getListData(final String sortKey, final int sortOrder, String checkType) {
		// The same five records are rebuilt on every call, so filtering and sorting never alter a
		// kept list.
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("virtualItem1", 2888);
		map.put("virtualItem2", "2015-03-01");
		map.put("virtualItem3", "积分提现");
		data.add(map);
		map = new HashMap<String,Object>();
		map.put("virtualItem1", 3888);
		map.put("virtualItem2", "2015-02-01");
		map.put("virtualItem3", "积分提现");
		data.add(map);
		map = new HashMap<String,Object>();
		map.put("virtualItem1", 888);
		map.put("virtualItem2", "2015-04-01");
		map.put("virtualItem3", "会员获取");
		data.add(map);
		map = new HashMap<String,Object>();
		map.put("virtualItem1", 1888);
		map.put("virtualItem2", "2015-02-01");
		map.put("virtualItem3", "会员获取");
		data.add(map);
		map = new HashMap<String,Object>();
		map.put("virtualItem1", 28888);
		map.put("virtualItem2", "2015-05-01");
		map.put("virtualItem3", "会员获取");
		data.add(map);
		
		// Both bounds are formatted as yyyy-MM-dd, so string comparison orders them like dates. A
		// record dated 2015-03-01 passes when begin <= "2015-03-01" <= end, bounds included.
		String date1 = PublicUtil.getNowDateString("yyyy-MM-dd",beginDate);
		String date2 = PublicUtil.getNowDateString("yyyy-MM-dd",endDate);
		if(!"".equals(checkType)){
			List<Map<String,Object>> dm = new ArrayList<Map<String,Object>>();
			for (Map<String, Object> m : data) {
				// Substring test: when checkType holds two labels joined, records of either type
				// pass.
				if(checkType.indexOf(m.get("virtualItem3").toString())!=-1){
					if(date1.compareTo(m.get("virtualItem2").toString())<=0 && date2.compareTo(m.get("virtualItem2").toString())>=0)
						dm.add(m);
				}
			}
			data = dm;
		}else{
			List<Map<String,Object>> dm = new ArrayList<Map<String,Object>>();
			for (Map<String, Object> m : data) {
				if(date1.compareTo(m.get("virtualItem2").toString())<=0 && date2.compareTo(m.get("virtualItem2").toString())>=0)
					dm.add(m);
			}
			data = dm;
		}
		if(sortKey!=null){
			Collections.sort(data, new Comparator<Map<String,Object>>() {
				public int compare(Map<String, Object> object1,
						Map<String, Object> object2) {
					// The type of object1's value picks the comparison, and multiplying by
					// sortOrder flips it. For example, amounts sort 888, 1888, 2888 with 1 and the
					// reverse with -1.
					if(object1.get(sortKey) instanceof String)
					return ((String)object1.get(sortKey)).compareTo((String)object2.get(sortKey))*sortOrder;
					else if(object1.get(sortKey) instanceof Integer)
					return ((Integer)object1.get(sortKey))>((Integer)object2.get(sortKey))?1*sortOrder:((Integer)object1.get(sortKey)).equals(object2.get(sortKey))?0:-1*sortOrder;
					else
						return 0;
				}
			});
		}
		return data;
	}
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and the B key opens the filter dialog. super's result is returned
		// for every key, these two included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}else if(keyCode == KeyEvent.KEYCODE_B){
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.virtual_use_money_dialog,
					(ViewGroup) findViewById(R.id.virtual_use_dialog_layout));
			DatePicker dpSta = (DatePicker) layout.findViewById(R.id.virtualBeginDate);
			DatePicker dpEnd = (DatePicker) layout.findViewById(R.id.virtualEndDate);
			// Date.getYear counts from 1900 and getMonth from 0, the same month base DatePicker
			// uses, so the picker opens on beginDate.
			dpSta.init(beginDate.getYear()+1900, beginDate.getMonth(), beginDate.getDate(), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					try {
						// DatePicker months start at 0, so 1 is added before the text is parsed
						// into beginDate. A parse failure shows a toast and keeps the old date.
						monthOfYear++;
						beginDate = PublicUtil.getNowDate("yyyy-MM-dd", year+"-"+(monthOfYear>10?monthOfYear:("0"+monthOfYear))+"-"+dayOfMonth);
					} catch (ParseException e) {
						Toast.makeText(VirtualUseMoney.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
			dpSta.setMaxDate(nowDate.getTime());
			
			dpEnd.init(endDate.getYear()+1900, endDate.getMonth(), endDate.getDate(), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					try {
						monthOfYear++;
						endDate = PublicUtil.getNowDate("yyyy-MM-dd", year+"-"+(monthOfYear>10?monthOfYear:("0"+monthOfYear))+"-"+dayOfMonth);
					} catch (ParseException e) {
						Toast.makeText(VirtualUseMoney.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			dpEnd.setMaxDate(nowDate.getTime());
			
			CheckBox cb1 = (CheckBox) layout.findViewById(R.id.virtualCheckBox1);
			CheckBox cb2 = (CheckBox) layout.findViewById(R.id.virtualCheckBox2);
			// Listeners are attached before setChecked, so restoring a box from checkType runs
			// checkBoxChange whenever the box's state changes.
			cb1.setOnCheckedChangeListener(new checkBoxChange());
			cb2.setOnCheckedChangeListener(new checkBoxChange());
			cb1.setChecked(checkType.indexOf(types[0])>-1);
			cb2.setChecked(checkType.indexOf(types[1])>-1);
			AlertDialog.Builder ad = new AlertDialog.Builder(this).setView(layout);
			
			// The dialog cannot be cancelled, so back is handled here. It reloads with the edited
			// range and types, keeps the current sort, and then dismisses.
			ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){					
						loadListData(descKey, descInt, checkType);		
						dialog.dismiss();
					}
					return false;
				}
			});
			ad.setCancelable(false);
			ad.show();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void changeTabsBg(int index){
		// Clearing every tab first leaves only index highlighted; index must be 0 to 2.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundResource(0);
		}
		tabs[index].setBackgroundResource(R.drawable.virtual_tabs_bg);
	}
	public class checkBoxChange implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				// A label already present is not appended again, so checkType holds each label at
				// most once.
				checkType+=(checkType.indexOf(buttonView.getText().toString())!=-1?"":buttonView.getText().toString());
			}else{
				checkType = checkType.replace(buttonView.getText().toString(), "");
			}
			
			// Exactly one label selects tab 0 or 1. Both labels joined, or none (the "" that
			// tabsOrder3 uses for all types), select tab 2.
			if(types[0].equals(checkType)){
				changeTabsBg(0);
			}else if(types[1].equals(checkType)){
				changeTabsBg(1);
			}else{
				changeTabsBg(2);
			}
		}
		
	}
	public void roderBy1(View v){
		desc1 = desc1*-1;
		loadListData("virtualItem1", desc1, checkType);
	}
	public void roderBy2(View v){
		desc2 = desc2*-1;
		loadListData("virtualItem2", desc2, checkType);
	}
	public void roderBy3(View v){
		desc3 = desc3*-1;
		loadListData("virtualItem3", desc3, checkType);
	}
	/**
	 * Tabs 1 and 2 each show one type; the last sort is kept.
	 */
	public void tabsOrder1(View v){
		checkType = types[0];
		loadListData(descKey, descInt, checkType);
		changeTabsBg(0);
	}
	public void tabsOrder2(View v){
		checkType = types[1];
		loadListData(descKey, descInt, checkType);
		changeTabsBg(1);
	}
	public void tabsOrder3(View v){
		checkType = "";
		loadListData(descKey, descInt, checkType);
		changeTabsBg(2);
	}
	
}
