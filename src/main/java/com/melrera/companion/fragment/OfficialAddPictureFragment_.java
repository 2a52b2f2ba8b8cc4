/*
 * Subclass of OfficialAddPictureFragment that does the framework wiring through the
 * AndroidAnnotations API. It copies the fragment arguments into the parent's fields, inflates the
 * layout, binds pestList and the two step buttons, and routes chooser results to onPictureTaken.
 * onCreate registers it as a view-change listener, onViewCreated fires the notifier, and
 * onViewChanged then binds the views and calls init, so the parent's setup runs with pestList
 * present. FragmentBuilder_ creates it with its arguments.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialAddPictureFragment_
    extends OfficialAddPictureFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onCreate installs it as the current one so that the registration in
     * init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * These argument keys are shared by the builder, injectFragmentArguments_ and the parent's
     * setupRecyclerView, which reads the same strings.
     */
    public final static String STAGE_CODE_ARG = "stage_code";
    public final static String RESPONSES_BY_PEST_CODE_ARG = "responses_by_pest_code";
    public final static String OBSERVATIONS_ARG = "observations";
    public final static String CURRENT_PEST_INDEX_ARG = "currentPestIndex";
    public final static String IS_EDIT_MODE_ARG = "is_edit_mode";

    public static OfficialAddPictureFragment_.FragmentBuilder_ builder() {
        return new OfficialAddPictureFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the arguments are already in fields when the parent
        // restores pictureUri and currentIndex; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_official_add_picture when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_official_add_picture, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view and pestList means a recreated view gets a fresh adapter in
        // setupRecyclerView.
        contentView_ = null;
        pestList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Buttons missing from the layout get no listener; init is called last because
        // setupRecyclerView needs pestList.
        pestList = hasViews.internalFindViewById(R.id.pestList);
        View view_prev_step = hasViews.internalFindViewById(R.id.prev_step);
        View view_next_step = hasViews.internalFindViewById(R.id.next_step);
        if (view_prev_step!= null) {
            view_prev_step.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialAddPictureFragment_.this.clickPreviousStep();
                }

            }
            );
        }
        if (view_next_step!= null) {
            view_next_step.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialAddPictureFragment_.this.clickNextStep();
                }

            }
            );
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each field changes only when its key is present, so missing arguments keep their
        // defaults, such as currentPestIndex -1.
        if (args_!= null) {
            if (args_.containsKey(STAGE_CODE_ARG)) {
                stageCode = args_.getString(STAGE_CODE_ARG);
            }
            if (args_.containsKey(RESPONSES_BY_PEST_CODE_ARG)) {
                responsesByPestCode = ((LinkedHashMap<String, ArrayList<String>> ) args_.getSerializable(RESPONSES_BY_PEST_CODE_ARG));
            }
            if (args_.containsKey(OBSERVATIONS_ARG)) {
                observations = ((ArrayList<ObservationDTO> ) args_.getSerializable(OBSERVATIONS_ARG));
            }
            if (args_.containsKey(CURRENT_PEST_INDEX_ARG)) {
                currentPestIndex = args_.getInt(CURRENT_PEST_INDEX_ARG);
            }
            if (args_.containsKey(IS_EDIT_MODE_ARG)) {
                // Read as a Serializable Boolean, matching how the builder stores it.
                isEditMode = ((Boolean) args_.getSerializable(IS_EDIT_MODE_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 5 is the parent's REQUEST_IMAGE_CAPTURE; other request codes are ignored here.
            case 5:
                onPictureTaken(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OfficialAddPictureFragment_.FragmentBuilder_, OfficialAddPictureFragment>
    {


        @Override
        public OfficialAddPictureFragment build() {
            // Creates the subclass with the collected arguments, so injectFragmentArguments_ has
            // data to read in onCreate.
            OfficialAddPictureFragment_ fragment_ = new OfficialAddPictureFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value under the matching key and returns the builder for
         * chaining.
         */
        public OfficialAddPictureFragment_.FragmentBuilder_ stageCode(String stageCode) {
            args.putString(STAGE_CODE_ARG, stageCode);
            return this;
        }

        public OfficialAddPictureFragment_.FragmentBuilder_ responsesByPestCode(LinkedHashMap<String, ArrayList<String>> responsesByPestCode) {
            args.putSerializable(RESPONSES_BY_PEST_CODE_ARG, responsesByPestCode);
            return this;
        }

        public OfficialAddPictureFragment_.FragmentBuilder_ observations(ArrayList<ObservationDTO> observations) {
            args.putSerializable(OBSERVATIONS_ARG, observations);
            return this;
        }

        public OfficialAddPictureFragment_.FragmentBuilder_ currentPestIndex(int currentPestIndex) {
            args.putInt(CURRENT_PEST_INDEX_ARG, currentPestIndex);
            return this;
        }

        public OfficialAddPictureFragment_.FragmentBuilder_ isEditMode(Boolean isEditMode) {
            args.putSerializable(IS_EDIT_MODE_ARG, isEditMode);
            return this;
        }

    }

}
