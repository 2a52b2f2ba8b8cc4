/*
 * Gives typed read and write access to the single Android preferences file named
 * FarmerPreferences. The outer class hands out one field object per key, and each field reads the
 * stored value or its default when read. Writes go through a separate editor that edit() creates.
 * The editor names the same keys without defaults, and its changes are written when the chained
 * editor is applied. Reader and editor find the same data only because they use identical key
 * strings, so a key renamed on one side alone splits the value in two.
 */
package com.melrera.companion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

/**
 * Each accessor below builds a new field object bound to one key and one default. Nothing is
 * cached here, so every call reflects what is currently stored.
 */
public final class FarmerPreferences_
    extends SharedPreferencesHelper
{


    public FarmerPreferences_(Context context) {
        // Mode 0 is private mode. Android returns the same shared preferences instance for the
        // same name within a process, so several FarmerPreferences_ objects share one state.
        super(context.getSharedPreferences("FarmerPreferences", 0));
    }

    public FarmerPreferences_.FarmerPreferencesEditor_ edit() {
        // Returns a fresh editor on each call. A chain such as edit().userId().put(5).apply()
        // writes the value, and nothing is written until that editor is applied.
        return new FarmerPreferences_.FarmerPreferencesEditor_(getSharedPreferences());
    }

    public BooleanPrefField isFirstLaunch() {
        // A missing key reads as false here, so this flag is false on a fresh install until
        // something stores true.
        return booleanField("isFirstLaunch", false);
    }

    public BooleanPrefField isFirstGeolocPermissionRequest() {
        // This accessor and isFirstObservation, pushUserIsActive and isFirstWeeklyProgramAccess
        // default to true, so a missing key reads as true until a false is stored.
        return booleanField("isFirstGeolocPermissionRequest", true);
    }

    public LongPrefField userId() {
        // A user id that was never stored reads as 0. Both this field and the editor use long, and
        // reading a key stored as another type throws ClassCastException.
        return longField("userId", 0);
    }

    public StringPrefField farmLatitude() {
        return stringField("farmLatitude", "");
    }

    public StringPrefField farmLongitude() {
        return stringField("farmLongitude", "");
    }

    public StringSetPrefField userCrops() {
        // A new empty HashSet is built as the default on every call, so changing a default set
        // that was returned cannot leak into later reads.
        return stringSetField("userCrops", new HashSet<String>(0));
    }

    public StringSetPrefField userCourses() {
        return stringSetField("userCourses", new HashSet<String>(0));
    }

    public BooleanPrefField isActive() {
        return booleanField("isActive", false);
    }

    public LongPrefField lastSyncSynthesis() {
        return longField("lastSyncSynthesis", 0);
    }

    public StringPrefField countryCode() {
        return stringField("countryCode", "");

    }

    public StringPrefField languageCode() {
        return stringField("languageCode", "");

    }

    public BooleanPrefField isToSynchronize() {
        return booleanField("isToSynchronize", false);

    }

    public BooleanPrefField photoIsToSynchronize() {
        return booleanField("photoIsToSynchronize", false);

    }

    public BooleanPrefField photoIsRemoved() {
        return booleanField("photoIsRemoved", false);

    }

    public StringPrefField deviceId() {
        return stringField("deviceId", "");

    }

    public IntPrefField observationsCount() {
        // Stored as an int. Changing this key to long would break reading counts already saved as
        // int.
        return intField("observationsCount", 0);

    }

    public BooleanPrefField isFirstObservation() {
        return booleanField("isFirstObservation", true);

    }

    public BooleanPrefField userHasRequestPassword() {
        return booleanField("userHasRequestPassword", false);

    }

    public StringSetPrefField offersCodes() {
        return stringSetField("offersCodes", new HashSet<String>(0));

    }
    public LongPrefField lastInAppMsgId() {
        return longField("lastInAppMsgId", 0);

    }
    public LongPrefField reportVisibility() {
        // This is the only numeric field with a nonzero default: a missing key reads as -1 rather
        // than 0.
        return longField("reportVisibility", -1);

    }
    public BooleanPrefField pushUserIsActive() {
        return booleanField("pushUserIsActive", true);

    }

    public BooleanPrefField shouldTryToAutoLog() {
        return booleanField("shouldTryToAutoLog", false);

    }

    public StringPrefField userEmail() {
        return stringField("userEmail", "");

    }

    public StringPrefField userPassword() {
        return stringField("userPassword", "");

    }

    public StringPrefField badgeCode() {
        return stringField("badgeCode", "");

    }

    public LongPrefField userScore() {
        return longField("userScore", 0);

    }
    public LongPrefField bonusScore() {
        return longField("bonusScore", 0);

    }
    public BooleanPrefField isFirstWeeklyProgramAccess() {
        return booleanField("isFirstWeeklyProgramAccess", true);
    }
    public StringPrefField lastDisplayInviteFriends() {
        return stringField("lastDisplayInviteFriends", "");
    }
    public StringPrefField lastDisplayRating() {
        return stringField("lastDisplayRating", "");
    }
    public IntPrefField appLaunchCount() {
        return intField("appLaunchCount", 0);
    }
    public StringPrefField pendingReport() {
        return stringField("pendingReport", "");
    }
    /**
     * Each key read here has a matching editor method below. A new preference needs both an
     * accessor and an editor method using the same key text.
     */
    public StringPrefField lastNetworkCockpitAccess() {return stringField("lastNetworkCockpitAccess", "");}

    /**
     * Editor counterpart of the accessors above. Each method returns an editor field typed to this
     * class, so put calls chain back to the same editor, and the batch is committed together.
     */
    public final static class FarmerPreferencesEditor_
        extends EditorHelper<FarmerPreferences_.FarmerPreferencesEditor_>
    {


        /**
         * Package-private, so code outside this package can obtain an editor only through edit().
         */
        FarmerPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> isFirstLaunch() {
            // Editor fields take no default because they only write or remove the key.
            return booleanField("isFirstLaunch");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> isFirstGeolocPermissionRequest() {
            return booleanField("isFirstGeolocPermissionRequest");
        }

        public  LongPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> userId() {
            return longField("userId");
        }

        public  StringPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> farmLatitude() {
            return stringField("farmLatitude");
        }

        public  StringPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> farmLongitude() {
            return stringField("farmLongitude");
        }

        public  StringSetPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> userCrops() {
            return stringSetField("userCrops");
        }

        public  StringSetPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> userCourses() {
            return stringSetField("userCourses");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> isActive() {
            return booleanField("isActive");
        }

        public  LongPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> lastSyncSynthesis() {
            return longField("lastSyncSynthesis");
        }

        public  StringPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> countryCode() {
            return stringField("countryCode");
        }

        public  StringPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> languageCode() {
            return stringField("languageCode");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> isToSynchronize() {
            return booleanField("isToSynchronize");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> photoIsToSynchronize() {
            return booleanField("photoIsToSynchronize");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> photoIsRemoved() {
            return booleanField("photoIsRemoved");
        }

        public  StringPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> deviceId() {
            return stringField("deviceId");
        }

        public IntPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> observationsCount() {
            // The editor field is int-typed like the reader, so a long value cannot be stored
            // under this key through this class.
            return intField("observationsCount");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> isFirstObservation() {
            return booleanField("isFirstObservation");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> userHasRequestPassword() {
            return booleanField("userHasRequestPassword");
        }

        public  StringSetPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> offersCodes() {
            return stringSetField("offersCodes");
        }
        public  LongPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> lastInAppMsgId() {
            return longField("lastInAppMsgId");
        }
        public  LongPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> reportVisibility() {
            return longField("reportVisibility");
        }
        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> pushUserIsActive() {
            return booleanField("pushUserIsActive");
        }

        public BooleanPrefEditorField< FarmerPreferences_ .FarmerPreferencesEditor_> shouldTryToAutoLog() {
            return booleanField("shouldTryToAutoLog");
        }

        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> userEmail() {
            return stringField("userEmail");
        }
        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> userPassword() {
            return stringField("userPassword");
        }
        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> badgeCode() {
            return stringField("badgeCode");
        }
        public LongPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> userScore() {
            return longField("userScore");
        }
        public LongPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> bonusScore() {
            return longField("bonusScore");
        }
        public BooleanPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> isFirstWeeklyProgramAccess() {
            return booleanField("isFirstWeeklyProgramAccess");
        }

        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> lastDisplayInviteFriends() {
            return stringField("lastDisplayInviteFriends");
        }
        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> lastDisplayRating() {
            return stringField("lastDisplayRating");
        }
        public IntPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> appLaunchCount() {
            return intField("appLaunchCount");
        }

        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> pendingReport() {
            return stringField("pendingReport");
        }

        /**
         * The key text must stay identical to the reader's lastNetworkCockpitAccess, or written
         * values will not be seen when read.
         */
        public StringPrefEditorField<FarmerPreferences_.FarmerPreferencesEditor_> lastNetworkCockpitAccess() {return stringField("lastNetworkCockpitAccess"); }
    }


}
