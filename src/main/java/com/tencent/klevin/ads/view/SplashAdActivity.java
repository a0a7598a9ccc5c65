/*
 * Splash screen that also closes itself. After BaseAdActivity builds the view, it schedules close
 * after the template's skip time from AdConfigStore, and it uses SplashAdImpl's static current
 * listener.
 */
package com.tencent.klevin.ads.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.klevin.ads.impl.SplashAdImpl;
import com.tencent.klevin.base.config.AdConfigStore;
import com.tencent.klevin.listener.AdListener;

public class SplashAdActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because it sets adInfo, which the skip-time lookup below reads.
        super.onCreate(savedInstanceState);
        // 展示满模板的跳过时间后自动关闭
        int skipTime = AdConfigStore.getInstance().getSkipTime(adInfo.getTemplate());
        // The delay is computed in long milliseconds: a skip time of 3 gives 3000 ms, and 0 runs
        // close on the next main-looper turn. If the skip view closed the screen first, this later
        // call returns early through close's isFinishing check.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, skipTime * 1000L);
    }

    @Override
    protected AdListener getListener() {
        return SplashAdImpl.getCurrentListener();
    }

    @Override
    protected void clearListener() {
        SplashAdImpl.clearCurrentListener();
    }

    @Override
    protected String getCloseText() {
        return "跳过";
    }
}
