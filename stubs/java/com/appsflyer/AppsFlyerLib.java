/*
 * Stand-in for AppsFlyer's attribution SDK 4.x (com.appsflyer:af-android-sdk), not served at 4.x
 * here (6.x lacks these calls). An attribution service can't be had: it tracks nothing, sends
 * nothing and drops every event; no conversion data ever comes to the listener.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
