/*
 * Builds the crop selection fragment around its base class. It inflates
 * fragment_official_crop_selection and binds the list and button by id once the view exists. It
 * wires the button to goToAllCrops, calls init, and routes the search screen's result to
 * onOtherCropSelected. Order matters: onCreate registers this fragment with its own notifier, and
 * onViewCreated fires that notifier, which runs onViewChanged. The builder creates instances
 * carrying a Bundle of arguments.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialCropSelectionFragment_
        extends OfficialCropSelectionFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Extra key under which the search screen returns the chosen crop code; onActivityResult reads
     * the same literal.
     */
    public static final String CROP_CODE_EXTRA = "cropCode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration done in init_ goes to it. The
        // previous notifier is restored right after, so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made then yield null
        // views.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent class supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_official_crop_selection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed, so the fragment does not keep a
        // dead view hierarchy.
        contentView_ = null;
        cropList = null;
        allCrops = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfficialCropSelectionFragment_.FragmentBuilder_ builder() {
        return new OfficialCropSelectionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cropList = (RecyclerView) hasViews.internalFindViewById(R.id.cropList);
        allCrops = (Button) hasViews.internalFindViewById(R.id.all_crop_btn);
        // The button may be missing from the layout, in which case no listener is attached.
        if (allCrops != null) {
            allCrops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfficialCropSelectionFragment_.this.goToAllCrops();
                }
            });
        }
        // Called last, so the context and service are set only after the views are bound.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches OTHERS_CROPS in the base class.
            case 10:
                // A missing intent or missing extras become an empty Bundle, so getString returns
                // null. For example, when the user backs out of the search with no data, cropCode
                // is null and onOtherCropSelected ignores it.
                Bundle bundle_ = (null == data || null == data.getExtras() ? new Bundle() : data.getExtras());
                String cropCode = bundle_.getString("cropCode");
                OfficialCropSelectionFragment_.super.onOtherCropSelected(resultCode, cropCode);
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<OfficialCropSelectionFragment_.FragmentBuilder_, OfficialCropSelectionFragment> {

        @Override
        public OfficialCropSelectionFragment build() {
            // Builds the subclass so the lifecycle wiring above is present, and attaches the
            // builder's arguments.
            OfficialCropSelectionFragment_ fragment_ = new OfficialCropSelectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
