/*
 * Shows goods that match a search text received in the "searchContent" extra, with three sort tabs
 * and a paged list, but without a class filter, since values[4] stays "0". loadListData copies
 * page, sort and query into the shared values array and sends QueryGoodsPage through MyTaskUtil.
 * An inline listener replaces the list on a refresh and appends on a load. Focusing the search box
 * opens SearchEntity for a new query, which returns through onActivityResult and reloads from page
 * 1.
 */
package com.example.fruitshoping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.MyTaskUtil;
import com.example.entity.PageInformation;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.SearchEntity;
import com.example.getadapter.ShowShopAdapter;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSearchActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener{
	private TextView[] tabs=new TextView[3];
	private AutoListView showShopList;
	private int checkTab=0;
	/**
	 * orderby starts at 1 for tab 0, so the first request sends queryWhere[1][0], which is "1". In
	 * general the value is queryWhere[orderby[checkTab]][checkTab].
	 */
	private int[] orderby={1,0,0};
	private String[][] queryWhere={{"2","6","4"},{"1","5","3"}};
	private String querywhereStr="";
	private ShowShopAdapter showShopAdpter;
	private EditText pageHomeSearch;
	private String webServiceMethod2="QueryGoodsPage";
	/**
	 * values follows the order of keys: page, page size, sort, query, class; only page, sort and
	 * query are rewritten per request.
	 */
	private String[] keys={"Pageindex","PageQty","Stor","Query","Class"},values={"1",PageInformation.showNumber,queryWhere[orderby[checkTab]][checkTab],querywhereStr,"0"};
	private JSONArray arry;
	private ImageView mySearceBack;
	/**
	 * Page last requested; onLoad raises it before the request and the failure path lowers it
	 * again.
	 */
	private int nowPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_search);
		pageHomeSearch=(EditText) findViewById(R.id.pageHomeSearch);
		mySearceBack=(ImageView) findViewById(R.id.mySearceBack);
		tabs[0]=(TextView) findViewById(R.id.shopListOrder1);
		tabs[1]=(TextView) findViewById(R.id.shopListOrder2);
		tabs[2]=(TextView) findViewById(R.id.shopListOrder3);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		tabs[2].setOnClickListener(this);
		/***************进行设置******************/
		showShopList=(AutoListView) findViewById(R.id.showShopList);
		showShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The offset of one lines the first goods row up with index 0 of arry.
			public void onItemClick(AdapterView<?> arg0, View fly, int position,long arg3) {checkImagePosition(position-1);}
		});
		/***************上下页设置************************************/
		showShopList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {nowPage=1;loadListData(nowPage, false);}
		});
		showShopList.setOnLoadListener(new AutoListView.OnLoadListener() {
			// Load more asks for the next page, for example 2 after the first, and appends it to
			// what is shown.
			public void onLoad() {nowPage++;loadListData(nowPage, true);}
		});
		pageHomeSearch.setOnFocusChangeListener(this);
		mySearceBack.setOnClickListener(this);
		
		// getExtras() must be non-null here, so this activity has to be started with the
		// searchContent extra.
		querywhereStr=getIntent().getExtras().getString("searchContent");pageHomeSearch.setText(querywhereStr);
		values[3]=querywhereStr;
		loadListData(nowPage, false);
		changeCheckColor(checkTab);
	}
	protected void loadListData(int pageIndex,boolean fly){
		// Sort and query are read from the current state at call time, so tab and orderby changes
		// must be made before calling.
		values[0]=pageIndex+"";
		values[2]=queryWhere[orderby[checkTab]][checkTab];
		values[3]=querywhereStr;
		new MyTaskUtil(this, new OnMyTaskListener() {
			public void onMyTaskListener(JSONObject json) {}
			public void onMyTaskListener(JSONObject json, boolean fly) {
				try {
					JSONArray arryN=json.getJSONArray("result");
					// This branch needs showShopAdpter, which only a successful refresh creates.
					if(fly){
						showShopList.onLoadComplete();
						arry=PublicUtil.jsonArryAddJsonArry(arry, arryN);
						showShopAdpter.setArry(arry);
					}else{
						showShopList.onRefreshComplete();
						arry=arryN;
						// Refresh replaces both the data and the adapter.
						showShopAdpter = new ShowShopAdapter(getBaseContext(),arry);  //来自com.example.getadapter.ShowShopAdapter
						showShopList.setAdapter(showShopAdpter);
					}
					// Reports the size of this page only, not the total in arry.
					showShopList.setResultSize(arryN.length());
					if(fly){
						showShopAdpter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// 回复有误也结束刷新或加载；失败的那一页下次再取
					if(fly){showShopList.onLoadComplete();nowPage--;}else showShopList.onRefreshComplete();
					Toast.makeText(getBaseContext(), R.string.serviceDataError, Toast.LENGTH_SHORT).show();
				}
			}
		}, fly).execute(new String[][]{{webServiceMethod2},keys, values});
	}
	public void onFocusChange(View arg0, boolean arg1) {
		switch (arg0.getId()) {
			// Focus is cleared first so the box can gain focus again later; without that, a second
			// tap would not fire this listener and would not reopen the search.
			case R.id.pageHomeSearch:if(arg1){pageHomeSearch.clearFocus();
						Intent intent=new Intent();intent.setClass(ShopSearchActivity.this,SearchEntity.class);
						intent.putExtra("isBack", true);startActivityForResult(intent, SearchEntity.SEARCHCODE);}break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chosen by resultCode; a new query resets to page 1 and replaces the list.
		if(resultCode==SearchEntity.SEARCHCODE){
			querywhereStr=data.getExtras().getString("searchContent");
			pageHomeSearch.setText(querywhereStr);nowPage=1;
			loadListData(nowPage, false);
		}
	}
	public void onClick(View view) 
	{
		switch (view.getId()) {
			// changeCheckColor runs while checkTab still holds the old tab so it can turn that tab
			// black; the tapped tab then flips its orderby and the list reloads from page 1.
			case R.id.shopListOrder1:changeCheckColor(0);checkTab=0;orderby[0]=(orderby[0]==0?1:0);
									  nowPage=1;loadListData(nowPage, false);break;
			case R.id.shopListOrder2:changeCheckColor(1);orderby[1]=(orderby[1]==0?1:0);checkTab=1;
									  nowPage=1;loadListData(nowPage, false);break;
			case R.id.shopListOrder3:changeCheckColor(2);checkTab=2;orderby[2]=(orderby[2]==0?1:0);
									  nowPage=1;loadListData(nowPage, false);break;
			case R.id.mySearceBack:finish();break;
		}
	}
	private void changeCheckColor(int position){
		tabs[checkTab].setTextColor(getResources().getColor(R.color.black));
		tabs[position].setTextColor(getResources().getColor(R.color.checkColor));
	}
	public void checkImagePosition(int position){
		Intent intent=new Intent();intent.setClass(this, ShowShopInformation.class);//ShowShopInformation.java
		// JSONArray throws for an out-of-range index too, so a position of -1 ends in the log
		// without opening the detail screen.
		try {intent.putExtra("id", arry.getJSONObject(position).getString("ID"));startActivity(intent);} catch (JSONException e) {Log.e("JSONERROR", e.getMessage());}
	}
}
