/*
 * Public splash API that mirrors InterstitialAd: the loaded ad takes a listener through
 * setListener and is displayed with show.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;

public abstract class SplashAd {

    public abstract boolean isValid();

    public abstract void setListener(SplashAdListener listener);

    public abstract void show();

    public interface SplashAdListener extends AdListener {
    }

    public interface SplashAdLoadListener extends AdLoadListener<SplashAd> {
    }
}
