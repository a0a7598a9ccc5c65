/*
 * Interstitial request for one position that always asks for a single ad (count 1).
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ads.impl.AdType;

public class InterstitialAdRequest extends AdRequest {

    public InterstitialAdRequest(long posId) {
        super(AdType.INTERSTITIAL_AD, posId, 1);
    }
}
