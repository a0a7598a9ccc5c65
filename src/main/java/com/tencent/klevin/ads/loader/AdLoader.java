/*
 * Requests ads from the SSP service. load() checks SDK state and network, then builds a protobuf
 * SspRequest from app config, device data and the requested position, and posts it asynchronously
 * with OkHttp. The response bytes are parsed into an SspResponse. Each failure path becomes an
 * AdErrorCode sent to the load listener on the main thread, plus an AdReporter event. Successfully
 * parsed AdInfo objects go to the subclass through onAdListLoaded. A wait time set with
 * setWaitTime before load() arms a main-thread timer that cancels the call. sspRequest,
 * requestStartTime and costTime hold per-load state read by the handlers.
 */
package com.tencent.klevin.ads.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.impl.AdErrorCode;
import com.tencent.klevin.ads.impl.AdTemplate;
import com.tencent.klevin.base.report.AdReporter;
import okhttp3.Call;
import okhttp3.Callback;
import com.tencent.klevin.base.http.HttpCall;
import com.tencent.klevin.base.http.HttpClientUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.DeviceUtils;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.StringUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AdLoader {

    private final Context context;
    private final KlevinConfig config;
    /**
     * Bound to the main looper. Both the listener callbacks and the load timeout run through it.
     */
    protected Handler handler;
    protected Sspservice.SspRequest sspRequest;
    protected AdRequest adRequest;
    protected AdLoadListener<?> loadListener;
    private long requestStartTime;
    /**
     * Elapsed milliseconds, cast to int, from the enqueue until the callback starts. It is
     * attached to every report made after the call returns.
     */
    private int costTime;

    public AdLoader(AdRequest adRequest, AdLoadListener<?> loadListener) {
        this.adRequest = adRequest;
        this.loadListener = loadListener;
        context = KlevinSdk.getInstance().getContext();
        config = KlevinSdk.getInstance().getConfig();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Any exception while collecting fields, such as a non-numeric app id in Long.parseLong, is
     * logged and makes the result null instead of propagating.
     */
    private Sspservice.SspRequest buildSspRequest(Context context, AdRequest adRequest) {
        Sspservice.SspRequest mSspRequest = new Sspservice.SspRequest();
        try {
            String requestId = AppUtils.generateRequestId(context);

            Sspservice.App app = new Sspservice.App();
            app.appId = Long.parseLong(config.getAppId());
            app.appVer = config.getAppVersion();
            app.appPkg = config.getAppBundle();
            app.sdkVer = DeviceUtils.getSdkVersion();

            Sspservice.Device device = new Sspservice.Device();
            device.brand = DeviceUtils.getBrand();
            device.devicetype = DeviceUtils.getDeviceType(context);
            device.width = DeviceUtils.getScreenWidth(context);
            device.height = DeviceUtils.getScreenHeight(context);
            device.network = NetworkUtils.getNetworkType(context);
            device.imei = DeviceUtils.getImei(context);
            // The digest is filled only when an IMEI was obtained.
            if (StringUtils.isNotEmpty(device.imei)) {
                device.imeiMd5 = Md5Utils.md5(device.imei);
            }

            device.ip = NetworkUtils.getIpAddress();
            device.oaid = KlevinSdk.getInstance().getOaid();
            // The digest needs at least six characters, so a five-character OAID is sent without
            // one.
            if (StringUtils.isNotEmpty(device.oaid) && device.oaid.length() >= 6) {
                device.oaidMd5 = Md5Utils.md5(device.oaid);
            }

            device.ua = DeviceUtils.getUserAgent(context, true);
            device.orientation = DeviceUtils.getOrientation(context);
            device.model = DeviceUtils.getModel();
            device.language = DeviceUtils.getLanguage();
            device.os = DeviceUtils.getOs();
            device.osv = DeviceUtils.getOsVersion();
            device.carrier = NetworkUtils.getCarrier(context);
            device.geo = DeviceUtils.getGeo(context);

            Sspservice.Position position = new Sspservice.Position();
            position.posId = adRequest.getPosId();
            position.adCount = adRequest.getAdCount();

            mSspRequest.app = app;
            mSspRequest.device = device;
            // A single position is sent, and every report below reads it back as position[0].
            mSspRequest.position = new Sspservice.Position[]{position};
            mSspRequest.requestId = requestId;
        } catch (Exception e) {
            ARMLog.e(TAG, "buildSspRequest exception: " + e.getMessage());
            return null;
        }
        return mSspRequest;
    }


    /**
     * A null response maps to AD_REQUEST_INVALID_RESPONSE and code 0 means success. Any other code
     * is mapped with AdErrorCode.fromCode. An unknown code is passed to the listener raw with a
     * generic message, while the report keeps the server's own errMsg.
     */
    private void handleResponse(Sspservice.SspResponse sspResponse) {
        if (sspResponse == null) {
            AdErrorCode errorCode = AdErrorCode.AD_REQUEST_INVALID_RESPONSE;
            notifyError(errorCode.code, errorCode.message);
            String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
            AdReporter.report(templateName, sspRequest.requestId, SSP_FAIL,
                errorCode.code, errorCode.message, "", 0, "", "error", sspRequest.position[0], costTime);
        } else if (sspResponse.code == 0) {
            handleSuccessResponse(sspResponse);
        } else {
            ARMLog.s(TAG, "loadAD failed adResponse.code: " + sspResponse.code);
            AdErrorCode errorCode = AdErrorCode.fromCode(sspResponse.code);
            if (errorCode != null) {
                notifyError(errorCode.code, errorCode.message);
            } else {
                notifyError(sspResponse.code, "其他错误");
            }
            String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
            AdReporter.report(templateName, sspRequest.requestId, SSP_FAIL,
                sspResponse.code, sspResponse.errMsg, "", 0, "", "error", sspRequest.position[0], costTime);
        }
    }

    /**
     * Reached when reading the body throws InterruptedIOException, for example after the timer
     * cancels the call. The report carries the exception text instead of the code's message.
     */
    private void handleTimeout(Exception e) {
        ARMLog.s(TAG,"timeout interrupted " + e.getMessage());
        notifyErrorWithException(AdErrorCode.AD_REQUEST_INTERRUPTED.code, AdErrorCode.AD_REQUEST_INTERRUPTED.message, e);
        String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
        AdReporter.report(templateName, sspRequest.requestId, SSP_FAIL,
            AdErrorCode.AD_REQUEST_INTERRUPTED.code, e.toString(), "", 0, "", "error", sspRequest.position[0], costTime);
    }

    /**
     * Errors are sent per position and per ad, yet any ad that parses still reaches
     * onAdListLoaded, so one response can produce both error and success callbacks. Example: two
     * positions, the first with code 0 and one parsable ad, the second with a non-zero code. That
     * gives one AD_REQUEST_NOADRESPONSE error, one success report and a one-item list.
     */
    private void handleSuccessResponse(Sspservice.SspResponse sspResponse) {
        if (sspResponse != null && sspResponse.posAd != null && sspResponse.posAd.length > 0) {
            List<AdInfo> adInfos = new ArrayList<>();
            for (Sspservice.PosAd posAdFromResponse : sspResponse.posAd) {
                if (posAdFromResponse != null && posAdFromResponse.code == 0 && posAdFromResponse.ad.length > 0) {
                    for (Sspservice.Ad ad : posAdFromResponse.ad) {
                        if (ad != null) {
                            AdInfo adInfo = new AdInfo(sspResponse.requestId, posAdFromResponse.posId, ad);
                            if (adInfo.parse()) {
                                adInfos.add(adInfo);
                            } else {
                                notifyError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
                            }
                        }
                    }
                } else {
                    notifyError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code, AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
                }
            }
            // The success report and the subclass hand-off happen only when at least one ad
            // parsed.
            if (adInfos.size() > 0) {
                String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
                AdReporter.report(templateName, sspRequest.requestId,
                    "ssp_success", 0, "", "", 0, "", "success", sspRequest.position[0], costTime);
                onAdListLoaded(adInfos);
            }
        } else {
            notifyError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code, AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
        }
    }

    /**
     * Catches any non-interrupt exception from reading the body, protobuf parsing or the response
     * handlers.
     */
    private void handleParseException(Exception e) {
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_RESPONSE_PARSE_EXCEPTION;
        notifyErrorWithException(errorCode.code, errorCode.message, e);
        String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
        AdReporter.report(templateName, sspRequest.requestId, SSP_FAIL,
            errorCode.code, e.toString(), "", 0, "", "error", sspRequest.position[0], costTime);
    }
    /**
     * Used when the response has no body, so there are no bytes to parse.
     */
    private void handleNullResponse() {
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_NULL_RESPONSE;
        notifyError(errorCode.code, errorCode.message);
        String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
        AdReporter.report(templateName, sspRequest.requestId, SSP_FAIL,
            errorCode.code, errorCode.message, "", 0, "", "error", sspRequest.position[0], costTime);
    }


    /**
     * Called from OkHttp's onFailure, for example on a connection error. The report uses the
     * exception text.
     */
    private void handleRequestFailed(Exception e) {
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_FAILED;
        notifyErrorWithException(errorCode.code, errorCode.message, e);
        String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
        AdReporter.report(templateName, sspRequest.requestId, SSP_FAIL,
            errorCode.code, e.toString(), "", 0, "", "error", sspRequest.position[0], costTime);
    }


    /**
     * When the SDK is not initialized or the network is down, only the listener error is sent: no
     * report and no HTTP call. Otherwise the method returns right after enqueueing, and OkHttp
     * invokes the callbacks later off the main thread.
     */
    public void load() {
        ARMLog.v(TAG, "call load ad");
        AdErrorCode errorCode;
        if (!KlevinSdk.getInstance().isInitialized()) {
            errorCode = AdErrorCode.SDK_INIT_UNINITIALIZED;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            errorCode = AdErrorCode.SDK_NETWORK_NOTREACHABLE;
        } else {
            // If building failed and returned null, the dereference below throws, and the catch at
            // the end reports SDK_INTERNAL_ERROR.
            sspRequest = buildSspRequest(context, adRequest);
            try {
                ARMLog.v(TAG, "load ad " + adRequest.getAdType() + " sspRequest->\n" + sspRequest.toString());
                ARMLog.s(TAG, "开始请求广告：appid=" + config.getAppId() + ", requestId=" + sspRequest.requestId);
                String templateName = AdTemplate.getTemplateName(adRequest.getAdType());
                // The start event is reported before the request is sent, with a cost of 0.
                AdReporter.report(templateName, sspRequest.requestId, SSP_REQUEST,
                    0, "", "", 0, "","start", sspRequest.position[0], 0);
                // The endpoint host is chosen by config.isTestEnv(), and the path is the same for
                // both.
                String url = (config.isTestEnv() ? "https://test.api.ads.example/" : "https://api.ads.example/") + "v2/ssp/get/ads";

                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse("application/x-protobuf"),
                            MessageNano.toByteArray(sspRequest)))
                        .build();
                HttpClientUtils.setTimeout(request, 5);
                final Call call = HttpCall.newCall(request);
                // Taken right before enqueue, so costTime measures the time until the response or
                // failure callback begins.
                requestStartTime = System.currentTimeMillis();
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        costTime = (int) (System.currentTimeMillis() - requestStartTime);
                        // Removes the pending timer message, which is tagged with adRequest, so it
                        // cannot fire after the call has ended.
                        handler.removeCallbacksAndMessages(adRequest);
                        handleRequestFailed(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response)  {
                        costTime = (int) (System.currentTimeMillis() - requestStartTime);
                        try {
                            ARMLog.s(TAG, "接收到广告请求，code=" + response.code());
                            byte[] bytes = null;
                            if (response.body() != null) {
                                bytes = response.body().bytes();
                            }
                            if (bytes == null) {
                                handleNullResponse();
                            } else {
                                Sspservice.SspResponse responseFromServer = Sspservice.SspResponse.parseFrom(bytes);
                                handleResponse(responseFromServer);
                            }
                        } catch (InterruptedIOException e) {
                            handleTimeout(e);
                        } catch (Exception e) {
                            handleParseException(e);
                        } finally {
                            // In finally, so the timer is cleared whichever branch ran, even when
                            // a handler threw.
                            handler.removeCallbacksAndMessages(adRequest);
                        }
                    }
                });

                // With the default waitTime of 0, no timer is armed and only the HTTP timeout
                // applies.
                if (waitTime > 0 && handler != null) {
                    ARMLog.v(TAG, "load ad waitTime: " + waitTime);
                    Message message = Message.obtain(handler, new Runnable() {
                        @Override
                        public void run() {
                            // isExecuted is true for any enqueued call, so the timer always
                            // cancels when it fires. onLoadTimeout itself only logs.
                            if (call.isExecuted()) {
                                call.cancel();
                                onLoadTimeout();
                            }

                        }
                    });
                    // tagged with the request so that a finished call removes the pending timeout
                    message.obj = adRequest;
                    // The delay is in milliseconds. For example, setWaitTime(3000) cancels the
                    // call after 3 seconds unless a callback removes this message first.
                    handler.sendMessageDelayed(message, waitTime);
                }
            } catch (Exception e) {
                // Clears a timer that may have been armed before the exception.
                handler.removeCallbacksAndMessages(adRequest);
                errorCode = AdErrorCode.SDK_INTERNAL_ERROR;
                notifyErrorWithException(errorCode.code, errorCode.message, e);
            }
            // Returning here keeps the fallthrough below from sending a second error.
            return;
        }
        // Reached only for an uninitialized SDK or an unreachable network.
        notifyError(errorCode.code, errorCode.message);
    }


    void notifyError(int errCode, String errMsg) {
        notifyErrorWithException(errCode, errMsg, null);
    }

    abstract void onSingleAdLoaded(AdInfo adInfo);

    abstract void onAdListLoaded(List<AdInfo> adInfoList);

    void onLoadTimeout() {
        ARMLog.s(TAG, "ad load timeout: " + adRequest.getAdType());
    }


    /**
     * Posted to the main-thread handler. The listener receives only the code and message, the
     * exception text is only logged, and exceptions from the listener are swallowed.
     */
    void notifyErrorWithException(final int errCode, final String errMsg, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ARMLog.s(TAG, errMsg + " " + (e != null ? e.getMessage(): ""));
                    if (loadListener != null) {
                        loadListener.onAdLoadError(errCode, errMsg);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Set before load(); zero or negative disables the cancel timer.
     */
    private long waitTime = 0;
    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;

    }

    private static final String TAG = "KLEVINSDK_adLoad";
    private static final String SSP_FAIL = "ssp_fail";
    private static final String SSP_REQUEST = "ssp_request";

}
