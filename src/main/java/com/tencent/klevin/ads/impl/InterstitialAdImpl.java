/*
 * Interstitial handle given to the app. Its validity and pre-show checks are delegated to a
 * BaseAd, and the creative file must exist. It then launches InterstitialAdActivity with the
 * AdInfo and publishes its listener in a static slot. After a launch the ad is marked shown, so
 * the same instance cannot show again.
 */
package com.tencent.klevin.ads.impl;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.base.log.ARMLog;

public class InterstitialAdImpl extends InterstitialAd {

    private InterstitialAdListener listener;
    /**
     * Static, so a single slot is shared by every interstitial instance. Each show() overwrites
     * it, and clearCurrentListener empties it.
     */
    private static InterstitialAdListener currentListener;

    private BaseAd baseAd;

    public InterstitialAdImpl(InterstitialAdRequest adRequest, AdInfo adInfo) {
        baseAd = new BaseAd(adRequest, adInfo);
    }

    public static InterstitialAdListener getCurrentListener() {
        return currentListener;
    }

    public static void clearCurrentListener(){
        currentListener = null;
    }

    @Override
    public boolean isValid() {
        return baseAd.checkAdAvailable();
    }

    @Override
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Context context = KlevinSdk.getInstance().getContext();
        if (!baseAd.checkCanShow(context, listener)) {
            return;
        }

        // Reached only after checkCanShow passed. A missing creative is reported as
        // AD_REQUEST_PARSEDATA_FAIL, and nothing is launched.
        if (!baseAd.adInfo.isCreativeFileExists()) {
            ARMLog.s("KLEVINSDK_interstitialAd", "无广告素材展示");
            baseAd.notifyAdError(listener, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, InterstitialAdActivity.class);
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", baseAd.adInfo);

        // Assigned before startActivity, so the listener is already in place when the new screen
        // starts.
        currentListener = listener;
        context.startActivity(intent);
        ARMLog.e("KLEVINSDK_interstitialAd", "showAD startActivity | template is: " + baseAd.adInfo.getTemplate());
        baseAd.markPresent();

    }
}
