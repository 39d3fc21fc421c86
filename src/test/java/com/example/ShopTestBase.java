/*
 * Shared helpers for the Robolectric tests. waitFor idles the main looper every 50 ms until a
 * condition holds and fails after 20 seconds. soap calls the service through WebServiceUtil with
 * WebInformation's namespace and endpoint. nextStarted and open work as a pair: after a click
 * starts a screen, nextStarted takes its intent and open builds that activity through its full
 * startup.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.entity.WebInformation;
import com.example.util.WebServiceUtil;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * 测试公用：等待后台请求、扮演宿主启动应用打开的界面
 */
public abstract class ShopTestBase {
	/** 反复处理主线程消息，直到条件成立（最多 20 秒） */
	public static void waitFor(BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Queued main-thread work runs before each check, so results that other threads have
			// posted are seen.
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 像 MyTaskUtil 一样调用服务的一个方法 */
	public static JSONObject soap(String method, String[] keys, String... values) throws Exception {
		return WebServiceUtil.soapToWS(WebInformation.NAMESPACE, method, WebInformation.ENDPOINT,
				WebInformation.NAMESPACE + method, WebInformation.getWebMap(keys, values));
	}

	/** 应用最近启动的 Intent（没有则为 null） */
	public static Intent nextStarted() {
		// Robolectric removes the intent it returns, so each started screen is read once and a
		// later call gives the next one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 像宿主一样建立 Intent 指向的界面 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}
}
