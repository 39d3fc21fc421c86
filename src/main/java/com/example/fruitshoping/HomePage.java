/*
 * Fragment that builds the shop's home screen: it binds a carousel, four recommended-item images,
 * eight shortcut images and a twelve-slot product grid, then fills them from web-service replies.
 * loadData runs on creation and on each pull-to-refresh, and starts three background requests.
 * Their replies land in the fields arry3 (carousel), arry2 (recommended) and arry (grid); the
 * inner myTask routes its reply by a numeric tag passed as the first parameter. Clicks on
 * recommended or grid slots read those same arrays to open a product page by id. Shortcut clicks
 * and the search field hand off to the hosting ShowShopActivity and to a search screen.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.ImageCarousel;
import com.example.entity.MyTaskUtil;
import com.example.entity.RefreshableView;
import com.example.entity.WebInformation;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.SearchEntity;
import com.example.util.ImageLoader;
import com.example.util.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苹果首页
 */
@SuppressLint("NewApi")
public class HomePage extends Fragment implements View.OnClickListener,View.OnFocusChangeListener{
	public static final  String TAG = "HomePage";
	private LinearLayout pageHomeTitleButtom;	//首页定位
	private RefreshableView refreshableView;// 可刷新view
	/**
	 * Four recommended-item images, filled in index order by the checkId 2 reply from arry2.
	 */
	private ImageView[] homePageRm=new ImageView[4];//热门商品推荐

