/*
 * Interstitial screen. It takes its listener from InterstitialAdImpl's static current listener and
 * clears it there on close. It has no timer, so it stays open until closed.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ads.impl.InterstitialAdImpl;
import com.tencent.klevin.listener.AdListener;

public class InterstitialAdActivity extends BaseAdActivity {

    @Override
    protected AdListener getListener() {
        return InterstitialAdImpl.getCurrentListener();
    }

    @Override
    protected void clearListener() {
        InterstitialAdImpl.clearCurrentListener();
    }

    @Override
    protected String getCloseText() {
        return "关闭";
    }
}
