/*
 * Runs the app from its splash screen, saves a full-height picture of the home page and prints the
 * visible text in view order.
 */
package com.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.appleshoping.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 示例，不是测试（名字不以 Test 结尾，mvn test 不运行它）：在 Robolectric 里从启动界面开始运行应用，
 * 扮演宿主打开应用启动的界面，等首页的数据和图片到齐，把屏幕存成 target/home.png（按整页高度画出），
 * 再打印屏幕上的文字。运行：
 * bash stubs/shopservice/start.sh && mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp extends ShopTestBase {
	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(com.example.fruitshoping.Test.class).setup();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		Activity main = open(next[0]);
		View screen = main.getWindow().getDecorView();
		// Images still showing the stub resource share this constant state, which is how unloaded
		// images are detected.
		Drawable.ConstantState stub = main.getResources().getDrawable(R.drawable.stub).getConstantState();
		int[] images = { R.id.homePageRm1, R.id.homePageRm4, R.id.pageHomeCn1, R.id.pageHomeCn12 };
		// Waits until the two recommended images and the first and last grid images are real, and
		// the carousel title is set.
		waitFor(() -> {
			for (int id : images)
				if (((ImageView) screen.findViewById(id)).getDrawable().getConstantState() == stub) return false;
			return ((TextView) screen.findViewById(R.id.tv_pre)).length() > 0;
		});
		int w = screen.getWidth();
		// Measuring with an unspecified height gives the full content height rather than the
		// window height, so the picture includes everything below the fold.
		screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		screen.layout(0, 0, w, screen.getMeasuredHeight());
		Bitmap shot = Bitmap.createBitmap(w, screen.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole view tree into the bitmap at the measured size.
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality value has no effect on the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png (" + w + "x" + shot.getHeight() + ")");
		print(screen);
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE || v.getBottom() <= 0) return;// 收起的下拉头部在上方
		// Prints every non-empty visible TextView in pre-order, then descends into groups. Hidden
		// subtrees were already skipped above.
		if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
