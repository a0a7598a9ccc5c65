/*
 * Public interstitial API. The load listener receives an ad, which takes an AdListener through
 * setListener and is displayed with show. Both nested interfaces only fix AdListener and
 * AdLoadListener to this type.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;

public abstract class InterstitialAd {

    public abstract boolean isValid();

    public abstract void setListener(InterstitialAdListener listener);

    public abstract void show();

    public interface InterstitialAdListener extends AdListener {
    }

    public interface InterstitialAdLoadListener extends AdLoadListener<InterstitialAd> {
    }
}
