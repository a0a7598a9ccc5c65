/*
 * Turns the first loaded ad into an interstitial. Its creative is cached through AdInfo.cacheAd.
 * Only on success is it wrapped in InterstitialAdImpl and delivered to the listener on the main
 * thread; a failure becomes AD_IMAGE_DOWNLOAD_ERROR.
 */
package com.tencent.klevin.ads.loader;

import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.impl.AdErrorCode;
import com.tencent.klevin.ads.impl.InterstitialAdImpl;
import com.tencent.klevin.base.log.ARMLog;

import java.util.List;

public class InterstitialAdLoader extends AdLoader {

    /**
     * Kept as a field, so a null or empty list caches the ad from an earlier call on this loader
     * again.
     */
    private AdInfo cachedAdInfo;

    public InterstitialAdLoader(InterstitialAdRequest adRequest, InterstitialAd.InterstitialAdLoadListener loadListener) {
        super(adRequest, loadListener);
    }

    @Override
    void onSingleAdLoaded(final AdInfo adInfo) {
        ARMLog.s("KLEVINSDK_interstitialLoad", "ad load success: " + adRequest.getAdType());
        // The wrapper is built on the caching callback's thread, and only the listener call is
        // posted to the main thread.
        final InterstitialAd ad = new InterstitialAdImpl((InterstitialAdRequest) adRequest, adInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadListener != null) {
                        ((InterstitialAd.InterstitialAdLoadListener) loadListener).onAdLoaded(ad);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }


    @Override
    void onAdListLoaded(List<AdInfo> adInfoList) {
        if (adInfoList != null && adInfoList.size() > 0) {
            // Ads after the first are ignored.
            this.cachedAdInfo = adInfoList.get(0);
        }
        if (cachedAdInfo != null) {
            cachedAdInfo.cacheAd(new AdInfo.ICachedCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    onSingleAdLoaded(adInfo);
                }

                @Override
                public void onFailed() {
                    notifyError(AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.code,
                        AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.message);
                }
            });
        }

    }
}
