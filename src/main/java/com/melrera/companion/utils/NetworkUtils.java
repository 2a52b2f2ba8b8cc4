package com.melrera.companion.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.UserService;

/**
 * État du réseau (disponible, rapide, débit suffisant pour un envoi) et déconnexion de
 * l'utilisateur quand le serveur refuse sa session.
 */
public class NetworkUtils {

    /**
     * Débit descendant mesuré au dernier appel de getNetworkSpeed, en kbit/s ; 0 tant qu'il est
     * inconnu.
     */
    private static int lastNetworkSpeedKbps = 0;

    /**
     * Débit minimal, en kbit/s, pour envoyer une photo (environ 200 ko à 800 px) dans le délai
     * des requêtes.
     */
    private static final int MIN_SPEED_PER_PICTURE_KBPS = 50;

    /**
     * Kept from the last check, for getNetworkSpeed which is called without one.
     */
    private static Context appContext;

    private static NetworkInfo getNetworkInfo(Context context) {
        appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Connected by wifi or ethernet, or by a mobile network of 3G or better.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Measures the active network's downstream bandwidth (of the network last checked), keeps it for isNetworkSpeedSufficient
     * and returns it in kbit/s (0 when unknown).
     */
    public static int getNetworkSpeed() {
        ConnectivityManager cm = appContext == null ? null : (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        int speed = 0;
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                speed = capabilities.getLinkDownstreamBandwidthKbps();
            }
        }
        lastNetworkSpeedKbps = speed;
        return speed;
    }

    /**
     * Whether the last measured speed is enough to send the given number of pictures. An unknown
     * speed does not hold the sending back.
     */
    public static boolean isNetworkSpeedSufficient(int pictureCount) {
        if (lastNetworkSpeedKbps <= 0) {
            return true;
        }
        return lastNetworkSpeedKbps >= MIN_SPEED_PER_PICTURE_KBPS * Math.max(1, pictureCount);
    }

    /**
     * The server refused the user's session (401) or account (403): the user is logged out as the
     * settings screen does it, told why, and sent to the login screen.
     */
    public static void unauthorizedUserLogout(Context context, int resultCode) {
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            ApplicationContext.USER_CONNECTED_ID = null;
            NetworkService.getInstance(context).emptyTable();
            UserService.getInstance(context).disconnect();
        }
        Toast.makeText(context, resultCode == 403 ? R.string.unauthorized_user_forbidden : R.string.unauthorized_user_session_expired, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, LoginOrSignUpActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
