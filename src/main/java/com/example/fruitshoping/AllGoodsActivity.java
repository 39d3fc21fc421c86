/*
 * Shows the signed-in user's orders, grouped per order under five status tabs, and lets the user
 * cancel, confirm or pay an order. One QueryUserOrder request fills allArry with raw rows.
 * loadArry filters those rows for the current tab and flattens them into header, item and footer
 * rows in arry, which AllGoodsAdapter displays. After each cancel, confirm or payment request
 * succeeds, the affected rows in allArry get a new OrderStatus locally and the list is rebuilt
 * through loadMyData, with no second query. Payment checks the user's UserMoney balances in a
 * dialog and can send any postage shortfall to ZhiFuBaoUtil first.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.UserMoney;
import com.example.entity.WebInformation;
import com.example.entity.ZhiFuBaoUtil;
import com.example.entity.listener.OnCheckBottonListener;
import com.example.entity.listener.OnMyTaskListener;
import com.example.entity.listener.OnZhiFuBaoListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.getadapter.AllGoodsAdapter;
import com.example.util.PublicUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGoodsActivity extends Activity implements OnCheckBottonListener, OnMyTaskListener, View.OnClickListener {
	private TextView shopCarTotalYf;
	private TextView shopCarTotalNumber;
	private TextView shopCarShowJd;
	private TextView shopCarShowJdText;
	/**
	 * Holds the tab views in the same order as tabIds, so index i here, in tabIds and in
	 * showStatus all refer to the same tab.
	 */
	private TextView[] allGoodsTab = new TextView[5];
	private int nowCheckTab = 0;
	private int[] tabIds = new int[] { R.id.allGoodsTab0, R.id.allGoodsTab1,
			R.id.allGoodsTab2, R.id.allGoodsTab3, R.id.allGoodsTab4 };
	/**
	 * Comma-wrapped OrderStatus lists per tab, matched with indexOf(",s,") so a status such as 1
	 * cannot match inside 12. Tab 0 (every status >= 0) and tab 4 (every status < 0) are handled
	 * by explicit checks in loadArry, so their entries are empty.
	 */
	private String[] showStatus = new String[] { "", ",0,", ",1,",
			",2,3,4,5,", "" };
	private AutoListView showShopList;
	private LinearLayout goodsNotShow;
	private AllGoodsAdapter showShopAdpter;
	// 终端用户
	private User user;

	// 获取订单列表
	private String webServiceMethod1 = "QueryOrderHead";
	// 获取订单产品
	private String webServiceMethod2 = "QueryOrderDetail";
	// 获取用户订单
	private String webServiceMethod3 = "QueryUserOrder";
	// 用户积分/奖励金/邮费信息
	private UserMoney userMoney;

	/**
	 * allArry holds the raw rows of the last query, one per goods line, with the rows of one order
	 * adjacent and sharing an OrderID. arry holds the flattened display rows for the current tab:
	 * header (type 1), items (type 2), footer (type 3).
	 */
	private JSONArray allArry = new JSONArray(), arry;

	private String[] keys, values;

	private TextView shopcartotalmoney;
	private CheckBox shopcarallcheck;
	private TextView shopcarhavemoney;
	private LinearLayout shopcarbuttonlayout;
	// 当前选择结算的订单
	private JSONArray checkArry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_goods_activity);

		goodsNotShow = (LinearLayout) this.findViewById(R.id.goodsNotShow);

		shopcarbuttonlayout = (LinearLayout) this
				.findViewById(R.id.shopcarbuttonlayout);
		shopcarallcheck = (CheckBox) this.findViewById(R.id.shopcarallcheck);

		shopcartotalmoney = (TextView) this.findViewById(R.id.shopcartotalmoney);
		shopcarhavemoney = (TextView) this.findViewById(R.id.shopcarhavemoney);

		shopCarTotalYf = (TextView) this.findViewById(R.id.shopCarTotalYf);
		shopCarTotalNumber = (TextView) this
				.findViewById(R.id.shopCarTotalNumber);
		shopCarShowJdText = (TextView) this
				.findViewById(R.id.shopCarShowJdText);
		shopCarShowJd = (TextView) this.findViewById(R.id.shopCarShowJd);

		// 五个分类标签
		allGoodsTab[0] = (TextView) this.findViewById(R.id.allGoodsTab0);
		allGoodsTab[1] = (TextView) this.findViewById(R.id.allGoodsTab1);
		allGoodsTab[2] = (TextView) this.findViewById(R.id.allGoodsTab2);
		allGoodsTab[3] = (TextView) this.findViewById(R.id.allGoodsTab3);
		allGoodsTab[4] = (TextView) this.findViewById(R.id.allGoodsTab4);
		// The select-all checkbox and shopcarhavemoney both go to the same onClick branch, which
		// applies the checkbox's current state to every row.
		shopcarallcheck.setOnClickListener(this);
		shopcarhavemoney.setOnClickListener(this);
		// 添加点击事件
		for (int i = 0, num = allGoodsTab.length; i < num; i++) {
			allGoodsTab[i].setOnClickListener(this);
		}

		showShopList = (AutoListView) this.findViewById(R.id.showShopList);
		showShopList.setLoadEnable(false);
		// Pull-to-refresh fetches the list again and zeroes the bottom totals right away, because
		// the request finishes asynchronously.
		showShopList.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadOrderGoods();
				initTotalMoney();
			}
		});

		user = PublicUtil.getUser(this, true);
		// 加载标题栏
		new TitleEntity(this, true, false, false, R.string.all_goods_title);

		// The list stays empty until the QueryUserOrder reply arrives in
		// onMyTaskListener(JSONObject).
		loadOrderGoods();

		// 设置标签颜色
		this.setTabBack(nowCheckTab);

		// ZhiFuBaoUtil is only used to cover a postage shortfall; when that payment reports
		// SURESTATUS, the order itself is then paid through useMoneySure.
		zhiFuBaoUtil = new ZhiFuBaoUtil(this, new OnZhiFuBaoListener() {

			@Override
			public void onZhiFuBaoTongListener() {
			}

			@Override
			public void onZhiFuBaoListener(String status) {
				if (ZhiFuBaoUtil.SURESTATUS.equals(status)) {
					useMoneySure();
				} else {
					PublicUtil
							.showToast(
									getBaseContext(),
									R.string.all_goods_dialog_zhifubao_error);
				}
			}
		});
	}

	/**
	 * Resets the bottom bar to zero and clears the selection, matching a state where no order is
	 * checked.
	 */
	protected void initTotalMoney() {
		shopCarTotalYf.setText("0.0");
		shopCarTotalNumber.setText("0");

		shopcartotalmoney.setText("0.0");

		shopCarShowJd.setVisibility(View.GONE);
		shopCarShowJdText.setVisibility(View.GONE);

		checkArry = new JSONArray();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 加载商品数据
	private void loadOrderGoods() {
		// The service is queried with the user's shop id under the UserID key.
		keys = new String[] { "UserID" };
		values = new String[] { user.getShopId() + "" };
		loadData(webServiceMethod3, keys, values);
	}

	// 异步加载数据
	private void loadData(String method, String[] keyNames, String[] valueNames) {
		// MyTaskUtil takes a String[][] laid out as {method name}, {parameter keys}, {parameter
		// values}, with keys and values matched by index; the reply is delivered to this
		// activity's onMyTaskListener(JSONObject).
		new MyTaskUtil(this, this).execute(new String[][] { { method },
				keyNames, valueNames });

		AsyncTask<String, Void, Void> as = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {

				return null;
			}
		};

		as.execute(new String[] { "", "" });
	}

	// 加载数组
	private void loadArry(JSONArray arryGoods) {
		// For each order that passes the tab filter, emits a header copy, then one item row per
		// goods line, then a footer copy that carries totalNum, totalGold and totalBackGold.
		// Example: raw rows A,A,B on tab 0 give A-header, A1, A2, A-footer, B-header, B1,
		// B-footer. The raw JSONObjects are changed in place, so allArry also gains isCheck,
		// nextNum, type and parNum.
		arry = new JSONArray();
		try {
			for (int i = 0, num = arryGoods.length(); i < num; i++) {
				JSONObject o = arryGoods.getJSONObject(i);
				// Because && binds tighter than ||, a row is kept only when it is on tab 4 with a
				// negative status, or has a status >= 0 that is listed for the tab or is on tab 0.
				// Statuses 6 and 7 are not in any list, so they appear only on tab 0.
				if (!((nowCheckTab == 4) && (o.getInt("OrderStatus") < 0) || (o
						.getInt("OrderStatus") >= 0 && (showStatus[nowCheckTab]
						.indexOf("," + o.getString("OrderStatus") + ",") != -1 || nowCheckTab == 0)))) {
					continue;
				}
				// 下一条数据条数
				int nu = getNextNum(arryGoods, i + 1, o.getString("OrderID"));
				o.put("isCheck", false);
				o.put("nextNum", nu);
				// 头部信息
				arry.put(getMyJson(o.toString(), 1));
				int totalNum = 0;
				// 内容
				for (int j = i, itemCount = arryGoods.length(); j < itemCount; j++) {
					JSONObject obj = arryGoods.getJSONObject(j);
					if (!o.getString("OrderID").equals(obj.getString("OrderID"))) {
						break;
					}
					obj.put("type", 2);
					obj.put("parNum", j - i + 1);
					totalNum += obj.getInt("GoodsNumber");
					arry.put(obj);
				}
				o.put("totalNum", totalNum);
				o.put("totalGold", o.getString("OrderGold"));
				o.put("totalBackGold", o.getString("OrderRetGold"));
				// Taken after the totals are put on o, so the footer copy includes totalNum and
				// the gold values.
				arry.put(getMyJson(o.toString(), 3));
				// 跳到下一个订单，循环本身再加一
				i += nu - 1;
			}
		} catch (JSONException e) {
			// A missing or malformed field stops the rebuild and leaves arry only partly filled.
			PublicUtil.showToast(this, e.getMessage());
		}
	}

	// 下一个订单，商品总数
	private int getNextNum(JSONArray arryGoods, int startIndex, String orderId)
			throws JSONException {
		// Counts the current row plus the rows after it that share orderId. Example: rows A,A,A,B
		// with startIndex 1 and orderId A return 3; the result is 1 when the next row is already
		// another order.
		int n = 1;
		for (int i = startIndex, num = arryGoods.length(); i < num; i++) {
			if (!orderId
					.equals(arryGoods.getJSONObject(i).getString("OrderID"))) {
				break;
			}
			n++;
		}
		return n;
	}

	/**
	 * Returns a new object, so the type tag never changes the row it was parsed from.
	 */
	private JSONObject getMyJson(String json, int type) throws JSONException {
		return new JSONObject(json).put("type", type);
	}

	// 商铺项按钮事件
	@Override
	public void checkButton(int checkIndex, View v, int status) {
		// checkIndex is a position in arry, so its meaning depends on the flattened header, item
		// and footer layout.
		switch (v.getId()) {
		case R.id.allGoodsCheck:// 商品多选
			try {
				JSONObject item = arry.getJSONObject(checkIndex);
				item.put("isCheck", ((CheckBox) v).isChecked());
				// loadAllMoney counts an order only when its header row's isCheck is true.
				arry = PublicUtil.jsonArryReplace(arry, item, checkIndex);

				// 统计数据
					loadAllMoney();
			} catch (JSONException e) {
				PublicUtil.showToast(this, e.getMessage());
			}
			break;
		case R.id.allGoodstitleshopName:
			try {
				JSONArray ar = new JSONArray();
				JSONObject o = arry.getJSONObject(checkIndex);
				int num = o.getInt("nextNum");
				int beIndex = checkIndex;
				// From a footer row, stepping back nextNum + 1 reaches the header. Example: header
				// at 5 with nextNum 2 puts the footer at 8, and 8 - 2 - 1 = 5.
				if (o.getInt("type") != 1) {
					beIndex = checkIndex - num - 1;
					o = arry.getJSONObject(beIndex);
				}
				// The order's header, its nextNum item rows and its footer go to
				// ShopChangeInformation as one JSON string.
				ar.put(o);
				for (int i = 1; i <= num; i++) {
					ar.put(arry.getJSONObject(beIndex + i));
				}
				ar.put(arry.getJSONObject(beIndex + num + 1));
				Intent in = new Intent();
				in.putExtra("data", ar.toString());
				in.setClass(this, ShopChangeInformation.class);
				startActivity(in);
			} catch (JSONException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.allGoodsItemDel:// 取消
			try {
				final JSONObject delObj = arry.getJSONObject(checkIndex);
				new MyTaskUtil(getBaseContext(), new OnMyTaskListener() {

					@Override
					public void onMyTaskListener(JSONObject json, boolean fly) {
					}

					@Override
					public void onMyTaskListener(JSONObject json) {
						try {
							if (json.getBoolean("result")) {
								PublicUtil
										.showToast(getBaseContext(),
												R.string.all_goods_button1);
								// 更新订单状态
								JSONArray ar = new JSONArray();
								int num = allArry.length();
								for (int i = 0; i < num; i++) {
									JSONObject obj = allArry.getJSONObject(i);
									// Every raw row of the cancelled order is set to -2, so after
									// the rebuild the order appears only on tab 4.
									if (delObj.getString("OrderID").equals(
											obj.getString("OrderID"))) {
										obj.put("OrderStatus", -2);
									}
									ar.put(obj);
								}
								allArry = ar;
								loadMyData();
							} else {
								PublicUtil.showToast(getBaseContext(),
										R.string.all_goods_button1_error);
							}
						} catch (Exception e) {
							PublicUtil.showToast(getBaseContext(),
									e.getMessage());
						}
					}
				}).execute(
						new String[][] { { "CancelOrder" },
								{ "OrderID" },
								{ delObj.getString("OrderID") } });
			} catch (Exception e) {
				PublicUtil.showToast(getBaseContext(), e.getMessage());
			}
			break;
		case R.id.allGoodsItemSure:// 付款
			try {
				final JSONObject o = arry.getJSONObject(checkIndex);
				// Status 0 starts payment, statuses 2 to 5 send ConfirmOrder, and any other status
				// ignores the button.
				switch (o.getInt("OrderStatus")) {
				case 0:
					// Payment from this button covers this single order, whatever was checked in
					// the list.
					checkArry = new JSONArray();
					checkArry.put(o);
					// The balances are fetched once and then cached in userMoney; useMoneySure
					// updates them locally after each payment.
					if (userMoney == null) {
						new MyTaskUtil(this, new OnMyTaskListener() {

							@Override
							public void onMyTaskListener(JSONObject json,
									boolean fly) {
							}

							@Override
							public void onMyTaskListener(JSONObject json) {
								try {
									JSONObject userInf = json.getJSONArray(
											"result").getJSONObject(0);
									userMoney = new UserMoney(user
											.getUserName(), user.getShopId(),
											new BigDecimal(userInf
													.getString("Integral")),
											new BigDecimal(userInf
													.getString("gold")),
											new BigDecimal(userInf
													.getString("Post")));
									// The order is paid in three parts: OrderAmount against the
									// points balance (Integral), OrderGold against gold, and
									// OrderFreightPrice against the postage balance (Post).
									loadMoneyDialog(o.getString("OrderAmount"),
											o.getDouble("OrderGold") + "", o
													.getString("OrderFreightPrice"),
											o.getString("OrderID"));
								} catch (Exception e) {
									Toast.makeText(getBaseContext(),
											R.string.serviceDataError,
											Toast.LENGTH_SHORT).show();
								}
							}
						}).execute(
								new String[][] { { "GetCustomerInfo" },
										{ "UserID" },
										{ user.getShopId() + "" } });
					} else {
						loadMoneyDialog(o.getString("OrderAmount"),
								o.getDouble("OrderGold") + "",
								o.getString("OrderFreightPrice"),
								o.getString("OrderID"));
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					// 确认订单
					new MyTaskUtil(getBaseContext(), new OnMyTaskListener() {

						@Override
						public void onMyTaskListener(JSONObject json,
								boolean fly) {
						}

						@Override
						public void onMyTaskListener(JSONObject json) {
							try {
								if (json.getBoolean("result")) {
									PublicUtil
											.showToast(getBaseContext(),
													R.string.all_goods_button6);
									// 更新订单状态
									JSONArray ar = new JSONArray();
									int num = allArry.length();
									for (int i = 0; i < num; i++) {
										JSONObject obj = allArry
												.getJSONObject(i);
										if (o.getString("OrderID").equals(
												obj.getString("OrderID"))) {
											// A confirmed order gets status 7, which no tab list
											// includes, so it stays visible only on tab 0.
											obj.put("OrderStatus", 7);
										}
										ar.put(obj);
									}
									allArry = ar;
									loadMyData();
								} else {
									PublicUtil
											.showToast(
													getBaseContext(),
													R.string.all_goods_button6_error);
								}
							} catch (Exception e) {
								PublicUtil.showToast(getBaseContext(),
										e.getMessage());
							}
						}
					}).execute(
							new String[][] { { "ConfirmOrder" },
									{ "OrderID" },
									{ o.getString("OrderID") } });
					break;
				}
			} catch (JSONException e) {
				PublicUtil.showToast(this, e.getMessage());
			}
			break;
		}
	}

	private ZhiFuBaoUtil zhiFuBaoUtil;

	// 统计总数
	public void loadAllMoney() throws JSONException {
		// The empty view can change before an adapter exists, but the totals are computed only
		// after loadMyData has created showShopAdpter.
		if (arry.length() == 0) {
			goodsNotShow.setVisibility(View.VISIBLE);
		} else {
			goodsNotShow.setVisibility(View.GONE);
		}

		if (showShopAdpter != null) {
			showShopAdpter.setArry(arry);
			showShopAdpter.notifyDataSetChanged();
			// 购物车数据变化

			Double money = 0.0;
			Double Jd = 0.0;
			int totalNum = 0;
			Double Yf = 0.0;
			checkArry = new JSONArray();
			int num = arry.length();
			// The loop visits header rows only: i += n + 1 plus the loop's i++ moves from one
			// header to the next. Example: header at 0 with nextNum 2 has its footer at 3, and the
			// next header is at 4.
			for (int i = 0; i < num; i++) {
				JSONObject o = arry.getJSONObject(i);
				// 下一条数据条数
				int n = o.getInt("nextNum");
				if (o.getBoolean("isCheck")) {
					// The amounts are read from the footer row at i + n + 1, because it carries
					// totalNum.
					JSONObject obj = arry.getJSONObject(i + n + 1);
					int shopNum = obj.getInt("totalNum");
					totalNum += shopNum;
					// 实时金额
					Jd += obj.getDouble("OrderGold");
					Yf += obj.getDouble("OrderFreightPrice");
					money += obj.getDouble("OrderAmount");
					checkArry.put(o);
				}
				i += n + 1;
			}
			// 购物车显示邮费
			shopCarTotalYf.setText(Yf + "");
			shopCarTotalNumber.setText(totalNum + "");

			shopcartotalmoney.setText(money + "");

			if (Jd > 0) {
				shopCarShowJd.setText(Jd + "");
				shopCarShowJd.setVisibility(View.VISIBLE);
				shopCarShowJdText.setVisibility(View.VISIBLE);
			} else {
				shopCarShowJd.setVisibility(View.GONE);
				shopCarShowJdText.setVisibility(View.GONE);
			}
		}
	}

	// 结算
	protected void loadMoneyDialog(String myPoin, String myGold, String myYf,
			String goodId) {
		// Shows the order's costs, the user's balances and any shortfall, then sets the confirm
		// button. A shortfall in points or gold disables payment. A postage-only shortfall still
		// allows payment, with the missing postage paid through ZhiFuBaoUtil.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.all_goods_dialog,
				(ViewGroup) findViewById(R.id.goods_dialog_layout));

		TextView useTotalPoint = (TextView) layout
				.findViewById(R.id.useTotalPoint);
		TextView useTotalGold = (TextView) layout
				.findViewById(R.id.useTotalGold);
		TextView useTotalYf = (TextView) layout.findViewById(R.id.useTotalYf);

		TextView userTotalPoint = (TextView) layout
				.findViewById(R.id.userTotalPoint);
		TextView userTotalGold = (TextView) layout
				.findViewById(R.id.userTotalGold);
		TextView userTotalYf = (TextView) layout.findViewById(R.id.userTotalYf);

		LinearLayout allGoodsLayoutTr = (LinearLayout) layout
				.findViewById(R.id.allGoodsLayoutTr);

		TextView notTotalPoint = (TextView) layout
				.findViewById(R.id.notTotalPoint);
		TextView notTotalPointTx = (TextView) layout
				.findViewById(R.id.notTotalPointTx);

		TextView notTotalGold = (TextView) layout
				.findViewById(R.id.notTotalGold);
		TextView notTotalGoldTx = (TextView) layout
				.findViewById(R.id.notTotalGoldTx);

		TextView notTotalYf = (TextView) layout.findViewById(R.id.notTotalYf);
		TextView notTotalYfTx = (TextView) layout
				.findViewById(R.id.notTotalYfTx);
		//邮费 支付宝支付 显示
		TextView notYfTx = (TextView) layout
				.findViewById(R.id.notYfTx);

		TextView allGoodsDialogClose = (TextView) layout
				.findViewById(R.id.allGoodsDialogClose);
		TextView allGoodsDialogButton = (TextView) layout
				.findViewById(R.id.allGoodsDialogButton);

		// Stored so that useMoneySure can subtract the same amounts from userMoney once the server
		// accepts the payment.
		this.myPoin = myPoin;
		this.myGold = myGold;
		this.myYf = myYf;

		useTotalPoint.setText(myPoin);
		useTotalGold.setText(myGold);
		useTotalYf.setText(myYf);

		userTotalPoint.setText(userMoney.getPoint().toString());
		userTotalGold.setText(userMoney.getGold().toString());
		userTotalYf.setText(userMoney.getPostage().toString());

		// A negative difference is a shortfall. Example: a postage balance of 3 and a freight of 5
		// give notYf = -2, so 2.0 is shown as missing.
		BigDecimal notPoint = userMoney.getPoint().subtract(
				new BigDecimal(useTotalPoint.getText().toString()));
		BigDecimal notGold = userMoney.getGold().subtract(
				new BigDecimal(useTotalGold.getText().toString()));
		BigDecimal notYf = userMoney.getPostage().subtract(
				new BigDecimal(useTotalYf.getText().toString()));

		boolean isUseMoney = false;
		if (notPoint.doubleValue() < 0 || notGold.doubleValue() < 0
				|| notYf.doubleValue() < 0) {
			allGoodsLayoutTr.setVisibility(View.VISIBLE);
			// Only points or gold can block the payment; isUseMoney stays false, so the button's
			// click handler does nothing.
			if (notPoint.doubleValue() < 0 || notGold.doubleValue() < 0) {
				allGoodsDialogButton
						.setBackgroundResource(R.color.borderColor);
				allGoodsDialogButton
						.setText(R.string.all_goods_dialog_not_money);
			} else {
				// 运输、使用支付宝付款
				allGoodsDialogButton.setBackgroundResource(R.color.checkColor);
				allGoodsDialogButton.setText(R.string.shop_car_sure);
				isUseMoney = true;
				if (notYf.doubleValue() < 0) {
					notYfTx.setVisibility(View.VISIBLE);
				}
			}
			if (notPoint.doubleValue() < 0) {
				notTotalPoint.setText(notPoint.doubleValue() * -1 + "");
				notTotalPoint.setVisibility(View.VISIBLE);
				notTotalPointTx.setVisibility(View.VISIBLE);
			}
			if (notGold.doubleValue() < 0) {
				notTotalGold.setText(notGold.doubleValue() * -1 + "");
				notTotalGold.setVisibility(View.VISIBLE);
				notTotalGoldTx.setVisibility(View.VISIBLE);
			}
			if (notYf.doubleValue() < 0) {
				notTotalYf.setText(notYf.doubleValue() * -1 + "");
				notTotalYf.setVisibility(View.VISIBLE);
				notTotalYfTx.setVisibility(View.VISIBLE);
			}

		} else {
			allGoodsLayoutTr.setVisibility(View.GONE);
			allGoodsDialogButton.setBackgroundResource(R.color.checkColor);
			allGoodsDialogButton.setText(R.string.shop_car_sure);
			isUseMoney = true;
		}

		final AlertDialog ad = new AlertDialog.Builder(this).create();
		// Returning false lets the dialog's normal back handling continue after the dismiss.
		ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		/** 设置窗口是否可以取消 */
		ad.setCancelable(true);
		ad.setView(layout, 0, 0, 0, 0);
		ad.show();
		// The height is fixed at 1200 pixels; the width depends on WebInformation.WINDOWWIDTH.
		ad.getWindow().setLayout(WebInformation.WINDOWWIDTH * 2, 1200);

		allGoodsDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		allGoodsDialogButton.setOnClickListener(new myDialogClick(isUseMoney,
				notYf, ad, goodId));
	}

	/**
	 * Holds the state decided in loadMoneyDialog for one dialog, so a click acts on that dialog's
	 * shortfall and order id.
	 */
	class myDialogClick implements View.OnClickListener {
		boolean isUseMoney = false;
		BigDecimal notYf;
		AlertDialog dialog;
		String goodId;

		public myDialogClick(boolean isUseMoney, BigDecimal notYf,
				AlertDialog dialog, String goodId) {
			this.isUseMoney = isUseMoney;
			this.notYf = notYf;
			this.dialog = dialog;
			this.goodId = goodId;
		}

		@Override
		public void onClick(View v) {
			// When payment is disabled, the click neither pays nor closes the dialog.
			if (isUseMoney) {
				// The postage shortfall, made positive, is charged first; useMoneySure runs only
				// when ZhiFuBaoUtil reports SURESTATUS.
				if (notYf.doubleValue() < 0) {
					zhiFuBaoUtil.payMoney(zhiFuBaoUtil
							.getOrderInfo("兑换商品", "支付商品邮费",
									notYf.doubleValue() * -1 + "", goodId));
				} else {
					useMoneySure();
				}
				dialog.dismiss();
			}
			
		}
	}

	/**
	 * These default to zero, so if no dialog has set them, useMoneySure subtracts nothing from the
	 * balances.
	 */
	String myPoin = "0";
	String myGold = "0";
	String myYf = "0";

	// 确认支付
	public void useMoneySure() {
		// Sends PayOrder for every order in checkArry. OrderID is a JSON array of {"ID": id}
		// objects with all double quotes removed, for example [{ID:12}]. On success the local
		// balances and order statuses are updated.
		try {
			StringBuffer orderIds = new StringBuffer();
			// The comma-wrapped list, for example ",12,34,", gives each id exact matching when
			// statuses are updated later.
			orderIds.append(",");
			JSONArray ai = new JSONArray();
			for (int i = 0, num = checkArry.length(); i < num; i++) {
				final String orId = checkArry.getJSONObject(i).getString(
						"OrderID");
				orderIds.append(orId);
				orderIds.append(",");
				ai.put(new JSONObject().put("ID", orId));
			}
			new MyTaskUtil(this, new OnMyTaskListener() {

				@Override
				public void onMyTaskListener(JSONObject json, boolean fly) {
				}

				@Override
				public void onMyTaskListener(JSONObject json) {
					try {
						if (json.getBoolean("result")) {
							BigDecimal decimal = null;
							userMoney.setPoint(userMoney.getPoint().subtract(
									new BigDecimal(myPoin)));
							userMoney.setGold(userMoney.getGold().subtract(
									new BigDecimal(myGold)));
							decimal = userMoney.getPostage().subtract(
									new BigDecimal(myYf));
							// Postage is clamped at zero because any shortfall was already paid by
							// ZhiFuBaoUtil. Example: 3 - 5 = -2 is stored as 0.
							userMoney
									.setPostage(decimal.doubleValue() < 0 ? new BigDecimal(
											0) : decimal);

							PublicUtil.showToast(getBaseContext(),
									R.string.all_goods_use_money_ok);
							// 更新订单状态
							JSONArray ar = new JSONArray();
							int num = allArry.length();
							for (int i = 0; i < num; i++) {
								JSONObject o = allArry.getJSONObject(i);
								if (orderIds.toString().indexOf(
										"," + o.getString("OrderID") + ",") != -1) {
									// Paid orders get status 1 and therefore move to tab 2.
									o.put("OrderStatus", 1);
								}
								ar.put(o);
							}
							allArry = ar;
							loadMyData();
						} else {
							PublicUtil.showToast(getBaseContext(),
									R.string.all_goods_use_money_error);
						}
					} catch (Exception e) {
						PublicUtil.showToast(getBaseContext(), e.getMessage());
					}
				}
			}).execute(
					new String[][] { { "PayOrder" },
							{ "OrderID", "UserID" },
							{ ai.toString().replaceAll("\"", ""),
									user.getShopId() + "" } });
		} catch (JSONException e) {
			PublicUtil.showToast(getBaseContext(), e.getMessage());
		}
	}

	/**
	 * Back closes the activity and is reported as handled; other keys go to the default handling.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter from the list when the activity is destroyed.
		showShopList.setAdapter(null);
	}

	@Override
	public void onMyTaskListener(JSONObject json, boolean fly) {
	}

	// 回调事件
	@Override
	public void onMyTaskListener(JSONObject json) {
		// Handles only the QueryUserOrder reply. A missing "result" array or a failed rebuild
		// shows the generic service-data error.
		try {
			allArry = json.getJSONArray("result");
			loadMyData();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), R.string.serviceDataError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds arry from allArry for the current tab and sets a new adapter each time, which also
	 * ends the pull-to-refresh state.
	 */
	private void loadMyData() {
		loadArry(allArry);
		showShopList.onRefreshComplete();
		if (arry.length() == 0) {
			goodsNotShow.setVisibility(View.VISIBLE);
			showShopList.setVisibility(View.GONE);
		} else {
			goodsNotShow.setVisibility(View.GONE);
			showShopList.setVisibility(View.VISIBLE);
		}
		showShopAdpter = new AllGoodsAdapter(AllGoodsActivity.this, arry);
		showShopList.setAdapter(showShopAdpter);
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allGoodsTab0:
			// Each tab changes only when a different tab is clicked. It filters the rows already
			// in allArry, with no new request.
			if (nowCheckTab != 0) {
				setTabBack(0);
				// 加载数据
				loadMyData();
			}
			break;
		case R.id.allGoodsTab1:
			if (nowCheckTab != 1) {
				setTabBack(1);
				// 加载数据
				loadMyData();
			}
			break;
		case R.id.allGoodsTab2:
			if (nowCheckTab != 2) {
				setTabBack(2);
				// 加载数据
				loadMyData();
			}
			break;
		case R.id.allGoodsTab3:
			if (nowCheckTab != 3) {
				setTabBack(3);
				// 加载数据
				loadMyData();
			}
			break;
		case R.id.allGoodsTab4:
			if (nowCheckTab != 4) {
				setTabBack(4);
				// 加载数据
				loadMyData();
			}
			break;
		case R.id.shopcarallcheck:
		case R.id.shopcarhavemoney:
			// 全选 全部不选
			boolean fly = shopcarallcheck.isChecked();
			try {
				JSONArray ar = new JSONArray();
				for (int i = 0, num = arry.length(); i < num; i++) {
					JSONObject o = arry.getJSONObject(i);
					o.put("isCheck", fly);
					ar.put(o);
				}
				arry = ar;
				loadAllMoney();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// 加载标签点击的背景色
	@SuppressLint("NewApi")
	private void setTabBack(int i) {
		// Only tab 1 (status 0, unpaid) shows the bottom payment bar, and switching to it clears
		// any earlier selection totals.
		if (i == 1) {
			this.initTotalMoney();
			shopcarbuttonlayout.setVisibility(View.VISIBLE);
		} else {
			shopcarbuttonlayout.setVisibility(View.GONE);
		}
		// nowCheckTab must still hold the old tab here. At start-up both indices are 0, so the
		// same view first copies its own colors and then gets the highlight.
		TextView tNow = (TextView) this.findViewById(tabIds[nowCheckTab]);
		TextView tNew = (TextView) this.findViewById(tabIds[i]);
		// The old tab takes the new tab's colors, which are still the unselected ones, before the
		// new tab is highlighted.
		tNow.setTextColor(tNew.getTextColors());
		tNow.setBackgroundResource(R.drawable.bottom_border4);
		tNew.setTextColor(this.getResources().getColor(R.color.checkColor));
		tNew.setBackgroundResource(R.drawable.bottom_border3);
		nowCheckTab = i;
	}
}
