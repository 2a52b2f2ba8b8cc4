/*
 * Subclass of OfficialSeedInfoFragment that performs its view binding, argument reading, click
 * wiring and result dispatch. In onCreate it registers itself with a notifier and copies the
 * arguments into fields. onCreateView inflates the layout, and onViewCreated fires the notifier,
 * which calls onViewChanged to look up every view, attach the click handlers and then call init().
 * onDestroyView nulls the view references again. FragmentBuilder_ creates instances and writes the
 * two arguments under the keys that injectFragmentArguments_ reads back.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialSeedInfoFragment_ extends OfficialSeedInfoFragment
      implements HasViews, OnViewChangedListener
{

    /**
     * Extra key under which the seed search screen returns the chosen seed id, read in
     * onActivityResult.
     */
    public final static String SEED_ID_EXTRA = "seedId";
    public static final String WEEKLY_PROGRAM_PEST_CODE_ARG = "weeklyProgramPestCode";
    public static final String LAST_OBSERVATION_ARG = "lastObs";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed for the duration of init_, so that
        // registerOnViewChangedListener attaches this fragment to it. The previous notifier is
        // then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T 
            extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why every binding in
        // onViewChanged is null-checked.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used if one exists; otherwise the seed info layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_official_seed_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references after the view is torn down makes the delayed banner runnables
        // in the parent class see null and skip their animation.
        contentView_ = null;
        addSeedBtn = null;
        selectedCropSeed = null;
        seedInfoLayout = null;
        seedName = null;
        sowingDateEditText = null;
        goAfterSeedInfo = null;
        autocompletionLayout = null;
        autocompletionInfoTextview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for this fragment, so views are bound and init() runs once per
        // created view hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfficialSeedInfoFragment_.FragmentBuilder_ builder() {
        return new OfficialSeedInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its layout id. An id that is absent from the layout leaves
        // the field null, and no click handler is attached for it.
        addSeedBtn = ((RelativeLayout) hasViews.internalFindViewById(R.id.addSeedBtn));
        selectedCropSeed = ((RelativeLayout) hasViews.internalFindViewById(R.id.selectedCropSeed));
        seedInfoLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.seedInfoLayout));
        seedName = ((TextView) hasViews.internalFindViewById(R.id.seedName));
        sowingDateEditText = ((EditText) hasViews.internalFindViewById(R.id.sowing_date));
        goAfterSeedInfo = ((TextView) hasViews.internalFindViewById(R.id.go_after_seed_info));
        autocompletionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.autocompletionLayout));
        autocompletionInfoTextview = ((TextView) hasViews.internalFindViewById(R.id.autocompletionInfoTextview));
        // The cancel control is used only for its click handler, so it is kept in a local
        // variable, not a field.
        View viewById = hasViews.internalFindViewById(R.id.seedCancel);
        if (autocompletionLayout != null) {
            autocompletionLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialSeedInfoFragment_.this.dismissAutocompletionLayout();
                }

            }
            );
        }
        if (addSeedBtn != null) {
            addSeedBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialSeedInfoFragment_.this.goToSeedSelection();
                }

            }
            );
        }
        if (viewById!= null) {
            viewById.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialSeedInfoFragment_.this.onCancelSeedSelection();
                }

            }
            );
        }
        if (goAfterSeedInfo!= null) {
            goAfterSeedInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialSeedInfoFragment_.this.clickGoAfterSeedInfo();
                }

            }
            );
        }
        if (sowingDateEditText != null) {
            sowingDateEditText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialSeedInfoFragment_.this.openReportDatePickerDialog();
                }

            }
            );
        }
        // init() runs last because it hides autocompletionLayout, which must already be bound.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if (args_ != null) {
            // containsKey is used instead of a null test, so a key stored with a null value still
            // overwrites the field with null.
            if (args_.containsKey(WEEKLY_PROGRAM_PEST_CODE_ARG)) {
                weeklyProgramPestCode = args_.getString(WEEKLY_PROGRAM_PEST_CODE_ARG);
            }
            if (args_.containsKey(LAST_OBSERVATION_ARG)) {
                lastObservation = ((ObservationDTO) args_.getSerializable(LAST_OBSERVATION_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Seed selection request
            case 11:
                // A missing intent or missing extras is replaced by an empty bundle, so seedId
                // becomes null and onSeedSelected ignores the result instead of failing.
                Bundle b = (data != null && data.getExtras() != null)?data.getExtras():new Bundle();
                Long seedId = ((Long) b.getSerializable(SEED_ID_EXTRA));
                // The result code is passed on unchanged; onSeedSelected itself ignores anything
                // other than RESULT_OK.
                super.onSeedSelected(resultCode, seedId);
                break;
        }
    }

    public static class FragmentBuilder_
          extends FragmentBuilder<OfficialSeedInfoFragment_.FragmentBuilder_, OfficialSeedInfoFragment>
    {

        @Override
        public OfficialSeedInfoFragment build() {
            // The builder always produces the subclass, so the binding and argument reading above
            // run, even though the declared return type is the parent class.
            OfficialSeedInfoFragment_ fragment_ = new OfficialSeedInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OfficialSeedInfoFragment_.FragmentBuilder_ weeklyProgramPestCode(String weeklyProgramPestCode) {
            // Key written here must match WEEKLY_PROGRAM_PEST_CODE_ARG and the literal read in
            // setupRecyclerView.
            args.putString("weeklyProgramPestCode", weeklyProgramPestCode);
            return this;
        }

        public OfficialSeedInfoFragment_.FragmentBuilder_ lastObservation(ObservationDTO lastObservation) {
            // The observation is stored as a Serializable, so ObservationDTO must be serializable
            // for the bundle to hold it.
            args.putSerializable("lastObs", lastObservation);
            return this;
        }

    }

}
