/*
 * Wraps one loaded ad's request and AdInfo and gives the ad handles their shared checks before
 * display. checkAdAvailable answers quietly. checkCanShow also reports the first failing condition
 * to the listener through notifyAdError. Callers run checkCanShow, display the ad, then call
 * markPresent.
 */
package com.tencent.klevin.ads.impl;

import android.content.Context;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.config.AdConfigStore;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.utils.ThreadUtils;
import com.tencent.klevin.utils.NetworkUtils;

public class BaseAd {
    protected AdRequest adRequest;
    protected AdInfo adInfo;

    public BaseAd(AdRequest adRequest, AdInfo adInfo) {
        this.adInfo = adInfo;
        this.adRequest = adRequest;
    }

    /**
     * The listener call is handed to ThreadUtils.runOnMainThread. A null listener is skipped, and
     * an exception thrown by the listener is only logged, so it cannot reach the caller.
     */
    protected void notifyAdError(final AdListener listener, final int errCode, final String errMsg) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdError(errCode, errMsg);
                    }
                } catch (Exception e) {
                    ARMLog.e(TAG, "ad error listener:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns false for a missing AdInfo, an expired ad or one already shown. Unlike checkCanShow,
     * it never notifies a listener and ignores SDK, network and type state.
     */
    protected boolean checkAdAvailable() {
        if (adInfo == null) {
            return false;
        }
        String errMsg = null;
        if (isExpired()) {
            errMsg = "广告已过期";
        } else if (adInfo.isPresent()) {
            errMsg = "广告已曝光";
        }
        if (errMsg != null) {
            ARMLog.s(TAG, errMsg);
            return false;
        }
        return true;
    }

    /**
     * The checks run in a fixed order, and the first failure decides the single error sent. For
     * example, an ad that is both expired and already shown reports AD_EXPIRE_ERROR, not
     * AD_IMP_REPEAT.
     */
    protected boolean checkCanShow(Context context, AdListener listener) {
        int errCode;
        String errMsg;
        if (!KlevinSdk.getInstance().isInitialized()) {
            ARMLog.s(TAG, "SDK未初始化");
            errCode = AdErrorCode.SDK_INIT_UNINITIALIZED.code;
            errMsg = AdErrorCode.SDK_INIT_UNINITIALIZED.message;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ARMLog.s(TAG, "当前网络不可用");
            errCode = AdErrorCode.SDK_NETWORK_NOTREACHABLE.code;
            errMsg = AdErrorCode.SDK_NETWORK_NOTREACHABLE.message;
        } else if (AdTemplate.getAdType(adInfo.getTemplate()) != adRequest.getAdType()) {
            ARMLog.s(TAG, "加载的广告类型与将要开启的广告不符合");
            errCode = AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code;
            errMsg = AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message;
        } else if (isExpired()) {
            ARMLog.s(TAG, "广告已过期，请重新拉取");
            errCode = AdErrorCode.AD_EXPIRE_ERROR.code;
            errMsg = AdErrorCode.AD_EXPIRE_ERROR.message;
        } else if (adInfo.isPresent()) {
            ARMLog.s(TAG, "广告已曝光，请重新拉取");
            errCode = AdErrorCode.AD_IMP_REPEAT.code;
            errMsg = AdErrorCode.AD_IMP_REPEAT.message;
        } else {
            return true;
        }
        notifyAdError(listener, errCode, errMsg);
        return false;
    }

    protected boolean isExpired() {
        if (adInfo != null) {
            // Integer division truncates. An ad loaded at 1,000,000 ms and checked at 1,030,900 ms
            // gives 30 seconds, which counts as expired when the configured expire time is 30 or
            // less. A null AdInfo is never expired.
            long elapsedSeconds = (System.currentTimeMillis() - adInfo.getLoadTime()) / 1000;
            if (elapsedSeconds >= AdConfigStore.getInstance().getAdExpireTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once this is set, both checks above reject the ad, so a second show of the same instance
     * fails with AD_IMP_REPEAT.
     */
    protected void markPresent() {
        if (adInfo != null) {
            adInfo.setPresent();
        }
    }

    private static final String TAG = "KLEVINSDK_baseAd";
  }
