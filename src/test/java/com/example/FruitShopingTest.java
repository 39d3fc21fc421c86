/*
 * Robolectric tests for the FruitShoping screen. One test checks that the city and industry
 * spinners are filled from the service and that the register button opens VirtualMoney. The other
 * checks that the verification-code button validates the phone number before sending it. Each test
 * builds the activity and uses ShopTestBase.waitFor to poll until background work reaches the UI.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.fruitshoping.FruitShoping;
import com.example.fruitshoping.VirtualMoney;
import com.example.util.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FruitShopingTest extends ShopTestBase {
	/** 界面里显示 text 的视图（按钮、列头等没有 id 的视图） */
	static View byText(View v, String text) {
		// Depth-first search in pre-order, so the first view whose full text matches exactly is
		// returned. This includes buttons, which are TextViews. Returns null when nothing in the
		// tree matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static List<Object> items(Spinner s) {
		List<Object> r = new ArrayList<>();
		// The spinner must already have an adapter, because getAdapter() is called on every pass.
		// Items are copied in adapter order.
		for (int i = 0; i < s.getAdapter().getCount(); i++) r.add(s.getAdapter().getItem(i));
		return r;
	}

	/** 城市、行业下拉框来自服务的 getCity / getWork（后台加载，参数值带空格也能请求）；注册按钮打开赠送明细 */
	@Test
	public void spinnersFromServiceAndSubmitOpensVirtualMoney() throws Exception {
		FruitShoping a = Robolectric.buildActivity(FruitShoping.class).setup().get();
		// A non-null adapter on spinner2 is taken as the sign that background loading is done
		// before both lists are read.
		waitFor(() -> ((Spinner) a.findViewById(R.id.spinner2)).getAdapter() != null);
		// Calls the service directly with a value containing a space, proving such a parameter can
		// still be posted and gets back a reply with rows.
		assertTrue(WebServiceUtil.doPostData(a.getString(R.string.serviceUrl) + a.getString(R.string.getCityUrl),
				new String[] { "id" }, new String[] { "0 1" }).has("rows"));
		List<Object> cities = items((Spinner) a.findViewById(R.id.spinner1));
		// Passing the whole list as the message shows what did arrive if either city is missing.
		assertTrue(cities.toString(), cities.contains("深圳市") && cities.contains("成都市"));
		assertTrue(items((Spinner) a.findViewById(R.id.spinner2)).contains("数码"));

		byText(a.getWindow().getDecorView(), "注册").performClick();
		// nextStarted() returns the intent the register button started; open() launches it so the
		// title can be checked.
		VirtualMoney vm = open(nextStarted());
		assertEquals("赠送明细", ((TextView) vm.findViewById(R.id.head_center_text2)).getText().toString());
	}

	/** 验证码：格式不对的手机号不发送；格式对的（17x 也是）发给 phoneYZ，服务回答 200 */
	@Test
	public void phoneCodeChecksThePhone() {
		FruitShoping a = Robolectric.buildActivity(FruitShoping.class).setup().get();
		EditText phone = a.findViewById(R.id.editText4);
		View send = byText(a.getWindow().getDecorView(), a.getString(R.string.loginTable11));
		// The comma makes the number invalid, so the error toast is shown right away and nothing
		// is sent.
		phone.setText("18,12345678");
		send.performClick();
		assertEquals(a.getString(R.string.phoneError), ShadowToast.getTextOfLatestToast());
		phone.setText("17712345678");
		send.performClick();
		// A valid 17x number goes to the service, so the success toast arrives later and must be
		// polled for.
		waitFor(() -> a.getString(R.string.phoneSuccess).equals(ShadowToast.getTextOfLatestToast()));
	}
}
