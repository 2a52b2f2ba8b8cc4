/*
 * Builds the fill-report step fragment around its base class. During onCreate it copies the
 * builder's arguments into the base fields. Once the view exists, it inflates
 * fragment_official_fill_report_step, binds the views by id, wires the pest block and the previous
 * and next buttons, and then calls init. The builder stores the stage code, the pest codes, the
 * answer map and the pest index under the keys below, which the base class's setupRecyclerView
 * also reads.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.melrera.companion.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialFillReportStepFragment_
        extends OfficialFillReportStepFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by the builder, injectFragmentArguments_ and the base class's
     * setupRecyclerView.
     */
    public static final String STAGE_CODE_ARG = "stage_code";
    public static final String PEST_CODES_ARG = "pest_codes";
    public static final String RESPONSES_BY_PEST_CODE_ARG = "responses_by_pest_code";
    public static final String CURRENT_INDEX_PEST_CODE_ARG = "current_pest_index";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ goes to it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so lookups made outside the view's lifetime yield
        // null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_official_fill_report_step, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed, so the fragment does not keep a
        // dead view hierarchy.
        contentView_ = null;
        nestedScrollView = null;
        headerTextStep = null;
        pestBlock = null;
        reportPestImage = null;
        reportPestName = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied during onCreate, before the view exists, so the fields are set by
        // the time init runs.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views, wires the clicks and calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfficialFillReportStepFragment_.FragmentBuilder_ builder() {
        return new OfficialFillReportStepFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nestedScrollView = (NestedScrollView) hasViews.internalFindViewById(R.id.nested_scrollview);
        headerTextStep = (TextView) hasViews.internalFindViewById(R.id.header_text_step);
        pestBlock = (RelativeLayout) hasViews.internalFindViewById(R.id.pestBlock);
        reportPestImage = (ImageView) hasViews.internalFindViewById(R.id.fill_report_pest_image);
        reportPestName = (TextView) hasViews.internalFindViewById(R.id.fill_report_pest);
        View view_btn_prev_step = hasViews.internalFindViewById(R.id.prev_step);
        View view_btn_next_step = hasViews.internalFindViewById(R.id.next_step);
        // Each listener is attached only when its view exists in the layout.
        if (pestBlock != null) {
            pestBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfficialFillReportStepFragment_.this.displayPestBottomSheet();
                }
            });
        }
        if (view_btn_prev_step != null) {
            view_btn_prev_step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfficialFillReportStepFragment_.this.clickPreviousStep();
                }
            });
        }
        if (view_btn_next_step != null) {
            view_btn_next_step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfficialFillReportStepFragment_.this.clickNextStep();
                }
            });
        }
        // Called last, because init leads to refreshPageContent, which uses the views bound above.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(STAGE_CODE_ARG)) {
                stageCode = args.getString(STAGE_CODE_ARG);
            }
            if (args.containsKey(PEST_CODES_ARG)) {
                pestCodes = args.getStringArrayList(PEST_CODES_ARG);
            }
            // The answer map passes through the Bundle as a Serializable. When the key is absent,
            // the field keeps its current value.
            if (args.containsKey(RESPONSES_BY_PEST_CODE_ARG)) {
                responsesByPestCode = ((LinkedHashMap<String, ArrayList<String>>)(args.getSerializable(RESPONSES_BY_PEST_CODE_ARG)));
            }
            if (args.containsKey(CURRENT_INDEX_PEST_CODE_ARG)) {
                // The builder stores the index as a Serializable Integer, so it is read back the
                // same way and unboxed.
                currentIndexPestCode = ((Integer)(args.getSerializable(CURRENT_INDEX_PEST_CODE_ARG)));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<OfficialFillReportStepFragment_.FragmentBuilder_, OfficialFillReportStepFragment> {

        @Override
        public OfficialFillReportStepFragment build() {
            OfficialFillReportStepFragment_ fragment_ = new OfficialFillReportStepFragment_();
            // The arguments gathered by the setters below become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public OfficialFillReportStepFragment_.FragmentBuilder_ stageCode(String stageCode) {
            args.putString(STAGE_CODE_ARG, stageCode);
            return this;
        }

        public OfficialFillReportStepFragment_.FragmentBuilder_ pestCodes(ArrayList<String> pestCodes) {
            args.putStringArrayList(PEST_CODES_ARG, pestCodes);
            return this;
        }

        public OfficialFillReportStepFragment_.FragmentBuilder_ responsesByPestCode(LinkedHashMap<String, ArrayList<String>> responsesByPestCode) {
            // Stored as a Serializable, so the LinkedHashMap and its lists travel inside the
            // Bundle.
            args.putSerializable(RESPONSES_BY_PEST_CODE_ARG, responsesByPestCode);
            return this;
        }

        public OfficialFillReportStepFragment_.FragmentBuilder_ currentIndexPestCode(Integer currentIndexPestCode) {
            // Stored as a Serializable Integer to match the cast in injectFragmentArguments_.
            args.putSerializable(CURRENT_INDEX_PEST_CODE_ARG, currentIndexPestCode);
            return this;
        }
    }
}
