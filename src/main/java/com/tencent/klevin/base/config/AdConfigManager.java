/*
 * Loads the ad configuration into the AdConfigStore singleton at startup and refreshes it from the
 * network. init tries a cached cloud copy in the SDK storage directory first. If that gives no
 * text or fails to parse, it uses a local copy that is extracted once from the app's assets and
 * then parsed. fetchCloudConfig sends a GET request carrying device and app details. On a reply
 * with code 0 it writes the "conf" string to the same cache file and parses it into the store at
 * once, so a later init finds it first.
 */
package com.tencent.klevin.base.config;

import android.content.Context;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.base.http.HttpClientUtils;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import com.tencent.klevin.base.http.HttpCall;
import okhttp3.Request;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.utils.DeviceUtils;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    private static final String TAG = "KLEVINSDK_DefaultConfig";
    private static volatile AdConfigManager instance;

    private AdConfigManager() {

    }

    /**
     * Double-checked lazy singleton. The volatile field lets other threads see the fully built
     * instance once it is assigned.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，确保AdConfig存在，默认加载默认配置
     */
    public void init(Context context) {
        //如果存在云端下来的配置，那么优先取用
        File cloudAdConfig = new File(KlevinSdk.getInstance().getStoragePath(), ".AdConfigCloud");
        // loadConfigFile returns false both for empty text and for a failed parse, so an
        // unreadable cloud copy falls through to the default file.
        if (loadConfigFile(cloudAdConfig)) {
            return;
        }

        File defaultAdConfig = new File(KlevinSdk.getInstance().getStoragePath(), "AdConfig");
        //如果抽离文件不存在，那么将asset中的文件拷贝过来
        if (!defaultAdConfig.exists()) {
            copyAssetConfig(context, defaultAdConfig);
        }

        //抽离文件拿去解析
        loadConfigFile(defaultAdConfig);
    }

    /**
     * Copies the asset into the target file in 1024-byte chunks. On an IOException the partial
     * file is deleted. Without that, the exists check in init would skip the copy next time and a
     * truncated file would be parsed.
     */
    private void copyAssetConfig(Context context, File defaultAdConfig) {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = context.getResources().getAssets().open("klevin/AdConfig");
            // Writes only when FileUtils.ensureFile reports true. Otherwise nothing is copied and
            // no error is raised.
            if (FileUtils.ensureFile(defaultAdConfig)) {
                fos = new FileOutputStream(defaultAdConfig);
                int length;
                byte[] bytes = new byte[1024];
                while ((length = is.read(bytes)) > 0) {
                    fos.write(bytes, 0, length);
                }
                fos.flush();
            }
        } catch (IOException ioException) {
            defaultAdConfig.delete();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip closing
            // the other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Shared by both init paths. Returns true only when the file text is non-empty and
     * AdConfigStore.parseConfig succeeds.
     */
    private boolean loadConfigFile(File file) {
        String config = FileUtils.readFile(file);
        if (StringUtils.isEmpty(config)) {
            return false;
        }

        return AdConfigStore.getInstance().parseConfig(config);
    }

    /**
     * 从网上拉取配置，并且写到缓存文件中
     */
    public void fetchCloudConfig() {
        StringBuilder url = new StringBuilder();
        String testUrl = "https://test.api.adsdk.example/";
        String normalUrl = "https://api.adsdk.example/";
        // The base address depends on the SDK config's test-environment flag. The query string
        // adds os, osv, sdk_ver, brand, model and media_app_id.
        url.append(KlevinSdk.getInstance().getConfig().isTestEnv() ? testUrl : normalUrl)
                .append("api/ad_conf/read?os=android")
                .append("&osv=")
                .append(DeviceUtils.getOsVersion())
                .append("&sdk_ver=")
                .append(DeviceUtils.getSdkVersion())
                .append("&brand=")
                .append(DeviceUtils.getBrand())
                .append("&model=")
                .append(DeviceUtils.getModel())
                .append("&media_app_id=")
                .append(KlevinSdk.getInstance().getConfig().getAppId());
        String cloudCtrlUrl = url.toString();
        ARMLog.v(TAG, "cloudCtrlUrl:" + cloudCtrlUrl);
        Request request = new Request.Builder().url(cloudCtrlUrl).get().build();
        HttpClientUtils.setTimeout(request, 5);
        // enqueue returns at once and the callbacks run later, so fetchCloudConfig finishes before
        // any new config is applied.
        HttpCall.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String config = null;
                try {
                    if (response != null && response.body() != null) {
                        config = response.body().string();
                    }

                    ARMLog.v(TAG, "config: " + config);
                    if (config != null) {
                        JSONObject configObj = new JSONObject(config);
                        // A reply without "code" reads as -1 and takes the error branch.
                        int code = configObj.optInt("code", -1);
                        if (code == 0) {
                            JSONObject configDataObj = configObj.optJSONObject("data");
                            if (configDataObj != null) {
                                // getString throws JSONException when a key is missing. That is
                                // caught below, and nothing is written or parsed.
                                String matchRule = configDataObj.getString("match_rule");
                                String confName = configDataObj.getString("confName");
                                ARMLog.s(TAG, "match_rule: " + matchRule + ", confName: " + confName);
                                String conf = configDataObj.getString("conf");
                                File cloudAdConfig = new File(KlevinSdk.getInstance().getStoragePath(), ".AdConfigCloud");
                                // The file is written before it is parsed. If "conf" is not valid
                                // JSON, parseConfig returns false now, and the next init will also
                                // fail on this file and fall back to the default copy.
                                FileUtils.writeFile(conf.getBytes("UTF-8"), cloudAdConfig, false);
                                AdConfigStore.getInstance().parseConfig(conf);
                            }
                        } else {
                            String msg = configObj.optString("msg");
                            ARMLog.e(TAG, "code=" + code + ", msg=" + msg);
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        });
    }
}
