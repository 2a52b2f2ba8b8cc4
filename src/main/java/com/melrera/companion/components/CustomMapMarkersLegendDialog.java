package com.melrera.companion.components;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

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
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Click(R.id.closeBtn)
    public void close() {
        dismiss();
    }
}
