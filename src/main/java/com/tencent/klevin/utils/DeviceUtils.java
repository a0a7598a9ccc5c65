/*
 * Gathers device, locale, screen and location facts as plain values through static methods. Each
 * method reads Build fields or Android system services on demand, and there is no shared state
 * between calls. Lookups that can fail or need a permission catch exceptions and return an empty
 * string or an unfilled Geo rather than throwing.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Device type codes returned by getDeviceType; only these two values are ever produced.
     */
    private static final int DEVICE_PHONE = 1;
    private static final int DEVICE_TABLET = 2;

    public static String getSdkVersion() {
        return "2.4.2.4";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getDeviceType(Context context) {
        // Masking keeps only the screen size bits, and LARGE or XLARGE count as tablet. For
        // example, a NORMAL layout yields DEVICE_PHONE, and an undefined size (0) also falls to
        // phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DEVICE_TABLET : DEVICE_PHONE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getOrientation(Context context) {
        // Returns the raw Configuration orientation constant as is, not a remapped code.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 需要电话权限，无权限时返回空
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing manager and a null ID both end as an empty string. The catch also covers
            // the SecurityException thrown when phone permission is missing.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param fromWebView 是否取WebView的默认UA，否则取系统http.agent
     */
    public static String getUserAgent(Context context, boolean fromWebView) {
        String ua = null;
        if (fromWebView) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception ignored) {
            }
        }
        // Falls back to the http.agent system property when fromWebView is false, or when the
        // WebView call threw or gave an empty value.
        if (StringUtils.isEmpty(ua)) {
            ua = System.getProperty("http.agent");
        }
        return ua == null ? "" : ua;
    }

    /**
     * 需要定位权限，无权限或无位置时返回空的位置
     */
    public static Sspservice.Geo getGeo(Context context) {
        Sspservice.Geo geo = new Sspservice.Geo();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's cached last fix is read, and no new fix is requested.
            // Without one, lat and lon keep whatever a freshly built Geo holds.
            Location location = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                geo.lat = location.getLatitude();
                geo.lon = location.getLongitude();
            }
        } catch (Exception ignored) {
        }
        return geo;
    }
}
