/*
 * Stand-in for FancyShowCaseView's listener (me.toptas.fancyshowcase:fancyshowcaseview), not served
 * here: told of the custom view once it is inflated and shown.
 */
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
