/*
 * Maps server template ids to ad types, and ad types to the short names used in reports.
 */
package com.tencent.klevin.ads.impl;

public class AdTemplate {

    /**
     * 根据模板ID得到广告类型，未知模板返回null
     */
    public static AdType getAdType(long template) {
        // Only four ids are known: 101 is splash, 301 is interstitial, and 201 and 202 are native.
        // Any other id, such as 102, returns null.
        if (template == 101L) {
            return AdType.SPLASH_AD;
        } else if (template == 301L) {
            return AdType.INTERSTITIAL_AD;
        } else if (template == 201L || template == 202L) {
            return AdType.NATIVE_AD;
        }
        return null;
    }

    public static String getTemplateName(AdType adType) {
        // Switching on a null AdType throws NullPointerException, so callers must pass a non-null
        // type.
        switch (adType) {
            case SPLASH_AD:
                return "splash";
            case REWARD_AD:
                return "reward";
            case INTERSTITIAL_AD:
                return "interstitial";
            case NATIVE_AD:
                return "native";
            default:
                return "unknown";
        }
    }
}
