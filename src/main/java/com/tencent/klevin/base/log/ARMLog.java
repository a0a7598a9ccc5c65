/*
 * Thin wrapper over android.util.Log. v and both e overloads map to the levels of the same name,
 * and s logs at info level.
 */
package com.tencent.klevin.base.log;

import android.util.Log;

/**
 * SDK日志，s 为对接入方可见的SDK信息
 */
public class ARMLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void s(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
