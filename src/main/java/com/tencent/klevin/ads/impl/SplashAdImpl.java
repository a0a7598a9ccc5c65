/*
 * Splash counterpart of the interstitial handle. It runs the same BaseAd and creative-file checks,
 * then launches SplashAdActivity with the AdInfo as an extra and marks the ad as shown.
 */
package com.tencent.klevin.ads.impl;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.SplashAdActivity;
import com.tencent.klevin.base.log.ARMLog;

public class SplashAdImpl extends SplashAd {

    private SplashAdListener listener;
    /**
     * One slot shared by all splash instances; the latest show() wins, and clearCurrentListener
     * resets it to null.
     */
    private static SplashAdListener currentListener;

    private final BaseAd baseAd;

    public SplashAdImpl(SplashAdRequest adRequest, AdInfo adInfo) {
        baseAd = new BaseAd(adRequest, adInfo);
    }

    public static SplashAdListener getCurrentListener() {
        return currentListener;
    }

    public static void clearCurrentListener() {
        currentListener = null;
    }

    @Override
    public boolean isValid() {
        return baseAd.checkAdAvailable();
    }

    @Override
    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Context context = KlevinSdk.getInstance().getContext();
        if (!baseAd.checkCanShow(context, listener)) {
            return;
        }

        // Without a creative file, the error goes out through the main-thread path and no screen
        // is started.
        if (!baseAd.adInfo.isCreativeFileExists()) {
            ARMLog.s("KLEVINSDK_splashAd", "无广告素材展示");
            baseAd.notifyAdError(listener, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SplashAdActivity.class);
        // Needed because the SDK context may not be an Activity, and Android rejects such launches
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", baseAd.adInfo);

        // Set before the launch so the listener is available from the moment the screen exists.
        currentListener = listener;
        context.startActivity(intent);
        ARMLog.e("KLEVINSDK_splashAd", "showAD startActivity | template is: " + baseAd.adInfo.getTemplate());
        // Marked only after a launch request, so a failed check above leaves the ad showable
        // later.
        baseAd.markPresent();

    }
}
