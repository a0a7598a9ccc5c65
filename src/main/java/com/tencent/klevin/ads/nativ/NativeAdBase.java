/*
 * Common base for native ad types. It holds the request and the parsed AdInfo for subclasses, and
 * both are fixed at construction.
 */
package com.tencent.klevin.ads.nativ;

import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;

public abstract class NativeAdBase extends NativeAd {

    protected final NativeAdRequest adRequest;
    protected final AdInfo adInfo;

    public NativeAdBase(NativeAdRequest adRequest, AdInfo adInfo) {
        this.adRequest = adRequest;
        this.adInfo = adInfo;
    }
}
