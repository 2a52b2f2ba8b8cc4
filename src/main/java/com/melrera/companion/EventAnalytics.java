/*
 * Holds the string identifiers for user actions and screen views, one public static field each,
 * grouped by feature area in blank-line-separated blocks. The class has no methods: callers read a
 * field and pass its value on. Every value is lowercase words joined by underscores, and no two
 * fields hold the same value, so each value leads back to exactly one field.
 */
package com.melrera.companion;

public class EventAnalytics {

    /**
     * Like every field below, these are static but not final, so any class can reassign them at
     * run time, and none is a compile-time constant or usable as a switch case label.
     */
    public static String CALL_NATIONAL_NUMBER = "call_national_number";
    public static String SPLASH_SCREEN = "splash_screen";

    /**
     * In this block each value is the field name in lowercase, so upper-casing a value gives the
     * field to search for.
     */
    public static String INVITE_FRIENDS_FROM_MENU = "invite_friends_from_menu";
    public static String INVITE_FARMERS_SCREEN_INIT = "invite_farmers_screen_init";
    public static String GO_TO_FAV_CROPS_FROM_MENU = "go_to_fav_crops_from_menu";
    public static String SUBMIT_FAVORITE_CROPS = "submit_favorite_crops";
    public static String GO_TO_FAV_LOCATION_FROM_MENU = "go_to_fav_location_from_menu";
    public static String SUBMIT_FAVORITE_LOCATION = "submit_favorite_location";
    /**
     * Values ending in _screen_init mark a screen being opened and those ending in _click mark a
     * tap, a suffix rule most later fields follow too.
     */
    public static String PRODUCT_CATALOG_SCREEN_INIT = "product_catalog_screen_init";
    public static String PRODUCT_VERIFIER_SCREEN_INIT = "product_verifier_screen_init";
    public static String PRODUCT_VERIFIER_BTN_SCAN_CLICK = "product_verifier_btn_scan_click";
    public static String REGIONAL_ADVICE_SCREEN_INIT = "regional_advice_screen_init";
    public static String GO_TO_ONLINE_CATALOG = "go_to_online_catalog";
    public static String SYNTHESIS_SCREEN_INIT = "synthesis_screen_init";
    /**
     * The first synthesis result and all the others get separate identifiers, so a tap on the top
     * result can be told apart from taps further down.
     */
    public static String SYNTHESIS_FIRST_RESULT_CLICK = "synthesis_first_result_click";
    public static String SYNTHESIS_OTHERS_RESULTS_CLICK = "synthesis_others_results_click";
    public static String FILTERS_BANNER_CLICK = "filters_banner_click";
    public static String HISTORICAL_ON_SAME_POSITION_SHOW = "historical_on_same_position_show";
    public static String MARKER_MAP_CLICK = "marker_map_click";
    public static String PICTO_NEWSFEED_CLICK = "picto_newsfeed_click";
    public static String SUBSCRIBE_LISTS_SCREEN_OPEN = "subscribe_lists_screen_open";
    public static String SEE_MESSAGES_SCREEN = "see_messages_screen";
    public static String SEE_TOP_USERS_SCREEN = "see_top_users_screen";
    /**
     * The profile identifiers come in pairs that differ only by detail versus observations, and
     * the USER_CONNECTED pair is kept apart from the USERS pair.
     */
    public static String SHOW_USER_PROFIL_FROM_OBSERVATION_CLICK = "show_user_profil_from_observation_click";
    public static String USERS_PROFIL_DETAIL_SHOW = "users_profil_detail_show";
    public static String USERS_PROFIL_OBSERVATIONS_SHOW = "users_profil_observations_show";
    public static String USER_CONNECTED_PROFIL_DETAIL_SHOW = "user_connected_profil_detail_show";
    public static String USER_CONNECTED_PROFIL_OBSERVATIONS_SHOW = "user_connected_profil_observations_show";
    public static String POPIN_NEEWSFEED_OPEN = "popin_neewsfeed_open";
    /**
     * These three values differ only in their last word, one per view of the observation page.
     */
    public static String OBSERVATION_PAGE_SYNTHESE = "observation_page_synthese";
    public static String OBSERVATION_PAGE_MAP = "observation_page_map";
    public static String OBSERVATION_PAGE_LISTE = "observation_page_liste";
    public static String PESTS_INFO_MODULE_CLICKED = "pests_info_module_clicked";
    /**
     * Unlike the fields around it, this value and the next one reorder the words of the field
     * name: SHORT_PRESS_PEST_INFO holds short_press_info_pest, so searching for the field-name
     * order will not find the value.
     */
    public static String SHORT_PRESS_PEST_INFO = "short_press_info_pest";
    public static String LONG_PRESS_PEST_INFO = "long_press_info_pest";


