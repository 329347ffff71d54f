// Stand-in for the Android-PullToRefresh library's PullToRefreshBase (not served by any registry): wraps a
// list whose row 0 is the pull header. Pulling the list down from its top past the header's height and
// letting go calls onRefresh; onRefreshComplete closes the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends ListView> extends LinearLayout implements ILoadingLayout {

	public interface OnRefreshListener<V extends ListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private CharSequence mLastUpdatedLabel = null;
	private OnRefreshListener<T> mOnRefreshListener = null;
	private OnLastItemVisibleListener mOnLastItemVisibleListener = null;
	private boolean mRefreshing = false;
	private boolean mLastItemVisible = false;
	private float mDownY;
	private int mPull = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The library's ptr layout attributes (mode, labels, drawables) are not read here, and
		// only pulling down from the top refreshes.
		setOrientation(VERTICAL);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// The header's negative top padding hides it; pulling shrinks that padding.
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeader = new LinearLayout(context);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.addHeaderView(mHeader, null, false);
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				mLastItemVisible = total > 0 && first + visible >= total;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null)
					mOnLastItemVisibleListener.onLastItemVisible();
			}
		});
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showHeader(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Returns the view itself; the library hands back a separate proxy object.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return this;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		showHeader(mPull);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			// The header snaps shut at once; the library animates it back.
			showHeader(0);
		}
	}

	private void showHeader(int pull) {
		mPull = pull;
		mHeader.setPadding(0, pull - mHeaderHeight, 0, 0);
		String state = mRefreshing ? "正在刷新..." : (pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
		mHeaderText.setText(mLastUpdatedLabel == null ? state : state + "\n" + mLastUpdatedLabel);
	}

	private boolean isAtTop() {
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& (mRefreshableView.getChildCount() == 0 || mRefreshableView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& ev.getY() - mDownY > mTouchSlop && isAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return isAtTop();
		case MotionEvent.ACTION_MOVE:
			showHeader(Math.max(0, (int) ((ev.getY() - mDownY) / FRICTION)));
			return true;
		case MotionEvent.ACTION_UP:
			if (mPull >= mHeaderHeight) {
				mRefreshing = true;
				showHeader(mHeaderHeight);
				// Called on the release itself; the library calls it after the header scrolls into
				// place.
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh(this);
				return true;
			}
			// fall through: not pulled far enough
		case MotionEvent.ACTION_CANCEL:
			showHeader(0);
			return true;
		}
		return false;
	}
}
