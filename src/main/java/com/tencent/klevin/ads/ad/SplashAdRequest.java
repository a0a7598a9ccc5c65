/*
 * Splash request for one position that always asks for a single ad.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ads.impl.AdType;

public class SplashAdRequest extends AdRequest {

    public SplashAdRequest(long posId) {
        super(AdType.SPLASH_AD, posId, 1);
    }
}
