/*
 * Shows a horizontally paged set of ad images from a JSON array, with a title line and one
 * indicator dot per page. The constructors configure the shared ImageLoader, and initAdData, which
 * acts only once, builds the dots and one ImageView per entry, then installs the pager adapter and
 * page-change listener. startAd schedules ScrollTask on a background thread, which advances
 * currentItem and posts to the Handler so the pager moves on the thread that built this object;
 * onStop ends that schedule. The page-change listener keeps currentItem, the title and the focused
 * dot in step, whether the page moved by timer or by swipe.
 */
package com.example.entity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.util.PublicUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片轮播
 * 
 */
public class ImageCarousel {

	/**
	 * Folder under the app's own cache directory where downloaded images are stored on disk.
	 */
	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	private ImageLoader mImageLoader;// 获取Image
	private DisplayImageOptions options;// 显示图片的设置

	private boolean isInit = false;// 是否已经初始化
	private ViewPager adViewPager;
	private Activity activity;
	private View view;
	private List<View> dots;// 小点
	private JSONArray adList;
	private List<ImageView> imageViews;// 滑动的图片集合

	private LinearLayout imageCarouselLayout;
	private TextView tv_pre;

	/**
	 * 下面图片轮播功能
	 * 
	 * @param activity
	 *          此界面
	 */
	public ImageCarousel(Activity activity) {
		this.activity = activity;
		initImageLoader();
	}

	/**
	 * 下面图片轮播功能
	 * 
	 * @param activity
	 *          此界面
	 */
	public ImageCarousel(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		initImageLoader();
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		// Configures the library's singleton with a 12 MB LRU memory cache, a disk cache in the
		// folder above, lowered thread priority, and LIFO order so the most recently requested
		// image loads first.
		File cacheDir = StorageUtils.getOwnCacheDirectory(activity.getApplicationContext(), IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)// 配置图片加载及显示选项
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024).discCacheSize(32 * 1024 * 1024).discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
		mImageLoader = ImageLoader.getInstance();// 初始化图片加载单例

