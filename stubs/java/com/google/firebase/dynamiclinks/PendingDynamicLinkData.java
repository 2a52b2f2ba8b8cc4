/*
 * Stand-in for Firebase Dynamic Links' link data (com.google.firebase:firebase-dynamic-links), not
 * served here. The FirebaseDynamicLinks stand-in hands none out, and it holds no link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    public Uri getLink() {
        return null;
    }
}
