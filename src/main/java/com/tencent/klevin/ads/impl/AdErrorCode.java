/*
 * Numeric codes with messages for ad failures. 1xxx codes concern the SDK itself, 2xxx the ad
 * request and its response, and 3xxx the creative and the ad's state.
 */
package com.tencent.klevin.ads.impl;

public enum AdErrorCode {
    SDK_INIT_UNINITIALIZED(1001, "SDK未初始化"),
    SDK_NETWORK_NOTREACHABLE(1002, "当前网络不可用"),
    SDK_INTERNAL_ERROR(1003, "SDK内部错误"),
    AD_REQUEST_FAILED(2001, "广告请求失败"),
    AD_REQUEST_NULL_RESPONSE(2002, "广告请求返回为空"),
    AD_REQUEST_INVALID_RESPONSE(2003, "广告请求返回无效"),
    AD_REQUEST_RESPONSE_PARSE_EXCEPTION(2004, "广告请求返回解析异常"),
    AD_REQUEST_INTERRUPTED(2005, "广告请求中断"),
    AD_REQUEST_NOADRESPONSE(2006, "当前广告位无广告"),
    AD_REQUEST_PARSEDATA_FAIL(2007, "广告数据解析失败"),
    AD_IMAGE_DOWNLOAD_ERROR(3001, "广告素材下载失败"),
    AD_EXPIRE_ERROR(3002, "广告已过期"),
    AD_IMP_REPEAT(3003, "广告已曝光");

    public final int code;
    public final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 服务端返回的错误码对应的错误，未知错误码返回null
     */
    public static AdErrorCode fromCode(int code) {
        // Scans values() in order. For example, 2006 returns AD_REQUEST_NOADRESPONSE, while an
        // unlisted code such as 0 returns null, so callers must handle null.
        for (AdErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }
}
