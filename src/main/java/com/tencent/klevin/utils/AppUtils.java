/*
 * Builds a per-request ID by passing the app's package name joined with a random UUID to
 * Md5Utils.md5.
 */
package com.tencent.klevin.utils;

import android.content.Context;

import java.util.UUID;

public class AppUtils {

    /**
     * 每次广告请求唯一的ID：包名加随机UUID的MD5
     */
    public static String generateRequestId(Context context) {
        return Md5Utils.md5(context.getPackageName() + UUID.randomUUID());
    }
}
