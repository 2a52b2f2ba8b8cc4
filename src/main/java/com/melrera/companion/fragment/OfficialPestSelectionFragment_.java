/*
 * Subclass that injects the pest fragment's arguments, inflates its layout, binds its views and
 * click handlers and routes the search result back. onCreate registers the fragment with its own
 * OnViewChangedNotifier and copies stage_code, responses_by_pest_code and weeklyProgramPestCode
 * from the arguments into fields. onViewCreated then fires onViewChanged, which binds pestList and
 * the count text, hooks up the other-pests and start-report buttons and calls init. The builder
 * stores the same three values as arguments, so a fragment built with it already has them when
 * onCreate runs.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialPestSelectionFragment_
    extends OfficialPestSelectionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Name of the result extra that holds the chosen pest's code.
     */
    public final static String PEST_CODE_EXTRA = "pestCode";
    /**
     * These keys match the literals the parent reads in setupRecyclerView, so both reads find the
     * same values.
     */
    public final static String RESPONSES_BY_PEST_CODE_ARG = "responses_by_pest_code";
    public final static String STAGE_CODE_ARG = "stage_code";
    public final static String WEEKLY_PROGRAM_PEST_CODE_ARG = "weeklyProgramPestCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the listener registration lands on this
        // fragment's own notifier before the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView, so lookups made then leave
        // the fields null.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching to the container; the fragment manager adds the returned
            // view.
            contentView_ = layoutInflater.inflate(R.layout.fragment_official_pest_selection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed view be collected; the next onViewChanged
        // binds them again.
        contentView_ = null;
        this.pestList = null;
        this.selectedPestsCountTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied during onCreate, before any view exists, so the fields are set by
        // the time init runs.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.pestList = ((RecyclerView) hasViews.internalFindViewById(R.id.pestList));
        this.selectedPestsCountTextView = ((TextView) hasViews.internalFindViewById(R.id.selected_pests_hint));
        View view_other_pests = hasViews.internalFindViewById(R.id.other_pests);
        View view_start_report = hasViews.internalFindViewById(R.id.start_report);
        // A button missing from the layout is skipped instead of failing.
        if (view_other_pests!= null) {
            view_other_pests.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialPestSelectionFragment_.this.onOtherPestsClick();
                }

            });
        }
        if (view_start_report!= null) {
            view_start_report.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialPestSelectionFragment_.this.onStartReportClick();
                }

            });
        }
        // init runs last, once pestList and the count text are bound, because setupRecyclerView
        // and its click handler use both.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A present key overwrites its field even when its value is null; an absent key leaves the
        // field unchanged.
        if (args_!= null) {
            if (args_.containsKey(STAGE_CODE_ARG)) {
                stageCode = args_.getString(STAGE_CODE_ARG);
            }
            if (args_.containsKey(RESPONSES_BY_PEST_CODE_ARG)) {
                responsesByPestCode = ((LinkedHashMap<String, ArrayList<String>> ) args_.getSerializable(RESPONSES_BY_PEST_CODE_ARG));
            }
            if (args_.containsKey(WEEKLY_PROGRAM_PEST_CODE_ARG)) {
                weeklyProgramPestCode = args_.getString(WEEKLY_PROGRAM_PEST_CODE_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Case 1 is the OTHERS_PESTS request sent by onOtherPestsClick.
            case 1:
                // A missing intent or missing extras become an empty Bundle, so getString returns
                // null instead of failing; a cancelled search still reaches onOtherPestSelected,
                // which ignores anything but RESULT_OK.
                Bundle extras = ((data!= null)?data.getExtras():null);
                if (extras == null) {
                    extras = new Bundle();
                }
                onOtherPestSelected(resultCode, extras.getString("pestCode"));
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, OfficialPestSelectionFragment>
    {


        @Override
        public OfficialPestSelectionFragment build() {
            OfficialPestSelectionFragment_ fragment_ = new OfficialPestSelectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder so calls chain, as in
         * builder().stageCode(code).weeklyProgramPestCode(pest).build().
         */
        public OfficialPestSelectionFragment_.FragmentBuilder_ stageCode(String stageCode) {
            args.putString(STAGE_CODE_ARG, stageCode);
            return this;
        }

        public OfficialPestSelectionFragment_.FragmentBuilder_ responsesByPestCode(LinkedHashMap<String, ArrayList<String>> responsesByPestCode) {
            args.putSerializable(RESPONSES_BY_PEST_CODE_ARG, responsesByPestCode);
            return this;
        }

        public OfficialPestSelectionFragment_.FragmentBuilder_ weeklyProgramPestCode(String weeklyProgramPestCode) {
            args.putString(WEEKLY_PROGRAM_PEST_CODE_ARG, weeklyProgramPestCode);
            return this;
        }
    }

}
