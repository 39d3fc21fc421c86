/*
 * Tests for the main screen ShowShopActivity and its home page, run against the service. start()
 * opens the screen the way a host would: it launches the splash activity, opens the intent that
 * activity starts, and waits until texts and images have replaced their placeholders. Each test
 * then compares what is displayed with rows fetched straight from the service through soap(), or
 * checks which screen the next started intent names. Tab highlighting is checked through the
 * bottom buttons' text colour and selected state.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.fruitshoping.ShowShopActivity;
import com.example.fruitshoping.ShowShopInformation;
import com.example.fruitshoping.mysearch.SearchEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends ShopTestBase {
	/**
	 * The bottom buttons in order. The home tab is the fifth.
	 */
	static final int[] TABS = { R.id.bottom_buttom1, R.id.bottom_buttom2, R.id.bottom_buttom3, R.id.bottom_buttom4, R.id.bottom_buttom5 };

	static JSONArray rows(String method, String[] keys, String... values) throws Exception {
		return soap(method, keys, values).getJSONArray("result");
	}

	static JSONArray goods() throws Exception {
		// First page of 12 goods, matching the 12 grid cells on the home page.
		return rows("QueryGoodsPage", new String[] { "Pageindex", "PageQty", "Stor", "Query", "Class" }, "1", "12", "2", "", "");
	}

	static boolean is(Drawable d, int res) {
		// Drawables loaded from the same resource share a constant state, so comparing states
		// tells whether a view still shows that resource. A null drawable never matches.
		return d != null && d.getConstantState() == RuntimeEnvironment.getApplication().getResources().getDrawable(res).getConstantState();
	}

	/** 从启动界面开始，像宿主一样打开主界面，等首页的数据和推荐图片到齐 */
	static ShowShopActivity start() throws Exception {
		Robolectric.buildActivity(com.example.fruitshoping.Test.class).setup();
		Intent[] next = new Intent[1];
		// The splash screen starts the main screen in the background, so the intent is polled for.
		waitFor(() -> (next[0] = nextStarted()) != null);
		ShowShopActivity a = open(next[0]);
		// Ready once the last grid name, the fourth recommended image and the carousel title have
		// all arrived.
		waitFor(() -> text(a, R.id.pageHomeCnText12).length() > 0 && !is(image(a, R.id.homePageRm4), R.drawable.stub)
				&& text(a, R.id.tv_pre).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Drawable image(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable();
	}

	static int id(String name) {
		// Looks up an id by name so numbered views can be built in loops, such as "pageHomeCnText"
		// + 3.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.example.appleshoping");
	}

	/** 选中的底部按钮为 checkColor，其余白色 */
	static void assertTab(Activity a, int checked) {
		for (int t : TABS) {
			Button b = (Button) a.findViewById(t);
			// Exactly one button, the checked one, has checkColor and the selected state.
			assertEquals(a.getColor(t == checked ? R.color.checkColor : R.color.white), b.getCurrentTextColor());
			assertEquals(t == checked, b.isSelected());
		}
	}

	@Test
	public void startShowsFilledHomePage() throws Exception {
		ShowShopActivity a = start();
		assertTab(a, R.id.bottom_buttom5);
		assertNull(nextStarted());// 搜索框没有自己得到焦点
		JSONArray ads = rows("GetIndexGoods", new String[] { "SysCode" }, "A0001");
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		// One carousel page and one dot per ad row from the service.
		assertEquals(ads.length(), vp.getAdapter().getCount());
		// The first page first shows the shadow_article placeholder until its image loads.
		waitFor(() -> vp.getChildCount() > 0 && !is(((ImageView) vp.getChildAt(0)).getDrawable(), R.drawable.shadow_article));
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.imageCarouselLayout);
		assertEquals(ads.length(), dots.getChildCount());
		assertEquals(ads.getJSONObject(0).getString("GoodsName"), text(a, R.id.tv_pre));
		// Jumping without smooth scrolling must update the title and move the focused dot to page
		// 2.
		vp.setCurrentItem(2, false);
		assertEquals(ads.getJSONObject(2).getString("GoodsName"), text(a, R.id.tv_pre));
		assertTrue(is(dots.getChildAt(2).getBackground(), R.drawable.dot_focused));
		assertTrue(is(dots.getChildAt(0).getBackground(), R.drawable.dot_normal));
		for (int i = 1; i <= 4; i++)
			assertTrue(!is(image(a, id("homePageRm" + i)), R.drawable.stub));
		JSONArray g = goods();
		int withGold = 0;
		for (int i = 0; i < 12; i++) {
			JSONObject o = g.getJSONObject(i);
			double gold = o.getDouble("Gold");
			assertEquals(o.getString("GoodsName"), text(a, id("pageHomeCnText" + (i + 1))));
			assertEquals(o.getString("Point") + "积分", text(a, id("pageHomeCnJf" + (i + 1))));
			// Gold is concatenated as a double, so a value of 20 shows as "20.0金豆". Zero or less
			// leaves the text empty.
			assertEquals(gold > 0 ? gold + "金豆" : "", text(a, id("pageHomeCnJd" + (i + 1))));
			if (gold > 0) withGold++;
		}
		// The data must mix goods with and without gold for both branches above to be exercised.
		assertTrue(withGold > 0 && withGold < 12);
	}

	@Test
	public void pullToRefreshReloadsAndTellsWhen() throws Exception {
		ShowShopActivity a = start();
		View pull = a.findViewById(R.id.refreshable_view);
		// Before any refresh, the update time reads as never updated.
		assertEquals("暂未更新过", text(a, R.id.updated_at));
		((TextView) a.findViewById(R.id.pageHomeCnText1)).setText("");
		((ImageView) a.findViewById(R.id.homePageRm1)).setImageDrawable(null);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Drags down in 100 px steps from y=60 to y=960. That is far enough to reach the
		// release-to-refresh state.
		for (int y = 60; y <= 1000; y += 100)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		assertEquals("释放立即刷新", text(a, R.id.description));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
		assertEquals("正在刷新…", text(a, R.id.description));
		// The header returns to its pull-down text once the reload ends.
		waitFor(() -> text(a, R.id.description).equals("下拉可以刷新"));
		assertEquals(goods().getJSONObject(0).getString("GoodsName"), text(a, R.id.pageHomeCnText1));
		assertTrue(image(a, R.id.homePageRm1) != null && !is(image(a, R.id.homePageRm1), R.drawable.stub));
		assertEquals("刚刚更新", text(a, R.id.updated_at));
	}

	@Test
	public void recommendedAndGridOpenTheirGoods() throws Exception {
		ShowShopActivity a = start();
		a.findViewById(R.id.homePageRm2).performClick();
		Intent in = nextStarted();
		assertEquals(ShowShopInformation.class.getName(), in.getComponent().getClassName());
		// Recommended images come from the "00001" index list, and the second image opens that
		// list's second goods.
		assertEquals(rows("GetIndexGoods", new String[] { "SysCode" }, "00001").getJSONObject(1).getString("GoodsID"), in.getStringExtra("id"));
		a.findViewById(R.id.pageHomeCn3).performClick();
		// The third grid cell opens the third goods of the first page, taken from its ID field.
		assertEquals(goods().getJSONObject(2).getString("ID"), nextStarted().getStringExtra("id"));
	}

	/** 回复到之前点推荐和格子不出错；重建后只有一个首页；停下再回来，轮播接着翻页 */
	@Test
	public void earlyTapsRecreateAndReturn() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// Background tasks are queued in held instead of being run, so the clicks below happen
		// before any data exists.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<ShowShopActivity> c = Robolectric.buildActivity(ShowShopActivity.class).setup();
		c.get().findViewById(R.id.homePageRm1).performClick();
		c.get().findViewById(R.id.pageHomeCn1).performClick();
		// Tapping views that are still empty must neither crash nor start a screen.
		assertNull(nextStarted());
		// Drops the tasks queued by the first instance, so only those of the recreated activity
		// are run later.
		held.clear();
		ShowShopActivity a = c.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating must leave one fragment, not a second home page added on top of the restored
		// one.
		assertEquals(1, a.getFragmentManager().getFragments().size());
		held.forEach(Runnable::run);
		waitFor(() -> text(a, R.id.tv_pre).length() > 0);
		c.pause().stop().restart().resume();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		// After stopping and coming back, the carousel must keep paging and move on to item 1.
		waitFor(() -> vp.getCurrentItem() == 1);
	}

	@Test
	public void searchBoxOpensSearch() throws Exception {
		ShowShopActivity a = start();
		View search = a.findViewById(R.id.pageHomeSearch);
		search.requestFocus();
		assertEquals(SearchEntity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening search must also take focus away from the box.
		assertTrue(!search.isFocused());
	}

	@Test
	public void tilesAndBottomButtonsSwitchTabs() throws Exception {
		ShowShopActivity a = start();
		View home = a.findViewById(R.id.refreshable_view);
		// The sixth home tile switches to the goods tab (button 4) and hides the home page.
		a.findViewById(R.id.pageHomeImage6).performClick();
		assertTab(a, R.id.bottom_buttom4);
		waitFor(() -> a.findViewById(R.id.showShopList) != null && a.findViewById(R.id.showShopList).isShown());
		assertTrue(!home.isShown());
		a.findViewById(R.id.bottom_buttom5).performClick();
		assertTab(a, R.id.bottom_buttom5);
		waitFor(() -> home.isShown() && !a.findViewById(R.id.showShopList).isShown());
		// 商品、购物车、个人中心标签页的内容由各自的测试检查，这里只看高亮
		int[][] clicks = { { R.id.pageHomeImage1, R.id.bottom_buttom1 }, { R.id.bottom_buttom5, R.id.bottom_buttom5 },
				{ R.id.pageHomeImage7, R.id.bottom_buttom2 }, { R.id.bottom_buttom5, R.id.bottom_buttom5 },
				{ R.id.pageHomeImage8, R.id.bottom_buttom3 }, { R.id.bottom_buttom4, R.id.bottom_buttom4 },
				{ R.id.bottom_buttom1, R.id.bottom_buttom1 }, { R.id.bottom_buttom2, R.id.bottom_buttom2 },
				{ R.id.bottom_buttom3, R.id.bottom_buttom3 } };
		for (int[] c : clicks) {
			// Each pair is the view to click and the bottom button that must then be highlighted.
			a.findViewById(c[0]).performClick();
			assertTab(a, c[1]);
		}
	}

	@Test
	public void backTwiceGoesHome() throws Exception {
		ShowShopActivity a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		// The first back press only shows the press-again toast.
		assertEquals(a.getString(R.string.system_next_key_exit), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		a.dispatchKeyEvent(back);
		// The second press sends the user to the home screen and kills the process.
		Intent home = nextStarted();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
