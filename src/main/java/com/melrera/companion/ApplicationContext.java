package com.melrera.companion;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.vo.CountryChoiceMapper;

import java.util.List;

/**
 * Application : porte l'état partagé de l'app (serveur, pays et langue courants, utilisateur connecté,
 * filtres de la carte) que les écrans et les services lisent en statique.
 */
public class ApplicationContext extends Application {

    // Serveur (fixé par MainActivity.init)
    public static String BASE_URL;
    public static String URL_WS;

    // Pays et langue côté backend
    public static String COUNTRY_CODE;
    public static String LANGUAGE_CODE;

    // Utilisateur connecté
    public static Long USER_CONNECTED_ID;
    public static List<NetworkDTO> USER_NETWORKS;
    public static long COUNT_ACTIVITIES_NOT_READ = 0;
    public static int COUNT_REMAINING_OBS = 0;

    public static FarmerPreferences_ farmerPreferences;
    public static FirebaseAnalytics mFirebaseAnalytics;

    // Professions (PROFESSION_OTHER sert de valeur par défaut SQL : pas d'apostrophe)
    public static final String PROFESSION_GROWER = "GROWER";
    public static final String PROFESSION_CROP_ADVISOR = "CROP_ADVISOR";
    public static final String PROFESSION_OTHER = "OTHER";

    // Filtres des observations : rayon (km) et période (jours)
    public static final String[] DISTANCE_FILTER = {"10", "20", "50", "100"};
    public static final String[] DAYS_FILTER = {"7", "15", "30", "60"};
    public static Integer MAX_DISTANCE = 50;
    public static Integer LAST_DAYS_NUMBER = 7;
    public static boolean UPDATE_DISTANCE;
    public static String FILTER_CURRENT_CROP_CODE;
    public static String FILTER_CURRENT_PEST_CODE;
    public static LatLng LAST_MARKER_POSITION_CREATED;
    public static boolean OBSERVATION_MODULE_NEEDS_REFRESH;

    // Pays proposés : nom, code Android, code backend, langue backend, langue Android, CGU, wizards, confidentialité
    public static final CountryChoiceMapper COUNTRY_FRANCE = new CountryChoiceMapper("France", "FR", "FR", "fr", "fr",
            "https://farmapp.example/fr/cgu", "[1],[2],[3],[4]", "https://farmapp.example/fr/privacy");
    public static final CountryChoiceMapper COUNTRY_GREATBRITAIN = new CountryChoiceMapper("United Kingdom", "GB", "GB", "en", "en",
            "https://farmapp.example/gb/terms", "[1],[2],[3]", "https://farmapp.example/gb/privacy");
    public static final CountryChoiceMapper[] COUNTRIES_AVAILABLE = {COUNTRY_FRANCE, COUNTRY_GREATBRITAIN};

    // Cibles de redirection (paramètre "apptarget" d'un lien, "template" d'une notification)
    public static final String REDIRECT_TARGET_USER_SETTINGS = "USER_SETTINGS";
    public static final String REDIRECT_TARGET_NEW_WEEKLY_PROGRAM = "NEW_WEEKLY_PROGRAM";
    public static final String REDIRECT_TARGET_NEWS_FEED = "NEWS_FEED";
    public static final String REDIRECT_TARGET_INVITE_FARMERS = "INVITE_FARMERS";
    public static final String REDIRECT_TARGET_SCOUTING_MAP = "SCOUTING_MAP";
    public static final String REDIRECT_TARGET_NETWORK_COCKPIT = "NETWORK_COCKPIT";
    public static final String REDIRECT_TARGET_BADGES = "BADGES";

    public static boolean skipSyncro;
    public static boolean isFirstWeeklyProgramAccess;
    public static boolean firstStartAppFlyer;
    public static String FANCY_SHOW_CASE_PROFILE_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        farmerPreferences = new FarmerPreferences_(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
