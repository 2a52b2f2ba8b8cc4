/*
 * Bottom sheet behavior whose user interaction can be switched off. While enable is false, touch
 * interception, touch handling, nested scroll start, nested pre-scroll, nested scroll stop and
 * nested pre-fling are refused or ignored, so the sheet does not follow the user's drags. Methods
 * that are not overridden, such as setState, still reach BottomSheetBehavior unchanged.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Une version bien pratique de {@link BottomSheetBehavior}.
 *
 * @param <V> The type of the child view.
 */
public class CustomBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts true, so the sheet behaves like a plain BottomSheetBehavior until setEnable(false) is
     * called.
     */
    private boolean enable = true;

    public CustomBottomSheetBehavior() {
    }

    /**
     * This two-argument constructor is the one CoordinatorLayout uses when the behavior is
     * declared in layout XML.
     */
    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returning false leaves the touch event to the child views instead of the sheet.
        return enable ? super.onInterceptTouchEvent(parent, child, event) : false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return enable ? super.onTouchEvent(parent, child, event) : false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        return enable ? super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes) : false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        // Skipping the parent leaves consumed untouched, so the scrolling child keeps all of dy.
        if(enable) super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if(enable) super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return enable ? super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY) : false;
    }
}
