/*
 * Lazily created singleton, built through a holder class, that starts a load by calling load() on
 * the given loader.
 */
package com.tencent.klevin.ads.loader;

public class AdLoaderManager {

    private AdLoaderManager() {
    }

    public static AdLoaderManager getInstance() {
        return Holder.INSTANCE;
    }


    public void load(AdLoader adLoader) {
        adLoader.load();
    }

    private static class Holder {
        private static final AdLoaderManager INSTANCE = new AdLoaderManager();
    }

}
