/*
 * Connects OfficialReportSynthesisFragment to the fragment lifecycle. onCreate registers this
 * fragment on its own notifier and injects the stage code, responses map and observations from the
 * arguments. onCreateView inflates the synthesis layout. onViewCreated then fires onViewChanged,
 * which binds the list and text views, attaches the three click listeners and calls init.
 * onDestroyView clears the view fields so that a later view binds fresh ones. FragmentBuilder_
 * writes the same three keys into a Bundle and sets it on a new instance.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialReportSynthesisFragment_ extends OfficialReportSynthesisFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys match the names that setupRecyclerView reads from the raw Bundle.
     */
    public final static String STAGE_CODE_ARG = "stage_code";
    public final static String RESPONSES_BY_PEST_CODE_ARG = "responses_by_pest_code";
    public final static String OBSERVATIONS_ARG = "observations";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only for the duration of init_, so registration
        // attaches to it; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, because the fragment manager attaches
        // the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_official_report_synthesis, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are cleared together; onViewChanged sets them again for the next
        // view.
        contentView_ = null;
        pestList = null;
        selectedPestsCountTextView = null;
        commentTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must precede onViewCreated, since that is when the notifier fires and init is reached.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for the view that was just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfficialReportSynthesisFragment_ .FragmentBuilder_ builder() {
        return new OfficialReportSynthesisFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pestList = ((RecyclerView) hasViews.internalFindViewById(R.id.pestList));
        selectedPestsCountTextView = ((TextView) hasViews.internalFindViewById(R.id.selected_pests_hint));
        commentTextView = ((TextView) hasViews.internalFindViewById(R.id.report_comment_content));
        // These three clickable views are used only to attach listeners and are not kept in
        // fields.
        View view_other_pests = hasViews.internalFindViewById(R.id.other_pests);
        View view_send_report = hasViews.internalFindViewById(R.id.send_report);
        View view_comment_content = hasViews.internalFindViewById(R.id.comment_content);
        // Each listener is attached only if its view exists in the layout.
        if (view_other_pests!= null) {
            view_other_pests.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportSynthesisFragment_.this.onOtherPestsClick();
                }

            });
        }
        if (view_send_report!= null) {
            view_send_report.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportSynthesisFragment_.this.onSendReportClick();
                }

            });
        }
        if (view_comment_content!= null) {
            view_comment_content.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialReportSynthesisFragment_.this.onEditCommentClick();
                }

            });
        }
        // init, and so setupRecyclerView, runs only after every view field and click listener is
        // in place.
        init();
    }

    /**
     * Fields are overwritten only for keys present in the Bundle; absent keys leave them null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(STAGE_CODE_ARG)) {
                stageCode = args_.getString(STAGE_CODE_ARG);
            }
            if (args_.containsKey(RESPONSES_BY_PEST_CODE_ARG)) {
                // The map and the list are read with getSerializable and cast back to the types
                // the builder stored.
                responsesByPestCode = ((LinkedHashMap<String, ArrayList<String> > ) args_.getSerializable(RESPONSES_BY_PEST_CODE_ARG));
            }
            if (args_.containsKey(OBSERVATIONS_ARG)) {
                observations = ((ArrayList<ObservationDTO> ) args_.getSerializable(OBSERVATIONS_ARG));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<OfficialReportSynthesisFragment_ .FragmentBuilder_, OfficialReportSynthesisFragment>
    {


        @Override
        public OfficialReportSynthesisFragment build() {
            OfficialReportSynthesisFragment_ fragment_ = new OfficialReportSynthesisFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OfficialReportSynthesisFragment_ .FragmentBuilder_ stageCode(String stageCode) {
            args.putString(STAGE_CODE_ARG, stageCode);
            return this;
        }

        public OfficialReportSynthesisFragment_ .FragmentBuilder_ responsesByPestCode(LinkedHashMap<String, ArrayList<String>> responsesByPestCode) {
            // The map is stored as a Serializable, so the LinkedHashMap keeps its key order only
            // if it is read back as the same class.
            args.putSerializable(RESPONSES_BY_PEST_CODE_ARG, responsesByPestCode);
            return this;
        }

        public OfficialReportSynthesisFragment_ .FragmentBuilder_ observations(ArrayList<ObservationDTO> observations) {
            // The observations are stored as a Serializable list.
            args.putSerializable(OBSERVATIONS_ARG, observations);
            return this;
        }

    }

}
