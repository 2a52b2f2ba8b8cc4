/*
 * Subclass of CustomGrowthStageCourseResumeDialog that reads the course program argument, supplies
 * the layout, and binds the close button and two lists. Within onCreate, init_ registers this
 * fragment with its own notifier. It also copies the serialized CourseProgramDTO from the
 * arguments into courseProgram before the parent's onCreate. After the view exists, onViewChanged
 * binds the widgets, sends close clicks to close, and calls init, which needs both the program and
 * the views. The builder stores the program in the argument bundle as a Serializable.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;
import com.melrera.companion.dto.CourseProgramDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomGrowthStageCourseResumeDialog_
        extends CustomGrowthStageCourseResumeDialog
        implements HasViews, OnViewChangedListener {

    /**
     * Used by the builder to write the argument and by injectFragmentArguments_ to read it, so
     * both sides must agree.
     */
    public static final String COURSE_PROGRAM_ARG = "courseProgram";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during super.onCreate, so the registration in
        // init_ attaches to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The dialog layout is inflated only when the parent returns no view.
            contentView_ = inflater.inflate(R.layout.dialog_custom_growthstage_course_resume, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Releases the view references once the view is gone. They are rebound in onViewChanged
        // for a new view.
        super.onDestroyView();
        contentView_ = null;
        closeBtn = null;
        mandatoryList = null;
        optionalSurveillance = null;
        optionalList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The program is injected before super.onCreate and well before init, so
        // sortMandatoryAndOptional sees it.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomGrowthStageCourseResumeDialog_.FragmentBuilder_ builder() {
        return new CustomGrowthStageCourseResumeDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        mandatoryList = hasViews.internalFindViewById(R.id.mandatoryList);
        optionalSurveillance = hasViews.internalFindViewById(R.id.optionalSurveillance);
        optionalList = hasViews.internalFindViewById(R.id.optionalList);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomGrowthStageCourseResumeDialog_.this.close();
                }
            });
        }
        // init runs last because its list setup touches mandatoryList, optionalList and
        // optionalSurveillance.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves courseProgram null, and the sort then leaves both lists empty.
            if (args_.containsKey(COURSE_PROGRAM_ARG)) {
                // The cast throws ClassCastException if the value stored under this key is not a
                // CourseProgramDTO.
                courseProgram = ((CourseProgramDTO) args_.getSerializable(COURSE_PROGRAM_ARG));
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<CustomGrowthStageCourseResumeDialog_.FragmentBuilder_, CustomGrowthStageCourseResumeDialog> {


        @Override
        public CustomGrowthStageCourseResumeDialog build() {
            CustomGrowthStageCourseResumeDialog_ fragment_ = new CustomGrowthStageCourseResumeDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomGrowthStageCourseResumeDialog_.FragmentBuilder_ courseProgram(CourseProgramDTO courseProgram) {
            // putSerializable accepts only Serializable values, so CourseProgramDTO must implement
            // Serializable to pass through the bundle.
            args.putSerializable(COURSE_PROGRAM_ARG, courseProgram);
            return this;
        }
    }
}
