/*
 * Robolectric tests that drive the account screens through their views against the running shop
 * service: login from the personal centre, login-page links, two-step sign-up, password reset, and
 * the personal centre's balances, avatar, rows and logout. Helpers create customers by calling the
 * service directly, save them with PublicUtil.setUser, and read verification codes from the
 * service's log file. soap, open, waitFor and nextStarted are inherited; started and toast wrap
 * them to check the next launched screen and the latest toast. Native graphics mode makes bitmaps
 * hold real pixels, which the avatar test reads.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.entity.User;
import com.example.fruitshoping.*;
import com.example.util.PublicUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 账户：登录、注册、找回密码、个人中心
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends ShopTestBase {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 符合应用正则的随机新手机号 */
	static String newPhone() {
		// "13" plus nine zero-padded digits gives 11 digits; for example, 42 becomes 13000000042.
		return String.format("13%09d", new Random().nextInt(1000000000));
	}

	/** 直接调用服务新建客户，存为本机用户（login 决定是否已登录），返回手机号 */
	static String newCustomer(String pass, boolean login) throws Exception {
		String phone = newPhone();
		String[] keys = { "UserPhone", "Pass" };
		// CreateCustomer is expected to answer result false; the service login then supplies the
		// new customer's name, id, number and face for the saved User.
		assertFalse(soap("CreateCustomer", keys, phone, pass).getBoolean("result"));
		JSONObject j = soap("UserLogin", keys, phone, pass).getJSONArray("result").getJSONObject(0);
		PublicUtil.setUser(app(), new User(j.getString("CustName"), phone, j.getInt("id"), j.getString("CustNum"),
				j.getString("userFace"), new Date(), login));
		return phone;
	}

	/** 服务日志里发给该手机的最后一个验证码 */
	static String sentCode(String phone) throws Exception {
		// Codes are taken from lines of the form "verification <phone> <digits>" in
		// shopservice.log under TMPDIR, or under /tmp when TMPDIR is unset.
		Matcher m = Pattern.compile("verification " + phone + " (\\d+)")
				.matcher(Files.readString(Path.of(System.getenv().getOrDefault("TMPDIR", "/tmp"), "shopservice.log")));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void toast(int res) {
		// Polls until the latest toast text equals the resource string, since some toasts follow
		// background service calls.
		waitFor(() -> app().getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 点击后应用打开的界面，检查其类 */
	static Intent started(Class<?> cls) {
		// Asserts on the class of the next activity the app started.
		Intent in = nextStarted();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	/** caller 打开的登录界面（isLogin）：用保存的手机号和 pass 登录，结果回到 caller */
	static void loginForResult(Activity caller, String pass) throws Exception {
		Intent in = started(UserLogin.class);
		assertTrue(in.getBooleanExtra("isLogin", false));
		UserLogin login = open(in);
		type(login, R.id.password, pass);
		click(login, R.id.imageButton1);
		waitFor(login::isFinishing);
		// Feeds the login screen's result code back into the caller's onActivityResult, as the
		// system would after login finishes.
		shadowOf(caller).receiveResult(in, shadowOf(login).getResultCode(), null);
	}

	static ShowShopActivity personalCentre() {
		ShowShopActivity home = Robolectric.buildActivity(ShowShopActivity.class).setup().get();
		// bottom_buttom3 is the personal-centre tab; idling the main looper runs work it posts.
		click(home, R.id.bottom_buttom3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home;
	}

	/** 未登录进入个人中心：打开登录界面取结果（点头像不出错），登录后显示账户 */
	@Test
	public void loginFromPersonalCentre() throws Exception {
		// The customer is saved but logged out, so the personal centre must ask for login.
		String phone = newCustomer("pass1", false);
		ShowShopActivity home = personalCentre();
		Intent in = started(UserLogin.class);
		assertTrue(in.getBooleanExtra("isLogin", false));
		// Tapping the avatar while the login screen is pending must not throw.
		click(home, R.id.personContentImage);
		UserLogin login = open(in);
		// The login screen fills in the saved phone, and the password hint shows while the
		// password is empty.
		assertEquals(phone, text(login.getWindow().getDecorView(), R.id.userName));
		View hint = login.findViewById(R.id.loginPasswordTx);
		assertEquals(View.VISIBLE, hint.getVisibility());
		type(login, R.id.password, "wrong");
		click(login, R.id.imageButton1);
		// A wrong password shows loginError and leaves the saved user logged out.
		toast(R.string.loginError);
		assertFalse(PublicUtil.getUser(app(), false).isLogin());

		type(login, R.id.password, "pass1");
		click(login, R.id.imageButton1);
		waitFor(login::isFinishing);
		// Result code 1 marks success; no new screen starts because the result goes back to the
		// caller.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(PublicUtil.getUser(app(), false).isLogin());
		assertEquals(null, nextStarted());
		// The test delivers that result itself, and the centre then shows the phone as the name.
		shadowOf(home).receiveResult(in, 1, null);
		waitFor(() -> phone.equals(text(home.getWindow().getDecorView(), R.id.personContentUserName)));
	}

	/** 密码提示、注册与找回密码链接、标题返回；找回密码页的两个链接 */
	@Test
	public void loginLinks() throws Exception {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		View hint = login.findViewById(R.id.loginPasswordTx), password = login.findViewById(R.id.password);
		// The hint hides while the password field has focus and stays hidden on leaving if text
		// was typed; it returns only when the field is empty and loses focus.
		password.requestFocus();
		assertEquals(View.GONE, hint.getVisibility());
		type(login, R.id.password, "x");
		login.findViewById(R.id.userName).requestFocus();
		assertEquals(View.GONE, hint.getVisibility());
		type(login, R.id.password, "");
		password.requestFocus();
		login.findViewById(R.id.userName).requestFocus();
		assertEquals(View.VISIBLE, hint.getVisibility());

		click(login, R.id.imageButton2);
		started(AddUserFirst.class);
		// Going to sign-up closes the login screen.
		assertTrue(login.isFinishing());
		login = Robolectric.buildActivity(UserLogin.class).setup().get();
		click(login, R.id.mySearceBack);
		started(ShowShopActivity.class);
		login = Robolectric.buildActivity(UserLogin.class).setup().get();
		click(login, R.id.notPassword);
		PasswordManager pm = open(started(PasswordManager.class));
		click(pm, R.id.goToLogin);
		started(UserLogin.class);
		// A new PasswordManager is opened for the second link.
		pm = open(new Intent(app(), PasswordManager.class));
		click(pm, R.id.goToLogin2);
		started(AddUserFirst.class);
	}

	/** 注册：手机号检查、验证码、密码规则、返回第一步，成功后登录 */
	@Test
	public void signUp() throws Exception {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		click(login, R.id.imageButton2);
		AddUserFirst first = open(started(AddUserFirst.class));
		// Phone checks: a short number gives phoneError, and a registered one gives haveUser and
		// opens nothing.
		type(first, R.id.addUserPhone, "12345");
		click(first, R.id.addUserNext);
		toast(R.string.phoneError);
		type(first, R.id.addUserPhone, "13800138000");
		click(first, R.id.addUserNext);
		toast(R.string.haveUser);
		assertEquals(null, nextStarted());

		// A new random 11-digit number starting with 19.
		String phone = "19" + newPhone().substring(2);
		type(first, R.id.addUserPhone, phone);
		click(first, R.id.addUserNext);
		waitFor(first::isFinishing);
		Intent in = started(AddUserSecond.class);
		assertEquals(phone, in.getStringExtra("phone"));
		// The second step gets the phone and the six-digit code as extras, and the code must equal
		// the one in the service log.
		assertEquals(sentCode(phone), in.getStringExtra("yzm"));
		assertEquals(6, in.getStringExtra("yzm").length());
		AddUserSecond second = open(in);
		// A code with an extra leading character is rejected with yzmError.
		type(second, R.id.addUserYzm, "x" + in.getStringExtra("yzm"));
		click(second, R.id.addUserNext);
		toast(R.string.yzmError);
		type(second, R.id.addUserYzm, in.getStringExtra("yzm"));
		// abc 12 is rejected by the password rule with passwordError.
		type(second, R.id.addUserPassword, "abc 12");
		click(second, R.id.addUserNext);
		toast(R.string.passwordError);
		click(second, R.id.mySearceBack);
		// Back returns to step one with the phone still filled in.
		first = open(started(AddUserFirst.class));
		assertEquals(phone, text(first.getWindow().getDecorView(), R.id.addUserPhone));

		click(first, R.id.addUserNext);
		waitFor(first::isFinishing);
		in = started(AddUserSecond.class);
		// The second attempt uses the code from the new intent.
		second = open(in);
		type(second, R.id.addUserYzm, in.getStringExtra("yzm"));
		type(second, R.id.addUserPassword, "abc123");
		click(second, R.id.addUserNext);
		// Success shows addUserOk, opens the home screen and saves the new phone as a logged-in
		// user.
		toast(R.string.addUserOk);
		waitFor(second::isFinishing);
		started(ShowShopActivity.class);
		User user = PublicUtil.getUser(app(), false);
		assertTrue(user.isLogin());
		assertEquals(phone, user.getPhone());
	}

	/** 找回密码：验证码、重发、新密码保存后可登录 */
	@Test
	public void passwordReset() throws Exception {
		String phone = newCustomer("old111", false);
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		click(login, R.id.notPassword);
		PasswordManager pm = open(started(PasswordManager.class));
		// The reset screen starts from the saved phone.
		assertEquals(phone, text(pm.getWindow().getDecorView(), R.id.passwordManagerPhone));
		click(pm, R.id.passwordManagerNext);
		View step2 = pm.findViewById(R.id.passwordManagerSen);
		// Step two appears once the service call returns, so the test waits for it.
		waitFor(() -> step2.getVisibility() == View.VISIBLE);
		String code = sentCode(phone);
		int shown = ShadowToast.shownToastCount();
		click(pm, R.id.passwordManagerYzNext);
		// The resend button shows a toast and must produce a code different from the first.
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertNotEquals(code, sentCode(phone));
		type(pm, R.id.passwordManagerHaveM, code);
		click(pm, R.id.passwordManagerNext2);
		// The first code is now rejected.
		toast(R.string.yzmError);
		type(pm, R.id.passwordManagerHaveM, sentCode(phone));
		click(pm, R.id.passwordManagerNext2);
		// The right code shows step three at once, with no wait.
		assertEquals(View.VISIBLE, pm.findViewById(R.id.passwordManagerThr).getVisibility());
		type(pm, R.id.passwordManagerNowPassword, "new222");
		click(pm, R.id.passwordManagerSureButton);
		// Saving the new password shows passwordOk and closes the screen.
		toast(R.string.passwordOk);
		assertTrue(pm.isFinishing());

		login = Robolectric.buildActivity(UserLogin.class).setup().get();
		// Only the password is typed, because the login screen supplies the saved phone; the new
		// password logs in.
		type(login, R.id.password, "new222");
		click(login, R.id.imageButton1);
		waitFor(login::isFinishing);
		started(ShowShopActivity.class);
		assertTrue(PublicUtil.getUser(app(), false).isLogin());
	}

	/** 个人中心：余额、圆角默认头像、个人信息页 */
	@Test
	public void personalCentreShowsAccount() throws Exception {
		String phone = newCustomer("pass1", true);
		ShowShopActivity home = personalCentre();
		View v = home.getWindow().getDecorView();
		// A new customer's name shows as the phone, and the service gives it balances of 1000, 50
		// and 20.
		waitFor(() -> phone.equals(text(v, R.id.personContentUserName)));
		assertEquals("1000", text(v, R.id.personInformation));
		assertEquals("50", text(v, R.id.personInformationJf));
		assertEquals("20", text(v, R.id.personInformationYf));
		ImageView face = v.findViewById(R.id.personContentImage);
		Bitmap b = ((BitmapDrawable) face.getDrawable()).getBitmap();
		// >>> 24 takes the alpha byte: the rounded default avatar must be clear at the corner and
		// opaque at the centre.
		assertEquals(0, b.getPixel(0, 0) >>> 24);
		assertEquals(0xff, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24);

		// The avatar opens the personal information page, which shows the phone and its title; the
		// back button finishes it.
		face.performClick();
		PersionInformation inf = open(started(PersionInformation.class));
		assertEquals(phone, text(inf.getWindow().getDecorView(), R.id.persionInformationNName));
		assertEquals(app().getString(R.string.persion_information_title), text(inf.getWindow().getDecorView(), R.id.head_shop_left_text));
		click(inf, R.id.head_shop_backButton);
		assertTrue(inf.isFinishing());
	}

	/** 个人中心：服务里的头像、各行打开的界面、退出登录 */
	@Test
	public void personalCentreRowsAndLogout() throws Exception {
		// Customer id 1 with phone 13800138000, the number signUp finds already registered; the
		// service names it 演示用户.
		PublicUtil.setUser(app(), new User("", "13800138000", 1, "", "", new Date(), true));
		ShowShopActivity home = personalCentre();
		View v = home.getWindow().getDecorView();
		waitFor(() -> "演示用户".equals(text(v, R.id.personContentUserName)));
		ImageView face = v.findViewById(R.id.personContentImage);
		// Waits until the avatar is no longer the stub placeholder, meaning the service's face
		// image has loaded.
		waitFor(() -> shadowOf(face.getDrawable()).getCreatedFromResId() != R.drawable.stub);
		// The rows and the screens they open are matched by index.
		Class<?>[] opens = { AllGoodsActivity.class, ShopAddressActivity.class, PasswordManager.class, FruitShopInformation.class };
		int[] rows = { R.id.personAllGoods, R.id.personShopCarManager, R.id.personPasswordManager, R.id.shopAppleInformation };
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			started(opens[i]);
		}
		// Logout opens the login screen and clears the saved login flag.
		click(home, R.id.personContentClearUser);
		started(UserLogin.class);
		assertFalse(PublicUtil.getUser(app(), false).isLogin());
	}
}
