/*
 * Reuses the GET builder's url, tag, params, headers and id to build a HEAD request call.
 */
package com.fy.common.network.builder;

import com.fy.common.network.request.OtherRequest;
import com.fy.common.network.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
