/*
 * Moves and resizes a circular avatar as the CoordinatorLayout view with id picture_dependency
 * moves. The avatar travels between a start position and size and a final position and size near
 * the top. The start and end values are captured lazily on the first change and then reused. Each
 * change turns the dependency's Y into a factor and uses it to interpolate the avatar's position
 * and size.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<CircleImageView> {
    private static final String TAG = "behavior";
    private static final float MIN_AVATAR_PERCENTAGE_SIZE = 0.3f;
    private static final int EXTRA_FINAL_AVATAR_PADDING = 80;

    private final Context mContext;

    private float mAvatarMaxSize;
    private float mFinalLeftAvatarPadding;

    private int mStartXPosition;
    private int mStartYPosition;
    private float mStartDependencyPosition;
    private int mStartHeight;

    private int mFinalYPosition;
    private int finalHeight;
    private int mFinalXPosition;
    private float mStartPosition;

    /**
     * CoordinatorLayout uses this two-argument constructor when a behavior is named in a layout
     * attribute.
     */
    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        mContext = context;
        init();

        mFinalLeftAvatarPadding = context.getResources().getDimension(R.dimen.profile_picture_min_size);
    }

    private void init() {
        bindDimensions();
    }

    private void bindDimensions() {
        mAvatarMaxSize = mContext.getResources().getDimension(R.dimen.profile_picture_max_size);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CircleImageView child, View dependency) {
        return dependency.getId() == R.id.picture_dependency;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CircleImageView child, View dependency) {
        // The start and end values are filled in on the first call, by which time the views have
        // been measured.
        maybeInitProperties(child, dependency);

        // Example: a dependency first seen at Y 600 with height 200 gives a start dependency
        // position of 700 and a distance of 500. A Y of 500 then gives a factor of 1, and a Y of
        // 250 gives a factor of 0.5.
        final int maxScrollDistance = (int) (mStartDependencyPosition - (dependency.getHeight()));
        float expandedPercentageFactor = dependency.getY() / maxScrollDistance;

        // The interpolated value is treated as the avatar's centre, so half the child's size is
        // subtracted to get the top-left corner passed to setY and setX.
        float distanceYToSubtract = ((mStartYPosition - mFinalYPosition)
                * (1f - expandedPercentageFactor)) + (child.getHeight()/2);

        float distanceXToSubtract = ((mStartXPosition - mFinalXPosition)
                * (1f - expandedPercentageFactor)) + (child.getWidth()/2);

        // With a start height of 300, a final height of 100 and a factor of 0.5, 100 is subtracted
        // and the avatar becomes 200 by 200. Width and height both come from the start height, so
        // the avatar stays square.
        float heightToSubtract = ((mStartHeight - finalHeight) * (1f - expandedPercentageFactor));

        float newYPosition = mStartYPosition - distanceYToSubtract;
        float newXPosition = mStartXPosition - distanceXToSubtract;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        lp.width = (int) (mStartHeight - heightToSubtract);
        lp.height = (int) (mStartHeight - heightToSubtract);

        child.setY(newYPosition);
        child.setX(newXPosition);
        child.setLayoutParams(lp);

        return true;
    }

    private void maybeInitProperties(CircleImageView child, View dependency) {

        // Zero marks a value as not yet captured, so a value that genuinely works out to 0 is
        // recomputed on every call.
        if (mStartYPosition == 0)
            mStartYPosition = (int) (dependency.getY() - (dependency.getHeight() / 2));

        if (mFinalYPosition == 0)
            mFinalYPosition =  (getStatusBarHeight()  + (dependency.getHeight() / 2));

        if (mStartHeight == 0)
            mStartHeight = child.getHeight();

        if (finalHeight == 0)
            finalHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.profile_picture_min_size);

        if (mStartXPosition == 0)
            mStartXPosition = (int) (child.getX() + (mContext.getResources().getDimensionPixelOffset(R.dimen.profile_picture_max_size) / 6));

        if (mFinalXPosition == 0)
            mFinalXPosition = mContext.getResources().getDimensionPixelOffset(R.dimen.profile_picture_final_left_margin) + (finalHeight / 2);

        if (mStartDependencyPosition == 0)
            mStartDependencyPosition = (dependency.getY() + (dependency.getHeight() / 2));
    }

    /**
     * Looks up the platform's status bar height by resource name. Returns 0 when the platform does
     * not define that resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
