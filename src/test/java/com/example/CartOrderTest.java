/*
 * Robolectric tests of the shopping-cart tab and of orders. They cover cart totals as rows are
 * ticked, changed and deleted, and settling through the address picker into a new order. They also
 * cover the order list's tabs, cancelling, paying, confirming receipt and the order detail screen.
 * Data is seeded and checked through soap service calls, and screens are read from the views the
 * app's adapters build. order chains the whole cart flow and returns the order screen opened after
 * it. Results from finished child screens are handed to their host by hand with receiveResult, and
 * the host is resumed to continue.
 */
package com.example;

import static com.example.AccountTest.*;
import static com.example.AddressTest.addAddress;
import static com.example.AddressTest.userId;
import static com.example.GoodsSearchTest.list;
import static com.example.GoodsSearchTest.row;
import static com.example.GoodsSearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.stub.PayService;
import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.fruitshoping.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * 购物车与订单：购物车标签、选收货地址下单、订单列表、取消、付款、确认收货、订单详情
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest extends ShopTestBase {
	/**
	 * Item1_ID is always empty here; sku is the spec text shown next to the goods name in a cart
	 * row, e.g. "黑色".
	 */
	static void addCart(int goods, int qty, String sku) throws Exception {
		assertTrue(soap("AddShopCart", new String[] { "UserID", "GoodsID", "Qty", "Item1_ID", "ItemName" }, userId() + "",
				goods + "", qty + "", "", sku).getBoolean("result"));
	}

	/** 已登录的新客户，有一个收货地址 */
	static void customer() throws Exception {
		newCustomer("pass1", true);
		addAddress("李四", "1");
	}

	/** 服务里该客户的订单行，最新的订单在前 */
	static JSONArray orders() throws Exception {
		return soap("QueryUserOrder", new String[] { "UserID" }, userId() + "").getJSONArray("result");
	}

	/** 服务里的积分、金豆、邮费余额 */
	static String balances() throws Exception {
		// Reads only the first row returned; a fresh customer gives "1000 50 20" (see
		// payShortOfPointsOrPostage).
		JSONObject c = soap("GetCustomerInfo", new String[] { "UserID" }, userId() + "").getJSONArray("result").getJSONObject(0);
		return c.getString("Integral") + " " + c.getString("gold") + " " + c.getString("Post");
	}

	/** 最近加入的购物车标签页的视图 */
	static View cart(Activity a) {
		View v = null;
		// There is no break, so the last matching fragment in the manager's list wins; the result
		// is null until the cart tab has been added.
		for (Fragment f : a.getFragmentManager().getFragments()) if (f instanceof ShopChangeListFragment) v = f.getView();
		return v;
	}

	/** 视图和它（在行或对话框里）的各层父视图都可见 */
	static boolean visible(View v) {
		// The climb stops at the first parent that is not a View; a null view never enters the
		// loop and counts as visible.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v.getVisibility() != View.VISIBLE) return false;
		return true;
	}

	static boolean loaded(View cart, int n) {
		// For n = 0 the empty hint is checked instead of the row count, because zero rows alone
		// cannot tell an empty cart from one not yet loaded.
		return n == 0 ? visible(cart.findViewById(R.id.shopCarNotShop)) : rows(cart.findViewById(R.id.showShopList)) == n;
	}

	/** 主界面点底部按钮 2，等购物车载入 n 行 */
	static ActivityController<ShowShopActivity> openCart(int n) {
		// setup runs the activity through create, start and resume; the cart fragment and its rows
		// arrive only after the button click, hence the poll.
		ActivityController<ShowShopActivity> c = Robolectric.buildActivity(ShowShopActivity.class).setup();
		click(c.get(), R.id.bottom_buttom2);
		waitFor(() -> cart(c.get()) != null && loaded(cart(c.get()), n));
		return c;
	}

	static void tap(View v, int id) {
		v.findViewById(id).performClick();
	}

	/** 这些视图的文字，以空格分开；不可见的记作 - */
	static String texts(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		// Hidden fields print as -, so one string shows both the values and which of them the
		// screen hid, e.g. "1 89.5 6.0 -" when only the cup is ticked.
		for (int id : ids) b.append(b.length() > 0 ? " " : "").append(visible(v.findViewById(id)) ? text(v, id) : "-");
		return b.toString();
	}

	/** 点过“去结算”后：像宿主一样打开选地址界面，选第一个地址，结果回到购物车，打开下单后的订单界面 */
	static AllGoodsActivity pickAddress(ActivityController<ShowShopActivity> c, Intent in, CheckGiveAddress pick) throws Exception {
		// The picker loads its addresses asynchronously; clicking before its adapter has rows
		// would hit nothing.
		waitFor(() -> pick.getListAdapter() != null && pick.getListAdapter().getCount() > 0);
		pick.getListView().performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		// The picker's code and intent are handed to the cart host, which settle had paused, and
		// the host is then resumed.
		shadowOf(c.get()).receiveResult(in, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		c.resume();
		Intent[] next = new Intent[1];
		// The order screen may start on a later turn of the looper, so nextStarted is polled; the
		// one-element array lets the lambda keep the intent it found.
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(app().getString(R.string.all_goods_add_sure), ShadowToast.getTextOfLatestToast());
		assertEquals(AllGoodsActivity.class.getName(), next[0].getComponent().getClassName());
		return open(next[0]);
	}

	static Intent settle(ActivityController<ShowShopActivity> c) {
		tap(cart(c.get()), R.id.shopcarhavemoney);
		Intent in = started(CheckGiveAddress.class);
		// The host is paused once the picker starts; pickAddress resumes it after delivering the
		// result.
		c.pause();
		return in;
	}

	/** 经购物车结算下一单：goodsQty 为商品、数量成对；返回打开的订单界面 */
	static AllGoodsActivity order(int... goodsQty) throws Exception {
		// The arguments are goods-ID and quantity pairs and must be even in number, since
		// goodsQty[i + 1] is read for each pair. For example, order(2, 2, 12, 1) adds two of goods
		// 2 and one of goods 12, then waits for 2 cart rows.
		for (int i = 0; i < goodsQty.length; i += 2) addCart(goodsQty[i], goodsQty[i + 1], "");
		ActivityController<ShowShopActivity> c = openCart(goodsQty.length / 2);
		// Ticking all puts every cart row into the order.
		tap(cart(c.get()), R.id.shopcarallcheck);
		Intent in = settle(c);
		return pickAddress(c, in, open(in));
	}

	/** 订单列表的摘要：头“|订单号 订单 状态”，商品行“, 名称 x数量 金豆”，尾“, 积分 金豆 运费 付款或确认收货 取消” */
	static String show(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows(l); i++) {
			View r = row(l, i);
			// Each row type is told apart by an ID only its layout has: a status view marks an
			// order header, shopLeftName marks a goods line, and any other row is a footer.
			if (r.findViewById(R.id.allGoodsStatus) != null) b.append('|').append(texts(r, R.id.allGoodstitleshopName, R.id.allGoodsStatus));
			else if (r.findViewById(R.id.shopLeftName) != null)
				b.append(", ").append(text(r, R.id.shopLeftName)).append(" x").append(texts(r, R.id.shopLeftNumber, R.id.shopLeftJd));
			else b.append(", ").append(texts(r, R.id.shopCarJf, R.id.shopCarJd, R.id.shopCarYf, R.id.allGoodsItemSure, R.id.allGoodsItemDel));
		}
		return b.toString();
	}

	/** 等出现一个新的对话框 */
	static AlertDialog dialog(AlertDialog old) {
		// The comparison is by identity, so passing the dialog already shown waits for a newly
		// created one; null waits for the first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static View dv(AlertDialog d) {
		return d.getWindow().getDecorView();
	}

	/** 首页第 7 格打开购物车标签：未登录先登录（结果回到购物车；其间点全选不出错），然后显示购物车的行；图片打开商品详情 */
	@Test
	public void cartTileLogsInThenLoads() throws Exception {
		// The customer is created logged out (false), so the cart tile goes through login first.
		newCustomer("pass1", false);
		addCart(2, 2, "黑色");
		addCart(12, 1, "蓝色 500ml");
		ShowShopActivity a = HomePageTest.start();
		click(a, R.id.pageHomeImage7);
		// Runs the pending main-looper work so the tab switch has happened before it is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		HomePageTest.assertTab(a, R.id.bottom_buttom2);
		// Ticking all while logged out, with nothing loaded yet, must not throw.
		tap(cart(a), R.id.shopcarallcheck);
		loginForResult(a, "pass1");
		waitFor(() -> loaded(cart(a), 2));
		ListView l = cart(a).findViewById(R.id.showShopList);
		int[] ids = { R.id.shopchangeshopName, R.id.shopchangeshopYs, R.id.shopchangeshopNumber, R.id.shopCarJf, R.id.shopCarYf, R.id.shopCarJd };
		// The phone row shows a gold value of 40.0 for quantity 2; the cup row hides its gold
		// value, so it prints -.
		assertEquals("老人手机 黑色 2 798.0 20.0 40.0", texts(row(l, 0), ids));
		assertEquals("保温杯 蓝色 500ml 1 89.5 6.0 -", texts(row(l, 1), ids));
		tap(row(l, 1), R.id.shopchangeconimage);
		// The goods ID reaches the detail screen as a string extra.
		assertEquals("12", started(ShowShopInformation.class).getStringExtra("id"));
	}

	/** 勾选（单行、全选）重算件数、积分、运费、金豆；减到 1 为止、加；删除后重算（下单用的金豆也归零），下拉刷新仍读该用户的购物车，删空显示空购物车，空购物车的下拉刷新也结束 */
	@Test
	public void cartTicksQuantitiesAndDeletes() throws Exception {
		newCustomer("pass1", true);
		addCart(2, 2, "");
		addCart(12, 1, "");
		View v = cart(openCart(2).get());
		ListView l = v.findViewById(R.id.showShopList);
		int[] totals = { R.id.shopCarTotalNumber, R.id.shopcartotalmoney, R.id.shopCarTotalYf, R.id.shopCarShowJd };
		// With only the cup ticked, the totals are 1 item, 89.5 and postage 6.0, and the gold
		// total is hidden.
		tap(row(l, 1), R.id.shopchangeconcheckBox);
		assertEquals("1 89.5 6.0 -", texts(v, totals));
		tap(v, R.id.shopcarallcheck);
		// Tick-all adds two phones: 3 items, 2 × 399 + 89.5 = 887.5, 20.0 + 6.0 = 26.0 postage,
		// and 40.0 gold.
		assertEquals("3 887.5 26.0 40.0", texts(v, totals));
		// Minus on the cup does nothing because it stops at 1; minus on the phones drops them to
		// 1, giving 2 items, 399 + 89.5 = 488.5, 10 + 6 = 16.0 postage and 20.0 gold.
		tap(row(l, 1), R.id.shopchangeshopNumberMore);
		tap(row(l, 0), R.id.shopchangeshopNumberMore);
		waitFor(() -> "2 488.5 16.0 20.0".equals(texts(v, totals)));
		// Plus raises the cup to 2, so its row shows 2 × 89.5 = 179.0 and 2 × 6.0 = 12.0; the
		// service rows below confirm that quantities 1 and 2 were saved.
		tap(row(l, 1), R.id.shopchangeshopNumberAdd);
		waitFor(() -> "2".equals(text(row(l, 1), R.id.shopchangeshopNumber)));
		assertEquals("179.0 12.0", texts(row(l, 1), R.id.shopCarJf, R.id.shopCarYf));
		JSONArray rows = soap("GetShopCart", new String[] { "UserID" }, userId() + "").getJSONArray("result");
		assertEquals("1 2", rows.getJSONObject(0).getInt("Qty") + " " + rows.getJSONObject(1).getInt("Qty"));

		tap(row(l, 0), R.id.shopCarDel);
		waitFor(() -> rows(l) == 1);
		// Only the cup row (quantity 2) remains, and the gold text is reset to 0.0 instead of
		// keeping the phones' 20.0.
		assertEquals("2 179.0 12.0 -", texts(v, totals));
		assertEquals("0.0", text(v, R.id.shopCarShowJd));
		assertEquals("保温杯", text(row(l, 0), R.id.shopchangeshopName));
		// A pull-to-refresh must still read this user's cart and keep the empty hint hidden.
		GoodsSearchTest.reload(l, () -> GoodsSearchTest.pull((AutoListView) l));
		assertTrue(loaded(v, 1) && !visible(v.findViewById(R.id.shopCarNotShop)));
		assertEquals("保温杯", text(row(l, 0), R.id.shopchangeshopName));
		tap(row(l, 0), R.id.shopCarDel);
		waitFor(() -> loaded(v, 0));
		assertEquals(0, soap("GetShopCart", new String[] { "UserID" }, userId() + "").getJSONArray("result").length());
		GoodsSearchTest.reload(l, () -> GoodsSearchTest.pull((AutoListView) l));
		// After refreshing an empty cart, the refreshing indicator reached through row(l, -1) must
		// be hidden, showing that the refresh ended.
		assertFalse(visible(row(l, -1).findViewById(R.id.refreshing)));
	}

	/** 结算：未勾选时提示；没有地址时 + 新增，返回后列表重载；选地址下单，打开订单；购物车只剩未勾选的行 */
	@Test
	public void settleChoosesAddressAndPlacesOrder() throws Exception {
		newCustomer("pass1", true);
		addCart(2, 2, "");
		addCart(12, 1, "");
		ActivityController<ShowShopActivity> c = openCart(2);
		View v = cart(c.get());
		ListView l = v.findViewById(R.id.showShopList);
		// Settling with nothing ticked only shows a toast and starts no screen.
		tap(v, R.id.shopcarhavemoney);
		toast(R.string.shop_change_not_tx);
		assertNull(nextStarted());
		// Only the phone row is ticked, so the order holds the phones and the cup stays in the
		// cart.
		tap(row(l, 0), R.id.shopchangeconcheckBox);
		Intent in = settle(c);
		CheckGiveAddress pick = open(in);
		// The new customer has no address yet, so the picker shows its empty hint.
		waitFor(() -> pick.findViewById(R.id.goodsNotShow).getVisibility() == View.VISIBLE);
		click(pick, R.id.head_shop_TitleBackBtn);
		Intent add = started(ShopAddressAdd.class);
		// The address is saved through the service, then code 1 is returned to the picker, which
		// reloads and finds the address.
		addAddress("李四", "1");
		shadowOf(pick).receiveResult(add, 1, null);
		waitFor(() -> pick.getListAdapter() != null && pick.getListAdapter().getCount() == 1);
		assertFalse(pick.findViewById(R.id.goodsNotShow).getVisibility() == View.VISIBLE);
		assertEquals("李四 13912345678", texts(pick.getListAdapter().getView(0, null, pick.getListView()), R.id.shopAddressName, R.id.shopAddressPhone));
		AllGoodsActivity o = pickAddress(c, in, pick);
		AutoListView ol = list(o);
		waitFor(() -> rows(ol) == 3);
		// The goods line shows 20.0 gold, while the footer totals 798.0, 40.0 gold and 20.0
		// postage for the two phones.
		assertEquals("|" + orders().getJSONObject(0).getString("OrderID") + " 订单 待付款, 老人手机 x2 20.0, 798.0 40.0 20.0 立即付款 取消订单", show(ol));
		// Pausing and resuming the host reloads the cart, which now holds only the unticked cup.
		c.pause().resume();
		waitFor(() -> rows(l) == 1 && "保温杯".equals(text(row(l, 0), R.id.shopchangeshopName)));
	}

	/** 订单按单分组（头、商品行、尾），最新在前；载入前点标签不出错；五个标签：全部（不含已取消）、待付款（有合计栏，勾选订单合计其积分）、已付款、已发货、已取消，选中的标签高亮 */
	@Test
	public void ordersGroupedAndFilteredByTabs() throws Exception {
		customer();
		// Three orders are placed: a (phones and cup) stays unpaid, b (cup) is paid and c (goods
		// 5) is cancelled through the service; index 0 of orders() is the order just placed.
		order(2, 2, 12, 1);
		String a = orders().getJSONObject(0).getString("OrderID");
		order(12, 1);
		String b = orders().getJSONObject(0).getString("OrderID");
		order(5, 1);
		String c = orders().getJSONObject(0).getString("OrderID");
		assertTrue(soap("PayOrder", new String[] { "OrderID", "UserID" }, "[{ID:" + b + "}]", userId() + "").getBoolean("result"));
		assertTrue(soap("CancelOrder", new String[] { "OrderID" }, c).getBoolean("result"));
		ShowShopActivity home = AccountTest.personalCentre();
		click(home, R.id.personAllGoods);
		List<Runnable> held = new ArrayList<>();// 留住后台请求：订单载入前点标签
		// Background tasks are queued in held instead of run, so the tab clicks below land before
		// any order has loaded; the executor is restored before the queued tasks run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AllGoodsActivity o = open(started(AllGoodsActivity.class));
		click(o, R.id.allGoodsTab1);
		click(o, R.id.allGoodsTab0);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		AutoListView l = list(o);
		String unpaid = "|" + a + " 订单 待付款, 老人手机 x2 20.0, 保温杯 x1 -, 887.5 40.0 26.0 立即付款 取消订单";
		String paid = "|" + b + " 订单 已付款, 保温杯 x1 -, 89.5 - 6.0 - -";
		// The "all" tab shows seven rows: b as header, one line and footer, then a as header, two
		// lines and footer; cancelled c is left out.
		waitFor(() -> rows(l) == 7);
		assertEquals(paid + unpaid, show(l));
		String[] shown = { unpaid, paid, "", "|" + c + " 订单 已取消, 蓝牙耳机 x1 -, 199.0 - 8.0 - -" };
		int[] tabs = { R.id.allGoodsTab0, R.id.allGoodsTab1, R.id.allGoodsTab2, R.id.allGoodsTab3, R.id.allGoodsTab4 };
		// Tab 3 (shipped) is empty and shows the hint, only tab 1 (unpaid) shows the totals bar,
		// and only the selected tab gets the check colour and the bottom_border3 background.
		for (int i = 1; i < 5; i++) {
			click(o, tabs[i]);
			assertEquals(shown[i - 1], show(l));
			assertEquals(i == 3, o.findViewById(R.id.goodsNotShow).getVisibility() == View.VISIBLE);
			assertEquals(i == 1, visible(o.findViewById(R.id.shopcarbuttonlayout)));
			for (int t = 0; t < 5; t++)
				assertEquals(o.getColor(t == i ? R.color.checkColor : R.color.tx_text_color), ((TextView) o.findViewById(tabs[t])).getCurrentTextColor());
			assertEquals(R.drawable.bottom_border3, shadowOf(o.findViewById(tabs[i]).getBackground()).getCreatedFromResId());
		}
		click(o, R.id.allGoodsTab1);
		tap(row(l, 0), R.id.allGoodsCheck);
		// Ticking order a gives the same totals as ticking the whole cart earlier: 3 items, 887.5,
		// 26.0 postage and 40.0 gold.
		assertEquals("3 887.5 26.0 40.0", texts(o.getWindow().getDecorView(), R.id.shopCarTotalNumber, R.id.shopcartotalmoney, R.id.shopCarTotalYf, R.id.shopCarShowJd));
	}

	/** 取消待付款订单：提示，订单移到已取消；另一个界面上已过时的同一订单再取消则失败 */
	@Test
	public void cancelUnpaidOrder() throws Exception {
		customer();
		AllGoodsActivity o = order(12, 1);
		// This second order screen loads before the cancel and keeps showing the order as unpaid.
		AllGoodsActivity stale = Robolectric.buildActivity(AllGoodsActivity.class).setup().get();
		AutoListView l = list(o), s = list(stale);
		waitFor(() -> rows(l) == 3 && rows(s) == 3);
		// Row 2 is the footer of the only order, and the footer holds the cancel button.
		tap(row(l, 2), R.id.allGoodsItemDel);
		toast(R.string.all_goods_button1);
		assertEquals(0, rows(l));
		assertTrue(o.findViewById(R.id.goodsNotShow).getVisibility() == View.VISIBLE);
		click(o, R.id.allGoodsTab4);
		String id = orders().getJSONObject(0).getString("OrderID");
		assertEquals("|" + id + " 订单 已取消, 保温杯 x1 -, 89.5 - 6.0 - -", show(l));
		assertEquals(-2, orders().getJSONObject(0).getInt("OrderStatus"));
		// Cancelling the same order again from the stale screen fails with the error toast.
		tap(row(s, 2), R.id.allGoodsItemDel);
		toast(R.string.all_goods_button1_error);
	}

	/** 付款：对话框显示本单需要和账户余额；都够时支付成功，订单移到已付款，余额减少 */
	@Test
	public void payUnpaidOrder() throws Exception {
		customer();
		AllGoodsActivity o = order(2, 1);
		AutoListView l = list(o);
		waitFor(() -> rows(l) == 3);
		tap(row(l, 2), R.id.allGoodsItemSure);
		AlertDialog d = dialog(null);
		// The order needs 399 points, 20.0 gold and 10 postage; the account holds 1000, 50 and 20.
		// The shortfall row is hidden.
		assertEquals("399 20.0 10 1000 50 20 - 确认支付", texts(dv(d), R.id.useTotalPoint, R.id.useTotalGold, R.id.useTotalYf,
				R.id.userTotalPoint, R.id.userTotalGold, R.id.userTotalYf, R.id.allGoodsLayoutTr, R.id.allGoodsDialogButton));
		tap(dv(d), R.id.allGoodsDialogButton);
		toast(R.string.all_goods_use_money_ok);
		assertFalse(d.isShowing());
		String paid = "|" + orders().getJSONObject(0).getString("OrderID") + " 订单 已付款, 老人手机 x1 20.0, 399.0 20.0 10.0 - -";
		assertEquals(paid, show(l));
		click(o, R.id.allGoodsTab2);
		assertEquals(paid, show(l));
		assertEquals(1, orders().getJSONObject(0).getInt("OrderStatus"));
		// Each balance drops by what the order needed: 1000 - 399 = 601, 50 - 20 = 30 and 20 - 10
		// = 10.
		assertEquals("601 30 10", balances());
	}

	/** 积分不足：按钮为“积分或金豆不足”，点了不付；只差邮费：差额走支付宝替身，答未支付则不付；关闭对话框 */
	@Test
	public void payShortOfPointsOrPostage() throws Exception {
		customer();
		// The goods 1 order is older, so rows 0–2 belong to the goods 11 order and rows 3–5 to the
		// goods 1 order.
		order(1, 1);
		AllGoodsActivity o = order(11, 2);
		AutoListView l = list(o);
		waitFor(() -> rows(l) == 6);
		int[] ids = { R.id.notTotalPoint, R.id.notTotalGold, R.id.notTotalYf, R.id.notYfTx, R.id.allGoodsDialogButton };
		tap(row(l, 5), R.id.allGoodsItemSure);
		AlertDialog d = dialog(null);
		// Only the points shortfall of 1999.0 shows, and the button carries the shortfall text;
		// clicking it leaves the dialog open.
		assertEquals("1999.0 - - - 积分或金豆不足", texts(dv(d), ids));
		tap(dv(d), R.id.allGoodsDialogButton);
		assertTrue(d.isShowing());
		tap(dv(d), R.id.allGoodsDialogClose);
		assertFalse(d.isShowing());

		tap(row(l, 2), R.id.allGoodsItemSure);
		AlertDialog y = dialog(d);
		// The goods 11 order is short only of postage, by 10.0.
		assertEquals("- - 10.0 " + app().getString(R.string.all_goods_dialog_not_yf) + " 确认支付", texts(dv(y), ids));
		tap(dv(y), R.id.allGoodsDialogButton);
		// PayService answers unpaid by default, so both orders stay at status 0 and the balances
		// are unchanged.
		toast(R.string.all_goods_dialog_zhifubao_error);
		assertEquals("0 0", orders().getJSONObject(0).getInt("OrderStatus") + " " + orders().getJSONObject(1).getInt("OrderStatus"));
		assertEquals("1000 50 20", balances());

		// 支付宝替身答已支付时才付款，邮费扣到 0
		PayService.setPaidForTest(true);
		// The finally block resets PayService, so later tests again see it answer unpaid.
		try {
			tap(row(l, 2), R.id.allGoodsItemSure);
			tap(dv(dialog(y)), R.id.allGoodsDialogButton);
			toast(R.string.all_goods_use_money_ok);
		} finally {
			PayService.setPaidForTest(false);
		}
		assertEquals(1, orders().getJSONObject(0).getInt("OrderStatus"));
		// The points and gold deducted are 1000 - 522 = 478 and 50 - 20 = 30.
		assertEquals("522 20 0", balances());
	}

	/** 确认收货：自己付过款的订单由服务发货（ShipOrder），在已发货页确认后已完成；另一个仍显示已发货的界面再确认则失败 */
	@Test
	public void confirmShippedOrder() throws Exception {
		customer();
		order(12, 1);
		String id = orders().getJSONObject(0).getString("OrderID");
		assertTrue(soap("PayOrder", new String[] { "OrderID", "UserID" }, "[{ID:" + id + "}]", userId() + "").getBoolean("result"));
		// ShipOrder moves the paid order to shipped, so it appears on tab 3.
		assertTrue(soap("ShipOrder", new String[] { "OrderID" }, id).getBoolean("result"));
		ShowShopActivity home = AccountTest.personalCentre();
		click(home, R.id.personAllGoods);
		Intent in = started(AllGoodsActivity.class);
		// Both screens come from the same intent: o confirms the order, while stale keeps showing
		// it as shipped.
		AllGoodsActivity o = open(in), stale = open(in);
		AutoListView l = list(o), s = list(stale);
		waitFor(() -> rows(l) > 0 && rows(s) > 0);
		click(o, R.id.allGoodsTab3);
		click(stale, R.id.allGoodsTab3);
		assertEquals("|" + id + " 订单 已发货, 保温杯 x1 -, 89.5 - 6.0 确认收货 -", show(l));
		tap(row(l, 2), R.id.allGoodsItemSure);
		toast(R.string.all_goods_button6);
		// Once confirmed, the order leaves the shipped tab, and the service stores status 7.
		assertEquals("", show(l));
		assertEquals(7, orders().getJSONObject(0).getInt("OrderStatus"));
		tap(row(s, 2), R.id.allGoodsItemSure);
		toast(R.string.all_goods_button6_error);
	}

	/** 订单号打开订单详情：收货人、电话、地址、编号、时间、状态、合计（金豆大于 0 时才显示）和商品行 */
	@Test
	public void orderNumberOpensDetail() throws Exception {
		customer();
		// An older cup order is placed first, so the newer two-goods order takes rows 0–3 and the
		// cup order's header is row 4.
		order(12, 1);
		AllGoodsActivity o = order(2, 2, 12, 1);
		AutoListView l = list(o);
		waitFor(() -> rows(l) == 7);
		String id = orders().getJSONObject(0).getString("OrderID");
		tap(row(l, 0), R.id.allGoodstitleshopName);
		ShopChangeInformation d = open(started(ShopChangeInformation.class));
		View v = d.getWindow().getDecorView();
		assertEquals("李四 13912345678 浙江省宁波市鄞州区中山路8号 " + id + " 待付款", texts(v, R.id.shopGoodsUserName, R.id.shopGoodsPhone,
				R.id.shopGoodesAddress, R.id.shopGoodsNumber, R.id.goodsStatus));
		// The time is checked only for its format, because its value depends on when the test
		// runs.
		assertTrue(text(v, R.id.shopGoodsTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		int[] totals = { R.id.shopLeftMoney, R.id.shopLeftJd, R.id.shopLeftMoneyYf, R.id.shopLeftBackJd, R.id.shopGoodsTotalMoney,
				R.id.shopGoodsTotalJd, R.id.shopGoodsTotalYf };
		assertEquals("887.5 40 26.0 8 887.5 40 26.0", texts(v, totals));
		ListView goods = v.findViewById(R.id.myListView);
		int[] line = { R.id.shopLeftName, R.id.shopLeftMoney, R.id.shopLeftJd, R.id.shopLeftNumber };
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("老人手机 798.0 20.0 2", texts(goods.getAdapter().getView(0, null, goods), line));
		assertEquals("保温杯 89.5 - 1", texts(goods.getAdapter().getView(1, null, goods), line));

		tap(row(l, 4), R.id.allGoodstitleshopName);
		v = open(started(ShopChangeInformation.class)).getWindow().getDecorView();
		// The cup order has no gold, so both gold totals are hidden and shopLeftBackJd shows 0.
		assertEquals("89.5 - 6.0 0 89.5 - 6.0", texts(v, totals));
	}
}
