/*
 * Holds the three values every ad request carries (ad type, placement id and how many ads are
 * wanted), fixed once by subclasses through the protected constructor.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ads.impl.AdType;

public abstract class AdRequest {

    private final AdType adType;
    private final long posId;
    private final int adCount;

    protected AdRequest(AdType adType, long posId, int adCount) {
        this.adType = adType;
        this.posId = posId;
        this.adCount = adCount;
    }

    public AdType getAdType() {
        return adType;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }
}
