/*
 * A vertical LinearLayout that puts a pull header above its content, hidden by a negative top
 * margin. onInterceptTouchEvent takes over a gesture only when it moves down past the touch slop
 * while the content is already at its top. onTouchEvent then moves the header by half the drag and
 * sets the status. Releasing past the header height runs the listener on a background thread. The
 * listener is expected to call finishRefreshing, which stores the time in shared preferences and
 * collapses the header on the UI thread; the header text shows how long ago that stored time was.
 */
package com.example.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.appleshoping.R;

/**
 * 可下拉刷新的布局：第一个子 view 是下拉头部，其下是内容。
 * 内容在顶部时下拉超过头部高度再松开，就在后台线程执行刷新监听。
 */
public class RefreshableView extends LinearLayout {
	/**
	 * STATUS_REFRESH_FINISHED is also the idle state, with the header hidden.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0, STATUS_RELEASE_TO_REFRESH = 1, STATUS_REFRESHING = 2, STATUS_REFRESH_FINISHED = 3;
	/**
	 * Durations in milliseconds for the updated-ago text.
	 */
	private static final long ONE_MINUTE = 60 * 1000, ONE_HOUR = 60 * ONE_MINUTE, ONE_DAY = 24 * ONE_HOUR;
	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description, updateAt;
	private LinearLayout.LayoutParams headerLayoutParams;
	/**
	 * mId keys the saved time; with no listener set it stays -1, so the key is "updated_at-1".
	 */
	private int mId = -1, headerHeight, touchSlop, currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Raw screen Y at touch-down, the origin for every drag distance.
	 */
	private float yDown;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		// The minimum movement before a drag counts as a pull rather than a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayoutParams.topMargin = -headerHeight;
		// Index 0 puts the header before any children from XML, so the content becomes child 1.
		addView(header, 0, headerLayoutParams);
		refreshUpdatedAtValue();
	}

	/** 注册下拉刷新监听；id 区分不同界面的上次更新时间 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// The text is redrawn because the id changes which saved time is read.
		refreshUpdatedAtValue();
	}

	/** 刷新完成：收起头部并记下这次刷新的时间，可在任何线程调用 */
	public void finishRefreshing() {
		// commit writes synchronously, so the time is stored before the header update below reads
		// it and shows the just-now text.
		preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
		// post moves the view changes to the UI thread, since this is normally called from
		// onRefresh on a background thread.
		post(new Runnable() {
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(-headerHeight);
				updateHeaderView();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && currentStatus != STATUS_REFRESHING) {
			// Child 1 is the content after the header; when it is absent, any downward pull can
			// start a refresh.
			View content = getChildCount() > 1 ? getChildAt(1) : null;
			// Example with touchSlop 16: a 10 px downward move is left to the content, while a 20
			// px move with the content unable to scroll further up is taken over.
			return ev.getRawY() - yDown > touchSlop && (content == null || !content.canScrollVertically(-1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			// Returning true on DOWN keeps the rest of the gesture coming here when no child takes
			// it.
			return true;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (ev.getRawY() - yDown);
			// During a refresh, or on an upward drag, the header stays where it is but the event
			// is still consumed.
			if (distance <= 0 || currentStatus == STATUS_REFRESHING) return true;
			// Example with headerHeight 100: a 300 px drag gives 50, release to refresh; a 150 px
			// drag gives -25, still pulling.
			int topMargin = distance / 2 - headerHeight;
			currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderTopMargin(topMargin);
			updateHeaderView();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				setHeaderTopMargin(0);
				updateHeaderView();
				// THREAD_POOL_EXECUTOR lets onRefresh run without waiting behind other AsyncTasks
				// on the default serial executor. The status stays REFRESHING, which blocks new
				// pulls, until finishRefreshing.
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						if (mListener != null) mListener.onRefresh();
						return null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(-headerHeight);
				updateHeaderView();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderTopMargin(int topMargin) {
		headerLayoutParams.topMargin = topMargin;
		// Setting the params again requests a new layout so the margin change shows.
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		arrow.setVisibility(currentStatus == STATUS_REFRESHING ? GONE : VISIBLE);
		arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(currentStatus == STATUS_REFRESHING ? VISIBLE : GONE);
		if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(R.string.release_to_refresh);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
		} else {
			description.setText(R.string.pull_to_refresh);
		}
		// Each redraw recomputes the time text.
		refreshUpdatedAtValue();
	}

	/** 头部显示距上次刷新多久 */
	private void refreshUpdatedAtValue() {
		// -1 marks that no time has been saved.
		long lastUpdateTime = preferences.getLong("updated_at" + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String text;
		if (lastUpdateTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			text = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			text = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < ONE_HOUR) {
			// Integer division rounds down: 90 000 ms gives 1 minute, and 7 200 000 ms gives 2
			// hours in the branch below.
			text = getResources().getString(R.string.updated_at, timePassed / ONE_MINUTE + "分钟前");
		} else if (timePassed < ONE_DAY) {
			text = getResources().getString(R.string.updated_at, timePassed / ONE_HOUR + "小时前");
		} else {
			text = getResources().getString(R.string.updated_at, timePassed / ONE_DAY + "天前");
		}
		updateAt.setText(text);
	}

	/** 下拉刷新监听，onRefresh 在后台线程执行 */
	public interface PullToRefreshListener {
		/**
		 * Runs on a background thread, so it must not touch views; it should end with
		 * finishRefreshing.
		 */
		void onRefresh();
	}
}
