/*
 * Shows a paged list of shops that can be filtered by area, under four tabs. The first tab loads
 * all shops. The third tab toggles a two-level area picker: the left list holds top-level areas
 * and the right list holds the children of the chosen one. Picking a child area reloads the shop
 * list for that area. Pull-to-refresh and load-more repeat whichever query last ran, recorded in
 * nowMethod, nowQy and nowPage. loadData then either replaces arry and the adapter (refresh) or
 * appends a page to them (load more).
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.MyTaskUtil;
import com.example.entity.PageInformation;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.getadapter.QueryShopAdapter;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class QueryShopListFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "QueryShopListFragment";
	/**
	 * One view per tab, indexed 0 to 3 to match nowCheckTabs and the order of the four cases in
	 * onClick.
	 */
	private TextView[] tabs = new TextView[4];
	private int nowCheckTabs = 0;//当前选中的TAB号
	private LinearLayout queryShopContentLayout,
						 queryShopAreaLayout;
	private ListView areaLeft,areaRight;
	/**
	 * Each method name goes in the first row of the task argument, and nowMethod is compared
	 * against these names to choose which query a refresh or load repeats.
	 */
	private String webServiceMethod1 = "GetShopHead";
	private AutoListView showShopList;
	/**
	 * arry holds every shop row shown so far, in list order; arryArea1 holds the top-level areas;
	 * arryArea2 holds the children of the last top-level area fetched.
	 */
	private JSONArray arry,arryArea1,arryArea2;
	QueryShopAdapter showShopAdpter;
	/**
	 * Rebuilt by every list request, so they always describe the latest request sent.
	 */
	private String[] keys,values;
	private String webServiceMethod2 = "GetArea",
				   webServiceMethod3 = "GetShopHeadArea";
	/**
	 * nowQy is the area ID last picked in the right list, reused by refresh and load while
	 * nowMethod is the area query.
	 */
	private String nowMethod,nowQy;//当前执行的任务方法名称
	/**
	 * One-based page index sent as Pageindex; reset to 1 whenever a new query starts.
	 */
	private int nowPage = 1;
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.query_shop_activity, null);
		tabs[0] = (TextView)view.findViewById(R.id.queryShopTabsButton1);
		tabs[1] = (TextView)view.findViewById(R.id.queryShopTabsButton2);
		tabs[2] = (TextView)view.findViewById(R.id.queryShopTabsButton3);
		tabs[3] = (TextView)view.findViewById(R.id.queryShopTabsButton4);		
		queryShopContentLayout = (LinearLayout)view.findViewById(R.id.queryShopContentLayout);		
		queryShopAreaLayout = (LinearLayout)view.findViewById(R.id.queryShopAreaLayout);
		areaLeft = (ListView)view.findViewById(R.id.areaLeft);
		areaRight = (ListView)view.findViewById(R.id.areaRight);
		showShopList = (AutoListView)view.findViewById(R.id.showShopList); 
		showShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				try {
					//列表首项为刷新头部
					position--;
					// Tapping the third row gives position 3, which becomes 2 after the decrement
					// and opens arry[2].
					JSONObject checkJson = arry.getJSONObject(position);
					Intent in = new Intent();
					// The shop's ShopID is passed under the extra key "id".
					in.putExtra("id", checkJson.getString("ShopID"));
					in.setClass(getActivity(), QueryShopInformation.class);
					startActivity(in);
				} catch (JSONException e) {
					Log.e("JSONException", e.getMessage());
				}
			}
		});
		
		showShopList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// nowMethod is already set by the first loadListData call in onCreateView, so the
				// equals check has a value on the first refresh.
				nowPage = 1;
				if(nowMethod.equals(webServiceMethod1)){
					loadListData(nowPage + "", false);
				}else if(nowMethod.equals(webServiceMethod3)){
					loadShopAreaList(nowQy, nowPage + "",false);
				}								
			}
		});
		
		showShopList.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The page is advanced before the request; if the response fails, loadData's catch
				// block steps it back so the same page is requested next time.
				nowPage++;
				if(nowMethod.equals(webServiceMethod1)){					
					loadListData(nowPage + "",true);
				}else if(nowMethod.equals(webServiceMethod3)){
					loadShopAreaList(nowQy,nowPage + "",true);
				}
			}
		});
		
		areaLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Remembers the highlighted row across clicks, so only the latest choice keeps the
			// border colour.
			View view;//上次选中的视图
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					if(view!=null){
						//恢复背景
						view.setBackgroundResource(R.color.white);
					}
					//改变视图
					v.setBackgroundResource(R.color.borderColor);
					//替换视图
					view = v;
					// Left list positions match arryArea1 indexes because its adapter is built
					// from that array in order.
					loadArea2Data(arryArea1.getJSONObject(position).getString("ID"));
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}
		});
		
		areaRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// Choosing a child area closes the picker and starts a filtered list at page
					// 1, replacing the current rows.
					queryShopAreaLayout.setVisibility(View.GONE);
					queryShopContentLayout.setVisibility(View.VISIBLE);
					nowQy = arryArea2.getJSONObject(position).getString("ID");
					nowPage = 1;//重置
					loadShopAreaList(nowQy, nowPage + "",false);
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}
		});
		int num = tabs.length;
		for (int i = 0; i < num; i++) {
			tabs[i].setOnClickListener(this);
		}
		new TitleEntity(getActivity(), view, false, true, false, R.string.bottom_buttom_text4);
		// The first load is a refresh (fly false), so the adapter exists before any load-more can
		// append to it.
		loadListData(nowPage + "",false);
		tabs[nowCheckTabs].setTextColor(getResources().getColor(
				R.color.checkColor));
		return view;
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	/**
	 * yeshu is the page number as text; fly true appends the page, false replaces the list. Adds
	 * AreaID to the paging parameters.
	 */
	protected void loadShopAreaList(String ID,String yeshu,boolean fly) {
		keys = new String[]{"Pageindex", "PageQty", "AreaID"};
		values = new String[]{yeshu, PageInformation.showNumber, ID};
		nowMethod = webServiceMethod3;
		loadData(webServiceMethod3, keys, values,fly);
	}

	/**
	 * Same as loadShopAreaList but without AreaID, so it lists every shop.
	 */
	private void loadListData(String yeshu,boolean fly) {
		keys = new String[]{"Pageindex", "PageQty"};
		values = new String[]{yeshu, PageInformation.showNumber};
		nowMethod = webServiceMethod1;
		loadData(webServiceMethod1, keys, values,fly);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(String method,String[] kes,String[] values2,boolean fly){
		// The task receives three rows: method name, keys and values. The fly flag passed to
		// MyTaskUtil comes back in the two-argument callback, which is the only one this request
		// fills in.
		new MyTaskUtil(getActivity(), new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json) {
				
			}
	
			@Override
			public void onMyTaskListener(JSONObject json,boolean fly) {
				try {
					 JSONArray arryN = json.getJSONArray("result");
					 // Load more appends to arry and reuses the existing adapter.
					 if(fly){
						 showShopList.onLoadComplete();
						 //合并JSONARRY到ARRY
						 arry = PublicUtil.jsonArryAddJsonArry(arry, arryN);
						 showShopAdpter.setArry(arry);						 
					 }else{
						 // Refresh discards earlier pages and builds a new adapter. The cast means
						 // the host activity must be a ShowShopActivity.
						 showShopList.onRefreshComplete();
						 arry = arryN;
						 showShopAdpter = new QueryShopAdapter((ShowShopActivity)getActivity(), arry);
						 showShopList.setAdapter(showShopAdpter); 
					 }
					 // Reports to the list view how many rows this page returned, for example 0
					 // when the page is past the end.
					 showShopList.setResultSize(arryN.length());
					 // Only the append path needs a notify, because setAdapter already binds the
					 // new data on refresh.
					 if(fly){
						 showShopAdpter.notifyDataSetChanged();
					 }
				} catch (Exception e) {
					// Any parse or view failure is shown as a generic service error and leaves the
					// current list unchanged; the refresh or load still ends, and a failed page is
					// asked for again by the next load.
					if(fly){showShopList.onLoadComplete();nowPage--;}else showShopList.onRefreshComplete();
					// The fragment may be detached by the time the response arrives, so no toast
					// is shown without an activity.
					if(getActivity()!=null)Toast.makeText(getActivity(), R.string.serviceDataError, Toast.LENGTH_SHORT).show();
				}
			}
		},fly).execute(new String[][]{{method},kes,values2});	
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Each case first resets the previously selected tab to black, then highlights the new one
		// and records its index.
		switch (v.getId()) {
		case R.id.queryShopTabsButton1:
			//恢复之前选中TAB的颜色
			tabs[nowCheckTabs].setTextColor(getResources().
			getColor(R.color.black));
			nowCheckTabs = 0;
			tabs[nowCheckTabs].setTextColor(getResources().
				getColor(R.color.checkColor));
			// The first tab reloads all shops from page 1, dropping any area filter, and shows the
			// list again if the area panel is open.
			queryShopAreaLayout.setVisibility(View.GONE);
			queryShopContentLayout.setVisibility(View.VISIBLE);
			nowPage = 1;//重置页码
			loadListData(nowPage + "",false);
			break;
		// The second and fourth tabs only move the highlight and load nothing.
		case R.id.queryShopTabsButton2:
			//恢复之前选中TAB的颜色
			tabs[nowCheckTabs].setTextColor(getResources().
			getColor(R.color.black));
			nowCheckTabs = 1;
			tabs[nowCheckTabs].setTextColor(getResources().
				getColor(R.color.checkColor));
			break;
		case R.id.queryShopTabsButton3:
			//恢复之前选中TAB的颜色
			tabs[nowCheckTabs].setTextColor(getResources().
			getColor(R.color.black));
			nowCheckTabs = 2;
			tabs[nowCheckTabs].setTextColor(getResources().
				getColor(R.color.checkColor));
			//切换画面布局
			if(queryShopAreaLayout.getVisibility() == View.GONE){
				queryShopAreaLayout.setVisibility(View.VISIBLE);
				queryShopContentLayout.setVisibility(View.GONE);
				//说明是第一次加载，判断有没有加载过
				if(arryArea1 == null){
					// ParentID 0 asks for top-level areas. This request has no fly flag, so its
					// result arrives in the one-argument callback.
					new MyTaskUtil(getActivity(), new OnMyTaskListener() {
						@Override
						public void onMyTaskListener(JSONObject json,boolean fly) {
							
						}
						@Override
						public void onMyTaskListener(JSONObject json) {
							try {
								arryArea1 = json.getJSONArray("result");
								String[] areaStr = new String[arryArea1.length()];						
								int num = arryArea1.length();
								for (int i = 0; i < num; i++) {
									areaStr[i] = arryArea1.getJSONObject(i).getString("AreaName");
								}
								areaLeft.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.area_list_item, areaStr));
								//第一次加载主动注入数据
								if(arryArea1.length()>0){
									// Fills the right list with the first area's children straight
									// away; the first left row is not highlighted by this.
									loadArea2Data(arryArea1.getJSONObject(0).getString("ID"));
								}
							} catch (Exception e) {
								if(getActivity()!=null)PublicUtil.showToast(getActivity(), e.getMessage());
							}
						}
					}).execute(new String[][]{{webServiceMethod2},{"ParentID"},{0+""}});
				}
			} else{
				// Closing the picker shows the list as it was, without reloading it.
				queryShopAreaLayout.setVisibility(View.GONE);
				queryShopContentLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.queryShopTabsButton4:
			//恢复之前选中TAB的颜色
			tabs[nowCheckTabs].setTextColor(getResources().
			getColor(R.color.black));
			nowCheckTabs = 3;
			tabs[nowCheckTabs].setTextColor(getResources().
				getColor(R.color.checkColor));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取区域2内容
	 */
	private void loadArea2Data(String ID) throws Exception{
		// Replaces arryArea2 and the right adapter with the children of ID. Failures inside the
		// callback are shown as a toast rather than thrown to the caller.
		new MyTaskUtil(getActivity(), new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json,boolean fly) {
				
			}
			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					arryArea2 = json.getJSONArray("result");
					String[] areaStr = new String[arryArea2.length()];						
					int num = arryArea2.length();
					for (int i = 0; i < num; i++) {
						areaStr[i] = arryArea2.getJSONObject(i).getString("AreaName");
					}
					areaRight.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.area_list_item2, areaStr));
				} catch (Exception e) {
					if(getActivity()!=null)PublicUtil.showToast(getActivity(), e.getMessage());
				}
			}
		}).execute(new String[][]{{webServiceMethod2},{"ParentID"},{ID}});
	}
	
	@Override
	public void onDestroy() {
		// Detaches the adapter from the list before the fragment is torn down.
		showShopList.setAdapter(null);		
		super.onDestroy();
	}
	
}
