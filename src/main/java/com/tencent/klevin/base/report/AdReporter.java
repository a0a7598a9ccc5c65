/*
 * Sends one ad event as a JSON POST to the report endpoint, choosing the test or production host
 * from KlevinConfig.isTestEnv. The call is queued and the method returns at once. Network failures
 * and JSON errors are only logged.
 */
package com.tencent.klevin.base.report;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.base.http.HttpCall;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReporter {

    private static final String TAG = "KLEVINSDK_report";

    /**
     * 上报广告事件，失败只记日志
     */
    public static void report(String templateName, String requestId, String event, int errCode, String errMsg,
                              String adId, int isCache, String extra, String status, Sspservice.Position position,
                              int costTime) {
        // Reads position.posId, position.adCount and the SDK config, so position must not be null
        // and init must have run first.
        try {
            // With Android's org.json, put with a null value removes the key, so null strings are
            // left out of the body.
            JSONObject json = new JSONObject()
                .put("template", templateName)
                .put("request_id", requestId)
                .put("event", event)
                .put("err_code", errCode)
                .put("err_msg", errMsg)
                .put("ad_id", adId)
                .put("is_cache", isCache)
                .put("extra", extra)
                .put("status", status)
                .put("pos_id", position.posId)
                .put("ad_count", position.adCount)
                .put("cost_time", costTime);
            // The host is chosen on each call. HttpCall may still replace scheme, host and port
            // when its server property is set.
            String url = (KlevinSdk.getInstance().getConfig().isTestEnv() ? "https://test.api.ads.example/" : "https://api.ads.example/") + "v2/ssp/report";
            // RequestBody.create with a String encodes the text as UTF-8, because the media type
            // names no charset.
            Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .build();
            HttpCall.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed report is only logged and is never retried.
                    ARMLog.e(TAG, "上报失败: " + event + ", " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is never read. Closing it frees the connection whatever the status.
                    response.close();
                }
            });
        } catch (JSONException e) {
            ARMLog.e(TAG, "上报失败: " + event, e);
        }
    }
}
