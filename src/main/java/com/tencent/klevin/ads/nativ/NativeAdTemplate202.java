/*
 * Native ad type that adds nothing to NativeAdBase; only its class differs.
 */
package com.tencent.klevin.ads.nativ;

import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;

public class NativeAdTemplate202 extends NativeAdBase {

    public NativeAdTemplate202(NativeAdRequest adRequest, AdInfo adInfo) {
        super(adRequest, adInfo);
    }
}
