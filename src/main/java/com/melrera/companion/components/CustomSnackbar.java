/*
 * Provides a bottom bar built on the Material BaseTransientBottomBar with custom layouts. The make
 * variants inflate snackbar_layout and fill in an optional pictogram, title and subtitle, showing
 * for LENGTH_LONG. makeAction inflates snackbar_actions_layout and stays until it is dismissed.
 * The setters find children of the bar's view by id and return this so calls can be chained. Only
 * the action setters tolerate a missing child. Content enters and leaves by scaling vertically
 * through the private callback.
 */
package com.melrera.companion.components;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.melrera.companion.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE; // -2
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT; // -1
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG; // 0


    /**
     * Constructor for the transient bottom bar.
     *
     * @param parent          The parent for this transient bottom bar.
     * @param content         The content view for this transient bottom bar.
     * @param contentCallback The content view callback for this transient bottom bar.
     */
    private CustomSnackbar(ViewGroup parent, View content, ContentViewCallback contentCallback) {
        // The constructor is private, so instances come only from the static factories, which pair
        // each content view with a callback animating that same view.
        super(parent, content, contentCallback);
    }

    /**
     * This is the base factory. The other make variants delegate to it, so each gets its own
     * snackbar_layout view and the LENGTH_LONG duration.
     */
    public static CustomSnackbar make(ViewGroup parent) {
        final View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snackbar_layout, parent, false);
        final ContentViewCallback callback = new ContentViewCallback(content);
        final CustomSnackbar customSnackbar = new CustomSnackbar(parent, content, callback);
        customSnackbar.setDuration(LENGTH_LONG);
        return customSnackbar;
    }

    public static CustomSnackbar make(ViewGroup parent, String text) {
        final View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snackbar_layout, parent, false);
        final ContentViewCallback callback = new ContentViewCallback(content);
        // The returned bar is the one from make(parent), with its own inflated view; the text goes
        // into that view's subtitle.
        final CustomSnackbar customSnackbar = make(parent);
        customSnackbar.setText(text);
        return customSnackbar;
    }

    public static CustomSnackbar make(ViewGroup parent, String title, String text) {
        final View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snackbar_layout, parent, false);
        final ContentViewCallback callback = new ContentViewCallback(content);
        final CustomSnackbar customSnackbar = make(parent);
        customSnackbar.setTitle(title);
        customSnackbar.setText(text);
        return customSnackbar;
    }

    public static CustomSnackbar make(ViewGroup parent, Drawable picto, String title, String text) {
        final View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snackbar_layout, parent, false);
        final ContentViewCallback callback = new ContentViewCallback(content);
        // For example, make(parent, icon, "Saved", "Field updated") puts icon into snackbar_picto,
        // "Saved" into snackbar_title and "Field updated" into snackbar_subtitle.
        final CustomSnackbar customSnackbar = make(parent);
        customSnackbar.setPicto(picto);
        customSnackbar.setTitle(title);
        customSnackbar.setText(text);
        return customSnackbar;
    }

    public static CustomSnackbar makeAction(ViewGroup parent) {
        final View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snackbar_actions_layout, parent, false);
        final ContentViewCallback callback = new ContentViewCallback(content);

        final CustomSnackbar customSnackbar = new CustomSnackbar(parent, content, callback);
        // LENGTH_INDEFINITE keeps the action bar up until dismiss() is called, for instance from
        // an action listener, handleDismissAction or setDelayedDismiss.
        customSnackbar.setDuration(LENGTH_INDEFINITE);

        return customSnackbar;
    }

    public CustomSnackbar setPicto(Drawable picto) {
        ImageView pictoIV = getView().findViewById(R.id.snackbar_picto);
        pictoIV.setImageDrawable(picto);
        return this;
    }

    public CustomSnackbar setTitle(CharSequence text) {
        TextView textView = getView().findViewById(R.id.snackbar_title);
        textView.setText(text);
        return this;
    }

    public CustomSnackbar setText(CharSequence text) {
        TextView textView = getView().findViewById(R.id.snackbar_subtitle);
        textView.setText(text);
        return this;
    }

    public CustomSnackbar setPositiveAction(View.OnClickListener listener) {
        TextView textView = getView().findViewById(R.id.positive);
        // The null check lets these be called on a bar whose layout has no such button, in which
        // case the call does nothing.
        if (textView != null) {
            textView.setOnClickListener(listener);
        }
        return this;
    }

    public CustomSnackbar setNegativeAction(View.OnClickListener listener) {
        TextView textView = getView().findViewById(R.id.negative);
        if (textView != null) {
            textView.setOnClickListener(listener);
        }
        return this;
    }

    public CustomSnackbar handleDismissAction() {
        // A tap anywhere on the snackbar_layout container dismisses the bar; the inflated layout
        // must contain that id.
        RelativeLayout layout = getView().findViewById(R.id.snackbar_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomSnackbar.this.dismiss();
            }
        });
        return this;
    }

    public void setDelayedDismiss(int duration) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The dismiss fires duration milliseconds later, independently of
        // setDuration; setDelayedDismiss(3000) closes the bar three seconds after the call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomSnackbar.this.dismiss();
            }
        },duration);
    }

    /**
     * Animates only the content view it was built with; the bar's own container is handled by the
     * base class.
     */
    private static class ContentViewCallback implements com.google.android.material.snackbar.BaseTransientBottomBar.ContentViewCallback {
        private View content;

        public ContentViewCallback(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Entry starts the content flattened at scaleY 0 and grows it to full height over
            // duration ms after delay ms. Exit below does the reverse, from 1 to 0.
            ViewCompat.setScaleY(content, 0f);
            ViewCompat.animate(content).scaleY(1f).setDuration(duration)
                    .setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            ViewCompat.setScaleY(content, 1f);
            ViewCompat.animate(content).scaleY(0f).setDuration(duration)
                    .setStartDelay(delay);
        }
    }
}
