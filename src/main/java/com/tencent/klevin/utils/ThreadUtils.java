/*
 * Runs a Runnable on the main thread: at once when already on it, otherwise posted to a
 * main-looper Handler to run later.
 */
package com.tencent.klevin.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