		// These options, not the defaults above, are passed with each ad image; RGB_565 uses two
		// bytes per pixel where ARGB_8888 uses four.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.shadow_article) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.shadow_article)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.shadow_article) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片颜色类型
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
				.build();// 构建完成
	}

	/**
	 * 初始化图片轮播数据
	 * 
	 * @param arry
	 *          需要显示的数据
	 */
	public void initAdData(JSONArray arry) {
		// Only the first call takes effect; later calls return without replacing the data or the
		// views.
		if (!isInit) {
			adList = arry;
			dot = new View[adList.length()];
			imageViews = new ArrayList<ImageView>();
			dots = new ArrayList<View>();
			dotList = new ArrayList<View>();
			// With no view given, the layout is looked up in the activity; otherwise it is looked
			// up inside the given view.
			if (view == null) {
				imageCarouselLayout = (LinearLayout) activity.findViewById(R.id.imageCarouselLayout);
				tv_pre = (TextView) activity.findViewById(R.id.tv_pre);
				// 动态生成底部小圆点
				if (dot.length > 0) {
					// The layout supplies the first dot; each further dot is a new View added to
					// the same container with the first dot's layout parameters, so n entries give
					// n dots.
					dot[0] = activity.findViewById(R.id.v_dot0);
					ViewGroup.LayoutParams lp = dot[0].getLayoutParams();
					for (int i = 1; i < dot.length; i++) {
						dot[i] = new View(activity);
						imageCarouselLayout.addView(dot[i], lp);
					}
				}
				adViewPager = (ViewPager) activity.findViewById(R.id.vp);
			} else {
				imageCarouselLayout = (LinearLayout) view.findViewById(R.id.imageCarouselLayout);
				tv_pre = (TextView) view.findViewById(R.id.tv_pre);
				// 动态生成底部小圆点
				if (dot.length > 0) {
					dot[0] = view.findViewById(R.id.v_dot0);
					ViewGroup.LayoutParams lp = dot[0].getLayoutParams();
					for (int i = 1; i < dot.length; i++) {
						dot[i] = new View(activity);
						imageCarouselLayout.addView(dot[i], lp);
					}
				}
				adViewPager = (ViewPager) view.findViewById(R.id.vp);
			}
			for (int i = 0; i < dot.length; i++) {
				dots.add(dot[i]);
			}
			addDynamicView();// 动态获得ViewPager所需要的内容view
			adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
			MyPageChangeListener pageChange = new MyPageChangeListener();
			adViewPager.setOnPageChangeListener(pageChange);
			if (dot.length > 0) pageChange.onPageSelected(0);// 第一页没有翻页事件：先显示它的标题和小点
			isInit = true;
		} else {
			return;
		}
	}

	/**
	 * 开始轮播播放
	 */
	public void startAd() {
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// First scroll after 7 seconds, then every 7 seconds; the null check keeps repeated
			// calls from starting a second schedule.
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 7, 7, TimeUnit.SECONDS);
		}
	}

	/**
	 * 停止播放
	 */
	public void onStop() {
		if (scheduledExecutorService != null) {
			// The field is cleared after shutdown, so startAd on resume starts scrolling again.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	/**
	 * 动态添加数据
	 */
	private void addDynamicView() {

		for (int i = 0; i < adList.length(); i++) {
			ImageView imageView = new ImageView(activity);
			try {
				// Loading is asynchronous, so the stub drawable shows until the image arrives.
				// Each run of two consecutive backslashes is removed from ImgUrl before loading.
				mImageLoader.displayImage(adList.getJSONObject(i).getString("ImgUrl").replace("\\\\", ""), imageView,
						options);
			} catch (JSONException e) {
				PublicUtil.showToast(activity, e.getMessage());
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
			// Each entry relies on a matching dot at the same index, which initAdData has already
			// created.
			dots.get(i).setVisibility(View.VISIBLE);
			dots.get(i).setBackgroundResource(R.drawable.dot_normal);// 代码生成的小点没有背景
			dotList.add(dots.get(i));
		}
	}

	/*************************** 滑动Viewpager *********************************************/
	/**
	 * 使轮播自动滚动
	 */
	private ScheduledExecutorService scheduledExecutorService;// 声明定时任务的成员变量
	/**
	 * Created with the no-argument constructor, so messages are handled on the thread that builds
	 * this object, which keeps the pager change off the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		}
	};
	private volatile int currentItem = 0;// 定时线程和界面线程都读写

	private List<View> dotList;

	private View[] dot;

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (adViewPager) {
				// Wraps past the last image: with three images, item 2 becomes (2+1)%3 = 0. Moving
				// the pager then triggers the listener, which updates the title and dots.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 当Viewpager中选中的页面改变时更新标题和小点
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the currently focused dot, so only that dot needs resetting on the next change.
		 */
		private int oldPosition = 0;

		// 当Viewpager中页面的状态发生改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Storing the position lets the timer continue from a page the user swiped to.
			currentItem = position;
			try {
				JSONObject adDomain = adList.getJSONObject(position);
				tv_pre.setText(adDomain.getString("GoodsName"));
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal); // 之前的小点恢复普通
				dots.get(position).setBackgroundResource(R.drawable.dot_focused); // 当前的小点设为选中
				oldPosition = position;
			} catch (JSONException e) {
				PublicUtil.showToast(activity, e.getMessage());
			}
		}
	}

	/**
	 * 填充ViewPager的适配器
	 */
	private class MyAdapter extends PagerAdapter {
		// 获得页面数
		@Override
		public int getCount() {
			return adList.length();
		}

		// 当从ViewPager的View容器中删除当前的item时调用
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((View) arg2);
		}

		// 创建ViewPager所需的项（相当于getView）
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each position reuses the one ImageView built for it, so destroyItem must have
			// removed it from the container before it is added again.
			ImageView iv = imageViews.get(position);
			container.addView(iv);

			try {
				adList.getJSONObject(position);
			} catch (JSONException e) {
				PublicUtil.showToast(activity, e.getMessage());
			}

			return iv;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity decides which view belongs
			// to which page.
			return arg0 == (arg1);
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * 若已经初始化
	 * 
	 * @return true初始化,false未初始化
	 */
	public boolean isInit() {
		return isInit;
	}
}
