/*
 * Lets the user type a search term or pick one from the saved history, then hands the term on.
 * onCreate wires the views through init. onResume reloads the history, which PublicUtil keeps as
 * one comma-separated string, and prefills the field from the "searchContent" extra. Submitting or
 * picking a term ends in backSearchText, which either returns the term to the caller or opens
 * ShopSearchActivity, as the "isBack" extra decides, and then finishes.
 */
package com.example.fruitshoping.mysearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.fruitshoping.ShopSearchActivity;
import com.example.util.PublicUtil;

public class SearchEntity extends Activity implements View.OnClickListener {
	/**
	 * Result code given to setResult when the term goes back to the caller.
	 */
	public static int SEARCHCODE = 11;
	private ImageView mySearceBack , mySearceDel;
	private EditText mySearceText;
	private ListView mySearchList;
	private TextView mySearchClearHistory , mySearceSure ,mySearTextTx;
	private LinearLayout pageHomeSearchTx;
	/**
	 * History terms from the last load; item clicks index into it by position.
	 */
	private String[] arry;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_search);
		
		init();
	}
	
	
	public void init(){
		mySearceBack = (ImageView) findViewById(R.id.mySearceBack);
		mySearceDel = (ImageView) findViewById(R.id.mySearceDel);
		pageHomeSearchTx = (LinearLayout) findViewById(R.id.pageHomeSearchTx);
		mySearceSure = (TextView) findViewById(R.id.mySearceSure);
		mySearchClearHistory = (TextView) findViewById(R.id.mySearchClearHistory);
		mySearceText = (EditText) findViewById(R.id.mySearceText);
		mySearchList = (ListView) findViewById(R.id.mySearchList);
		mySearceBack.setOnClickListener(this);
		mySearceDel.setOnClickListener(this);
		mySearceSure.setOnClickListener(this);
		mySearchClearHistory.setOnClickListener(this);
		// The hint layout hides while the field has focus, and shows again on losing focus only if
		// the field is empty.
		mySearceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					pageHomeSearchTx.setVisibility(View.GONE);
				}else{
					if("".equals(mySearceText.getText().toString())){
						pageHomeSearchTx.setVisibility(View.VISIBLE);
					}else{
						pageHomeSearchTx.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mySearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				backSearchText(arry[position]);
			}
		});
		// Screen height in pixels, read once here and used to cap the history list's height.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}
	int height = 0;
	@Override
	protected void onResume() {
		super.onResume();
		loadListData();
	}
	private void loadListData(){
		String str = PublicUtil.getSearchStr(this);
		// An empty history clears the list rather than splitting, which would yield one empty
		// item.
		if(!"".equals(str)){
			arry = str.split(",");
			ArrayAdapter<String> arryAdapter = new ArrayAdapter<String>(this,R.layout.area_list_item,arry);
			mySearchList.setAdapter(arryAdapter);
			int totalHeight = 0;
			int adaptCount = arry.length;

			// Each row is measured with unspecified width and height (measure spec 0) and the
			// heights are summed, so the list can be sized to its content.
			for (int i = 0; i < adaptCount; i++) { //循环计算所有子项的高度
				View temp = arryAdapter.getView(i, null, mySearchList);  
				temp.measure(0, 0);  
				totalHeight += temp.getMeasuredHeight();  
			}
			
			ViewGroup.LayoutParams layoutParams =  mySearchList.getLayoutParams();  
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// The height is capped at screen height minus 400 px. On a 1920 px screen, for
			// example, rows totalling 2000 px give a 1520 px list.
			layoutParams.height = totalHeight>(height-400)?(height-400):totalHeight;  
			mySearchList.setLayoutParams(layoutParams);
		}else{
			mySearchList.setAdapter(null);
		}
		// This runs on every resume, so the field is reset from the extra each time. With no
		// extras, getExtras returns null, the exception is swallowed, and the field and hint stay
		// as they were.
		try{
			mySearceText.setText(getIntent().getExtras().getString("searchContent"));
			if("".equals(mySearceText.getText().toString())){
				pageHomeSearchTx.setVisibility(View.VISIBLE);
			}else{
				pageHomeSearchTx.setVisibility(View.GONE);
			}
		}catch (Exception e) {
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mySearceBack:
			finish();
			break;
		case R.id.mySearceSure:
			// A non-empty term is saved to the history before it is handed on; an empty one only
			// shows a toast.
			if(!"".equals(mySearceText.getText().toString())){
				PublicUtil.addSearchStr(this, mySearceText.getText().toString());
				backSearchText(mySearceText.getText().toString());
			}else{
				Toast.makeText(this, R.string.my_search_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mySearceDel:
			mySearceText.setText("");
			break;
		case R.id.mySearchClearHistory:
			// Clears the stored history and the list; arry keeps its terms, but no rows remain to
			// click.
			PublicUtil.setSearchStr(this, "");
			mySearchList.setAdapter(null);
			break;
		}
	}
	
	private void backSearchText(String str){
		// A missing extra or bundle leaves isBack false, so the term opens ShopSearchActivity.
		boolean isBack = false;
		try{isBack = getIntent().getExtras().getBoolean("isBack");
		}catch(Exception e){}
		
		if(isBack){
			// The launching intent, with the term added as "searchContent", becomes the result
			// data.
			setResult(SEARCHCODE, getIntent().putExtra("searchContent", str)); 
		}else{
			Intent in = new Intent();
			in.setClass(this, ShopSearchActivity.class);
			in.putExtra("searchContent", str);
			startActivity(in);
		}
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mySearchList.setAdapter(null);
	}
	
	
}
