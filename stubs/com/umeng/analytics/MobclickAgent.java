/*
 * Plain stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry serves.
 * Analytics is a remote service that is not rebuilt here: the page collection mode is only kept.
 */
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
