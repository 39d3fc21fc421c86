/*
 * A ListView with a pull-down header that asks for a refresh, and a footer that asks for the next
 * page when the list comes to rest on its last row. Touch events move the header by changing its
 * top padding and step through a four-state machine. refreshHeaderView redraws the arrow, spinner,
 * tip and padding from that state. A release past the header height calls the refresh listener,
 * and the caller ends the refresh with onRefreshComplete. Paging is guarded by isLoading and
 * isLoadFull, which onLoadComplete and setResultSize reset after each page.
 */
package com.example.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.appleshoping.R;
import com.example.util.PublicUtil;

import java.util.Date;

/**
 * 下拉刷新、到底加载更多的 ListView。头部占第 0 行，调用者取位置时减 1。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	// 头部状态：隐藏、下拉、可释放、刷新中
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/**
	 * Example: a 200 px finger drag moves the header 100 px.
	 */
	private static final int RATIO = 2;// 手指移动与头部移动之比
	private View header, footer;
	private ImageView arrow;
	private TextView tip, lastUpdate, loadFull, noData, more;
	private ProgressBar refreshing, loading;
	/**
	 * startY is the touch-down Y. headerHeight is the natural header height measured in the
	 * constructor, and it also serves as the pull threshold.
	 */
	private int headerHeight, state = NONE, startY;
	private boolean isRecord, isLoading, isLoadFull, loadEnable = true;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		footer = inflater.inflate(R.layout.listview_footer, null);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		// Measuring with zero specs (UNSPECIFIED) gives the header's natural height before any
		// layout, which the negative padding needs to hide it fully.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
		refreshHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** false：没有底部，不再加载更多 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		// Removing first keeps at most one footer when loading is enabled twice; removing a footer
		// that is not there does nothing.
		removeFooterView(footer);
		if (loadEnable) addFooterView(footer);
	}

	/** 刷新结束 */
	public void onRefreshComplete() {
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime) + PublicUtil.getNowDateString("yyyy-MM-dd HH:mm:ss", new Date()));
		// NONE makes refreshHeaderView collapse the header back to -headerHeight padding.
		state = NONE;
		refreshHeaderView();
	}

	/** 加载更多结束 */
	public void onLoadComplete() {
		// Only the guard is cleared here; the footer spinner stays until setResultSize hides it,
		// so call both after a page arrives.
		isLoading = false;
	}

	/** 一页的行数少于每页行数时已经没有下一页 */
	public void setResultSize(int resultSize) {
		// showNumber is parsed as the page size. Example with "10": 7 rows sets isLoadFull, 10
		// rows keeps more pages available. The empty check counts only data rows, so call this
		// after the adapter holds the new page.
		isLoadFull = resultSize < Integer.parseInt(PageInformation.showNumber);
		boolean empty = getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0;
		loadFull.setVisibility(isLoadFull && !empty ? VISIBLE : GONE);
		noData.setVisibility(isLoadFull && empty ? VISIBLE : GONE);
		more.setVisibility(isLoadFull ? GONE : VISIBLE);
		loading.setVisibility(GONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 停在最后一行时加载下一页 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last visible position equals the footer's position only when the footer is on
		// screen; the count check skips a list with no data rows.
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && !isLoading && !isLoadFull && onLoadListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			// Set before onLoad so later idle events cannot ask for the same page twice.
			isLoading = true;
			more.setVisibility(GONE);
			loading.setVisibility(VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is only tracked when the header row is the first visible one, that is, the
			// list is at its top.
			isRecord = getFirstVisiblePosition() == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecord && state != REFRESHING) {
				// Example with headerHeight 60: a 150 px drag gives space 75, RELEASE and padding
				// 15; an 80 px drag gives 40, PULL and padding -20. Upward drags leave the header
				// where it is.
				int space = ((int) ev.getY() - startY) / RATIO;
				if (space > 0) {
					state = space > headerHeight ? RELEASE : PULL;
					setHeaderPadding(space - headerHeight);
					refreshHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecord = false;
			// Releasing past the threshold keeps the header open at padding 0 until
			// onRefreshComplete; a short pull collapses it.
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderView();
				if (onRefreshListener != null) onRefreshListener.onRefresh();
			} else if (state == PULL) {
				state = NONE;
				refreshHeaderView();
			}
			break;
		}
		// The event always reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void refreshHeaderView() {
		arrow.setVisibility(state == PULL || state == RELEASE ? VISIBLE : GONE);
		// The arrow turns 180 degrees once the pull passes the header height.
		arrow.setRotation(state == RELEASE ? 180 : 0);
		refreshing.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		switch (state) {
		case NONE:
			setHeaderPadding(-headerHeight);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			setHeaderPadding(0);
			tip.setText(R.string.refreshing);
			break;
		}
	}

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		/**
		 * Called on the UI thread from the touch handler; answer with onRefreshComplete.
		 */
		public void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadListener {
		/**
		 * Called from the scroll listener after isLoading is set; the caller must answer with
		 * onLoadComplete and setResultSize.
		 */
		public void onLoad();
	}
}
