/*
 * Animates a view's layout height frame by frame. expand measures the natural height and grows the
 * view from one pixel up to it. collapse shrinks the view from its last measured height and hides
 * it on the final frame. Both take a duration proportional to the height in dp.
 */
package com.melrera.companion.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Ouverture et fermeture animées d'un bloc (sa hauteur varie de 0 à sa hauteur naturelle).
 */
public class AnimationUtils {

    /**
     * One millisecond per dp of height: 300 px at density 2 is 150 dp, so the animation lasts 150
     * ms.
     */
    private static final float DURATION_MS_PER_DP = 1;

    public static void expand(final View view) {
        // The parent must already be laid out, since its width fixes the wrapping width; the
        // unspecified height lets the view report its full natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height becomes WRAP_CONTENT instead of the fixed target,
                // so later content changes still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, targetHeight));
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        // Uses the last measurement, so the view must have been laid out; a measured height of 0
        // gives a zero duration.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view without resetting its height, which stays at the
                // previous frame's value until expand sets it again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, initialHeight));
        view.startAnimation(animation);
    }

    private static long duration(View view, int heightPx) {
        return (long) (DURATION_MS_PER_DP * heightPx / view.getContext().getResources().getDisplayMetrics().density);
    }
}
