/*
 * Detail lists are read through col, which pulls one column out of the map items of a
 * ListActivity. filter opens the title bar's filter dialog with the begin date moved back to 2015.
 * back closes that dialog, and the tests expect the list to be refiltered at that moment.
 * TitleScreen is a local activity used to exercise the two title layouts that no app screen uses.
 * Expected figures are fixed values that the screens display.
 */
package com.example;

import static com.example.FruitShopingTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.entity.User;
import com.example.fruitshoping.Recharge;
import com.example.fruitshoping.UploadPassword;
import com.example.fruitshoping.UserLogin;
import com.example.fruitshoping.VirtualMoney;
import com.example.fruitshoping.VirtualMoneyTotal;
import com.example.fruitshoping.VirtualUseMoney;
import com.example.util.PublicUtil;
import com.example.util.TitleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** TitleUtil 窗口标题的界面：虚拟金额统计、赠送明细、使用明细、积分充值、修改密码 */
@RunWith(RobolectricTestRunner.class)
public class VirtualMoneyTest extends ShopTestBase {
	static View view(Activity a) {
		// Searching from the decor view covers the whole window, title bar included.
		return a.getWindow().getDecorView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 列表某一列的值，自上而下 */
	static List<Object> col(ListActivity a, int item) {
		List<Object> r = new ArrayList<>();
		ListAdapter ad = a.getListAdapter();
		// Items are maps keyed virtualItem1, virtualItem2 and so on, so col(vm, 2) reads
		// virtualItem2 of each row from top to bottom. Values come back as stored, so amounts
		// compare as Integer.
		for (int i = 0; i < ad.getCount(); i++) r.add(((Map<?, ?>) ad.getItem(i)).get("virtualItem" + item));
		return r;
	}

	/** 标题右键打开筛选框，开始日期移到 2015-01-01 */
	static Dialog filter(Activity a) {
		// The right title button opens the dialog, and ShadowDialog returns the one shown last.
		// DatePicker months count from 0, so (2015, 0, 1) is 1 January 2015.
		a.findViewById(R.id.head_TitleBackBtn3).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.virtualBeginDate)).updateDate(2015, 0, 1);
		return d;
	}

	static void back(Dialog d) {
		// Only the key-down of Back is sent, and the tests expect that alone to close the dialog
		// and apply its choices.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static VirtualMoneyTotal total() {
		// The activity is built without extras, and setup runs it to the resumed state.
		VirtualMoneyTotal t = Robolectric.buildActivity(VirtualMoneyTotal.class).setup().get();
		assertEquals("虚拟金额统计", text(t, R.id.head_center_text));
		return t;
	}

	/** 统计界面：四个金额，两个按钮打开两个明细，返回键关闭 */
	@Test
	public void totalShowsSumsAndOpensDetails() {
		VirtualMoneyTotal t = total();
		// Fixed figures, each shown with two decimals.
		assertEquals("112312.00", text(t, R.id.virtualGiveTotalMoney));
		assertEquals("1122.00", text(t, R.id.virtualUseTotalMoney));
		assertEquals("9312.00", text(t, R.id.virtualUseMoney));
		assertEquals("312.00", text(t, R.id.virtualUseNotMoney));
		byText(view(t), "查看赠送明细").performClick();
		// nextStarted removes each intent it returns, so the second click's intent is read on its
		// own.
		assertEquals(VirtualMoney.class.getName(), nextStarted().getComponent().getClassName());
		byText(view(t), "查看使用明细").performClick();
		assertEquals(VirtualUseMoney.class.getName(), nextStarted().getComponent().getClassName());
		t.findViewById(R.id.head_TitleBackBtn).performClick();
		assertTrue(t.isFinishing());
	}

	/** 赠送明细：起初只有近 300 天（2015 年的记录不显示），移动日期后按页签筛选、按列头排序 */
	@Test
	public void virtualMoneyRangeTabsAndSorting() throws Exception {
		byText(view(total()), "查看赠送明细").performClick();
		VirtualMoney vm = open(nextStarted());
		assertEquals(0, vm.getListAdapter().getCount());
		// Closing the filter with the earlier begin date reloads the list for that range.
		back(filter(vm));
		// 第一个页签「商品兑换」，按日期从新到旧
		assertEquals(Arrays.asList("2015-05-01", "2015-03-01"), col(vm, 2));
		// Column 1 of the first row, the newest, shows the amount 28888.
		View row = vm.getListAdapter().getView(0, null, vm.getListView());
		assertEquals("28888", ((TextView) row.findViewById(R.id.virtualItem1)).getText().toString());

		// Selection is shown by a tab background, so tab 2 being chosen leaves tab 1 with none.
		vm.findViewById(R.id.virtualTabsButton2).performClick();
		assertEquals(Arrays.asList("平台赠送"), col(vm, 3));
		assertNull(vm.findViewById(R.id.virtualTabsButton1).getBackground());
		vm.findViewById(R.id.virtualTabsButton4).performClick();
		// Tab 4 lists all five records.
		assertEquals(5, col(vm, 3).size());
		View amount = byText(view(vm), "金额");
		// The first tap on the amount header sorts ascending, and the second reverses the order.
		amount.performClick();
		assertEquals(Arrays.asList(888, 1888, 2888, 3888, 28888), col(vm, 1));
		amount.performClick();
		assertEquals(Arrays.asList(28888, 3888, 2888, 1888, 888), col(vm, 1));
		// Sorting by type groups the rows. The date sort that follows puts 2015-05-01 last.
		byText(view(vm), "类型").performClick();
		assertEquals(Arrays.asList("充值购买", "充值购买", "商品兑换", "商品兑换", "平台赠送"), col(vm, 3));
		byText(view(vm), "日期").performClick();
		assertEquals("2015-05-01", col(vm, 2).get(4));
	}

	/** 筛选框的类型框：取消商品兑换、选充值购买和平台赠送，页签随之变，返回后列表照此筛选 */
	@Test
	public void filterDialogTypeBoxes() {
		// The activity is built directly, and only the dialog's begin date opens up the 2015
		// records.
		VirtualMoney vm = Robolectric.buildActivity(VirtualMoney.class).setup().get();
		Dialog d = filter(vm);
		((CheckBox) d.findViewById(R.id.virtualCheckBox1)).setChecked(false);
		((CheckBox) d.findViewById(R.id.virtualCheckBox3)).setChecked(true);
		// The tab highlight follows each checkbox while the dialog is still open: box 1 off clears
		// tab 1, and box 3 on highlights tab 3.
		assertNull(vm.findViewById(R.id.virtualTabsButton1).getBackground());
		assertNotNull(vm.findViewById(R.id.virtualTabsButton3).getBackground());
		((CheckBox) d.findViewById(R.id.virtualCheckBox2)).setChecked(true);
		// With boxes 2 and 3 both checked, tab 4 is highlighted instead.
		assertNotNull(vm.findViewById(R.id.virtualTabsButton4).getBackground());
		back(d);
		// Closing refilters the list to the checked types, so the commodity-exchange rows drop
		// out.
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("充值购买", "平台赠送", "充值购买"), col(vm, 3));
	}

	/** 使用明细：两种类型三个页签，筛选框两个类型框都选时是「全部」；按金额排序后关闭筛选框，顺序不变 */
	@Test
	public void virtualUseMoneyFilterAndTabs() throws Exception {
		byText(view(total()), "查看使用明细").performClick();
		VirtualUseMoney vu = open(nextStarted());
		assertEquals("使用明细", text(vu, R.id.head_center_text2));
		// The list stays empty until the filter moves the begin date back.
		assertEquals(0, vu.getListAdapter().getCount());
		Dialog d = filter(vu);
		((CheckBox) d.findViewById(R.id.virtualCheckBox2)).setChecked(true);
		// Checking box 2 as well selects tab 3, the all tab on this screen.
		assertNotNull(vu.findViewById(R.id.virtualUseTabsButton3).getBackground());
		back(d);
		// All five use records appear after the dialog closes.
		assertEquals(5, col(vu, 1).size());
		// Tab 2 followed by an amount sort gives its three rows in ascending order.
		vu.findViewById(R.id.virtualUseTabsButton2).performClick();
		byText(view(vu), "金额").performClick();
		assertEquals(Arrays.asList(888, 1888, 28888), col(vu, 1));
		// Reopening and closing the filter keeps that order, so refiltering does not reset the
		// sort.
		back(filter(vu));
		assertEquals(Arrays.asList(888, 1888, 28888), col(vu, 1));
		vu.findViewById(R.id.head_TitleBackBtn2).performClick();
		assertTrue(vu.isFinishing());
	}

	/** 积分充值：显示积分，两个按钮什么也不做 */
	@Test
	public void rechargeShowsPoints() {
		Recharge r = Robolectric.buildActivity(Recharge.class).setup().get();
		assertEquals("积分充值", text(r, R.id.head_center_text));
		assertEquals("123123", text(r, R.id.rechargeIntegral));
		byText(view(r), "积分充值").performClick();
		byText(view(r), "申请充值").performClick();
		// Robolectric clears both started activities and toasts between tests, so a null here
		// means neither button started a screen or showed a toast.
		assertNull(nextStarted());
		assertNull(ShadowToast.getLatestToast());
	}

	/** 修改密码：显示保存的用户，按钮提示后打开登录 */
	@Test
	public void uploadPasswordShowsUserAndOpensLogin() {
		// The user is saved before the screen is built, so it is already present when setup fills
		// in the fields.
		PublicUtil.setUser(RuntimeEnvironment.getApplication(),
				new User("王记水果", "13800000007", 7, "C7", "", new Date(), true));
		UploadPassword u = Robolectric.buildActivity(UploadPassword.class).setup().get();
		assertEquals("13800000007", text(u, R.id.uploadPasswordShowUserName));
		assertEquals("王记水果", text(u, R.id.uploadPasswordShowShopName));
		// The button shows a toast first and then starts UserLogin.
		byText(view(u), "确认修改").performClick();
		assertEquals("修改密码", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLogin.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** 没有界面用的 title_2（右侧文字键发 KEYCODE_B）和 title_3（只有标题） */
	public static class TitleScreen extends Activity {
		/**
		 * Last key code passed to onKeyDown, which stays 0 until a key arrives.
		 */
		int key;

		@Override
		protected void onCreate(Bundle b) {
			// The theme is set before super.onCreate so that it applies when the window is
			// created.
			setTheme(R.style.MyCustomTheme);
			super.onCreate(b);
			// The "only" extra selects the title-only layout, and both branches reuse the recharge
			// layout as the body.
			if (getIntent().hasExtra("only")) TitleUtil.getOnlyTitle(this, R.string.shop_car_title, R.layout.recharge);
			else TitleUtil.getTitleBarRightButtom(this, R.string.shop_car_title, R.layout.recharge, R.string.titleRightButtomText);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The key is recorded and consumed, which lets the test see which key the right title
			// button sends.
			key = keyCode;
			return true;
		}
	}

	/** title_2：标题和右侧文字键；title_3：只有标题 */
	@Test
	public void titleTwoAndThree() {
		TitleScreen s = Robolectric.buildActivity(TitleScreen.class).setup().get();
		assertEquals("购物车", text(s, R.id.head_center_shop_text));
		TextView right = s.findViewById(R.id.head_shop_TitleBackBtn);
		assertEquals("筛选", right.getText().toString());
		right.performClick();
		// The right button delivers KEYCODE_B to the activity's onKeyDown.
		assertEquals(KeyEvent.KEYCODE_B, s.key);
		// hasExtra checks presence only, so the value true itself does not matter.
		Intent only = new Intent(RuntimeEnvironment.getApplication(), TitleScreen.class).putExtra("only", true);
		s = Robolectric.buildActivity(TitleScreen.class, only).setup().get();
		assertEquals("购物车", text(s, R.id.head_shop_content_text));
	}
}
