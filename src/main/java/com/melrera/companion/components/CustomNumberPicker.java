/*
 * Restyles the NumberPicker's text field as children are added. Each overridden addView overload
 * calls super and then updateView. updateView sets 20sp text in the primary colour on EditText
 * children and leaves every other child unchanged.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.melrera.companion.R;

/**
 * NumberPicker drawn in the app's colours, with larger text, for the country choice.
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Styling is applied after super.addView, so it acts on a child that is already in the
        // hierarchy.
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    private void updateView(View view) {
        // Other child types are skipped. The size is in sp, so it follows the user's font scale.
        if (view instanceof EditText) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((EditText) view).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }
}
