/*
 * Shows web images in ImageViews. A cached bitmap is set at once; otherwise a placeholder shows
 * while one of three shared worker threads downloads the image. The UI-thread handler then sets
 * the image only if the view still wants that URL.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.example.appleshoping.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先显示占位图，在后台下载，按地址缓存在内存里
 */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	// 每个图片视图正在等待的地址
	private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}

	public void DisplayImage(final String url, final ImageView imageView, final boolean round) {
		// Recorded first, even on a cache hit, so an older download that finishes later cannot
		// replace this image in a reused view.
		waiting.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(round ? PublicUtil.toRoundCorner(bitmap, bitmap.getWidth()) : bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap b = WebServiceUtil.getBitmap(url);
				if (b == null) return;// 下载失败，保留占位图
				// Cached before the check, so other views asking for this URL reuse the bitmap.
				cache.put(url, b);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(waiting.get(imageView))) {
							imageView.setImageBitmap(round ? PublicUtil.toRoundCorner(b, b.getWidth()) : b);
						}
					}
				});
			}
		});
	}
}
