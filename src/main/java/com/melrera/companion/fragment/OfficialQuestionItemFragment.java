/*
 * Shows one official observation question: the title comes from the Meto argument, and the answers
 * appear in a vertical RecyclerView. When the Meto has no minimum or no maximum value, the rows
 * are the official notations that NotationService finds for the crop, pest, Meto code and country,
 * shown as boxes. Otherwise the rows are the characteristics, each with the Meto's numeric range.
 * A "do not fill" toggle dims the list and shows an overlay. That state is not kept in a field; it
 * is read back from the button's visibility and the list's alpha. setupRecyclerView writes to the
 * bound views, so it runs only from init, after they exist.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListOfficialBoxedAdapter;
import com.melrera.companion.adapter.ListOfficialCharacteristicAdapter;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.service.NotationService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.fragment_item_official_question)
public class OfficialQuestionItemFragment extends Fragment {

    @ViewById(R.id.item_question)
    TextView questionTv;

    @ViewById(R.id.characteristic_list)
    RecyclerView characteristicListRv;

    @ViewById(R.id.doNotFillBtn)
    TextView doNotFillBtn;

    @ViewById(R.id.doNotFillOverlay)
    FrameLayout doNotFillOverlay;

    @FragmentArg("pest_code")
    String pestCode;

    @FragmentArg
    ArrayList<String>  characteristics;

    @FragmentArg("default_values")
    ArrayList<String> defaultValues;

    @FragmentArg
    Meto meto;

    @FragmentArg
    String  cropCode;

    Context mContext;

    /**
     * Starts false, so the do-not-fill button stays hidden unless the arguments set this to true.
     */
    @FragmentArg
    Boolean ignoringStage = false;


    @AfterViews
    void init() {
        mContext = getActivity();
        // Boolean.TRUE.equals treats a null value as false instead of throwing while unboxing.
        doNotFillBtn.setVisibility(Boolean.TRUE.equals(ignoringStage) ? View.VISIBLE : View.GONE);
        // The overlay always starts hidden; setupRecyclerView may show it again when the default
        // values are all blank.
        doNotFillOverlay.setVisibility(View.GONE);
        setupRecyclerView();

    }

    public void setupRecyclerView() {
        Bundle arguments = getArguments();

        // Each argument is read from the raw Bundle only while its field is still null, so a value
        // already injected is never overwritten. The presence check uses getSerializable, and the
        // string fields are then read with getString.
        if (this.pestCode == null && getArguments() != null && arguments.getSerializable("pest_code") != null) {
            this.pestCode = arguments.getString("pest_code");
        }
        if (this.characteristics == null && getArguments() != null && arguments.getSerializable("characteristics") != null) {
            this.characteristics = (ArrayList<String>) arguments.getSerializable("characteristics");
        }
        if (this.defaultValues == null && getArguments() != null && arguments.getSerializable("default_values") != null) {
            this.defaultValues = (ArrayList<String>) arguments.getSerializable("default_values");
        }
        if (this.meto == null && getArguments() != null && arguments.getSerializable("meto") != null) {
            this.meto = (Meto) arguments.getSerializable("meto");
        }
        if (this.cropCode == null && getArguments() != null && arguments.getSerializable("cropCode") != null) {
            this.cropCode =  arguments.getString("cropCode");
        }
        // ignoringStage only becomes null when it was injected from a key stored with a null
        // value; in that case this reads it again as a primitive boolean.
        if (this.ignoringStage == null && getArguments() != null && arguments.getSerializable("ignoringStage") != null) {
            this.ignoringStage =  arguments.getBoolean("ignoringStage");
        }

        // pestCode, characteristics and meto are required. Without any of them, no title or
        // adapter is set and the list stays empty. defaultValues and cropCode may be null.
        if (this.pestCode == null || this.characteristics == null || this.meto == null) {

            return;
        }

        questionTv.setText(meto.getName());

        characteristicListRv.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows alive, so entered answers survive scrolling without being
        // rebound. Nested scrolling is turned off for the list.
        characteristicListRv.setItemViewCacheSize(20);
        characteristicListRv.setDrawingCacheEnabled(false);
        characteristicListRv.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        characteristicListRv.setLayoutManager(layoutManager);

        // Without a numeric range, the answers are the official notations shown as boxes
        if (this.meto.getMinValue() == null || this.meto.getMaxValue() == null) {
            NotationService notationService = NotationService.getInstance(mContext);

            // cropCode is passed as it is, so it is null here when the arguments never carried it.
            List<PestCropNota> pestCropNotaList = notationService.findOfficialByCropAndPestAndMetoAndCountry(cropCode,pestCode,meto.getCode(), ApplicationContext.COUNTRY_CODE);
            RecyclerView.Adapter adapter = new ListOfficialBoxedAdapter(mContext, pestCropNotaList, defaultValues);
            characteristicListRv.setAdapter(adapter);
        } else {
            // The range path shows one row per entry in characteristics, with defaultValues passed
            // for prefilling.
            RecyclerView.Adapter adapter = new ListOfficialCharacteristicAdapter(mContext, characteristics, defaultValues,
                    meto.getMinValue(),
                    meto.getMaxValue());
            characteristicListRv.setAdapter(adapter);
        }

        // A non-empty default list with no usable value opens the question in do-not-fill state.
        // For example, ["", null] toggles it, while ["3", null] does not. This runs even when the
        // button is hidden, because isDoNotFillSelected is then false and the dimming branch is
        // taken.
        if (defaultValues != null && !defaultValues.isEmpty()) {
            if (areDefaultValuesAllNull(defaultValues)) {
                toggleDoNotFill();
            }
        }
    }

    /**
     * Flips between the two states. The current state is taken from isDoNotFillSelected, so the
     * text, alpha and overlay must change together. bringToFront keeps the overlay above the list
     * so that it catches touches.
     */
    @Click(R.id.doNotFillBtn)
    void toggleDoNotFill() {
        if (!isDoNotFillSelected()) {
            doNotFillBtn.setText(getString(R.string.official_report_do_fill));
            characteristicListRv.setAlpha(0.35f);
            doNotFillOverlay.setVisibility(View.VISIBLE);
            doNotFillOverlay.bringToFront();
        } else {
            doNotFillBtn.setText(getString(R.string.official_report_do_not_fill));
            characteristicListRv.setAlpha(1f);
            doNotFillOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the button is visible and the list is dimmed below full opacity, which is
     * the 0.35 set by toggleDoNotFill. With the button hidden, this is always false.
     */
    public Boolean isDoNotFillSelected() {
        return doNotFillBtn.getVisibility() == View.VISIBLE && characteristicListRv.getAlpha() < 1;
    }

    /**
     * Returns true for an empty list, but the caller only calls it on a non-empty one.
     */
    private Boolean areDefaultValuesAllNull(ArrayList<String> defaultValues) {
        for (String defaultValue : defaultValues) {
            if (defaultValue != null && !defaultValue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
