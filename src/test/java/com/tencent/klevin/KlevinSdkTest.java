/*
 * Tests how KlevinSdk.init and AdConfigStore take their configuration: the bundled asset config, a
 * cloud config cached in the storage path, and one fetched from the server. It also checks parsing
 * rules with their defaults and fallbacks. store holds the shared instance, so every parseConfig
 * changes what later callers in the same run read.
 */
package com.tencent.klevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.klevin.ads.impl.AdType;
import com.tencent.klevin.base.config.AdConfigStore;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KlevinSdkTest extends KlevinTestBase {

    private final AdConfigStore store = AdConfigStore.getInstance();

    @Test
    public void initAppliesTheAssetConfigAndPrefersACachedCloudConfig() {
        init();
        assertTrue(KlevinSdk.getInstance().isInitialized());
        // init writes the asset config to the AdConfig file in the storage path.
        assertTrue(new File(KlevinSdk.getInstance().getStoragePath(), "AdConfig").isFile());
        assertEquals(0, store.getSkipShowTime(301)); // the asset's value, not the default 3

        // Once a cached cloud config exists, the next init applies it instead of the asset: expire
        // time 60 comes from it, and 301's skip show time is back to the default 3 because the
        // cloud config doesn't set it.
        File cloud = new File(KlevinSdk.getInstance().getStoragePath(), ".AdConfigCloud");
        FileUtils.writeFile("{\"klevinsdk\":{\"ad_expire_time\":60}}".getBytes(StandardCharsets.UTF_8), cloud, false);
        init();
        assertEquals(60, store.getAdExpireTime());
        assertEquals(3, store.getSkipShowTime(301));
    }

    @Test
    public void fetchCloudConfigWritesAndAppliesTheServersConfig() throws Exception {
        // The server serves this config, and the fetch finishes some time after init, so the test
        // waits until 301's skip time reads 7 and then checks that the fetched text was cached
        // verbatim in .AdConfigCloud.
        String conf = "{\"ad_strategy\":[{\"teamplate\":[301],\"skip_time\":7}]}";
        server.setConfig(conf);
        init();
        waitFor(() -> store.getSkipTime(301) == 7);
        assertEquals(7, store.getSkipTime(301));
        assertEquals(conf, FileUtils.readFile(new File(KlevinSdk.getInstance().getStoragePath(), ".AdConfigCloud")));
    }

    @Test
    public void configRules() {
        assertTrue(store.parseConfig("{\"ad_site_status\":{\"ad_splash\":0},\"ad_strategy\":["
            + "{\"teamplate\":[101,301],\"skip_time\":8,\"click_area\":1,\"ad_info_text\":\"看看\"},"
            + "{\"teamplate\":[201],\"skip_time\":-1,\"skip_show_time\":-2,\"click_area\":5,\"ad_info\":-1,\"ad_info_text\":\"\"}]}"));
        // One strategy entry covers both templates listed in it, 101 and 301.
        assertEquals(8, store.getSkipTime(301));
        assertEquals("看看", store.getAdInfoText(101));
        // Template 201's values that the store won't take fall back to defaults: skip_time 5,
        // skip_show_time 3, click_area 1, ad_info 1 and the default info text. An unknown template
        // such as 999 also gets skip_time 5. ad_splash 0 turns off splash only.
        assertEquals(5, store.getSkipTime(999));
        assertEquals(5, store.getSkipTime(201));
        assertEquals(3, store.getSkipShowTime(201));
        assertEquals(1, store.getClickArea(201));
        assertEquals(1, store.getAdInfo(201));
        assertEquals("点击跳转至详情页", store.getAdInfoText(201));
        assertFalse(store.isAdTypeEnabled(AdType.SPLASH_AD));
        assertTrue(store.isAdTypeEnabled(AdType.INTERSTITIAL_AD));

        // ad_total_status 0 turns interstitial off as well, although ad_site_status left it on;
        // parseConfig signals bad input by returning false rather than throwing.
        assertTrue(store.parseConfig("{\"klevinsdk\":{\"ad_total_status\":0}}"));
        assertFalse(store.isAdTypeEnabled(AdType.INTERSTITIAL_AD));
        assertFalse(store.parseConfig("not json"));
    }
}
