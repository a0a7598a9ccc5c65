/*
 * Load outcome callback, typed by what a load yields: one ad, or a List for native ads.
 */
package com.tencent.klevin.listener;

public interface AdLoadListener<T> {

    void onAdLoaded(T ad);

    void onAdLoadError(int errCode, String errMsg);
}
