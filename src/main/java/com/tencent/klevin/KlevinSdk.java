/*
 * Process-wide singleton that holds the application context, the config and the creative storage
 * directory. init must run before any load or report, since those read these fields.
 */
package com.tencent.klevin;

import android.content.Context;

import com.tencent.klevin.base.config.AdConfigManager;
import com.tencent.klevin.base.log.ARMLog;

import java.io.File;

public class KlevinSdk {

    private static final String TAG = "KLEVINSDK_sdk";

    private Context context;
    private KlevinConfig config;
    private String storagePath;
    /**
     * Volatile and written last in init, so a thread that reads true also sees the context, config
     * and storage path written before it.
     */
    private volatile boolean initialized;

    private KlevinSdk() {
    }

    public static KlevinSdk getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化SDK：保存配置，加载广告配置并拉取云端配置
     */
    public void init(Context context, KlevinConfig config) {
        // Keeps the application context rather than the caller's own context.
        this.context = context.getApplicationContext();
        this.config = config;
        storagePath = new File(this.context.getFilesDir(), "klevin").getAbsolutePath();
        // AdConfigManager is initialised before it is asked to fetch the cloud config.
        AdConfigManager.getInstance().init(this.context);
        AdConfigManager.getInstance().fetchCloudConfig();
        initialized = true;
        ARMLog.s(TAG, "SDK初始化完成：appid=" + config.getAppId());
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public KlevinConfig getConfig() {
        return config;
    }

    public String getStoragePath() {
        return storagePath;
    }

    /**
     * 当前没有OAID来源，返回空
     */
    public String getOaid() {
        return "";
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches Holder, and class
     * initialisation guarantees that happens only once.
     */
    private static class Holder {
        private static final KlevinSdk INSTANCE = new KlevinSdk();
    }
}