    /**
     * Score, cockpit and badge identifiers, plus one for a share tap.
     */
    public static String MENU_SCORE_CLICK = "menu_score_click";
    public static String SEE_COCKPIT_SCREEN = "see_cockpit_screen";
    public static String BADGE_SCREEN_OPEN = "badge_screen_open";
    public static String BADGE_HOW_TO_POPUP_OPEN = "badge_how_to_popup_open";
    public static String SHARE_TWITTER_CLICK = "share_twitter_click";


    public static String MY_OFFERS_HOME_SCREEN_INIT = "my_offers_home_screen_init";
    public static String MY_OFFERS_ADD_AN_OFFER = "my_offers_add_an_offer";
    /**
     * This scan identifier is separate from PRODUCT_VERIFIER_BTN_SCAN_CLICK, so the two scan
     * buttons stay distinguishable.
     */
    public static String MY_OFFERS_BTN_SCAN_CLICK = "my_offers_btn_scan_click";

    public static String MY_PROFILE_FROM_MENU = "my_profile_from_menu";
    public static String SIGN_UP_FROM_MENU = "sign_up_from_menu";
    public static String USER_EDIT_PASSWORD = "user_edit_password";
    public static String GO_TO_LOGIN_FROM_MENU = "go_to_login_from_menu";
    /**
     * These three fields break the naming rule: each value starts with af_ and does not repeat the
     * field name, for example APPSFLYEREVENT_CREATEACCOUNT holds af_complete_registration.
     */
    public static String APPSFLYEREVENT_CREATE_OBS = "af_create_obs";
    public static String APPSFLYEREVENT_CREATEACCOUNT = "af_complete_registration";
    public static String APPSFLYEREVENT_LOGIN = "af_login";
    /**
     * The three wizard choices each get one identifier: sign in, sign up, or continue anonymously.
     */
    public static String GO_TO_SIGN_IN_FROM_WIZARD = "go_to_sign_in_from_wizard";
    public static String GO_TO_SIGN_UP_FROM_WIZARD = "go_to_sign_up_from_wizard";
    public static String GO_ANONYMOUS_FROM_WIZARD = "go_anonymous_from_wizard";
    public static String GO_TO_USER_PROFIL_FROM_TOPUSER_CLICK = "go_to_user_profil_from_topuser_click";
    /**
     * Five advisor-invitation identifiers share one prefix. Their order here is declaration order
     * only and does not enforce any order of use.
     */
    public static String ADVISOR_INVITATION_LIST_SCREEN_OPEN = "advisor_invitation_list_screen_open";
    public static String ADVISOR_INVITATION_FORM_SCREEN = "advisor_invitation_form_screen";
    public static String ADVISOR_INVITATION_FORM_SUBMIT = "advisor_invitation_form_submit";
    public static String ADVISOR_INVITATION_ACTIVATE_ACCOUNT = "advisor_invitation_activate_account";
    public static String ADVISOR_INVITATION_CODE_VALIDATION = "advisor_invitation_code_validation";

    public static String SUBMIT_COUNTRY_CHOICE = "submit_country_choice";

    public static String MESSAGE_NEWSFEED_OPEN = "message_newsfeed_open";
    /**
     * Observation creation is split into a pair that differs only by with_network versus
     * without_network. The obs_cluster block below uses the same split.
     */
    public static String OBS_CREATION_WITHOUT_NETWORK = "obs_creation_without_network";
    public static String OBS_CREATION_WITH_NETWORK = "obs_creation_with_network";
    public static String FILTER_OBSERVATIONS = "filter_observations";

    /**
     * Weekly-program identifiers separate showing the program with and without network, and
     * accepting it with and without a crop. The three _click values name the entry point:
     * settings, wizard or menu.
     */
    public static String WEEKLY_PROGRAM_SHOW = "weekly_program_show";
    public static String WEEKLY_PROGRAM_SHOW_WITHOUT_NETWORK = "weekly_program_show_without_network";
    public static String WEEKLY_PROGRAM_ACCEPT_WITH_CROP = "weekly_program_accept_with_crop";
    public static String WEEKLY_PROGRAM_ACCEPT_WITHOUT_CROP = "weekly_program_accept_without_crop";
    public static String WEEKLY_PROGRAM_PARAM_CLICK = "weekly_program_param_click";
    public static String WEEKLY_PROGRAM_WIZARD_CLICK = "weekly_program_wizard_click";
    public static String WEEKLY_PROGRAM_MENU_CLICK = "weekly_program_menu_click";

    public static String WEEKLY_PROGRAM_PROGRESSION_SHOW = "weekly_program_progression_show";
    public static String WEEKLY_PROGRAM_PROGRESSION_DETAIL_SHOW = "weekly_program_progression_detail_show";

    /**
     * The button tap and the actual addition of a favourite parcel are two separate identifiers.
     */
    public static String ADD_FAV_PARCEL_BUTTON_CLICK = "add_fav_parcel_button_click";
    public static String ADD_FAVORITE_PARCEL = "add_favorite_parcel";


