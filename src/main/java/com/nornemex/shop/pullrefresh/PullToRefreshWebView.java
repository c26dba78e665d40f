/*
 * Gives PullToRefreshBase its readiness rule for a WebView. The page must be scrolled to its very
 * top, so normal scrolling inside the page is left alone.
 */
package com.nornemex.shop.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull to refresh around the WebView given as its child in the layout; a pull starts only while
 * the page is scrolled to its top.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isReadyForPull() {
		// The base class checks that the child exists before calling this, so the view is not null
		// here.
		return getRefreshableView().getScrollY() == 0;
	}
}
