/*
 * Native request whose caller chooses how many ads the position should return.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ads.impl.AdType;

public class NativeAdRequest extends AdRequest {

    public NativeAdRequest(long posId, int adCount) {
        super(AdType.NATIVE_AD, posId, adCount);
    }
}
