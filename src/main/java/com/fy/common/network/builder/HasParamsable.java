/*
 * Builders that take request parameters as a whole map or one key-value pair.
 */
package com.fy.common.network.builder;

import java.util.Map;

public interface HasParamsable
{
    public abstract OkHttpRequestBuilder params(Map<String, String> params);
    public abstract OkHttpRequestBuilder addParams(String key, String val);
}
