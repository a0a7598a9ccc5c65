/*
 * Builds a native ad object for each loaded AdInfo whose template is 201 or 202, using
 * NativeAdTemplate201 or NativeAdTemplate202, and skips the others. The resulting list is posted
 * to the listener on the main thread, or AD_REQUEST_NOADRESPONSE is sent when nothing matched.
 */
package com.tencent.klevin.ads.loader;

import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.impl.AdErrorCode;
import com.tencent.klevin.ads.nativ.NativeAdBase;
import com.tencent.klevin.ads.nativ.NativeAdTemplate201;
import com.tencent.klevin.ads.nativ.NativeAdTemplate202;
import com.tencent.klevin.base.log.ARMLog;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends AdLoader {


    public NativeAdLoader(NativeAdRequest adRequest, NativeAd.NativeAdLoadListener loadListener) {
        super(adRequest, loadListener);
    }

    /**
     * Left empty because native results are delivered only as a list.
     */
    @Override
    void onSingleAdLoaded(AdInfo adInfo) {
        //nothing
    }

    /**
     * Lives as long as the loader, so a second load on the same instance appends to the ads
     * delivered earlier. The listener receives this same list object.
     */
    private List<NativeAd> nativeAds = new ArrayList<NativeAd>();

    @Override
    void onAdListLoaded(List<AdInfo> adInfoList) {
        if (adInfoList != null && adInfoList.size() > 0) {
            ARMLog.s("KLEVINSDK_nativeLoad", "ad load success: " + adRequest.getAdType());

            for (AdInfo adInfo : adInfoList) {
                NativeAdBase nativeAdBase = null;
                // Example: templates 201, 305 and 202 yield two native ads, and the 305 entry is
                // dropped without an error.
                if (adInfo.getTemplate() == 201L) {
                    nativeAdBase = new NativeAdTemplate201((NativeAdRequest) adRequest, adInfo);
                } else if (adInfo.getTemplate() == 202L) {
                    nativeAdBase = new NativeAdTemplate202((NativeAdRequest) adRequest, adInfo);
                }
                if (nativeAdBase != null) {
                    nativeAds.add(nativeAdBase);
                }
            }

            if (nativeAds.size() > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadListener != null) {
                                ((NativeAd.NativeAdLoadListener) loadListener).onAdLoaded(nativeAds);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else {
                // Reached when the list had entries but none used a supported template.
                notifyError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code, AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
            }
        }
    }

}
