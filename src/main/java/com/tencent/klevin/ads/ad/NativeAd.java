/*
 * Base type for native ads. Its load listener receives a List, since one request may return
 * several ads.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.listener.AdLoadListener;

import java.util.List;

public abstract class NativeAd {

    public interface NativeAdLoadListener extends AdLoadListener<List<NativeAd>> {
    }
}
