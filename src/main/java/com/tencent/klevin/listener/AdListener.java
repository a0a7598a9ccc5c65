/*
 * Display callbacks shared by all ad kinds: shown, clicked, closed, and errors with a code and
 * message.
 */
package com.tencent.klevin.listener;

public interface AdListener {

    void onAdShow();

    void onAdClick();

    void onAdClosed();

    void onAdError(int errCode, String errMsg);
}
