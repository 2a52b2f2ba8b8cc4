/*
 * Stand-in for BlurView (com.eightbitlab:blurview), not served here: a plain overlay. Once set up
 * it covers what lies below it with a light translucent veil instead of a blur; its children
 * are drawn on top as usual.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private static final int OVERLAY_COLOR = 0xD9FFFFFF;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView) {
        setBackgroundColor(OVERLAY_COLOR);
        return this;
    }

    public BlurView blurAlgorithm(BlurAlgorithm algorithm) {
        return this;
    }

    public BlurView blurRadius(float radius) {
        return this;
    }
}
