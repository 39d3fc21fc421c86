/*
 * Tests the shop tab end to end. Expected values come from rows(...), called with service method
 * names and parameters, and are compared with what ShowShopActivity's AutoListView, its area
 * picker and the QueryShopInformation detail screen show. shops() starts the app and opens the
 * tab. reachEnd and pull imitate the gestures that page and refresh the list. names reads the list
 * back in the same form as the service rows. PageInformation.showNumber is static and shared, so a
 * test that changes it must restore it.
 */
package com.example;

import static com.example.HomePageTest.is;
import static com.example.HomePageTest.rows;
import static com.example.HomePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.entity.PageInformation;
import com.example.entity.WebInformation;
import com.example.fruitshoping.QueryShopInformation;
import com.example.fruitshoping.ShowShopActivity;
import com.example.fruitshoping.mysearch.SearchEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends ShopTestBase {
	/**
	 * Parameter names for rows(...), with the values following in the same order, so PAGE with "2"
	 * and showNumber asks for page 2 at the app's page size.
	 */
	static final String[] PAGE = { "Pageindex", "PageQty" }, AREA_PAGE = { "Pageindex", "PageQty", "AreaID" }, PARENT = { "ParentID" };

	/** 从启动开始，点底部按钮 4 打开商家标签页，等第一页商家到齐 */
	static ShowShopActivity shops() throws Exception {
		ShowShopActivity a = HomePageTest.start();
		a.findViewById(R.id.bottom_buttom4).performClick();
		// The first page arrives asynchronously, and waiting for both the adapter and at least one
		// shop row keeps callers from reading an empty list.
		waitFor(() -> list(a).getAdapter() != null && names(list(a)).size() > 0);
		return a;
	}

	static AutoListView list(Activity a) {
		return (AutoListView) a.findViewById(R.id.showShopList);
	}

	/** 列表各行显示的商家名称（不含头部和底部） */
	static List<String> names(ListView l) {
		List<String> r = new ArrayList<>();
		// Positions count header views, so shop rows run from getHeaderViewsCount() to getCount()
		// minus the footers; with one header and 10 shops that is positions 1 to 10. Each row is
		// built fresh through getView(i, null, l), so rows that are off screen are read as well.
		for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.queryShopName)).getText().toString());
		return r;
	}

	static List<String> names(JSONArray rows) throws Exception {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++)
			r.add(rows.getJSONObject(i).getString("ShopName"));
		return r;
	}

	/** 滚到最后一行停下：列表加载下一页 */
	static void reachEnd(AutoListView l) {
		// The last position is a footer when the list has one, and selecting it scrolls the list
		// to its end.
		l.setSelection(l.getCount() - 1);
		waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1);
		// setSelection reports no scroll-state change by itself, so once the last row is visible
		// the idle state is delivered to the list's listener directly.
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 在列表顶部下拉并松开 */
	static void pull(AutoListView l) {
		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		// Touch down near the top, one long move to y=1000, then lift: a drag well past the top of
		// the list, with the same timestamp on all three events.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 1000, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void shopsTabPagesAndRefreshes() throws Exception {
		ShowShopActivity a = shops();
		HomePageTest.assertTab(a, R.id.bottom_buttom4);
		// Tab button 1 carries the highlight colour when the shop tab opens.
		assertEquals(a.getColor(R.color.checkColor), color(a, R.id.queryShopTabsButton1));
		AutoListView l = list(a);
		// Expected pages 1 and 2, both at the app's page size.
		JSONArray p1 = rows("GetShopHead", PAGE, "1", PageInformation.showNumber), p2 = rows("GetShopHead", PAGE, "2", PageInformation.showNumber);
		assertEquals(names(p1), names(l));
		// Position 1 is the first shop, which relies on the list having exactly one header.
		View row = l.getAdapter().getView(1, null, l);
		assertEquals(p1.getJSONObject(0).getString("TradeName"), ((TextView) row.findViewById(R.id.queryShopType)).getText().toString());
		assertEquals(p1.getJSONObject(0).getString("ShopAddress"), ((TextView) row.findViewById(R.id.queryShopAddress)).getText().toString());
		// The picture is set later than the text, so this waits until is(...) no longer matches
		// the R.drawable.stub placeholder.
		waitFor(() -> !is(((ImageView) row.findViewById(R.id.queryShopListImage)).getDrawable(), R.drawable.stub));
		// Page 2 must be short (for example 10 shops then 5), because a short page is what ends
		// paging below.
		assertTrue(p2.length() < p1.length());
		reachEnd(l);
		// Page 2 is appended after page 1 rather than replacing it.
		waitFor(() -> names(l).size() == p1.length() + p2.length());
		assertEquals(names(p2), names(l).subList(p1.length(), names(l).size()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadFull).getVisibility());
		reachEnd(l);// 短页之后不再加载
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		pull(l);
		// Refresh goes back to the first page only, so the count falls to p1.length().
		waitFor(() -> names(l).size() == p1.length());
		assertTrue(text(a, R.id.lastUpdate).startsWith(a.getString(R.string.lastUpdateTime)));
	}

	@Test
	public void areaPickerListsShopsOfArea() throws Exception {
		ShowShopActivity a = shops();
		View area = a.findViewById(R.id.queryShopAreaLayout), content = a.findViewById(R.id.queryShopContentLayout);
		ListView left = (ListView) a.findViewById(R.id.areaLeft), right = (ListView) a.findViewById(R.id.areaRight);
		// Top-level areas are those whose ParentID is 0, and the left list must show every one of
		// them.
		JSONArray top = rows("GetArea", PARENT, "0");
		// Tab 3 toggles the area panel. The first click shows the panel, hides the shop list and
		// moves the highlight from tab 1 to tab 3.
		a.findViewById(R.id.queryShopTabsButton3).performClick();
		assertEquals(View.VISIBLE, area.getVisibility());
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(a.getColor(R.color.checkColor), color(a, R.id.queryShopTabsButton3));
		assertEquals(a.getColor(R.color.black), color(a, R.id.queryShopTabsButton1));
		// The right list starts with the children of the first top-level area.
		JSONArray first = rows("GetArea", PARENT, top.getJSONObject(0).getString("ID"));
		// left.getChildCount() > 1 is required because item 1 is clicked below through its child
		// view.
		waitFor(() -> left.getAdapter() != null && right.getAdapter() != null && right.getChildCount() > 0 && left.getChildCount() > 1);
		assertEquals(top.length(), left.getAdapter().getCount());
		assertEquals(first.getJSONObject(0).getString("AreaName"), right.getAdapter().getItem(0));
		// A second click closes the panel, and a third reopens it before an area is picked.
		a.findViewById(R.id.queryShopTabsButton3).performClick();
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(View.VISIBLE, content.getVisibility());
		a.findViewById(R.id.queryShopTabsButton3).performClick();
		// Picking the second top-level area marks its row with borderColor.
		left.performItemClick(left.getChildAt(1), 1, 1);
		assertEquals(a.getColor(R.color.borderColor), ((ColorDrawable) left.getChildAt(1).getBackground()).getColor());
		// The first child of that area, called city here, should head the right list once it has
		// loaded.
		JSONObject city = rows("GetArea", PARENT, top.getJSONObject(1).getString("ID")).getJSONObject(0);
		waitFor(() -> city.optString("AreaName").equals(right.getAdapter().getItem(0)) && right.getChildCount() > 0);
		// This fetches the shops of the city and of any area below it as one page of 10. That page
		// is the whole expected list, so the city must hold between 2 and 10 shops.
		List<String> inCity = names(rows("GetShopHeadArea", AREA_PAGE, "1", "10", city.getString("ID")));
		assertTrue(inCity.size() > 1);
		// showNumber is saved here and restored in finally, so later tests see the original page
		// size.
		String pageSize = PageInformation.showNumber;
		PageInformation.showNumber = "1";// 一页一家：区域内也能翻页
		try {
			// Picking the city closes the panel and reloads the shop list for that area only, one
			// shop per page.
			right.performItemClick(right.getChildAt(0), 0, 0);
			assertEquals(View.GONE, area.getVisibility());
			assertEquals(View.VISIBLE, content.getVisibility());
			AutoListView l = list(a);
			waitFor(() -> names(l).equals(inCity.subList(0, 1)));
			// Each reachEnd loads one more page holding one shop. With 3 shops, i runs 2 and 3,
			// and the list grows to 2 and then 3 names.
			for (int i = 2; i <= inCity.size(); i++) {
				reachEnd(l);
				// n copies i because a lambda may only capture effectively final locals.
				int n = i;
				waitFor(() -> names(l).equals(inCity.subList(0, n)));
			}
			reachEnd(l);// 空页结束翻页
			// The empty page arrives asynchronously, so loadFull is waited for rather than checked
			// at once.
			waitFor(() -> a.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE);
			// The refresh is detected by a new adapter instance. After it the list holds only the
			// area's first page, not every page loaded before.
			Object adapter = l.getAdapter();
			pull(l);
			waitFor(() -> l.getAdapter() != adapter);
			assertEquals(inCity.subList(0, 1), names(l));
			// Tab 3 is clicked first so that tab 1 is pressed while the panel is open.
			a.findViewById(R.id.queryShopTabsButton3).performClick();
			a.findViewById(R.id.queryShopTabsButton1).performClick();// 区域面板开着：回到商家列表
			assertEquals(View.VISIBLE, content.getVisibility());
			// showNumber is still 1, so the unfiltered first page is a single shop.
			JSONArray all = rows("GetShopHead", PAGE, "1", "1");
			waitFor(() -> names(l).equals(List.of(all.optJSONObject(0).optString("ShopName"))));
			assertEquals(a.getColor(R.color.checkColor), color(a, R.id.queryShopTabsButton1));
		} finally {
			PageInformation.showNumber = pageSize;
		}
	}

	@Test
	public void tappingShopOpensDetail() throws Exception {
		ShowShopActivity a = shops();
		AutoListView l = list(a);
		// Child 2 must exist. With one header and the list at its top, child 2 is the second shop,
		// so the expected shop is row 1 of page 1.
		waitFor(() -> l.getChildCount() > 2);
		l.performItemClick(l.getChildAt(2), 2, 2);
		Intent in = nextStarted();
		JSONObject shop = rows("GetShopHead", PAGE, "1", PageInformation.showNumber).getJSONObject(1);
		// The shop id travels as the string extra "id".
		assertEquals(shop.getString("ShopID"), in.getStringExtra("id"));
		// open builds the detail screen as the host would, and its content loads asynchronously.
		QueryShopInformation d = open(in);
		JSONObject o = rows("GetShopDetail", new String[] { "ShopID" }, shop.getString("ShopID")).getJSONObject(0);
		// The name is waited for first, after which the address and trade fields are expected to
		// be filled too.
		waitFor(() -> text(d, R.id.queryShopName).equals(o.optString("ShopName")));
		assertEquals(o.getString("ShopAddress"), text(d, R.id.queryShopAddress));
		assertEquals(o.getString("TradeName"), text(d, R.id.queryShopType));
		assertEquals(d.getString(R.string.query_shop_Infor_title), text(d, R.id.head_center_shop_text));
		// loadData must have received the ShopInfo HTML prefixed by IMGWEITHBEF, WINDOWWIDTH and
		// IMGWEITHEND joined in that order. getLastLoadData returns the most recent call.
		assertEquals(WebInformation.IMGWEITHBEF + WebInformation.WINDOWWIDTH + WebInformation.IMGWEITHEND + o.getString("ShopInfo"),
				shadowOf((WebView) d.findViewById(R.id.queryShopWeb)).getLastLoadData().data);
		waitFor(() -> !is(((ImageView) d.findViewById(R.id.queryShopInforImage)).getDrawable(), R.drawable.stub));
		d.findViewById(R.id.head_shop_TitleBackBtn).performClick();
		Intent search = nextStarted();
		assertEquals(SearchEntity.class.getName(), search.getComponent().getClassName());
		// The default of true makes the check fail when the extra is missing, so passing proves
		// isBack was sent as false.
		assertFalse(search.getBooleanExtra("isBack", true));
		d.findViewById(R.id.mySearceBack).performClick();
		// mySearceBack finishes the detail screen.
		assertTrue(d.isFinishing());
	}

	@Test
	public void unknownShopShowsDataError() throws Exception {
		// The screen is opened directly with id 99999, which the test takes to be absent from the
		// service's data. ShopService answers GetShopDetail with an empty list for an unknown id,
		// and the screen is expected to show serviceDataError as a toast.
		open(new Intent(RuntimeEnvironment.getApplication(), QueryShopInformation.class).putExtra("id", "99999"));
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.serviceDataError).equals(ShadowToast.getTextOfLatestToast()));
	}
}
