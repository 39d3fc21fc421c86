/*
 * Lists goods page by page inside ShowShopActivity, sorted by one of three tabs and optionally
 * limited to one goods class and a query string. Every request goes through loadData, which hands
 * a method name, the keys array and the shared values array to MyTaskUtil with this fragment as
 * listener. onMyTaskListener then either replaces arry and the adapter (refresh, fly false) or
 * appends the new page to arry (load more, fly true). The fields values, nowPage, checkTab,
 * orderby, code and querywhereStr are shared state that each loadListData overload rewrites before
 * sending, so the last change to them decides the next request.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.MyTaskUtil;
import com.example.entity.PageInformation;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.SearchEntity;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.getadapter.ShowShopAdapter;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShopListFragment extends Fragment implements View.OnClickListener, OnMyTaskListener{
	public static String TAG="ShopListFragment";
	private JSONArray arry;
	private View view;
	private TextView[] tabs=new TextView[3];
	private String webServiceMethod="GetGoodsPage",webServiceMethod2="QueryGoodsPage";
	private String webServiceMethod3="GetClassGoodsPage";
	private AutoListView showShopList;

	private int checkTab=0;
	private int[] orderby={0,0,0};
	/**
	 * The sort value sent is queryWhere[orderby[checkTab]][checkTab]: the tab picks the column and
	 * its orderby entry (0 or 1) picks the row. For example, tab 1 sends "5" at first and "1"
	 * after one more tap on it.
	 */
	private String[][] queryWhere={{"2","6","4"},{"1","5","3"}};
	private String querywhereStr="";
	private ShowShopAdapter showShopAdpter;
	private TitleEntity titleEntity;
	/**
	 * JSON text holding ClassName and id that limits the list to one class; while null, class "0"
	 * is sent and the title is left as it is.
	 */
	private String code=null;
	/**
	 * keys and values are parallel arrays: index 0 page, 1 page size, 2 sort, 3 query, 4 class.
	 * The load methods overwrite every entry except values[1] before each request.
	 */
	private String[] keys={"Pageindex","PageQty","Stor","Query","Class"},values={"1",PageInformation.showNumber,queryWhere[orderby[checkTab]][checkTab],querywhereStr,"0"};
	private String[] keyss={"Pageindex","PageQty","Stor","Class"},valuess={"1",PageInformation.showNumber,queryWhere[orderby[checkTab]][checkTab],""};
	
	private EditText shopSeachText;
	/**
	 * Page of the last request; load-more asks for nowPage+1, and a failed load steps it back by
	 * one.
	 */
	private int nowPage=1;
	
	@SuppressLint("NewApi")
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop_list_fragment, null);
		tabs[0]=(TextView) view.findViewById(R.id.shopListOrder1);
		tabs[1]=(TextView) view.findViewById(R.id.shopListOrder2);
		tabs[2]=(TextView) view.findViewById(R.id.shopListOrder3);
		/***************进行设置******************/
		showShopList=(AutoListView) view.findViewById(R.id.showShopList);
		showShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The offset of one lines the first goods row up with index 0 of arry.
			public void onItemClick(AdapterView<?> arg0, View fly, int position,long arg3) {checkImagePosition(position-1);}
		});
		/***************上下页设置************************************/
		showShopList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 with the current tab, query and class.
				loadListData();
			}
		});
		showShopList.setOnLoadListener(new AutoListView.OnLoadListener() {
			public void onLoad() {
				loadListData(nowPage+1);
			}
		});
		
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);

		tabs[2].setOnClickListener(this);
		titleEntity=new TitleEntity(getActivity(), view, true, true, false, R.string.bottom_buttom_text1);
		titleEntity.setBackImg(R.drawable.my_search_img);
		titleEntity.setSearchImg(R.drawable.my_class_img);
		titleEntity.setBackClickListener(this);
		titleEntity.setSearchClickListener(this);
		querywhereStr="";
		
		
		// The first load happens when the view is created, so a code set through setCode before
		// this point is used without a separate reload.
		loadListData();
		// With checkTab as both old and new tab, this only colours the current tab.
		changeCheckColor(checkTab);
		return view;
	}
	/**
	 * 设置数据
	 */
	public void loadListData(){
		// Always restarts at page 1 as a refresh (fly false), so the reply replaces the list
		// instead of extending it.
		if(code==null){
			values[0]="1";nowPage=1;
			values[2]=queryWhere[orderby[checkTab]][checkTab];
			values[3]=querywhereStr;
			values[4]="0";
			loadData(webServiceMethod2, keys, values, false);
		}else{
			try {
				// getString throws JSONException when ClassName or id is missing; then only a log
				// entry is written and no request is sent.
				JSONObject js=new JSONObject(code);
				titleEntity.setTitleName(js.getString("ClassName"));
				values[0]="1";nowPage=1;
				values[2]=queryWhere[orderby[checkTab]][checkTab];
				values[3]=querywhereStr;
				values[4]=js.getString("id");
				loadData(webServiceMethod2, keys, values, false);
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
		}
		
	}
	/**
	 * Requests a given page as a load-more (fly true); nowPage is set before the reply arrives so
	 * that the failure path can step it back.
	 */
	private void loadListData(int nowPage){
		if(code==null){
			this.nowPage=nowPage;
			values[0]=nowPage+"";
			values[2]=queryWhere[orderby[checkTab]][checkTab];
			values[3]=querywhereStr;
			values[4]="0";
			loadData(webServiceMethod2,keys, values, true);
		}else{
			try {
				this.nowPage=nowPage;
				values[0]=nowPage+"";
				values[2]=queryWhere[orderby[checkTab]][checkTab];
				values[3]=querywhereStr;
				values[4]=new JSONObject(code).getString("id");
				loadData(webServiceMethod2,keys, values, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	private void loadData(String  method,String[] keyss, String[] valuess,boolean fly){
		// fly tells the reply handler whether to append the page (true) or replace the list
		// (false).
		MyTaskUtil myTaskUtil=new MyTaskUtil(getActivity(),this, fly);
		myTaskUtil.execute(new String[][]{{method},keyss,valuess});
	}
	
	public void onResume() {
		super.onResume();
	};
	private void changeCheckColor(int position){
		// checkTab must still hold the previous tab here: it turns black and the new position gets
		// the highlight colour, which is why onClick calls this before updating checkTab.
		tabs[checkTab].setTextColor(getActivity().getResources().getColor(R.color.black));
		tabs[position].setTextColor(getActivity().getResources().getColor(R.color.checkColor));
	}
	
	public void checkImagePosition(int position){
		Intent intent=new Intent();
		intent.setClass(getActivity(), ShowShopInformation.class);//ShowShopInformation.java
		try {
			// JSONArray throws JSONException for an out-of-range index as well as for a missing
			// field, so both end in the log without opening the detail screen.
			intent.putExtra("id", arry.getJSONObject(position).getString("ID"));
			startActivity(intent);// 头部、底部行不是商品：不打开详情
		} catch (JSONException e) {Log.e("JSONERROR", e.getMessage());}
	}
	private void loadListData(String str){
		querywhereStr=str;
		loadListData();
	}
	public JSONArray getArry() {
		return arry;
	}
	public void onClick(View view) {
		switch (view.getId()) {
			// Tapping a tab selects it and flips its orderby between 0 and 1, so a second tap on
			// the same tab switches to the other sort value and reloads from page 1.
			case R.id.shopListOrder1:changeCheckColor(0);checkTab=0;
									  orderby[0]=(orderby[0]==0?1:0);
									  loadListData();break;
			case R.id.shopListOrder2:changeCheckColor(1);orderby[1]=(orderby[1]==0?1:0);checkTab=1;
									  loadListData();break;
			case R.id.shopListOrder3:changeCheckColor(2);checkTab=2;orderby[2]=(orderby[2]==0?1:0);
									  loadListData();break;
			case R.id.head_shop_TitleBackBtn:
					        // Opens the class picker for a result; its answer comes back through
					        // onActivityResult.
					        Intent intent1=new Intent();intent1.setClass(getActivity(),ShopClassActivity.class);
					        startActivityForResult(intent1, ShopClassActivity.SHOPCLASSCODE);break;
			case R.id.mySearceBack:
					        Intent intent=new Intent();
							intent.setClass(getActivity(),SearchEntity.class);
							intent.putExtra("searchContent",querywhereStr);
							startActivity(intent);break;
		}
		
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void onDestroy() {
		super.onDestroy();

		showShopList.setAdapter(null);
	}
	public void onMyTaskListener(JSONObject json){
	}
	/**
	 * 从ShopClassActivity调回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by the resultCode the started screen sets, not by requestCode. A
		// newly picked class clears the query text so the class is listed unfiltered.
		if(resultCode==ShopClassActivity.SHOPCLASSCODE){
			querywhereStr="";
			code=data.getExtras().getString("shopClass");
			loadListData();
		}else if(resultCode==SearchEntity.SEARCHCODE){
			// A search keeps the current class and only swaps the query text.
			querywhereStr=data.getExtras().getString("searchContent");
			loadListData();
		}
	}
	/**
	 * 对网站返回数据进行处理
	 */
	public void onMyTaskListener(JSONObject json, boolean fly) {
		// Any error in the reply, including a missing "result" array, shows a toast instead of
		// throwing; the refresh or load still ends, and a failed page is asked for again.
		try {
			// A reply without a "result" array throws here, before any list state changes.
			JSONArray arryN=json.getJSONArray("result");
			if(fly){
				showShopList.onLoadComplete();
				// Load more: arry becomes the pages held so far plus this one. This branch needs
				// showShopAdpter, which exists only after a refresh has succeeded.
				arry=PublicUtil.jsonArryAddJsonArry(arry, arryN);
				showShopAdpter.setArry(arry);
			}else{
				showShopList.onRefreshComplete();
				arry=arryN;
				// Refresh builds a new adapter each time; the cast requires the host activity to
				// be ShowShopActivity, and a failing cast lands in the catch below.
				showShopAdpter = new ShowShopAdapter((ShowShopActivity)getActivity(),arry);  //来自com.example.getadapter.ShowShopAdapter
				showShopList.setAdapter(showShopAdpter);
			}
			// Passes the length of this page alone, not the total now held in arry.
			showShopList.setResultSize(arryN.length());
			if(fly){
				// Only appends need a notify; a refresh has already attached a fresh adapter.
				showShopAdpter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			if(fly){showShopList.onLoadComplete();nowPage--;}else showShopList.onRefreshComplete();
			if(getActivity()!=null)Toast.makeText(getActivity(), R.string.serviceDataError, Toast.LENGTH_SHORT).show();
		}
	}
}
