/*
 * A GET carries no body, so build() passes null and OtherRequest appends every param to the URL in
 * map order.
 */
package com.fy.common.network.builder;

import com.fy.common.network.request.OtherRequest;
import com.fy.common.network.request.RequestCall;

/**
 * GET request; its params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }
}
