/*
 * Collects request settings through chained setters that return the concrete builder type T. A
 * chain like get().url(u).addParams(k, v).build() therefore keeps the subclass's methods
 * available.
 */
package com.fy.common.network.builder;

import com.fy.common.network.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the request builders: url, tag, params, headers and id, then build() gives the call.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder>
{
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url)
    {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params)
    {
        // The caller's map is kept as it is, not copied, so later addParams calls write into that
        // same map.
        this.params = params;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val)
    {
        if (params == null)
        {
            // LinkedHashMap keeps params in insertion order, which is the order they appear in the
            // query string or the form.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
