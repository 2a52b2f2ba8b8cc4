/*
 * Stand-in for FancyShowCaseView (me.toptas.fancyshowcase:fancyshowcaseview), not served here: a
 * dimmed overlay over the whole window that outlines its focus (a view, or a rectangle given by
 * its centre and size) and shows its custom view, at most once per showOnce id (kept in shared
 * preferences), until hide().
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/**
 * Marks the focus with a white rounded outline drawn over an even veil, where the library cuts a
 * clear hole in its overlay there. A tap on the veil does nothing here, while the library closes
 * the showcase on touch unless closeOnTouch(false) is set.
 */
public class FancyShowCaseView extends FrameLayout {
    private static final String PREFERENCES = "FancyShowCaseViewStandIn";

    private final Activity activity;
    private final View focusView;
    private final int[] focusRect;
    private final int customViewResource;
    private final OnViewInflateListener viewInflateListener;
    private final String showOnceId;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        focusRect = builder.focusRect;
        customViewResource = builder.customViewResource;
        viewInflateListener = builder.viewInflateListener;
        showOnceId = builder.showOnceId;
        setBackgroundColor(0xB3000000);
        // Taps on the veil do not reach the screen below.
        setClickable(true);
        setWillNotDraw(false);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void show() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (getParent() != null || (showOnceId != null && preferences.getBoolean(showOnceId, false))) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (customViewResource != 0) {
            View customView = LayoutInflater.from(activity).inflate(customViewResource, this, false);
            addView(customView);
            if (viewInflateListener != null) {
                viewInflateListener.onViewInflated(customView);
            }
        }
        if (showOnceId != null) {
            preferences.edit().putBoolean(showOnceId, true).apply();
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] here = new int[2];
        getLocationOnScreen(here);
        RectF rect;
        if (focusView != null) {
            int[] at = new int[2];
            focusView.getLocationOnScreen(at);
            rect = new RectF(at[0], at[1], at[0] + focusView.getWidth(), at[1] + focusView.getHeight());
        } else if (focusRect != null) {
            rect = new RectF(focusRect[0] - focusRect[2] / 2f, focusRect[1] - focusRect[3] / 2f,
                    focusRect[0] + focusRect[2] / 2f, focusRect[1] + focusRect[3] / 2f);
        } else {
            return;
        }
        rect.offset(-here[0], -here[1]);
        canvas.drawRoundRect(rect, 12f, 12f, outlinePaint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private int[] focusRect;
        private int customViewResource;
        private OnViewInflateListener viewInflateListener;
        private String showOnceId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder focusRectAtPosition(int centerX, int centerY, int width, int height) {
            focusRect = new int[]{centerX, centerY, width, height};
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            customViewResource = layoutResource;
            viewInflateListener = listener;
            return this;
        }

        public Builder showOnce(String id) {
            showOnceId = id;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
