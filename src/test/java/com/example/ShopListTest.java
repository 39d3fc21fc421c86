/*
 * Tests for the goods tab and the goods class screen inside ShowShopActivity. Each test opens the
 * main screen through goodsTab(), which stores the activity in a field. It switches to the goods
 * tab and waits for the first page. The other helpers read through that field, so goodsTab must
 * run first. Results are checked against the rows held by ShopListFragment and against the list
 * helpers statically imported from GoodsSearchTest.
 */
package com.example;

import static com.example.GoodsSearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.entity.AutoListView;
import com.example.fruitshoping.HomePage;
import com.example.fruitshoping.ShopClassActivity;
import com.example.fruitshoping.ShopListFragment;
import com.example.fruitshoping.ShowShopActivity;
import com.example.fruitshoping.ShowShopInformation;
import com.example.fruitshoping.mysearch.SearchEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 商品页（主界面底部按钮 1）与商品分类；要用主界面的布局 show_shop_activity、home_page */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest extends ShopTestBase {
	/**
	 * Set by goodsTab. fragment(), view() and the click lambdas all read it, so they depend on
	 * goodsTab having run.
	 */
	ShowShopActivity a;

	<T extends Fragment> T fragment(Class<T> c) {
		// Returns the first fragment of the given type, or null while it has not been added.
		for (Fragment f : a.getFragmentManager().getFragments())
			if (c.isInstance(f)) return c.cast(f);
		return null;
	}

	/** 打开主界面（首页），点 view 后等商品页出现第一页 */
	AutoListView goodsTab(int rows, Runnable click) throws Exception {
		a = open(new Intent(RuntimeEnvironment.getApplication(), ShowShopActivity.class));
		// The click needs the home page's views, so this waits until its view exists.
		waitFor(() -> fragment(HomePage.class) != null && fragment(HomePage.class).getView() != null);
		click.run();
		waitFor(() -> fragment(ShopListFragment.class) != null && fragment(ShopListFragment.class).getView() != null);
		AutoListView l = list(a);
		waitFor(() -> rows(l) == rows);
		return l;
	}

	View view(int id) {
		return fragment(ShopListFragment.class).getView().findViewById(id);
	}

	/** 当前列表各行某一栏的值 */
	String column(String key) throws Exception {
		// Joins one field of the fragment's backing rows with commas, for example "28,27,26".
		JSONArray r = fragment(ShopListFragment.class).getArry();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < r.length(); i++) b.append(r.getJSONObject(i).getString(key)).append(i < r.length() - 1 ? "," : "");
		return b.toString();
	}

	String title() {
		return ((TextView) view(R.id.head_center_shop_text)).getText().toString();
	}

	int colour(int id) {
		return ((TextView) view(id)).getCurrentTextColor();
	}

	/** 第一页 10 行；到底加载并接上下一页，不足一页就到头；下拉重新从第一页开始；点一行打开详情 */
	@Test
	public void goodsTabPagesRefreshesAndOpensDetail() throws Exception {
		AutoListView l = goodsTab(10, () -> a.findViewById(R.id.bottom_buttom1).performClick());
		// The default sort is newest first, which shows IDs in descending order.
		assertEquals("28,27,26,25,24,23,22,21,20,19", column("ID"));
		View r0 = row(l, 0), r1 = row(l, 1);
		assertEquals("儿童绘本套装", text(r0, R.id.shopLeftName));
		assertEquals("128", text(r0, R.id.shopLeftMoney));
		assertEquals("160", text(r0, R.id.shopLeftJf));
		assertEquals(View.GONE, r0.findViewById(R.id.shopLeftJdText).getVisibility());
		assertEquals("20", text(r1, R.id.shopLeftJd));
		assertEquals(View.VISIBLE, r1.findViewById(R.id.shopLeftJdText).getVisibility());
		assertEquals(a.getResources().getColor(R.color.checkColor), colour(R.id.shopListOrder1));
		loadMore(l);
		assertEquals("28,27,26,25,24,23,22,21,20,19,18,17,16,15,14,13,12,11,10,9", column("ID"));
		assertFalse(loadFull(l));
		loadMore(l);
		// The third page adds only 8 goods, fewer than a full page, so the list reports it has
		// loaded everything.
		assertEquals(28, rows(l));
		assertTrue(loadFull(l));
		// Pulling resets the list to the first 10 rows, and the next load brings page 2 again.
		reload(l, () -> pull(l));
		assertEquals(10, rows(l));
		loadMore(l);
		assertEquals("28,27,26,25,24,23,22,21,20,19,18,17,16,15,14,13,12,11,10,9", column("ID"));
		// Position 3 is the third goods row after the header, which has ID 26.
		l.performItemClick(null, 3, 3);
		Intent in = nextStarted();
		assertEquals(ShowShopInformation.class.getName(), in.getComponent().getClassName());
		assertEquals("26", in.getStringExtra("id"));
	}

	@Test
	public void failedRequestsEndLoading() throws Exception {
		failThenRecover(goodsTab(10, () -> a.findViewById(R.id.bottom_buttom1).performClick()));
	}

	/** 排序页签：最新、库存、积分（服务的顺序码 1/2、5/6、3/4），每点一次换方向，选中的是 checkColor */
	@Test
	public void sortTabsFlipTheirDirection() throws Exception {
		AutoListView l = goodsTab(10, () -> a.findViewById(R.id.bottom_buttom1).performClick());
		// The first click on the stock tab sorts by stock ascending and highlights it.
		reload(l, () -> view(R.id.shopListOrder2).performClick());
		assertEquals("15,28,44,58,64,75,86,88,98,120", column("ShopQty"));
		assertEquals(a.getResources().getColor(R.color.checkColor), colour(R.id.shopListOrder2));
		assertEquals(a.getResources().getColor(R.color.black), colour(R.id.shopListOrder1));
		// A second click on the same tab reverses the order to descending.
		reload(l, () -> view(R.id.shopListOrder2).performClick());
		assertTrue(column("ShopQty").startsWith("860,540,520,"));
		reload(l, () -> view(R.id.shopListOrder3).performClick());
		assertTrue(column("Point").startsWith("36.5,39,58,"));
		assertEquals(a.getResources().getColor(R.color.black), colour(R.id.shopListOrder2));
		reload(l, () -> view(R.id.shopListOrder1).performClick());
		// The newest tab now lists from ID 1, the opposite of its default descending order.
		assertTrue(column("ID").startsWith("1,2,3,"));
	}

	/** 首页的分类格子和标题右键的分类界面：列表换成该分类，标题是分类名；换页签回来仍是该分类；标题左键打开搜索 */
	@Test
	public void classesFromHomeTileAndClassScreen() throws Exception {
		// The fourth home tile opens the goods tab filtered to one class. Its 7 goods fit on one
		// page.
		AutoListView l = goodsTab(7, () -> fragment(HomePage.class).getView().findViewById(R.id.pageHomeImage4).performClick());
		assertEquals("母婴用品", title());
		assertTrue(loadFull(l));

		view(R.id.head_shop_TitleBackBtn).performClick();
		final Intent in = nextStarted();
		ShopClassActivity c = open(in);
		ListView cl = (ListView) c.findViewById(R.id.shopClassList);
		waitFor(() -> cl.getAdapter() != null);
		// The class list holds 5 entries, with the all-classes entry first.
		assertEquals(5, cl.getCount());
		assertEquals("全部分类", cl.getAdapter().getItem(0));
		assertEquals("手机数码", cl.getAdapter().getItem(1));
		cl.performItemClick(null, 2, 2);
		assertTrue(c.isFinishing());
		// Feeds the class screen's result back, and the goods list must reload with the chosen
		// class.
		reload(l, () -> shadowOf(a).receiveResult(in, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent()));
		assertEquals("15,14,13,12,11,10", column("ID"));
		assertEquals("家居生活", title());

		// 去首页再按底部按钮回来，排序仍在这个分类里
		a.findViewById(R.id.bottom_buttom5).performClick();
		a.findViewById(R.id.bottom_buttom1).performClick();
		reload(l, () -> view(R.id.shopListOrder3).performClick());
		// Sorting after changing tabs still covers only this class's 6 goods.
		assertEquals(6, rows(l));

		view(R.id.mySearceBack).performClick();
		Intent s = nextStarted();
		assertEquals(SearchEntity.class.getName(), s.getComponent().getClassName());
		// The search opened from the goods tab starts with empty text.
		assertEquals("", s.getStringExtra("searchContent"));
	}
}
