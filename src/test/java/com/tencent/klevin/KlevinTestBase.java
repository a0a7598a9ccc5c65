/*
 * Each test gets a new StubAdServer on a free loopback port, and HttpCall's server property points
 * at it before any subclass @Before calls init. Load listeners store a successful result in
 * loaded. Errors and Recorder's display callbacks are written as strings into events, which tests
 * compare with expected lists. waitFor polls a condition while idling the main looper, since
 * Robolectric runs main-thread tasks only when that looper is idled.
 */
package com.tencent.klevin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.base.http.HttpCall;
import com.tencent.klevin.stub.StubAdServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host app's side of the tests: the stand-in server, the SDK's start, and listeners that record what they hear. */
@RunWith(RobolectricTestRunner.class)
public abstract class KlevinTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets a callback on another thread add while the test thread reads or
     * iterates the list, without ConcurrentModificationException.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected StubAdServer server;
    /**
     * Set on success to an ad, or to the List for native loads; tests set it back to null before a
     * new load.
     */
    protected Object loaded;

    @Before
    public void startServer() throws Exception {
        server = new StubAdServer();
        System.setProperty(HttpCall.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Uses a fixed app id and the app's own package as bundle; KlevinSdkTest calls it twice and
     * expects the second call to pick up a newly cached config.
     */
    protected void init() {
        KlevinSdk.getInstance().init(app, new KlevinConfig.Builder().appId("30008").appBundle(app.getPackageName()).build());
    }

    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper, sleeps 20 ms and checks the condition again. After 10
        // s it returns without failing, leaving the caller's assertions to report the timeout.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the load listener hears either the ad or an error. */
    protected void waitForLoad() throws InterruptedException {
        // Success sets loaded and failure only adds to events, so either condition ends the wait.
        waitFor(() -> loaded != null || !events.isEmpty());
    }

    /** Launches the activity that show() asked for, from its intent, as Android would. */
    protected Activity startedActivity() throws ClassNotFoundException {
        // Reads the next intent started from the application, so show() must have been called
        // before; if none was started, getComponent on null throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test looks them up.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    protected static ImageView creative(Activity activity) {
        // Expects the content root's first child to be a ViewGroup whose first child is the
        // creative ImageView; any other layout throws ClassCastException.
        return (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    protected InterstitialAd.InterstitialAdLoadListener interstitialLoadListener() {
        return new InterstitialAd.InterstitialAdLoadListener() {
            @Override public void onAdLoaded(InterstitialAd ad) { loaded = ad; }
            @Override public void onAdLoadError(int code, String msg) { events.add("onAdLoadError " + code + " " + msg); }
        };
    }

    protected SplashAd.SplashAdLoadListener splashLoadListener() {
        return new SplashAd.SplashAdLoadListener() {
            @Override public void onAdLoaded(SplashAd ad) { loaded = ad; }
            @Override public void onAdLoadError(int code, String msg) { events.add("onAdLoadError " + code + " " + msg); }
        };
    }

    protected NativeAd.NativeAdLoadListener nativeLoadListener() {
        return new NativeAd.NativeAdLoadListener() {
            @Override public void onAdLoaded(List<NativeAd> ads) { loaded = ads; }
            @Override public void onAdLoadError(int code, String msg) { events.add("onAdLoadError " + code + " " + msg); }
        };
    }

    /**
     * One recorder serves both interstitial and splash ads; it writes into the same events list as
     * the load listeners, so both kinds of event end up in one ordered list.
     */
    protected class Recorder implements InterstitialAd.InterstitialAdListener, SplashAd.SplashAdListener {
        @Override public void onAdShow() { events.add("onAdShow"); }
        @Override public void onAdClick() { events.add("onAdClick"); }
        @Override public void onAdClosed() { events.add("onAdClosed"); }
        @Override public void onAdError(int code, String msg) { events.add("onAdError " + code + " " + msg); }
    }
}