	private ImageCarousel imageCarousel;
	private TextView pageHomeTitleAddress;// 显示定位后用户所在的城市
	private EditText pageHomeSearch;	//搜索输入框
	/**
	 * Eight shortcut images with fixed click targets, plus the twelve grid image slots;
	 * pageHomeCn, pageHomeCnText, pageHomeCnJf and pageHomeCnJd are parallel arrays, so index i in
	 * each belongs to the same grid item.
	 */
	private ImageView pageHomeImage1,pageHomeImage2,pageHomeImage3,pageHomeImage4,pageHomeImage5,pageHomeImage6,pageHomeImage7,pageHomeImage8,pageHomeCn[]=new ImageView[12];
	private TextView pageHomeCnText[]=new TextView[12],pageHomeCnJf[]=new TextView[12],pageHomeCnJd[]=new TextView[12];
	public ImageLoader imageLoader;
	/**
	 * Web-service method used by both myTask requests in loadData.
	 */
	private String webServiceMethod = "GetIndexGoods";
	/**
	 * keys holds the single parameter name sent with GetIndexGoods; the first two whereCode
	 * entries are its values for the carousel and recommended requests.
	 */
	private String[] keys={"SysCode"},values=new String[1],whereCode={"A0001","00001","00002"};
	/**
	 * Latest reply arrays: arry for the grid, arry2 for recommended items, arry3 for the carousel.
	 * They stay null until a reply is parsed and are replaced, not merged, on each refresh.
	 */
	private JSONArray arry,arry2,arry3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup  container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_page,null);
		pageHomeTitleButtom=(LinearLayout) view.findViewById(R.id.pageHomeTitleButtom);
		pageHomeSearch=(EditText) view.findViewById(R.id.pageHomeSearch);
		pageHomeTitleAddress=(TextView) view.findViewById(R.id.pageHomeTitleAddress);
		pageHomeImage1=(ImageView) view.findViewById(R.id.pageHomeImage1);
		pageHomeImage2=(ImageView) view.findViewById(R.id.pageHomeImage2);
		pageHomeImage3=(ImageView) view.findViewById(R.id.pageHomeImage3);
		pageHomeImage4=(ImageView) view.findViewById(R.id.pageHomeImage4);
		pageHomeImage5=(ImageView) view.findViewById(R.id.pageHomeImage5);
		pageHomeImage6=(ImageView) view.findViewById(R.id.pageHomeImage6);
		pageHomeImage7=(ImageView) view.findViewById(R.id.pageHomeImage7);
		pageHomeImage8=(ImageView) view.findViewById(R.id.pageHomeImage8);
		pageHomeCn[0]=(ImageView) view.findViewById(R.id.pageHomeCn1);
		pageHomeCn[1]=(ImageView) view.findViewById(R.id.pageHomeCn2);
		pageHomeCn[2]=(ImageView) view.findViewById(R.id.pageHomeCn3);
		pageHomeCn[3]=(ImageView) view.findViewById(R.id.pageHomeCn4);
		pageHomeCn[4]=(ImageView) view.findViewById(R.id.pageHomeCn5);
		pageHomeCn[5]=(ImageView) view.findViewById(R.id.pageHomeCn6);
		pageHomeCn[6]=(ImageView) view.findViewById(R.id.pageHomeCn7);
		pageHomeCn[7]=(ImageView) view.findViewById(R.id.pageHomeCn8);
		pageHomeCn[8]=(ImageView) view.findViewById(R.id.pageHomeCn9);
		pageHomeCn[9]=(ImageView) view.findViewById(R.id.pageHomeCn10);
		pageHomeCn[10]=(ImageView) view.findViewById(R.id.pageHomeCn11);
		pageHomeCn[11]=(ImageView) view.findViewById(R.id.pageHomeCn12);

		pageHomeCnText[0]=(TextView) view.findViewById(R.id.pageHomeCnText1);
		pageHomeCnText[1]=(TextView) view.findViewById(R.id.pageHomeCnText2);
		pageHomeCnText[2]=(TextView) view.findViewById(R.id.pageHomeCnText3);
		pageHomeCnText[3]=(TextView) view.findViewById(R.id.pageHomeCnText4);
		pageHomeCnText[4]=(TextView) view.findViewById(R.id.pageHomeCnText5);
		pageHomeCnText[5]=(TextView) view.findViewById(R.id.pageHomeCnText6);
		pageHomeCnText[6]=(TextView) view.findViewById(R.id.pageHomeCnText7);
		pageHomeCnText[7]=(TextView) view.findViewById(R.id.pageHomeCnText8);
		pageHomeCnText[8]=(TextView) view.findViewById(R.id.pageHomeCnText9);
		pageHomeCnText[9]=(TextView) view.findViewById(R.id.pageHomeCnText10);
		pageHomeCnText[10]=(TextView) view.findViewById(R.id.pageHomeCnText11);
		pageHomeCnText[11]=(TextView) view.findViewById(R.id.pageHomeCnText12);
		pageHomeCnJf[0]=(TextView) view.findViewById(R.id.pageHomeCnJf1);
		pageHomeCnJf[1]=(TextView) view.findViewById(R.id.pageHomeCnJf2);
		pageHomeCnJf[2]=(TextView) view.findViewById(R.id.pageHomeCnJf3);
		pageHomeCnJf[3]=(TextView) view.findViewById(R.id.pageHomeCnJf4);
		pageHomeCnJf[4]=(TextView) view.findViewById(R.id.pageHomeCnJf5);
		pageHomeCnJf[5]=(TextView) view.findViewById(R.id.pageHomeCnJf6);
		pageHomeCnJf[6]=(TextView) view.findViewById(R.id.pageHomeCnJf7);
		pageHomeCnJf[7]=(TextView) view.findViewById(R.id.pageHomeCnJf8);
		pageHomeCnJf[8]=(TextView) view.findViewById(R.id.pageHomeCnJf9);
		pageHomeCnJf[9]=(TextView) view.findViewById(R.id.pageHomeCnJf10);
		pageHomeCnJf[10]=(TextView) view.findViewById(R.id.pageHomeCnJf11);
		pageHomeCnJf[11]=(TextView) view.findViewById(R.id.pageHomeCnJf12);
		pageHomeCnJd[0]=(TextView) view.findViewById(R.id.pageHomeCnJd1);
		pageHomeCnJd[1]=(TextView) view.findViewById(R.id.pageHomeCnJd2);
		pageHomeCnJd[2]=(TextView) view.findViewById(R.id.pageHomeCnJd3);
		pageHomeCnJd[3]=(TextView) view.findViewById(R.id.pageHomeCnJd4);
		pageHomeCnJd[4]=(TextView) view.findViewById(R.id.pageHomeCnJd5);
		pageHomeCnJd[5]=(TextView) view.findViewById(R.id.pageHomeCnJd6);
		pageHomeCnJd[6]=(TextView) view.findViewById(R.id.pageHomeCnJd7);
		pageHomeCnJd[7]=(TextView) view.findViewById(R.id.pageHomeCnJd8);
		pageHomeCnJd[8]=(TextView) view.findViewById(R.id.pageHomeCnJd9);
		pageHomeCnJd[9]=(TextView) view.findViewById(R.id.pageHomeCnJd10);
		pageHomeCnJd[10]=(TextView) view.findViewById(R.id.pageHomeCnJd11);
		pageHomeCnJd[11]=(TextView) view.findViewById(R.id.pageHomeCnJd12);
		homePageRm[0]=(ImageView) view.findViewById(R.id.homePageRm1);
		homePageRm[1]=(ImageView) view.findViewById(R.id.homePageRm2);
		homePageRm[2]=(ImageView) view.findViewById(R.id.homePageRm3);
		homePageRm[3]=(ImageView) view.findViewById(R.id.homePageRm4);


		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		// loadData only starts tasks and returns, so the indicator is closed after the fixed
		// one-second sleep whether or not any reply has come back; an exception there is printed
		// and refreshing still finishes.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					loadData();
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);
		// Focus, not a click, on the search field opens the search screen; see onFocusChange.
		pageHomeSearch.setOnFocusChangeListener(this);
		pageHomeTitleButtom.setOnClickListener(this);
		pageHomeImage1.setOnClickListener(this);
		pageHomeImage2.setOnClickListener(this);
		pageHomeImage3.setOnClickListener(this);
		pageHomeImage4.setOnClickListener(this);
		pageHomeImage5.setOnClickListener(this);
		pageHomeImage6.setOnClickListener(this);
		pageHomeImage7.setOnClickListener(this);
		pageHomeImage8.setOnClickListener(this);
		homePageRm[0].setOnClickListener(this);
		homePageRm[1].setOnClickListener(this);
		homePageRm[2].setOnClickListener(this);
		homePageRm[3].setOnClickListener(this);
        pageHomeCn[0].setOnClickListener(this);
        pageHomeCn[1].setOnClickListener(this);
        pageHomeCn[2].setOnClickListener(this);
        pageHomeCn[3].setOnClickListener(this);
        pageHomeCn[4].setOnClickListener(this);
        pageHomeCn[5].setOnClickListener(this);
        pageHomeCn[6].setOnClickListener(this);
        pageHomeCn[7].setOnClickListener(this);
        pageHomeCn[8].setOnClickListener(this);
        pageHomeCn[9].setOnClickListener(this);
        pageHomeCn[10].setOnClickListener(this);
        pageHomeCn[11].setOnClickListener(this);
		pageHomeImage1.setOnClickListener(this);
		// imageLoader and imageCarousel must exist before loadData below, since task replies use
		// both; onResume also relies on imageCarousel being set here.
		imageLoader=new ImageLoader(getActivity().getApplicationContext());
		imageCarousel=new ImageCarousel(getActivity(),view);
		loadData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Carousel data arrives in the checkId 1 reply; on resume the carousel is restarted only
		// if it reports itself initialized.
		if(imageCarousel.isInit()){
			imageCarousel.startAd();
		}
	}

	/**
	 * Starts three independent requests whose replies may arrive in any order: GetIndexGoods
	 * tagged 1 for the carousel and tagged 2 for recommended items, each with its own SysCode
	 * value, and a QueryGoodsPage request for the grid. Nothing waits for them; each reply writes
	 * its own field and views.
	 */
	private void loadData()
	{
		new myTask().execute(new String[][] { { "1" }, { webServiceMethod }, keys, { whereCode[0] } });
		new myTask().execute(new String[][] { { "2" }, { webServiceMethod }, keys, { whereCode[1] } });
		// Only the single-argument callback does work here. The argument rows are method name,
		// parameter names and their values, asking for page 1 with 12 items to match the grid
		// size.
		new MyTaskUtil(getActivity(), new OnMyTaskListener() {
			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {}

			@Override
			public void onMyTaskListener(JSONObject json) {
				try {
					arry=json.getJSONArray("result");
					int num=arry.length();
					// Stops at the shorter of the reply and the twelve slots; extra items are
					// dropped, and slots beyond a short reply keep whatever they showed before.
					for(int i=0;i<num&&i<pageHomeCn.length;i++){
						JSONObject o=arry.getJSONObject(i);
						// Removes each pair of consecutive backslash characters from the image URL
						// before loading it.
						imageLoader.DisplayImage(o.getString("GoodsImg").replace("\\\\",""),pageHomeCn[i]);
						pageHomeCnText[i].setText(o.getString("GoodsName"));
						pageHomeCnJf[i].setText(o.getString("Point")+getString(R.string.person_content_text21));
						// Gold defaults to 0 when missing or not numeric, which blanks the label;
						// a positive value is shown in Double's string form, so a Gold of 3
						// displays as 3.0 followed by the suffix string.
						Double dd=0D;
                        try {
                            dd=o.getDouble("Gold");
                        }catch(Exception e){}
						if(dd>0){
							pageHomeCnJd[i].setText(dd+getString(R.string.person_content_text22));
						}else{
							pageHomeCnJd[i].setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(new String[][]{{"QueryGoodsPage"},{"Pageindex","PageQty","Stor","Query","Class"},{"1","12","2","",""}});
	}


	@Override
	public void onStop() {
		super.onStop();
		// Stops the carousel while the fragment is hidden; onResume starts it again.
		imageCarousel.onStop();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.pageHomeSearch:
				if(hasFocus){
					// Clearing focus first lets the field gain focus again, and fire this listener
					// again, when the user comes back; otherwise it could stay focused and no new
					// change would arrive.
					pageHomeSearch.clearFocus();
					Intent in=new Intent();
					in.setClass(getActivity(), SearchEntity.class);
					startActivity(in);
				}
				break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		// Every shortcut branch casts the host activity to ShowShopActivity, so this fragment must
		// be hosted by one or such a click throws ClassCastException.
		switch (v.getId()) {
		// The first five shortcuts select the same bottom tab and pass a JSON string with a
		// category id and name; the last three switch to other tabs without data.
		case R.id.pageHomeImage1:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom1,"{\"id\":113,\"ClassName\":\"手机数码\"}");
			break;
		case R.id.pageHomeImage2:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom1,"{\"id\":216,\"ClassName\":\"家居生活\"}");
			break;
		case R.id.pageHomeImage3:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom1,"{\"id\":189,\"ClassName\":\"家用电器\"}");
			break;
		case R.id.pageHomeImage4:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom1,"{\"id\":249,\"ClassName\":\"母婴用品\"}");
			break;
		case R.id.pageHomeImage5:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom1,"{\"id\":0,\"ClassName\":\"全部分类\"}");
			break;
		case R.id.pageHomeImage6:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom4);
			break;
		case R.id.pageHomeImage7:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom2);
			break;
		case R.id.pageHomeImage8:
			((ShowShopActivity) this.getActivity()).myClick(R.id.bottom_buttom3);
			break;
			// Recommended items come from arry2, the checkId 2 reply. A click before that reply
			// has arrived opens nothing; on a slot past its length the error is only logged.
			case R.id.homePageRm1:
				showShopInformation(arry2,0);
				break;
			case R.id.homePageRm2:
				showShopInformation(arry2,1);
				break;
			case R.id.homePageRm3:
				showShopInformation(arry2,2);
				break;
			case R.id.homePageRm4:
				showShopInformation(arry2,3);
				break;
	        // Grid clicks read arry, which is overwritten by whichever grid reply came last. A
	        // click before any reply opens nothing.
	        case R.id.pageHomeCn1:
				showShopInformation(arry,0);
	            break;
	        case R.id.pageHomeCn2:
				showShopInformation(arry,1);
                break;
	        case R.id.pageHomeCn3:
				showShopInformation(arry,2);
                break;
	        case R.id.pageHomeCn4:
				showShopInformation(arry,3);
                break;
	        case R.id.pageHomeCn5:
				showShopInformation(arry,4);
                break;
	        case R.id.pageHomeCn6:
				showShopInformation(arry,5);
                break;
	        case R.id.pageHomeCn7:
				showShopInformation(arry,6);
                break;
	        case R.id.pageHomeCn8:
				showShopInformation(arry,7);
                break;
	        case R.id.pageHomeCn9:
				showShopInformation(arry,8);
                break;
	        case R.id.pageHomeCn10:
				showShopInformation(arry,9);
                break;
	        case R.id.pageHomeCn11:
				showShopInformation(arry,10);
                break;
	        case R.id.pageHomeCn12:
				showShopInformation(arry,11);
                break;
		}
	}
	
	/**
	 * Opens the product page for item i, passing its GoodsID as the id extra, or its ID when
	 * GoodsID is missing. The parameter hides the arry3 field, so the array passed in is the one
	 * read. The first exception's message is logged whether or not the fallback succeeds.
	 */
	private void showShopInformation(JSONArray arry3,int i) {
		if(arry3==null)return;// 回复还没到：没有可打开的商品
		try {
			startActivity(new Intent().setClass(getActivity(), ShowShopInformation.class).putExtra("id", arry3.getJSONObject(i).getString("GoodsID")));
		} catch (JSONException e) {
            try {
                startActivity(new Intent().setClass(getActivity(), ShowShopInformation.class).putExtra("id", arry3.getJSONObject(i).getString("ID")));
            } catch (JSONException e1) {
                Log.e("JSONException", e.getMessage());
			}
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
	}

	private void stopLocation() {

	}

	@SuppressLint("UseValueOf")
	public class myTask extends AsyncTask<String[], Void, JSONObject> {
		int checkId = 0;
		@Override
		protected JSONObject doInBackground(String[]... params) {
			JSONObject obj = new JSONObject();
			try {
				// If the tag does not parse, checkId stays 0 and onPostExecute matches no case, so
				// nothing happens. If only the call fails, obj stays an empty object, getJSONArray
				// throws, and the error toast is shown.
				checkId = new Integer(params[0][0]);
				obj = WebServiceUtil.soapToWS(WebInformation.NAMESPACE, params[1][0], WebInformation.ENDPOINT,
						WebInformation.NAMESPACE + params[1][0], WebInformation.getWebMap(params[2], params[3]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				switch (checkId) {
				case 1:
					// Carousel items are kept in arry3 and passed whole to the carousel, which is
					// started as soon as they arrive.
					arry3=result.getJSONArray("result");
					imageCarousel.initAdData(arry3);
					imageCarousel.startAd();
					break;
				case 2:
					arry2=result.getJSONArray("result");
					int num=arry2.length();
					// Up to four recommended images; URLs are read from ImgUrl with the same
					// backslash stripping as the grid.
					for(int i=0;i<num&&i<homePageRm.length;i++){
						JSONObject o=arry2.getJSONObject(i);
						homePageRm[i].setCropToPadding(true);
						imageLoader.DisplayImage(o.getString("ImgUrl").replace("\\\\",""),homePageRm[i]);
					}
					break;
					// Tag 3 fills the grid like the QueryGoodsPage callback but reads the image
					// from ImgUrl rather than GoodsImg.
					case 3:
						arry=result.getJSONArray("result");
						int num2=arry.length();
						for(int i=0;i<num2&&i<pageHomeCn.length;i++){
							JSONObject o=arry.getJSONObject(i);
							imageLoader.DisplayImage(o.getString("ImgUrl").replace("\\\\",""),pageHomeCn[i]);
							pageHomeCnText[i].setText(o.getString("GoodsName"));
							pageHomeCnJf[i].setText(o.getString("Point")+getString(R.string.person_content_text21));
							Double dd=0D;
							try {
								dd=o.getDouble("Gold");
							}catch(Exception e){}
							if(dd>0){
								pageHomeCnJd[i].setText(dd+getString(R.string.person_content_text22));
							}else{
								pageHomeCnJd[i].setText("");
							}
						}
						break;
				}
			} catch (Exception e) {
				// Any failure while routing the reply, including a reply without a result array,
				// shows one toast; the check skips it when the fragment is no longer attached, in
				// which case getActivity returns null.
				if(getActivity()!=null)Toast.makeText(getActivity(), R.string.serviceDataError, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
