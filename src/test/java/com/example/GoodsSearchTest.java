/*
 * Tests for the search screen (SearchEntity), the search results list (ShopSearchActivity) and the
 * goods detail screen (ShowShopInformation). They run against the service and use the shared list
 * helpers defined here, which ShopListTest also imports. List state is read through the adapter,
 * and asynchronous loads are awaited by polling. The helpers cover adapter replacement, row count,
 * toasts or the next started intent. failThenRecover points WebInformation.ENDPOINT at an
 * unreachable port and always restores it, so later tests still reach the service.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.WebInformation;
import com.example.fruitshoping.ShopSearchActivity;
import com.example.fruitshoping.ShowShopActivity;
import com.example.fruitshoping.ShowShopInformation;
import com.example.fruitshoping.UserLogin;
import com.example.fruitshoping.mysearch.SearchEntity;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 搜索、搜索结果、商品详情（不需要主界面的布局） */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest extends ShopTestBase {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 列表的商品行数（除去头部和底部） */
	static int rows(ListView l) {
		// Counts goods rows only. For example, 12 items with one header and one footer gives 10.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** 第 i 个商品行 */
	static View row(ListView l, int i) {
		// Offsets by one to skip the single pull-down header, and builds a fresh row view through
		// the adapter with no recycled view.
		return l.getAdapter().getView(i + 1, null, l);
	}

	static String rowName(ListView l, int i) {
		return text(row(l, i), R.id.shopLeftName);
	}

	/** 做一件事后等列表换上新的适配器（重新加载了第一页） */
	static void reload(ListView l, Runnable action) {
		// Keeps the old adapter's identity and waits for a different object. This relies on the
		// list getting a new adapter after a reload, not just a data change.
		Object a = l.getAdapter();
		action.run();
		waitFor(() -> l.getAdapter() != a);
	}

	/** 滚到最后一行停下：加载下一页并等它接上 */
	static void loadMore(AutoListView l) {
		int n = l.getCount();
		// Selecting the last position moves the list to its end. Idling the main looper applies
		// that before the idle scroll state is fired by hand, which is what triggers loading the
		// next page.
		l.setSelection(n - 1);
		shadowOf(Looper.getMainLooper()).idle();
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> l.getCount() > n);
	}

	/** 在顶部下拉头部再松开 */
	static void pull(AutoListView l) {
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Each pair is an action and a y position: press at y=10, drag to y=610 (600 px down),
		// release there, all at x=50.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 610 }, { MotionEvent.ACTION_UP, 610 } })
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
	}

	/** 底部“已加载全部”是否显示 */
	static boolean loadFull(ListView l) {
		// The last adapter position is the footer, whose loadFull view is visible only once no
		// further page exists.
		return l.getAdapter().getView(l.getCount() - 1, null, l).findViewById(R.id.loadFull).getVisibility() == View.VISIBLE;
	}

	/** 连不上服务时下拉、加载更多都失败；之后还能加载下一页（不跳页），还能下拉 */
	static void failThenRecover(AutoListView l) {
		// Keeps the real endpoint and the expected error text so both can be used after the swap.
		String end = WebInformation.ENDPOINT, err = RuntimeEnvironment.getApplication().getString(R.string.serviceDataError);
		// Port 1 on the local host is not expected to accept connections, so every request fails.
		WebInformation.ENDPOINT = "http://127.0.0.1:1/";
		try {
			// First a pull-to-refresh, then loading at the end of the list. Each must end with the
			// service error toast.
			for (Runnable r : new Runnable[] { () -> pull(l), () -> ShopsTest.reachEnd(l) }) {
				// Clearing the toast first stops the previous iteration's error toast from
				// satisfying this wait.
				ShadowToast.reset();
				r.run();
				waitFor(() -> err.equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			// Restored in finally so a failing wait does not leave the unreachable endpoint for
			// later tests.
			WebInformation.ENDPOINT = end;
		}
		loadMore(l);
		// The list held 10 rows before the failures, so 20 means page 2 was appended rather than a
		// page being skipped.
		assertEquals(20, rows(l));
		reload(l, () -> pull(l));
		// A successful pull replaces the list with the first page again.
		assertEquals(10, rows(l));
	}

	static AutoListView list(Activity a) {
		return (AutoListView) a.findViewById(R.id.showShopList);
	}

	static void search(Activity s, String str) {
		((TextView) s.findViewById(R.id.mySearceText)).setText(str);
		s.findViewById(R.id.mySearceSure).performClick();
	}

	static Intent searchFromList() {
		// Opens the search screen as the goods list does, with empty search text.
		return new Intent(RuntimeEnvironment.getApplication(), SearchEntity.class).putExtra("searchContent", "");
	}

	/** 商品列表的搜索按钮打开搜索；确认的文字存入历史并打开结果；点一行打开详情 */
	@Test
	public void searchShowsResultsAndTheirDetail() throws Exception {
		// Seeds the search history with one entry before the screen reads it.
		PublicUtil.setSearchStr(RuntimeEnvironment.getApplication(), "耳机");
		SearchEntity s = open(searchFromList());
		assertEquals("耳机", ((ListView) s.findViewById(R.id.mySearchList)).getAdapter().getItem(0));
		search(s, "手机");
		// The confirmed text is put in front of the saved history, separated by a comma.
		assertEquals("手机,耳机", PublicUtil.getSearchStr(s));
		assertTrue(s.isFinishing());
		ShopSearchActivity r = open(nextStarted());
		AutoListView l = list(r);
		// The service has 4 goods matching this text, and a single page holds them all, so
		// loadFull is shown.
		waitFor(() -> rows(l) == 4);
		assertEquals("手机", text(r.getWindow().getDecorView(), R.id.pageHomeSearch));
		assertEquals("智能手机 X1", rowName(l, 0));
		assertTrue(loadFull(l));
		// 积分排序：从低到高
		reload(l, () -> r.findViewById(R.id.shopListOrder3).performClick());
		assertEquals("手机保护壳", rowName(l, 0));
		assertEquals("老人手机", rowName(l, 1));
		// Position 2 is the second goods row, because position 0 is the header. After sorting that
		// row holds the goods with id "2".
		l.performItemClick(null, 2, 2);
		Intent in = nextStarted();
		assertEquals("2", in.getStringExtra("id"));

		ShowShopInformation d = open(in);
		View v = d.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.showShopInformationShopName).equals("老人手机"));
		assertEquals("399", text(v, R.id.showShopInformationMoney));
		assertEquals("10", text(v, R.id.showShopInformationYf));
		assertEquals("86", text(v, R.id.showShopInformationNumber));
		assertEquals("20", text(v, R.id.showShopInformationJd));
		assertEquals(View.VISIBLE, v.findViewById(R.id.showShopInformationJdText).getVisibility());
		String html = shadowOf((WebView) v.findViewById(R.id.showShopInformationMore)).getLastLoadData().data;
		// The detail HTML must begin with the image width prefix built from the screen width
		// stored by the launcher.
		assertTrue(html.startsWith(WebInformation.IMGWEITHBEF + WebInformation.WINDOWWIDTH + WebInformation.IMGWEITHEND));
		assertTrue(html.contains("<b>老人手机</b>"));
		ImageView img = (ImageView) v.findViewById(R.id.showShopInformationImg);
		waitFor(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120); // 服务的图，不是 stub
	}

	@Test
	public void failedRequestsEndLoading() throws Exception {
		// Empty search text lists all goods, so the first page has the full 10 rows.
		ShopSearchActivity r = open(new Intent(RuntimeEnvironment.getApplication(), ShopSearchActivity.class).putExtra("searchContent", ""));
		waitFor(() -> rows(list(r)) == 10);
		failThenRecover(list(r));
	}

	/** 空文字提示；删除键清空文字；点历史直接搜索且不重复保存；清除历史 */
	@Test
	public void searchScreenRules() throws Exception {
		PublicUtil.setSearchStr(RuntimeEnvironment.getApplication(), "耳机,手机");
		SearchEntity s = open(searchFromList());
		search(s, "");
		assertEquals(s.getString(R.string.my_search_null), ShadowToast.getTextOfLatestToast());
		// An empty search shows a toast and starts nothing.
		assertNull(nextStarted());
		((TextView) s.findViewById(R.id.mySearceText)).setText("abc");
		s.findViewById(R.id.mySearceDel).performClick();
		assertEquals("", text(s.getWindow().getDecorView(), R.id.mySearceText));
		((ListView) s.findViewById(R.id.mySearchList)).performItemClick(null, 1, 1);
		assertEquals("手机", nextStarted().getStringExtra("searchContent"));
		// Searching from history starts the results screen but does not rewrite the saved string.
		assertEquals("耳机,手机", PublicUtil.getSearchStr(s));

		s = open(searchFromList());
		s.findViewById(R.id.mySearchClearHistory).performClick();
		// Clearing history removes the list's adapter and empties the saved string.
		assertNull(((ListView) s.findViewById(R.id.mySearchList)).getAdapter());
		assertEquals("", PublicUtil.getSearchStr(s));
	}

	/** 结果页的搜索框打开搜索要新文字，按 SEARCHCODE 带回后重新查询；下拉刷新；返回关闭 */
	@Test
	public void resultsTakeANewSearchText() throws Exception {
		ShopSearchActivity r = open(new Intent(RuntimeEnvironment.getApplication(), ShopSearchActivity.class).putExtra("searchContent", "手机"));
		AutoListView l = list(r);
		waitFor(() -> rows(l) == 4);
		// The results screen must not start a search on its own when opened.
		assertNull(nextStarted());
		r.findViewById(R.id.pageHomeSearch).requestFocus();
		Intent in = nextStarted();
		// Focusing the search box starts SearchEntity with isBack set. The search then returns its
		// text as a result instead of starting a new screen.
		assertTrue(in.getBooleanExtra("isBack", false));
		SearchEntity s = open(in);
		search(s, "耳机");
		assertEquals(SearchEntity.SEARCHCODE, shadowOf(s).getResultCode());
		assertNull(nextStarted());
		// Feeds the search screen's result back to the results screen, which must reload with the
		// new text.
		reload(l, () -> shadowOf(r).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent()));
		assertEquals(1, rows(l));
		assertEquals("蓝牙耳机", rowName(l, 0));
		reload(l, () -> pull(l));
		assertEquals(1, rows(l));
		r.findViewById(R.id.mySearceBack).performClick();
		assertTrue(r.isFinishing());
	}

	/** 登录后加入购物车：提示成功且购物车里有这一行；立即兑换也加入并打开主界面的购物车页 */
	@Test
	public void detailAddsToCartWhenLoggedIn() throws Exception {
		AccountTest.newCustomer("pw1234", true);
		// The user's shop id is used as the UserID when asking the service for the cart.
		int id = PublicUtil.getUser(RuntimeEnvironment.getApplication(), false).getShopId();
		ShowShopInformation d = open(new Intent(RuntimeEnvironment.getApplication(), ShowShopInformation.class).putExtra("id", "5"));
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.showShopInformationShopName).length() > 0);
		d.findViewById(R.id.showShopInformationCar).performClick();
		String ok = d.getString(R.string.shop_information_add_car_ok);
		waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, soap("GetShopCart", new String[] { "UserID" }, "" + id).getJSONArray("result").getJSONObject(0).getInt("Qty"));
		assertNull(nextStarted());
		d.findViewById(R.id.showShopInformationaMoney).performClick();
		// A one-element array lets the lambda store the intent it polled for.
		Intent[] in = new Intent[1];
		waitFor(() -> (in[0] = nextStarted()) != null);
		assertEquals(ShowShopActivity.class.getName(), in[0].getComponent().getClassName());
		assertTrue(in[0].getBooleanExtra("isShop", false));
		assertTrue(d.isFinishing());
		JSONArray cart = soap("GetShopCart", new String[] { "UserID" }, "" + id).getJSONArray("result");
		assertEquals(1, cart.length());
		assertEquals(5, cart.getJSONObject(0).getInt("GoodsID"));
		// The same goods added twice stays one cart line, with its quantity raised to 2.
		assertEquals(2, cart.getJSONObject(0).getInt("Qty"));
	}

	/** 未登录时按钮打开登录界面取结果，登录后加入购物车 */
	static void loginThenAdd(ShowShopInformation g, int button) throws Exception {
		// Clearing the stored user makes the button ask for a login first.
		PublicUtil.clearUser(g);
		// Reset so only a toast raised after this login can end the wait.
		ShadowToast.reset();
		g.findViewById(button).performClick();
		AccountTest.loginForResult(g, "pw1234");
		waitFor(() -> g.getString(R.string.shop_information_add_car_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 不存在的商品显示提示；没有金豆不显示金豆行；未登录时两个按钮先登录再加入，立即兑换再打开购物车页 */
	@Test
	public void detailOfUnknownGoodsAndNotLoggedIn() throws Exception {
		PublicUtil.clearUser(RuntimeEnvironment.getApplication());
		// No goods has this id, so the not-found text is shown and the details layout is hidden.
		ShowShopInformation d = open(new Intent(RuntimeEnvironment.getApplication(), ShowShopInformation.class).putExtra("id", "99999"));
		waitFor(() -> d.findViewById(R.id.notShopTx).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.shopInformationRela).getVisibility());

		AccountTest.newCustomer("pw1234", false);
		int id = PublicUtil.getUser(d, false).getShopId();
		ShowShopInformation g = open(new Intent(RuntimeEnvironment.getApplication(), ShowShopInformation.class).putExtra("id", "1"));
		waitFor(() -> text(g.getWindow().getDecorView(), R.id.showShopInformationShopName).equals("智能手机 X1"));
		// This goods has no gold value, so both gold views are hidden.
		assertEquals(View.GONE, g.findViewById(R.id.showShopInformationJd).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.showShopInformationJdText).getVisibility());
		g.findViewById(R.id.showShopInformationCar).performClick();
		shadowOf(g).receiveResult(AccountTest.started(UserLogin.class), Activity.RESULT_CANCELED, null);// 不登录就返回：不加入
		loginThenAdd(g, R.id.showShopInformationCar);
		assertEquals(1, soap("GetShopCart", new String[] { "UserID" }, "" + id).getJSONArray("result").getJSONObject(0).getInt("Qty"));
		// The add-to-cart button neither starts another screen nor closes the detail screen.
		assertNull(nextStarted());
		assertFalse(g.isFinishing());
		loginThenAdd(g, R.id.showShopInformationaMoney);
		assertTrue(AccountTest.started(ShowShopActivity.class).getBooleanExtra("isShop", false));
		assertTrue(g.isFinishing());
		// The second add of the same goods raises the single line's quantity to 2.
		assertEquals(2, soap("GetShopCart", new String[] { "UserID" }, "" + id).getJSONArray("result").getJSONObject(0).getInt("Qty"));
	}
}
