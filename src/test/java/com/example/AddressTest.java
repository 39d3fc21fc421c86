/*
 * Robolectric tests of the receiving-address screens: the list opened from the personal centre,
 * the add screen with three linked area spinners, and the edit screen that saves or deletes.
 * Helpers seed and read addresses through soap service calls for the user that userId reads from
 * the app, and read spinner selections, spinner items and list rows from the views the app builds.
 * Each test first creates a logged-in customer with newCustomer, then drives the activities. When
 * a child screen finishes, its result is handed back to the list with receiveResult, and the list
 * then reloads.
 */
package com.example;

import static com.example.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.appleshoping.R;
import com.example.fruitshoping.*;
import com.example.util.PublicUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 收货地址：列表、新增（三级地区）、修改、删除
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends ShopTestBase {
	/**
	 * These are the key names for AddReceivingAddress; addAddress passes its values in this same
	 * order, so the two must be changed together.
	 */
	static final String[] ADD_KEYS = { "UserID", "ProvinceID", "CityID", "DistrictID", "Province", "City", "District",
			"address", "ZipCode", "Consignee", "Phone", "IsDefault" };

	/**
	 * The ID comes from the user stored in the app, so each test calls newCustomer before any
	 * helper that uses it.
	 */
	static int userId() {
		return PublicUtil.getUser(app(), false).getShopId();
	}

	/**
	 * Reads what the service actually stored, without going through the UI, so a save or delete
	 * can be checked at its source.
	 */
	static JSONArray addresses() throws Exception {
		return soap("GetReceivingAddress", new String[] { "UserID" }, userId() + "").getJSONArray("result");
	}

	/**
	 * Uses the same area IDs and names (2, 202, 20202 with their province, city and district) that
	 * addAddressWithAreas saves, so the edit screen opens preselected on those areas; isDefault is
	 * "1" or "0".
	 */
	static void addAddress(String name, String isDefault) throws Exception {
		assertTrue(soap("AddReceivingAddress", ADD_KEYS, userId() + "", "2", "202", "20202", "浙江省", "宁波市", "鄞州区",
				"中山路8号", "0", name, "13912345678", isDefault).getBoolean("result"));
	}

	/**
	 * Returns null while nothing is selected, so waitFor conditions can poll it before the areas
	 * have loaded.
	 */
	static String sel(Activity a, int id) {
		Object o = ((Spinner) a.findViewById(id)).getSelectedItem();
		return o == null ? null : o.toString();
	}

	/**
	 * Items are joined with single spaces, e.g. the three provinces give "广东省 浙江省 四川省"; a spinner
	 * with no adapter yet gives an empty string.
	 */
	static String items(Activity a, int id) {
		Adapter ad = ((Spinner) a.findViewById(id)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ad != null && i < ad.getCount(); i++) sb.append(ad.getItem(i)).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Changing a selection is what reloads the next spinner level, so callers wait on the lower
	 * spinner's items afterwards.
	 */
	static void pick(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
	}

	/** 列表第 i 行由应用的适配器画出的视图 */
	static View row(ShopAddressActivity list, int i) {
		// Asks the adapter to build a fresh view for row i, so the test does not rely on the
		// ListView having laid out its children.
		ListView lv = list.getListView();
		return lv.getAdapter().getView(i, null, lv);
	}

	/** 从个人中心打开；无地址时提示；打开的界面返回后重新加载，默认标记只在默认地址上 */
	@Test
	public void listFromPersonalCentre() throws Exception {
		newCustomer("pass1", true);
		ShowShopActivity home = AccountTest.personalCentre();
		click(home, R.id.personShopCarManager);
		ShopAddressActivity list = open(started(ShopAddressActivity.class));
		View empty = list.findViewById(R.id.goodsNotShow);
		// The list loads asynchronously, and a new customer has no address, so the empty hint is
		// polled.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		// These addresses are added through the service, not the screen, so they appear only after
		// the list reloads.
		addAddress("李四", "1");
		addAddress("王五", "0");
		click(list, R.id.shopAddressAdd);
		Intent add = started(ShopAddressAdd.class);
		// Even a cancelled result from the add screen makes the list reload, which is how both
		// seeded addresses show up.
		shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getListAdapter().getCount() == 2);
		assertEquals(View.GONE, empty.getVisibility());
		View r = row(list, 0);
		assertEquals("李四", text(r, R.id.shopAddressName));
		assertEquals("13912345678", text(r, R.id.shopAddressPhone));
		assertEquals("中山路8号", text(r, R.id.shopAddressAddress));
		// Only the first address was saved with isDefault "1", so only its row shows the default
		// marker.
		assertEquals(View.VISIBLE, r.findViewById(R.id.shopAddressDefault).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.shopAddressDefault).getVisibility());
	}

	/** 新增：省市区逐级加载，检查地址、收货人、手机号，保存所选地区 */
	@Test
	public void addAddressWithAreas() throws Exception {
		newCustomer("pass1", true);
		ShopAddressActivity list = Robolectric.buildActivity(ShopAddressActivity.class).setup().get();
		click(list, R.id.shopAddressAdd);
		ShopAddressAdd add = open(started(ShopAddressAdd.class));
		// The first province and city are preselected, so their districts load last; waiting for
		// the district means all three levels have loaded.
		waitFor(() -> "天河区".equals(sel(add, R.id.spinner3)));
		assertEquals("广东省 浙江省 四川省", items(add, R.id.spinner1));
		assertEquals("广州市 深圳市", items(add, R.id.spinner2));
		assertEquals("天河区 越秀区", items(add, R.id.spinner3));
		// Choosing the second province reloads both lower levels: the cities change, and the
		// districts follow the new first city.
		pick(add, R.id.spinner1, 1);
		waitFor(() -> "西湖区 上城区".equals(items(add, R.id.spinner3)));
		assertEquals("杭州市 宁波市", items(add, R.id.spinner2));
		pick(add, R.id.spinner2, 1);
		waitFor(() -> "海曙区 鄞州区".equals(items(add, R.id.spinner3)));
		// The final choice, index 1 at each level, is stored as IDs 2, 202 and 20202, as the last
		// assertion checks.
		pick(add, R.id.spinner3, 1);

		// Checks run in this order: address, then consignee, then phone. Each save stops at the
		// first empty or bad field and shows that field's toast.
		click(add, R.id.shopAddressSave);
		toast(R.string.yz_address);
		type(add, R.id.shopAddressAddress, "中山路8号");
		click(add, R.id.shopAddressSave);
		toast(R.string.yz_sh_name);
		type(add, R.id.shopAddressName, "李四");
		// Ten digits is one short, so the phone check rejects it, and the service list is still
		// empty afterwards.
		type(add, R.id.shopAddressPhone, "1391234567");
		click(add, R.id.shopAddressSave);
		toast(R.string.phoneError);
		assertEquals(0, addresses().length());

		type(add, R.id.shopAddressPhone, "17712345678");
		click(add, R.id.shopAddressSave);
		toast(R.string.saveOk);
		assertTrue(add.isFinishing());
		// The box was never ticked, so the stored IsDefault below is 0.
		assertEquals(1, shadowOf(add).getResultCode());
		JSONObject a = addresses().getJSONObject(0);
		assertEquals("2 202 20202 浙江省 宁波市 鄞州区 李四 17712345678 0", a.getInt("Provinceid") + " " + a.getInt("Cityid") + " "
				+ a.getInt("Districtid") + " " + a.getString("Province") + " " + a.getString("City") + " "
				+ a.getString("District") + " " + a.getString("Consignee") + " " + a.getString("Phone") + " " + a.getInt("IsDefault"));
	}

	/** 点一行修改：打开时显示保存的地址；保存后列表更新，删除后列表为空 */
	@Test
	public void editAndDelete() throws Exception {
		newCustomer("pass1", true);
		addAddress("李四", "0");
		ShopAddressActivity list = Robolectric.buildActivity(ShopAddressActivity.class).setup().get();
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		list.getListView().performItemClick(null, 0, 0);
		Intent in = started(ShopAddressEdit.class);
		// e stays effectively final for the lambda below, while edit is reassigned when the screen
		// is opened a second time.
		ShopAddressEdit e = open(in), edit = e;
		waitFor(() -> "鄞州区".equals(sel(e, R.id.spinner3)));
		assertEquals("浙江省", sel(edit, R.id.spinner1));
		assertEquals("宁波市", sel(edit, R.id.spinner2));
		assertEquals("李四", text(edit.getWindow().getDecorView(), R.id.shopAddressName));
		assertEquals("中山路8号", text(edit.getWindow().getDecorView(), R.id.shopAddressAddress));
		CheckBox def = edit.findViewById(R.id.shopAddressDefault);
		assertFalse(def.isChecked());

		// The comma makes the phone check fail even though the text is eleven characters long.
		type(edit, R.id.shopAddressPhone, "18,12345678");
		click(edit, R.id.shopAddressSave);
		toast(R.string.phoneError);
		type(edit, R.id.shopAddressPhone, "15912345678");
		type(edit, R.id.shopAddressName, "赵六");
		def.setChecked(true);
		click(edit, R.id.shopAddressSave);
		toast(R.string.saveOk);
		assertTrue(edit.isFinishing());
		// The edit screen's own result code is passed back; after the list reloads, it shows the
		// new name, phone and default marker.
		shadowOf(list).receiveResult(in, shadowOf(edit).getResultCode(), null);
		waitFor(() -> "赵六".equals(text(row(list, 0), R.id.shopAddressName)));
		assertEquals("15912345678", text(row(list, 0), R.id.shopAddressPhone));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.shopAddressDefault).getVisibility());
		// Editing the name, phone and default leaves the saved district unchanged.
		assertEquals("鄞州区", addresses().getJSONObject(0).getString("District"));

		list.getListView().performItemClick(null, 0, 0);
		in = started(ShopAddressEdit.class);
		edit = open(in);
		assertTrue(((CheckBox) edit.findViewById(R.id.shopAddressDefault)).isChecked());
		click(edit, R.id.shopAddressDel);
		toast(R.string.delOk);
		assertTrue(edit.isFinishing());
		// A delete also returns code 1, and the reload then empties the list and shows the hint
		// again.
		shadowOf(list).receiveResult(in, 1, null);
		waitFor(() -> list.getListAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.goodsNotShow).getVisibility());
	}
}
