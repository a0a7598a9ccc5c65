/*
 * Drives the SDK end to end against StubAdServer. Each test first registers ads or faults on the
 * server, then loads through AdLoaderManager with a recording listener. After that it checks the
 * recorded event strings, the launched activity's views and the server's received reports. Every
 * load is followed by waitForLoad, which polls and drains the main looper until the listener
 * answers. Display timing is advanced with Robolectric's looper clock instead of real time.
 */
package com.tencent.klevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.impl.AdErrorCode;
import com.tencent.klevin.ads.impl.InterstitialAdImpl;
import com.tencent.klevin.ads.loader.AdLoaderManager;
import com.tencent.klevin.ads.loader.InterstitialAdLoader;
import com.tencent.klevin.ads.loader.NativeAdLoader;
import com.tencent.klevin.ads.loader.SplashAdLoader;
import com.tencent.klevin.ads.nativ.NativeAdTemplate201;
import com.tencent.klevin.ads.nativ.NativeAdTemplate202;
import com.tencent.klevin.base.config.AdConfigStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AdLoadTest extends KlevinTestBase {

    /**
     * JUnit runs the base class's startServer before this, so init() starts the SDK with the
     * server URL already in the system property.
     */
    @Before
    public void initSdk() {
        init();
    }

    /**
     * Clearing loaded and events first makes waitForLoad wait for this load's answer, not a
     * leftover from an earlier load in the same test; the result is null when the listener heard
     * an error.
     */
    private InterstitialAd loadInterstitial(long posId) throws InterruptedException {
        loaded = null;
        events.clear();
        AdLoaderManager.getInstance().load(new InterstitialAdLoader(new InterstitialAdRequest(posId), interstitialLoadListener()));
        waitForLoad();
        return (InterstitialAd) loaded;
    }

    /**
     * Builds the exact string the load listeners record, so expected and actual errors compare as
     * plain strings.
     */
    private String error(AdErrorCode errorCode) {
        return "onAdLoadError " + errorCode.code + " " + errorCode.message;
    }

    @Test
    public void interstitialIsLoadedShownClickedAndClosed() throws Exception {
        // Template 301 with a 64x96 creative; the checks below expect the shown bitmap at exactly
        // that size.
        server.addAd(11, 301, 64, 96);
        InterstitialAd ad = loadInterstitial(11);
        assertTrue(ad.isValid());
        ad.setListener(new Recorder());
        ad.show();
        // show() only asks for an activity; startedActivity builds it from the recorded intent.
        Activity activity = startedActivity();
        BitmapDrawable drawable = (BitmapDrawable) creative(activity).getDrawable();
        assertEquals(64, drawable.getBitmap().getWidth());
        assertEquals(96, drawable.getBitmap().getHeight());

        // Clicking the creative must open, with ACTION_VIEW, the landing URL the server assigned
        // under /landing/.
        creative(activity).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString().startsWith(server.getBaseUrl() + "/landing/"));
        ((ViewGroup) creative(activity).getParent()).getChildAt(1).performClick();
        // The creative's sibling at index 1 was clicked just above: that must close the ad, giving
        // onAdClosed after show and click, finishing the activity and clearing the static current
        // listener.
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClosed"), events);
        assertTrue(activity.isFinishing());
        assertNull(InterstitialAdImpl.getCurrentListener());

        // Reports arrive later, so wait for at least two; the regex needs pos_id 11 on the same
        // line (the same report) as the ssp_success event.
        waitFor(() -> server.getReports().size() >= 2);
        String reports = String.join("\n", server.getReports());
        assertTrue(reports.contains("\"event\":\"ssp_request\""));
        assertTrue(reports.matches("(?s).*\"event\":\"ssp_success\"[^\n]*\"pos_id\":11.*"));
    }

    @Test
    public void splashClosesItselfAfterItsTemplatesSkipTime() throws Exception {
        // A skip_time of 3 for template 101 makes the splash close itself 3000 ms after show:
        // still open at 2900 ms, finishing after 100 ms more.
        AdConfigStore.getInstance().parseConfig("{\"ad_strategy\":[{\"teamplate\":[101],\"skip_time\":3}]}");
        server.addAd(12, 101, 72, 128);
        AdLoaderManager.getInstance().load(new SplashAdLoader(new SplashAdRequest(12), splashLoadListener()));
        waitForLoad();
        SplashAd ad = (SplashAd) loaded;
        ad.setListener(new Recorder());
        ad.show();
        Activity activity = startedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        // Closing on its own still reports onAdClosed, and nothing else is recorded between show
        // and close.
        assertEquals(Arrays.asList("onAdShow", "onAdClosed"), events);
    }

    @Test
    public void nativeAdsComeAsTheirTemplatesClasses() throws Exception {
        // Three ads for placement 13 but the request asks for 2, so the server returns the first
        // two in insertion order: one 201, one 202.
        server.addAd(13, 201, 32, 18);
        server.addAd(13, 202, 48, 32);
        server.addAd(13, 202, 48, 32);
        AdLoaderManager.getInstance().load(new NativeAdLoader(new NativeAdRequest(13, 2), nativeLoadListener()));
        waitForLoad();
        List<?> ads = (List<?>) loaded;
        assertEquals(2, ads.size());
        assertTrue(ads.get(0) instanceof NativeAdTemplate201);
        assertTrue(ads.get(1) instanceof NativeAdTemplate202);

        // Placement 14 holds only a 301 ad, and the server answers with it and code 0, yet the
        // native load must report AD_REQUEST_NOADRESPONSE.
        server.addAd(14, 301, 8, 8);
        // events is not cleared here; the successful native load added nothing to it, so only this
        // load's error is compared.
        loaded = null;
        AdLoaderManager.getInstance().load(new NativeAdLoader(new NativeAdRequest(14, 1), nativeLoadListener()));
        waitForLoad();
        assertEquals(Arrays.asList(error(AdErrorCode.AD_REQUEST_NOADRESPONSE)), events);
    }

    @Test
    public void loadErrorsReachTheListener() throws Exception {
        // Placement 21 has no ads, so the server's per-placement result has an empty list and the
        // no-ad code.
        assertNull(loadInterstitial(21));
        assertEquals(Arrays.asList(error(AdErrorCode.AD_REQUEST_NOADRESPONSE)), events);

        // A creative URL the server never registered gets a 404, which must surface as
        // AD_IMAGE_DOWNLOAD_ERROR.
        server.addAd(22, 301, 8, 8).creativeUrl = server.getBaseUrl() + "/creative/missing.png";
        assertNull(loadInterstitial(22));
        assertEquals(Arrays.asList(error(AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR)), events);

        // A known server code maps to its AdErrorCode message, while an unknown one like 4321
        // keeps its code but gets the message 其他错误 instead of the server's text.
        server.setError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, "bad");
        assertNull(loadInterstitial(22));
        assertEquals(Arrays.asList(error(AdErrorCode.AD_REQUEST_INVALID_RESPONSE)), events);
        server.setError(4321, "unknown");
        assertNull(loadInterstitial(22));
        assertEquals(Arrays.asList("onAdLoadError 4321 其他错误"), events);
        // Code 0 with omitPosAd gives a success response without per-placement results, which must
        // be read as no ad.
        server.setError(0, "");
        server.omitPosAd = true;
        assertNull(loadInterstitial(22));
        assertEquals(Arrays.asList(error(AdErrorCode.AD_REQUEST_NOADRESPONSE)), events);
        // stallBody holds the body for 6 s, past the request timeout, giving
        // AD_REQUEST_INTERRUPTED; waitForLoad's 10 s limit leaves room for that.
        server.stallBody = true;
        assertNull(loadInterstitial(22));
        assertEquals(Arrays.asList(error(AdErrorCode.AD_REQUEST_INTERRUPTED)), events);

        // Sets KlevinSdk's private initialized field to false by reflection, so the next load must
        // fail with SDK_INIT_UNINITIALIZED.
        Field initialized = KlevinSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(KlevinSdk.getInstance(), false);
        assertNull(loadInterstitial(22));
        assertEquals(Arrays.asList(error(AdErrorCode.SDK_INIT_UNINITIALIZED)), events);
    }

    @Test
    public void anAdIsShownOnceAndNotAfterItExpires() throws Exception {
        server.addAd(31, 301, 8, 8);
        InterstitialAd ad = loadInterstitial(31);
        ad.setListener(new Recorder());
        // The second show of the same ad must fail with AD_IMP_REPEAT, and idle() runs the posted
        // callbacks; the activity the first show asked for is never launched, and only the repeat
        // error is expected.
        ad.show();
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isValid());
        assertEquals(Arrays.asList("onAdError " + AdErrorCode.AD_IMP_REPEAT.code + " " + AdErrorCode.AD_IMP_REPEAT.message), events);

        ad = loadInterstitial(31);
        // An ad_expire_time of 0 makes the ad just loaded count as expired at once, so isValid
        // turns false and show reports AD_EXPIRE_ERROR.
        AdConfigStore.getInstance().parseConfig("{\"klevinsdk\":{\"ad_expire_time\":0}}");
        assertFalse(ad.isValid());
        ad.setListener(new Recorder());
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAdError " + AdErrorCode.AD_EXPIRE_ERROR.code + " " + AdErrorCode.AD_EXPIRE_ERROR.message), events);
    }
}
