/*
 * Shows a sortable, filterable list of virtual-money records built in memory, each a map holding
 * an amount (virtualItem1), a yyyy-MM-dd date string (virtualItem2) and a source label
 * (virtualItem3). Every reload goes through loadListData, which records the sort key and direction
 * in descKey/descInt and hands the rows from getListData to a SimpleAdapter. checkType is shared
 * state: tab handlers replace it with one label, dialog checkboxes append or remove labels, and
 * getListData keeps only rows whose label occurs inside it. The dialog opened by the B key edits
 * beginDate and endDate, which bound the date range on the next reload.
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

/**
 * 虚拟金额明细
 */
public class VirtualMoney extends ListActivity {
	/**
	 * Tab views in tab order; index 3 is the tab that clears checkType.
	 */
	private TextView[] tabs = new TextView[4];
	private List<Map<String, Object>> listData;
	/**
	 * Per-column sort directions, each flipped between -1 and 1 on a header click, so the first
	 * click on a column sorts it ascending (order 1).
	 */
	int desc1 = -1;
	int desc2 = -1;
	int desc3 = -1;
	/**
	 * Last sort key and direction, reused by onResume, the tab handlers and the dialog so a filter
	 * change keeps the current order.
	 */
	String descKey="virtualItem2";
	int descInt=-1;
	/**
	 * Concatenated labels of the selected sources, matched by substring; empty means no source
	 * filter.
	 */
	String checkType = "";
	Date endDate = new Date();
	/**
	 * The default window starts 300 days back: 300*24*60*60*1000 = 25,920,000,000 ms, beyond int
	 * range, so the L suffix keeps the product a long.
	 */
	Date beginDate = new Date(endDate.getTime()-(300*24*60*60*1000L));
	/**
	 * Refers to the same Date as endDate at construction; the listeners assign new Dates to
	 * endDate, so nowDate keeps the opening time and caps both pickers.
	 */
	Date nowDate = endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TitleUtil.getTitleBarRightButtom(this, R.string.virtualTitleName,
				R.layout.virtual_money);
		this.tabs[0] = (TextView) findViewById(R.id.virtualTabsButton1);
		this.tabs[1] = (TextView) findViewById(R.id.virtualTabsButton2);
		this.tabs[2] = (TextView) findViewById(R.id.virtualTabsButton3);
		this.tabs[3] = (TextView) findViewById(R.id.virtualTabsButton4);
		
		// The list starts filtered to the first tab's label, although no tab background is set
		// here.
		this.checkType = this.getString(R.string.virtualTitleTabs1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads with the last sort key and direction; the first load uses the date column with
		// desc2's first value, so the first roderBy2 click reverses the order shown here.
		this.loadListData(this.descKey,this.descInt,checkType);
	}

	/**
	 * Key and order are stored before building the adapter so later reloads can repeat them; each
	 * call installs a new adapter.
	 */
	private void loadListData(final String key, final int order,String checkType) {
		descKey=key;
		descInt =order;
		SimpleAdapter adapter = new SimpleAdapter(this, this.getListData(key,order,checkType),
				R.layout.virtual_list_item, new String[] { "virtualItem1",
						"virtualItem2", "virtualItem3" }, // 字段
				new int[] { R.id.virtualItem1, R.id.virtualItem2,
						R.id.virtualItem3 });
		setListAdapter(adapter);
	}

	/**
	 * Builds five fixed rows, keeps those inside the inclusive date range and the source filter,
	 * then sorts by key when it is non-null.
	 */
	private List<? extends Map<String, ?>> getListData(final String key, final int order,String checkType) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("virtualItem1", 2888);
		map.put("virtualItem2", "2015-03-01");
		map.put("virtualItem3", "商品兑换");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("virtualItem1", 3888);
		map.put("virtualItem2", "2015-02-01");
		map.put("virtualItem3", "平台赠送");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("virtualItem1", 888);
		map.put("virtualItem2", "2015-04-01");
		map.put("virtualItem3", "充值购买");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("virtualItem1", 1888);
		map.put("virtualItem2", "2015-02-01");
		map.put("virtualItem3", "充值购买");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("virtualItem1", 28888);
		map.put("virtualItem2", "2015-05-01");
		map.put("virtualItem3", "商品兑换");
		list.add(map);
		
