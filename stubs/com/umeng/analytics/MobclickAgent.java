/*
 * Plain stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry serves.
 * Analytics is a remote service that is not rebuilt here: setting the page collection mode does nothing.
 */
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode { AUTO }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
