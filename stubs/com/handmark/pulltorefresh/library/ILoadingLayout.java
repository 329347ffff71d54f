// Stand-in for the Android-PullToRefresh library's ILoadingLayout (not served by any registry):
// the text of the pull header that the app sets.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
