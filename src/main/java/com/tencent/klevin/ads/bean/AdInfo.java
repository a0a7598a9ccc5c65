/*
 * Wraps one ad from the server response. parse copies its template, creative URL and landing URL
 * into plain fields, cacheAd downloads the creative into the SDK storage directory, and the ad
 * activities later read that file and the landing URL. The protobuf Ad is transient, so only the
 * copied fields survive serialization, for example as an intent extra. parse therefore has to run
 * before the object is serialized.
 */
package com.tencent.klevin.ads.bean;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.base.http.HttpCall;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AdInfo implements Serializable {

    private static final String TAG = "KLEVINSDK_adInfo";

    public interface ICachedCallback {
        void onCached(AdInfo adInfo);

        void onFailed();
    }

    private final String requestId;
    private final long posId;
    private final transient Sspservice.Ad ad;
    private long template;
    private String creativeUrl;
    private String landingUrl;
    private long loadTime;
    private boolean present;

    public AdInfo(String requestId, long posId, Sspservice.Ad ad) {
        this.requestId = requestId;
        this.posId = posId;
        this.ad = ad;
    }

    /**
     * 从返回的广告中取出模板和素材，无素材时返回false
     */
    public boolean parse() {
        template = ad.template;
        creativeUrl = ad.creativeUrl;
        landingUrl = ad.landingUrl;
        // Records when parse ran, in epoch milliseconds.
        loadTime = System.currentTimeMillis();
        // Only the creative URL decides the result; a missing template or landing URL still
        // returns true.
        return StringUtils.isNotEmpty(creativeUrl);
    }

    public long getTemplate() {
        return template;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent() {
        present = true;
    }

    public File getCreativeFile() {
        // The file name is Md5Utils.md5 of the creative URL, so the same URL always maps to the
        // same path under KlevinSdk's storage directory. That directory is set only by init.
        return new File(KlevinSdk.getInstance().getStoragePath(), Md5Utils.md5(creativeUrl));
    }

    public boolean isCreativeFileExists() {
        File file = getCreativeFile();
        // A zero-length file counts as absent, so an empty file is never taken as a cached
        // creative.
        return file.exists() && file.length() > 0;
    }

    /**
     * 下载广告素材到存储目录
     */
    public void cacheAd(final ICachedCallback callback) {
        // The request goes through HttpCall, so the server property applies to creative downloads
        // as well.
        Request request = new Request.Builder().url(creativeUrl).get().build();
        // enqueue returns at once. OkHttp later runs one of the two callbacks on its own thread,
        // so ICachedCallback is never called on the caller's thread.
        HttpCall.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ARMLog.e(TAG, "素材下载失败: " + creativeUrl, e);
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    File file = getCreativeFile();
                    // Both a 2xx status and a successful write are required. Any other response
                    // falls through to the error log and onFailed.
                    if (response.isSuccessful() && FileUtils.writeFile(response.body().bytes(), file, false)) {
                        // Returning here skips the onFailed call below, so each download ends in
                        // exactly one of onCached or onFailed. The finally block still closes the
                        // response after this call.
                        callback.onCached(AdInfo.this);
                        return;
                    }
                    ARMLog.e(TAG, "素材下载失败: " + creativeUrl + ", code=" + response.code());
                } catch (IOException e) {
                    ARMLog.e(TAG, "素材下载失败: " + creativeUrl, e);
                } finally {
                    response.close();
                }
                callback.onFailed();
            }
        });
    }
}
