/*
 * Holds the parsed ad configuration as a process-wide singleton and answers lookups from it.
 * parseConfig reads a JSON document into three groups: global settings under "klevinsdk",
 * per-ad-type switches under "ad_site_status", and a list of strategies under "ad_strategy", each
 * tied to a set of template ids. Per-template getters use the first strategy whose ids contain the
 * template. They fall back to fixed defaults when none matches or the stored value is out of
 * range. Global getters return their fields directly. A parse always rebuilds the strategy list,
 * but it overwrites global and site fields only when their sections are present.
 */
package com.tencent.klevin.base.config;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.ads.impl.AdType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigStore {

    /**
     * One entry of "ad_strategy". Its values apply to ads whose template id is in templateIds. The
     * initializers match the defaults parseConfig uses for missing keys.
     */
    private static class StrategyConfig {
        private List<Long> templateIds = new ArrayList<>();
        private int skipTime = 5;
        private int adInfo = 1;
        private int skipShowTime = 3;
        private int autoClick = 0;
        private int clickArea = 1;
        private int clickAreaEndcard = 1;
        private String adInfoText = "点击跳转至详情页";
        private int disableStreamVideo = 0;
        private int adDownloadDialog = 0;
        private int interactiveAutoPlay = 0;
        private int autoDownload = 0;
    }

    /**
     * Per-ad-type switches. The ad-type checks treat any nonzero value as enabled, but
     * downloadDialogStatus must equal exactly 1.
     */
    private static class SiteStatus {
        private int splashStatus = 1;
        private int rewardStatus = 1;
        private int interstitialStatus = 1;
        private int nativeStatus = 1;
        private int downloadDialogStatus = 0;
    }

    /**
     * Values from the "klevinsdk" section. For example, adExpireTime defaults to 3*60*60 = 10800
     * and adImpEndCountdown to 5*1000 = 5000.
     */
    private static class GlobalSettings {
        private String configVer;
        private int adTotalStatus = 1;
        private long adExpireTime = 3 * 60 * 60L;
        private int fileLogLevel = Log.INFO;
        private int x5Enable = 1;
        private int interactiveVibrateTime = 500;
        private int interactiveVibrateIntervalTime = 500;
        private int adImpEndCountdown = 5 * 1000;
        private int webpStatus = 1;
        private int sspReportInterval = 30;
    }

    private static volatile AdConfigStore instance;
    /**
     * Defaults to 24*60*60 = 86400 until a parse sets it.
     */
    private long requestInterval = 24 * 60 * 60L;
    private GlobalSettings globalSettings = new GlobalSettings();
    private SiteStatus siteStatus = new SiteStatus();
    private List<StrategyConfig> strategies = new ArrayList<>();

    private AdConfigStore() {

    }

    public static AdConfigStore getInstance() {
        if (instance == null) {
            synchronized (AdConfigStore.class) {
                if (instance == null) {
                    instance = new AdConfigStore();
                }
            }
        }
        return instance;
    }

    public boolean parseConfig(String config) {
        try {
            JSONObject configObj = new JSONObject(config);
            // This is set on every parse, so a document without "request_interval" resets it to
            // 86400 instead of keeping the earlier value.
            requestInterval = configObj.optLong("request_interval", 24 * 60 * 60);
            JSONObject globalObj = configObj.optJSONObject("klevinsdk");
            // When the section is absent, every global field keeps its earlier value. When it is
            // present, each missing key resets its field to the default.
            if (globalObj != null) {
                globalSettings.configVer = globalObj.optString("config_ver");
                globalSettings.adTotalStatus = globalObj.optInt("ad_total_status", 1);
                globalSettings.adExpireTime = globalObj.optLong("ad_expire_time", 3 * 60 * 60);
                globalSettings.fileLogLevel = globalObj.optInt("file_log_level", Log.INFO);
                globalSettings.x5Enable = globalObj.optInt("x5_enable", 1);
                globalSettings.interactiveVibrateTime = globalObj.optInt("interactive_vibrate_time", 500);
                globalSettings.interactiveVibrateIntervalTime = globalObj.optInt("interactive_vibrate_interval_time", 500);
                globalSettings.adImpEndCountdown = globalObj.optInt("ad_imp_end_countdown", 5 * 1000);
                globalSettings.webpStatus = globalObj.optInt("webp_status", 1);
                globalSettings.sspReportInterval = globalObj.optInt("ssp_report_interval", 30);
            }

            JSONObject siteObj = configObj.optJSONObject("ad_site_status");
            if (siteObj != null) {
                siteStatus.splashStatus = siteObj.optInt("ad_splash", 1);
                siteStatus.rewardStatus = siteObj.optInt("ad_reward", 1);
                // The keys must match the JSON exactly as written here, including "ad_interstial"
                // and "ad_download_diog".
                siteStatus.interstitialStatus = siteObj.optInt("ad_interstial", 1);
                siteStatus.nativeStatus = siteObj.optInt("ad_native", 1);
                siteStatus.downloadDialogStatus = siteObj.optInt("ad_download_diog", 0); // 默认关闭
            }

            JSONArray strategiesObj = configObj.optJSONArray("ad_strategy");
            // The list is cleared even when the new document has no "ad_strategy" array. In that
            // case every per-template getter returns its default.
            strategies.clear();
            if (strategiesObj != null && strategiesObj.length() > 0) {
                for (int i = 0; i < strategiesObj.length(); ++i) {
                    JSONObject strategyObj = strategiesObj.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (strategyObj != null) {
                        StrategyConfig strategy = new StrategyConfig();
                        JSONArray templatesArr = strategyObj.optJSONArray("teamplate");
                        if (templatesArr != null && templatesArr.length() > 0) {
                            for (int j = 0; j < templatesArr.length(); ++j) {
                                // getLong throws on an entry that is not numeric. That ends the
                                // parse and returns false, and strategies added before that point
                                // stay in the list.
                                long templateId = templatesArr.getLong(j);
                                strategy.templateIds.add(templateId);
                            }
                        }

                        strategy.skipTime = strategyObj.optInt("skip_time", 5);
                        strategy.skipShowTime = strategyObj.optInt("skip_show_time", 3);
                        strategy.adInfo = strategyObj.optInt("ad_info", 1);
                        strategy.adInfoText = strategyObj.optString("ad_info_text", "点击跳转至详情页");
                        strategy.autoClick = strategyObj.optInt("auto_click", 0);
                        strategy.clickArea = strategyObj.optInt("click_area", 1);
                        strategy.clickAreaEndcard = strategyObj.optInt("click_area_endcard", 1);
                        strategy.disableStreamVideo = strategyObj.optInt("disable_stream_video", 0);
                        strategy.adDownloadDialog = strategyObj.optInt("ad_download_diog", 0);
                        strategy.interactiveAutoPlay = strategyObj.optInt("interactive_auto_play", 0);
                        strategy.autoDownload = strategyObj.optInt("auto_download", 0); //默认false
                        strategies.add(strategy);
                    }
                }
            }

            // Values are not range-checked here; the getters do that.
            return true;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Linear scan where the first match wins. If a template id appears in two strategies, the
     * earlier one in the JSON array applies. Returns null when no strategy lists the id.
     */
    private StrategyConfig findStrategy(long templateId) {
        for (StrategyConfig strategy : strategies) {
            if (strategy.templateIds.contains(templateId)) {
                return strategy;
            }
        }
        return null;
    }

    /**
     * Accepted range is 0 to 2. For example, click_area 3 or -1, or a template in no strategy,
     * returns 1.
     */
    public int getClickArea(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        if (strategy == null || strategy.clickArea < 0 || strategy.clickArea > 2) {
            return 1;
        }
        return strategy.clickArea;
    }

    /**
     * Accepted range is 0 to 1. A value of 2 returns 1.
     */
    public int getClickAreaEndcard(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        if (strategy == null || strategy.clickAreaEndcard < 0 || strategy.clickAreaEndcard > 1) {
            return 1;
        }
        return strategy.clickAreaEndcard;
    }

    public boolean isAdEnabled() {
        return globalSettings.adTotalStatus != 0;
    }

    /**
     * The global switch is checked first. AdType values other than the four listed count as
     * enabled whenever the global switch is on.
     */
    public boolean isAdTypeEnabled(AdType adType) {
        if (!isAdEnabled()) {
            return false;
        }

        switch (adType) {
            case SPLASH_AD:
                return siteStatus.splashStatus != 0;
            case REWARD_AD:
                return siteStatus.rewardStatus != 0;
            case INTERSTITIAL_AD:
                return siteStatus.interstitialStatus != 0;
            case NATIVE_AD:
                return siteStatus.nativeStatus != 0;
            default:
                return true;
        }
    }

    /**
     * A value of zero or less returns 5, so 0 cannot be configured. getSkipShowTime, by contrast,
     * accepts 0.
     */
    public int getSkipTime(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        if (strategy == null || strategy.skipTime <= 0) {
            return 5;
        }
        return strategy.skipTime;
    }

    /**
     * Needs exactly 1. For example, 2 gives false, although the site switches in isAdTypeEnabled
     * treat 2 as on.
     */
    public boolean isDownloadDialogEnabled() {
        return isAdEnabled() && siteStatus.downloadDialogStatus == 1;
    }

    public int getSkipShowTime(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        if (strategy == null || strategy.skipShowTime < 0) {
            return 3;
        }
        return strategy.skipShowTime;
    }

    public long getRequestInterval() {
        return requestInterval;
    }

    public int getAdInfo(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        if (strategy == null || strategy.adInfo < 0) {
            return 1;
        }
        return strategy.adInfo;
    }

    public long getAdExpireTime() {
        return globalSettings.adExpireTime;
    }

    public int getFileLogLevel() {
        return globalSettings.fileLogLevel;
    }

    public String getAdInfoText(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        // Empty or missing text returns the same default string the field starts with.
        if (strategy == null || TextUtils.isEmpty(strategy.adInfoText)) {
            return "点击跳转至详情页";
        }
        return strategy.adInfoText;
    }

    public boolean isX5Enabled() {
        return globalSettings.x5Enable != 0;
    }

    /**
     * Only exactly 1 disables. isAdDownloadDialog, by contrast, accepts any nonzero value.
     */
    public boolean isDisableStreamVideo(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        int disableStreamVideo = strategy != null ? strategy.disableStreamVideo : 0;
        return disableStreamVideo == 1;
    }

    public int getInteractiveVibrateTime() {
        return globalSettings.interactiveVibrateTime;
    }

    public boolean isAdDownloadDialog(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        int adDownload = strategy != null ? strategy.adDownloadDialog : 0;
        return adDownload != 0;
    }

    public int getInteractiveVibrateIntervalTime() {
        return globalSettings.interactiveVibrateIntervalTime;
    }

    /**
     * The sense is inverted: returns true when interactive_auto_play is 0 or no strategy matches,
     * and false for any other value.
     */
    public boolean isInteractiveAutoPlayDisabled(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        int interactiveAutoPlay = strategy != null ? strategy.interactiveAutoPlay : 0;
        return interactiveAutoPlay == 0;
    }

    public int getAdImpEndCountdown() {
        return globalSettings.adImpEndCountdown;
    }

    /**
     * Only exactly 1 enables. An unmatched template gives false.
     */
    public boolean isAutoDownload(long templateId) {
        StrategyConfig strategy = findStrategy(templateId);
        int autoDownload = strategy != null ? strategy.autoDownload : 0;
        return autoDownload == 1;
    }

    /**
     * Only exactly 1 enables. Any other value, 0 or 2, gives false.
     */
    public boolean isWebpEnabled() {
        return globalSettings.webpStatus == 1;
    }

    public int getSspReportInterval() {
        return globalSettings.sspReportInterval;
    }
}
