/*
 * Static helpers shared by the app: toasts, the saved login user and search history in one private
 * preferences file, input checks, random digit codes, date formatting, copy-based JSONArray edits,
 * stream reading and rounded bitmaps. setUser stores the user field by field and getUser rebuilds
 * it, starting the login screen for callers that need a signed-in user. Each JSONArray helper
 * builds a new array and only reads its input.
 */
package com.example.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.User;
import com.example.fruitshoping.UserLogin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法
 */
public class PublicUtil {
	/**
	 * This one preferences file holds both the user fields and the search history.
	 */
	private static final String PREFS = "appleshoping";

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 保存登录用户 */
	public static void setUser(Context context, User user) {
		// A null login time is stored as 0, which getUser turns back into the epoch date rather
		// than null. commit writes before returning, so a getUser right afterwards sees the new
		// values.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("shopName", user.getShopName()).putString("phone", user.getPhone())
				.putInt("shopId", user.getShopId()).putString("shopNum", user.getShopNum())
				.putString("userFace", user.getUserFace())
				.putLong("loginTime", user.getLoginTime() == null ? 0 : user.getLoginTime().getTime())
				.putBoolean("login", user.isLogin()).commit();
	}

	/** 注销：保存的用户成为未登录 */
	public static void clearUser(Context context) {
		// Only the flag is cleared; the phone and other fields remain for the next getUser.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("login", false).commit();
	}

	/** 同 getUser(context, true)：未登录时打开登录界面 */
	public static User getUser(Context context) {
		return getUser(context, true);
	}

	/** 保存的用户，没有时为未登录的用户；未登录且 goLogin 时打开登录界面，登录结果回到调用者 */
	public static User getUser(Context context, boolean goLogin) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Missing keys give empty strings, id 0, the epoch date and login false.
		User user = new User(sp.getString("shopName", ""), sp.getString("phone", ""), sp.getInt("shopId", 0),
				sp.getString("shopNum", ""), sp.getString("userFace", ""), new Date(sp.getLong("loginTime", 0)),
				sp.getBoolean("login", false));
		if (!user.isLogin() && goLogin) {
			// The logged-out user is returned either way, so callers must check isLogin.
			BeginIntent.startActivityForResult(context, UserLogin.class);
		}
		return user;
	}

	/** 同 getUser；未登录且 goLogin 时由 fragment 打开登录界面，结果回到 fragment */
	public static User getUser(Activity activity, Fragment fragment, boolean goLogin) {
		// Passing false here means only the fragment starts the login screen, with request code
		// BACKLOGIN and isLogin set.
		User user = getUser(activity, false);
		if (!user.isLogin() && goLogin) {
			Intent in = new Intent(activity, UserLogin.class);
			in.putExtra("isLogin", true);
			fragment.startActivityForResult(in, BeginIntent.BACKLOGIN);
		}
		return user;
	}

	/** 整个值是否符合正则 */
	public static boolean isObjOK(String regex, String value) {
		// matches needs the whole value to match: regex \d{6} accepts 123456 but not a123456, and
		// null gives false.
		return value != null && Pattern.matches(regex, value);
	}

	/** n 位随机数字（验证码） */
	public static String getNumber(int n) {
		// Each digit 0 to 9 is drawn independently, so leading zeros occur: n 6 may give 042917.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static String getNowDateString(String pattern, Date date) {
		// A new formatter is created on each call, using the default locale.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date getNowDate(String pattern, String date) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	/** a 后接 b 的新数组；a 为 null 时只有 b */
	public static JSONArray jsonArryAddJsonArry(JSONArray a, JSONArray b) throws JSONException {
		JSONArray r = new JSONArray();
		// Example: a [1,2] and b [3] give [1,2,3]; b must not be null.
		for (int i = 0; a != null && i < a.length(); i++) r.put(a.get(i));
		for (int i = 0; i < b.length(); i++) r.put(b.get(i));
		return r;
	}

	/** 在 index 处插入 object 的新数组 */
	public static JSONArray jsonArryAddJSONObject(JSONArray array, int index, JSONObject object) throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// Example on [a,b]: index 1 gives [a,obj,b]; index 2 or more falls to the append
			// below, giving [a,b,obj].
			if (i == index) r.put(object);
			r.put(array.get(i));
		}
		if (index >= array.length()) r.put(object);
		return r;
	}

	/** 去掉 index 处一项的新数组 */
	public static JSONArray jsonArryRemove(JSONArray array, int index) throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// An index outside the array gives a plain copy.
			if (i != index) r.put(array.get(i));
		}
		return r;
	}

	/** index 处换成 object 的新数组 */
	public static JSONArray jsonArryReplace(JSONArray array, JSONObject object, int index) throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// The length never changes, and an index outside the array gives an unchanged copy.
			r.put(i == index ? object : array.get(i));
		}
		return r;
	}

	/** 搜索历史，以逗号分隔 */
	public static String getSearchStr(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("searchStr", "");
	}

	public static void setSearchStr(Context context, String str) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("searchStr", str).commit();
	}

	/** 新的搜索放在历史最前 */
	public static void addSearchStr(Context context, String str) {
		String old = getSearchStr(context);
		// Example: history "apple,pear" and new "kiwi" give "kiwi,apple,pear". Repeats are not
		// removed and the history has no length limit.
		setSearchStr(context, "".equals(old) ? str : str + "," + old);
	}

	/** 验证收货地址 */
	public static boolean yzAddress(Context context, String address) {
		// Input of only spaces counts as empty; the toast is shown here on failure, so callers
		// only check the result.
		if (address == null || "".equals(address.trim())) {
			showToast(context, R.string.yz_address);
			return false;
		}
		return true;
	}

	/** 验证收货人 */
	public static boolean yzShName(Context context, String name) {
		if (name == null || "".equals(name.trim())) {
			showToast(context, R.string.yz_sh_name);
			return false;
		}
		return true;
	}

	/** 读完并关闭流 */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at the end and never 0 with a non-empty buffer, so the loop ends only at
		// end of stream.
		for (int n; (n = in.read(b)) > 0;) {
			bo.write(b, 0, n);
		}
		// The caller's stream is closed here, so it cannot be read again.
		in.close();
		return bo.toByteArray();
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask, and SRC_IN then keeps bitmap pixels only
		// where that mask is opaque, leaving the corners transparent. ImageLoader passes the width
		// as the radius, and AccountTest checks that the corner pixel is clear and the centre is
		// opaque.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
