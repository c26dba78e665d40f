/*
 * Two entry points for setting an empty view, public and internal.
 */
package com.nornemex.shop.pullrefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	 void setEmptyView(View emptyView);

	 void setEmptyViewInternal(View emptyView);
}
