/*
 * Holds the "PullToRefresh" log tag and a deprecation-warning entry point.
 */
package com.nornemex.shop.pullrefresh.internal;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String deprecated, String replacement) {
	}
}
