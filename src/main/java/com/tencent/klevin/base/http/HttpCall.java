/*
 * Single factory for OkHttp calls. All requests share one client, can be redirected to another
 * server through a system property, and pick up any per-request timeout registered in
 * HttpClientUtils.
 */
package com.tencent.klevin.base.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpCall {

    /**
     * 系统属性：一个基础地址（如 http://127.0.0.1:8080），设置后所有请求的协议、主机和端口都改为它
     */
    public static final String SERVER_PROPERTY = "klevin.server";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Call newCall(Request request) {
        // The timeout is taken from the original request before any rewrite, because the rewritten
        // request is a new object with no entry in the map.
        Integer timeout = HttpClientUtils.takeTimeout(request);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            HttpUrl base = HttpUrl.get(server);
            // Only scheme, host and port change; path and query stay as they were. When the base
            // URL names no port, HttpUrl uses the scheme's default, 80 for http or 443 for https.
            HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            request = request.newBuilder().url(url).build();
        }
        Call call = CLIENT.newCall(request);
        // The value is in seconds and bounds the whole call.
        if (timeout != null) {
            call.timeout().timeout(timeout, TimeUnit.SECONDS);
        }
        return call;
    }
}
