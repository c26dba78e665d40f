/*
 * Holds one request's settings and turns them into an OkHttp Request when RequestCall asks for it,
 * so a bad URL surfaces when execute runs, not at build(). With a body the params stay out of the
 * URL, so params and body are never sent twice.
 */
package com.fy.common.network.request;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with any method. Without a body the params go into the query string; no caller sends
 * text content.
 */
public class OtherRequest {
    private final RequestBody requestBody;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final int id;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        this.requestBody = requestBody;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    int getId() {
        return id;
    }

    /**
     * Throws for a missing or malformed url.
     */
    Request generateRequest() {
        // RequestCall catches anything thrown here and reports it through onError.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (requestBody == null && params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes both key and value, e.g. key q with value a b
                // gives ?q=a%20b.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // OkHttp's method() checks that the method and body fit together: a GET with a body, or a
        // POST without one, throws IllegalArgumentException, and that exception leaves this
        // method.
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).method(method, requestBody);
        if (headers != null) {
            // Headers.of replaces any headers already on the builder with exactly this map.
            builder.headers(Headers.of(headers));
        }
        return builder.build();
    }
}