    /**
     * Report-button identifiers whose suffix names where the tap happened: a long press on the
     * map, the synthesis map, or the course map.
     */
    public static String REPORT_BTN_CLICK_FROM_MAP_LONG_PRESS = "report_btn_click_from_map_long_press";
    public static String REPORT_BTN_CLICK_ON_MAP_SYNTHESIS = "report_btn_click_on_map_synthesis";
    public static String REPORT_BTN_CLICK_ON_MAP_COURSE = "report_btn_click_on_map_course";

    /**
     * These values combine a target (specific point, my location, my favorites) with a view. Not
     * every combination exists: specific point has only map and list, while the other two targets
     * have map, list, synthesis and course.
     */
    public static String REPORT_BTN_CLICK_SPECIFIC_POINT_MAP = "report_btn_click_specific_point_map";
    public static String REPORT_BTN_CLICK_SPECIFIC_POINT_LIST = "report_btn_click_specific_point_list";
    public static String REPORT_BTN_CLICK_MY_LOCATION_MAP = "report_btn_click_my_location_map";
    public static String REPORT_BTN_CLICK_MY_LOCATION_LIST = "report_btn_click_my_location_list";
    public static String REPORT_BTN_CLICK_MY_LOCATION_SYNTHESIS = "report_btn_click_my_location_synthesis";
    public static String REPORT_BTN_CLICK_MY_LOCATION_COURSE = "report_btn_click_my_location_course";
    public static String REPORT_BTN_CLICK_MY_FAVORITES_LIST = "report_btn_click_my_favorites_list";
    public static String REPORT_BTN_CLICK_MY_FAVORITES_MAP = "report_btn_click_my_favorites_map";
    public static String REPORT_BTN_CLICK_MY_FAVORITES_SYNTHESIS = "report_btn_click_my_favorites_synthesis";
    public static String REPORT_BTN_CLICK_MY_FAVORITES_COURSE = "report_btn_click_my_favorites_course";
    public static String REPORT_BTN_CLICK_FROM_HISTORY = "report_btn_click_from_history";

    /**
     * Invitation-dismiss, app-rating and in-message reply identifiers, with one accept/decline
     * pair and one ok/nothanks pair.
     */
    public static String IGNORE_INVITE_FRIENDS = "ignore_invite_friends";
    public static String RATE_APP_MARKET = "rate_app_market";
    public static String RATE_APP_COMMENT = "rate_app_comment";
    public static String IGNORE_RATING_APP_FOREVER = "ignore_rating_app_forever";
    public static String RATE_APP_SCREEN_INIT = "rate_app_screen_init";
    public static String MESSAGE_INVITATION_GROUP_ACCEPT_CLICK = "message_invitation_group_accept_click";
    public static String MESSAGE_INVITATION_GROUP_DECLINE_CLICK = "message_invitation_group_decline_click";
    public static String MESSAGE_ENTER_PHONE_OK_CLICK = "message_enter_phone_ok_click";
    public static String MESSAGE_ENTER_PHONE_NOTHANKS_CLICK = "message_enter_phone_nothanks_click";

    public static String POPUP_LOGIN_CREATE_ACCOUNT_SHOW = "popup_login_create_account_show";

    /**
     * Six obs_cluster identifiers: the network states (with, without, insufficient), the pests
     * selection, and resume versus give up.
     */
    public static String OBS_CLUSTER_WITHOUT_NETWORK="obs_cluster_without_network";
    public static String OBS_CLUSTER_WITH_NETWORK="obs_cluster_with_network";
    public static String OBS_CLUSTER_PESTS_SELECTED="obs_cluster_pests_selected";
    public static String OBS_CLUSTER_INSUFFICIENT_NETWORK="obs_cluster_insufficient_network";
    public static String OBS_CLUSTER_RESUME="obs_cluster_resume";
    public static String OBS_CLUSTER_GIVE_UP="obs_cluster_give_up";

    public static String CONTACT_BASF_SCREEN_INIT = "contact_basf_screen_init";

    /**
     * Three values cover the photo step of creating an observation: camera, gallery, or skipping
     * the photo.
     */
    public static String CREATE_OBSV_PHOTO_FROM_CAMERA="create_obsv_photo_from_camera";
    public static String CREATE_OBSV_PHOTO_FROM_GALLERY="create_obsv_photo_from_gallery";
    public static String CREATE_OBSV_SKIP_PHOTO="create_obsv_skip_photo";
    public static String CREATE_OBSV_SELECT_OTHER_CROPS="create_obsv_select_other_crops";
    public static String CREATE_OBSV_SELECT_OTHER_PESTS="create_obsv_select_other_pests";
    /**
     * Opening observation details is recorded separately depending on whether it started from the
     * list or the map.
     */
    public static String SEE_OBSV_DETAILS_FROM_LIST="see_obsv_details_from_list";
    public static String SEE_OBSV_DETAILS_FROM_MAP="see_obsv_details_from_map";
}
