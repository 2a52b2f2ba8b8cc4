package com.melrera.companion.components;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * Legend of the observation map's markers: what each marker colour and shape stands for.
 */
@EFragment(R.layout.dialog_map_markers_legend)
public class CustomMapMarkersLegendDialog extends DialogFragment {

    @AfterViews
    void init() {
        // The dialog already holds its content here, so only its window background is changed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Click(R.id.closeBtn)
    public void close() {
        dismiss();
    }
}
