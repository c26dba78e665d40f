/*
 * Gives access to the CookieStore that an object holds.
 */
package com.fy.common.network.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
