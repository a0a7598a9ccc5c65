/*
 * Holds per-request timeouts, keyed by the Request object, until HttpCall.newCall collects them.
 */
package com.tencent.klevin.base.http;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Request;

public class HttpClientUtils {

    /**
     * Weak keys let an entry disappear with its request if newCall never takes it. The
     * synchronized wrapper allows registration and removal from different threads.
     */
    private static final Map<Request, Integer> TIMEOUTS = Collections.synchronizedMap(new WeakHashMap<Request, Integer>());

    /**
     * 设置请求的整体超时（秒），在 HttpCall.newCall 时生效
     */
    public static void setTimeout(Request request, int seconds) {
        TIMEOUTS.put(request, seconds);
    }

    static Integer takeTimeout(Request request) {
        // Uses remove rather than get, so a timeout applies to one newCall only. Returns null when
        // no timeout was set.
        return TIMEOUTS.remove(request);
    }
}