		// Both bounds use yyyy-MM-dd, so plain string comparison against the row dates orders them
		// chronologically.
		String  stardate = PublicUtil.getNowDateString("yyyy-MM-dd", beginDate);
		String  enddate  = PublicUtil.getNowDateString("yyyy-MM-dd", endDate);

		// A row passes when its label is a substring of checkType, so a checkType holding two
		// concatenated labels lets rows of either source through.
		if (!"".equals(checkType)) {
			List<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list) {
				if (checkType.indexOf(m.get("virtualItem3").toString())!=-1  
					&&  stardate.compareTo((String) m.get("virtualItem2"))<=0
					&& enddate.compareTo((String) m.get("virtualItem2"))>=0
						)
					 backList.add(m);
			}
			list=backList;
		}else{ 
			List<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list) {
				if (stardate.compareTo((String) m.get("virtualItem2"))<=0
						&& enddate.compareTo((String) m.get("virtualItem2"))>=0)
					backList.add(m);
			}
			list=backList;
		}
		
		// A null key leaves rows in their filtered order.
		if (key != null) {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> object1,
						Map<String, Object> object2) {
					// Strings compare lexically times order; Integers give order when greater, 0
					// when equal, -order otherwise; other types count as equal. Example: amounts
					// 888 vs 2888 with order -1 are not greater and not equal, so -1*-1 = 1 puts
					// 2888 first.
					return object1.get(key) instanceof String ? ((String) object1
							.get(key)).compareTo((String) object2.get(key))
							* order
							: object1.get(key) instanceof Integer ? ((Integer) object1
							.get(key)) > ((Integer) object2.get(key)) ? order*1
									: ((Integer) object1.get(key)).equals(object2
											.get(key)) ? 0
											: order * (-1) : 0;
				}
			});

		}

		return list;
	}

	/**
	 * Clears every tab background, then highlights index, which must be 0 to 3.
	 */
	private void changeTabsBg(int index) {
		for (int i = 0; i < this.tabs.length; i++) {
			this.tabs[i].setBackgroundResource(0);
		}
		this.tabs[index].setBackgroundResource(R.drawable.virtual_tabs_bg);
	}
	@SuppressLint("NewApi") @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes, B opens the filter dialog; both still pass the key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_B) {
			LayoutInflater inflater = this.getLayoutInflater();
			View layout = inflater.inflate(R.layout.virtual_money_dialog,
					(ViewGroup) findViewById(R.id.virtual_dialog_layout));
			DatePicker dpSta = (DatePicker) layout.findViewById(R.id.virtualBeginDate);
			DatePicker dpEnd = (DatePicker) layout.findViewById(R.id.virtualEndDate);
			
			
			// getYear counts from 1900, hence the +1900; getMonth is zero-based, as init expects.
			dpSta.init(this.beginDate.getYear() + 1900, this.beginDate.getMonth(),this.beginDate.getDate()
					, new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
					try {
						// monthOfYear is zero-based, so it is raised by 1 before the string is
						// parsed with yyyy-MM-dd; on a parse failure the message is shown and
						// beginDate keeps its old value.
						int m = monthOfYear + 1;
						VirtualMoney.this.beginDate = PublicUtil
								.getNowDate( "yyyy-MM-dd", year + "-" +
										(m > 10 ? m : "0" + m) + "-" + dayOfMonth);
					} catch (ParseException e) {
						Toast.makeText(VirtualMoney.this, e.getMessage(), 0)
								.show();
					}
				}
			});
			// Neither bound can be set past the time the screen was opened.
			dpSta.setMaxDate(nowDate.getTime());

			dpEnd.init(this.endDate.getYear() + 1900,this.endDate.getMonth(), this.endDate.getDate(),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
					try {
						int m = monthOfYear + 1;
						VirtualMoney.this.endDate = PublicUtil
								.getNowDate("yyyy-MM-dd", year + "-" +
										(m > 10 ? m : "0" + m) + "-" + dayOfMonth);
					} catch (ParseException e) {
						Toast.makeText(VirtualMoney.this, e.getMessage(), 0)
								.show();
					}
				}
			});
			dpEnd.setMaxDate(nowDate.getTime());
			

			CheckBox cb1 = (CheckBox) layout.findViewById(R.id.virtualCheckBox1);
			CheckBox cb2 = (CheckBox) layout.findViewById(R.id.virtualCheckBox2);
			CheckBox cb3 = (CheckBox) layout.findViewById(R.id.virtualCheckBox3);
			// Listeners are attached before setChecked, so a box checked below runs
			// checkBoxChange, which appends nothing because its label is already present but does
			// recompute the tab highlight.
			cb1.setOnCheckedChangeListener(new checkBoxChange());
			cb2.setOnCheckedChangeListener(new checkBoxChange());
			cb3.setOnCheckedChangeListener(new checkBoxChange());
			cb1.setChecked(this.checkType.indexOf(this.getString(R.string.virtualTitleTabs1))>-1);
			cb2.setChecked(this.checkType.indexOf(this.getString(R.string.virtualTitleTabs2))>-1);
			cb3.setChecked(this.checkType.indexOf(this.getString(R.string.virtualTitleTabs3))>-1);

			// No buttons are set and the dialog is not cancelable; the back-key listener is what
			// reloads the list with the new filter and dates and dismisses it.
			AlertDialog.Builder ad = new AlertDialog.Builder(this).setView(layout);
			ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						VirtualMoney.this.loadListData(VirtualMoney.this.descKey, VirtualMoney.this.descInt, VirtualMoney.this.checkType);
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

	/**
	 * Each column keeps its own direction, so returning to a column reverses whatever order it
	 * last had.
	 */
	public void roderBy1(View v) {
		this.desc1=this.desc1*-1;
		this.loadListData("virtualItem1", this.desc1,checkType);
	}

	public void roderBy2(View v) {
		this.desc2=this.desc2*-1;
		this.loadListData("virtualItem2", this.desc2,checkType);
	}

	public void roderBy3(View v) {
		this.desc3=this.desc3*-1;
		this.loadListData("virtualItem3", this.desc3,checkType);
	}

	/**
	 * Tabs replace the whole filter with one label and keep the current sort.
	 */
	public void tabsOrder1(View v) {
		this.checkType =this.getString(R.string.virtualTitleTabs1);
		this.loadListData(this.descKey, this.descInt,this.checkType);
		
		this.changeTabsBg(0);
	}

	public void tabsOrder2(View v) {
		this.checkType =this.getString(R.string.virtualTitleTabs2);
		this.loadListData(this.descKey, this.descInt,this.checkType);
		
		this.changeTabsBg(1);
	}

	public void tabsOrder3(View v) {
		this.checkType =this.getString(R.string.virtualTitleTabs3);
		this.loadListData(this.descKey, this.descInt,this.checkType);
		
		this.changeTabsBg(2);
	}

	/**
	 * An empty checkType turns off the source filter; the date range still applies.
	 */
	public void tabsOrder4(View v) {
		this.checkType ="";
		this.loadListData(this.descKey, this.descInt,this.checkType);
		
		this.changeTabsBg(3);
	}
	//筛选条件
	public class checkBoxChange implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				VirtualMoney.this.checkType +=(VirtualMoney.this.checkType.indexOf(buttonView.getText().toString())!=-1?""
						:buttonView.getText().toString());
			}else{
				VirtualMoney.this.checkType =VirtualMoney.this.checkType.replace(buttonView.getText().toString(), "");
			}
			if (VirtualMoney.this.getString(R.string.virtualTitleTabs1).equals(VirtualMoney.this.checkType)) {
				VirtualMoney.this.changeTabsBg(0);
			}else if (VirtualMoney.this.getString(R.string.virtualTitleTabs2).equals(VirtualMoney.this.checkType)) {
				VirtualMoney.this.changeTabsBg(1);
			}else if (VirtualMoney.this.getString(R.string.virtualTitleTabs3).equals(VirtualMoney.this.checkType)) {
				VirtualMoney.this.changeTabsBg(2);
			}else{
				VirtualMoney.this.changeTabsBg(3);
			}
		}
	}
}
