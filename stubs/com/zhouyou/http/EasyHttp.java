/*
 * Stand-in for RxEasyHttp's EasyHttp (com.zhouyou.http, not served): GET requests against one base
 * URL, made over HttpURLConnection by GetRequest.
 */
package com.zhouyou.http;

import com.zhouyou.http.request.GetRequest;

public class EasyHttp {

    private static volatile String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A path starting with "/" is taken from the base URL's root, a full URL as it is.
     */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
