/*
 * Splash loader. Of the parsed ads it downloads only the first creative, then wraps that ad in a
 * SplashAdImpl and hands it to the load listener, or reports a download error instead.
 */
package com.tencent.klevin.ads.loader;

import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.impl.AdErrorCode;
import com.tencent.klevin.ads.impl.SplashAdImpl;
import com.tencent.klevin.base.log.ARMLog;

import java.util.List;

public class SplashAdLoader extends AdLoader {

    public SplashAdLoader(SplashAdRequest adRequest, SplashAd.SplashAdLoadListener loadListener) {
        super(adRequest, loadListener);
    }

    @Override
    void onSingleAdLoaded(AdInfo adInfo) {
        ARMLog.s("KLEVINSDK_splashLoad", "ad load success: " + adRequest.getAdType());
        final SplashAd ad = new SplashAdImpl((SplashAdRequest) adRequest, adInfo);
        // The listener call is posted to handler instead of running on the OkHttp thread that
        // delivered the download result. Any exception the listener throws is swallowed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadListener != null) {
                        ((SplashAd.SplashAdLoadListener) loadListener).onAdLoaded(ad);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    void onAdListLoaded(List<AdInfo> adInfoList) {
        // Expects at least one element, because get(0) throws on an empty list. Any further ads
        // are ignored.
        adInfoList.get(0).cacheAd(new AdInfo.ICachedCallback() {
            @Override
            public void onCached(AdInfo adInfo) {
                onSingleAdLoaded(adInfo);
            }

            @Override
            public void onFailed() {
                // Both failure paths of cacheAd, a network error or a failed write, reach the
                // listener as code 3001.
                notifyError(AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.code, AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.message);
            }
        });
    }
}
