/*
 * Stand-in for AppsFlyer's conversion listener (com.appsflyer:af-android-sdk 4.x), not served at
 * 4.x here. The AppsFlyerLib stand-in never calls it.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
