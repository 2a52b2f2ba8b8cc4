package com.melrera.companion.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.melrera.companion.R;

/**
 * Attente pendant les appels au serveur.
 */
public class LoaderUtils {

    /**
     * A spinning, non-cancelable progress dialog with a default message, not yet shown: callers
     * may change its title or message, then show it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        return progressDialog;
    }
}
