// Stand-in for the Android-PullToRefresh library's PullToRefreshExpandableListView: a pull-to-refresh
// ExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {
	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// Plain ExpandableListView; the library builds its own internal subclass.
		return new ExpandableListView(context, attrs);
	}
}
