/*
 * Declares the stored farmer preference entries as methods, where each method name is a preference
 * key and its return type is the kind of value stored: boolean, int, long, String or a set of
 * strings.
 */
package com.melrera.companion;

import java.util.Set;

/**
 * Keys and types of the farmer's shared preferences; FarmerPreferences_ gives typed access to them.
 */

public  interface FarmerPreferences{

    boolean isFirstLaunch();
    boolean isFirstGeolocPermissionRequest();
    long userId();
    String farmLatitude();
    String farmLongitude();
    /**
     * Set entries hold distinct strings with no guaranteed order, so callers must not rely on the
     * order in which crops were saved.
     */
    Set<String> userCrops();
    Set<String> userCourses();
    boolean isActive();
    long lastSyncSynthesis();
    String countryCode();
    String languageCode();
    boolean isToSynchronize();
    boolean photoIsToSynchronize();
    boolean photoIsRemoved();
    String deviceId();
    /**
     * The int return type here and on appLaunchCount sets which field kind is used for that key,
     * IntPrefField rather than LongPrefField.
     */
    int observationsCount();
    boolean isFirstObservation();
    boolean userHasRequestPassword();
    Set<String> offersCodes();
    long lastInAppMsgId();
    long reportVisibility();
    boolean pushUserIsActive();
    boolean shouldTryToAutoLog();
    String userEmail();
    String userPassword();
    String badgeCode();
    long userScore();
    long bonusScore();
    boolean isFirstWeeklyProgramAccess();
    String lastDisplayInviteFriends();
    String lastDisplayRating();
    int appLaunchCount();
    String pendingReport();
    String lastNetworkCockpitAccess();
}
