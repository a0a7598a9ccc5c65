/*
 * Builds its layout in code from the AdInfo passed as the intent extra "adInfo": a full-screen
 * ImageView decoded from the cached creative file, plus a top-end close view whose text comes from
 * the subclass. Subclasses say where the listener lives. A click on the creative opens the landing
 * URL. close reports the close once, clears the listener and finishes.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.listener.AdListener;

/**
 * 全屏广告页：展示已下载的素材和关闭（跳过）按钮，向广告的监听上报展示、点击和关闭
 */
public abstract class BaseAdActivity extends Activity {

    private static final String TAG = "KLEVINSDK_adActivity";

    /**
     * Set in onCreate from the intent and null before then, so subclasses may read it only after
     * super.onCreate.
     */
    protected AdInfo adInfo;

    protected abstract AdListener getListener();

    protected abstract void clearListener();

    protected abstract String getCloseText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only AdInfo's copied fields are used below, because its protobuf ad does not survive
        // serialization.
        adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        FrameLayout root = new FrameLayout(this);
        ImageView creativeView = new ImageView(this);
        creativeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // view without an image instead of throwing.
        creativeView.setImageBitmap(BitmapFactory.decodeFile(adInfo.getCreativeFile().getAbsolutePath()));
        creativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        // Child order matters: the creative is child 0 and the close view is child 1, and
        // KlevinExample finds both by these positions.
        root.addView(creativeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView closeView = new TextView(this);
        closeView.setText(getCloseText());
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        AdListener listener = getListener();
        if (listener != null) {
            // Fires on every onCreate, so a recreated activity reports another show.
            listener.onAdShow();
        }
    }

    /**
     * The click is reported before the landing page is tried, so it still counts when the launch
     * fails.
     */
    private void onAdClick() {
        AdListener listener = getListener();
        if (listener != null) {
            listener.onAdClick();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLandingUrl()));
            // FLAG_ACTIVITY_NEW_TASK starts the landing page in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app able to handle the URL, is only logged, and the ad stays
            // open.
            ARMLog.e(TAG, "打开落地页失败: " + adInfo.getLandingUrl(), e);
        }
    }

    protected void close() {
        // Makes close idempotent. The close view and SplashAdActivity's timer can both call it,
        // but onAdClosed is reported only once.
        if (isFinishing()) {
            return;
        }
        AdListener listener = getListener();
        if (listener != null) {
            listener.onAdClosed();
        }
        // The listener is cleared only after onAdClosed has been delivered through it.
        clearListener();
        finish();
    }
}
