/*
 * The four ad kinds; AdTemplate maps server template ids onto them.
 */
package com.tencent.klevin.ads.impl;

public enum AdType {
    SPLASH_AD,
    REWARD_AD,
    INTERSTITIAL_AD,
    NATIVE_AD
}
