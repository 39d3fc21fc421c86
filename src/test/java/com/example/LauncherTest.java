/*
 * Checks that the splash activity stores a width in WebInformation.WINDOWWIDTH and then starts
 * ShowShopActivity from the background.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.example.entity.WebInformation;
import com.example.fruitshoping.ShowShopActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends ShopTestBase {
	/** 启动界面记下宽度，检查更新后转到主界面 */
	@org.junit.Test
	public void launcherOpensMainScreen() {
		com.example.fruitshoping.Test splash = Robolectric.buildActivity(com.example.fruitshoping.Test.class).setup().get();
		DisplayMetrics dm = splash.getResources().getDisplayMetrics();
		// The stored width is half the screen width minus 16. For example, 720 px gives 344.
		assertEquals(dm.widthPixels / 2 - 16, WebInformation.WINDOWWIDTH);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(ShowShopActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
