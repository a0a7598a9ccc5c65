/*
 * Drives the SDK end to end under Robolectric. It registers ads on a StubAdServer, points every
 * HttpCall request at that server through a system property and initialises KlevinSdk. It then
 * loads and shows an interstitial, a splash and a pair of native ads in turn. Each load runs
 * asynchronously: its listener stores the result in the shared loaded field, and waitFor polls
 * that field while draining the main looper. Robolectric only records a shown ad as a started
 * intent, so startedActivity builds the activity from that intent and reads the creative out of
 * BaseAdActivity's layout. Steps print tagged lines instead of asserting.
 */
package com.tencent.klevin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.loader.AdLoaderManager;
import com.tencent.klevin.ads.loader.InterstitialAdLoader;
import com.tencent.klevin.ads.loader.NativeAdLoader;
import com.tencent.klevin.ads.loader.SplashAdLoader;
import com.tencent.klevin.base.http.HttpCall;
import com.tencent.klevin.stub.StubAdServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A short host app, run under Robolectric against the stand-in server: mvn -B test -Dtest=KlevinExample
 */
@RunWith(RobolectricTestRunner.class)
public class KlevinExample {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Hand-off between the load callbacks and the test thread. It is reset to null before each
     * load so that the next waitFor cannot be satisfied by the previous ad.
     */
    private Object loaded;

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer();
        // Must be set before the first request. HttpCall reads the property on every call and
        // moves each request onto this server's scheme, host and port.
        System.setProperty(HttpCall.SERVER_PROPERTY, server.getBaseUrl());
        // The template ids used here are the ones AdTemplate maps to ad types: 301 to
        // interstitial, 101 to splash, and 201 and 202 to native. Position 1003 gets two ads,
        // matching the count of 2 requested below.
        server.addAd(1001, 301, 640, 960);
        server.addAd(1002, 101, 720, 1280);
        server.addAd(1003, 201, 320, 180);
        server.addAd(1003, 202, 480, 320);

        // Init must come before any load, because it sets the storage path where AdInfo writes
        // downloaded creatives.
        KlevinSdk.getInstance().init(app, new KlevinConfig.Builder().appId("30008").appVersion("1.0").appBundle(app.getPackageName()).build());

        // load returns at once and the result arrives later through the listener, which is why a
        // waitFor follows each load.
        AdLoaderManager.getInstance().load(new InterstitialAdLoader(new InterstitialAdRequest(1001), new InterstitialAd.InterstitialAdLoadListener() {
            @Override public void onAdLoaded(InterstitialAd ad) { print("interstitial onAdLoaded", ad); loaded = ad; }
            @Override public void onAdLoadError(int code, String msg) { print("interstitial onAdLoadError", code, msg); }
        }));
        // If the load fails, loaded stays null and waitFor gives up after about ten seconds. The
        // cast then yields null, so setListener throws.
        waitFor(() -> loaded != null);
        InterstitialAd interstitialAd = (InterstitialAd) loaded;
        interstitialAd.setListener(new Listener("interstitial"));
        interstitialAd.show();
        // The click on the next line hits child 1 of the creative's parent. In BaseAdActivity's
        // layout that is the close view, so the interstitial runs close and finishes.
        Activity activity = startedActivity();
        ((ViewGroup) creative(activity).getParent()).getChildAt(1).performClick();

        loaded = null;
        AdLoaderManager.getInstance().load(new SplashAdLoader(new SplashAdRequest(1002), new SplashAd.SplashAdLoadListener() {
            @Override public void onAdLoaded(SplashAd ad) { print("splash onAdLoaded", ad); loaded = ad; }
            @Override public void onAdLoadError(int code, String msg) { print("splash onAdLoadError", code, msg); }
        }));
        waitFor(() -> loaded != null);
        SplashAd splashAd = (SplashAd) loaded;
        splashAd.setListener(new Listener("splash"));
        splashAd.show();
        activity = startedActivity();
        // idleFor advances the main looper's clock by five seconds and runs any tasks that fall
        // due, such as SplashAdActivity's delayed close when the template's skip time is at most
        // five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // isFinishing becomes true only once close has run, either from the timer or from the skip
        // view.
        print("splash finished by itself", activity.isFinishing());

        loaded = null;
        // Asks position 1003 for two ads, so the listener receives a list rather than a single ad.
        AdLoaderManager.getInstance().load(new NativeAdLoader(new NativeAdRequest(1003, 2), new NativeAd.NativeAdLoadListener() {
            @Override public void onAdLoaded(List<NativeAd> ads) { print("native onAdLoaded", ads.size()); loaded = ads; }
            @Override public void onAdLoadError(int code, String msg) { print("native onAdLoadError", code, msg); }
        }));
        waitFor(() -> loaded != null);
        // Prints the concrete NativeAd subclass that was built for each entry.
        for (Object ad : (List<?>) loaded) {
            print("native ad", ad.getClass().getSimpleName());
        }
        server.stop();
    }

    /** Launches the activity that show() asked for, from its intent, as Android would. */
    private Activity startedActivity() throws ClassNotFoundException {
        // getNextStartedActivity removes and returns the oldest intent recorded by startActivity.
        // It returns null when nothing was started, and the next line then throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class comes from the intent's component, and setup runs create, start and resume, so
        // onCreate has built the view tree before the creative is read.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        BitmapDrawable drawable = (BitmapDrawable) creative(activity).getDrawable();
        print(activity.getClass().getSimpleName() + " shows creative", drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight());
        return activity;
    }

    /**
     * Follows BaseAdActivity's layout: the content frame's child 0 is the root FrameLayout, and
     * its child 0 is the full-screen creative ImageView. Reordering the views there breaks this
     * lookup.
     */
    private static ImageView creative(Activity activity) {
        return (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Polls until the condition holds or ten seconds pass, draining the main looper between checks
     * so posted callbacks can run. A timeout returns quietly and leaves the caller to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle and every pass sleeps 20 ms, so ten seconds
        // allow roughly 500 passes.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * For example, print("native onAdLoaded", 2) writes "[KlevinExample] native onAdLoaded [2]".
     * With no extra arguments the brackets are empty.
     */
    private static void print(String what, Object... args) {
        System.out.println("[KlevinExample] " + what + " " + java.util.Arrays.toString(args));
    }

    /**
     * One class serves both ad types because neither listener interface adds methods to
     * AdListener. The name prefixes each printed line.
     */
    private static class Listener implements InterstitialAd.InterstitialAdListener, SplashAd.SplashAdListener {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override public void onAdShow() { print(name + " onAdShow"); }
        @Override public void onAdClick() { print(name + " onAdClick"); }
        @Override public void onAdClosed() { print(name + " onAdClosed"); }
        @Override public void onAdError(int code, String msg) { print(name + " onAdError", code, msg); }
    }
}
