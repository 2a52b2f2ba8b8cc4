/*
 * Binds WeeklyProgramFragment to its layout, arguments and click handler through the
 * AndroidAnnotations view-notifier API. The order matters: onCreate registers this fragment as a
 * view-change listener and copies the "course" and "cropCode" arguments into fields, onCreateView
 * inflates the layout, and onViewCreated fires the notifier so onViewChanged binds every view and
 * finally calls init. onDestroyView drops the view references, and the next onViewCreated binds
 * them again and reruns init. FragmentBuilder_ creates instances with those arguments already in
 * place.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CourseWeeklyDTO;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeeklyProgramFragment_
    extends WeeklyProgramFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the builder that writes them and injectFragmentArguments_ that reads
     * them.
     */
    public final static String COURSE_ARG = "course";
    public final static String CROP_CODE_ARG = "cropCode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration inside init_ lands on
        // it, then restores the previous notifier so other fragments are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent class is asked first; inflation happens only when it returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_weekly_program, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Releases the destroyed hierarchy's views so the fragment does not hold them;
        // onViewChanged rebinds all of them when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        createObservation = null;
        cropLayout = null;
        cropPicto = null;
        cropName = null;
        estimatedGrowthStage = null;
        mandatoryList = null;
        emptyStateNoProgram = null;
        emptyStateExpiredProgram = null;
        goToMonitoringCourse = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while this instance's notifier is current, so onViewChanged is called when
        // onViewCreated notifies.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which rebinds views and reruns init each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WeeklyProgramFragment_.FragmentBuilder_ builder() {
        return new WeeklyProgramFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        createObservation = ((ImageView) hasViews.internalFindViewById(R.id.createObservation));
        cropLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.cropLayout));
        cropPicto = ((CircleImageView) hasViews.internalFindViewById(R.id.cropPicto));
        cropName = ((TextView) hasViews.internalFindViewById(R.id.cropName));
        estimatedGrowthStage = ((TextView) hasViews.internalFindViewById(R.id.estimatedGrowthStage));
        mandatoryList = ((RecyclerView) hasViews.internalFindViewById(R.id.mandatoryList));
        emptyStateNoProgram = ((LinearLayout) hasViews.internalFindViewById(R.id.emptyStateNoProgram));
        emptyStateExpiredProgram = ((LinearLayout) hasViews.internalFindViewById(R.id.emptyStateExpiredProgram));
        goToMonitoringCourse = ((ImageView) hasViews.internalFindViewById(R.id.goToMonitoringCourse));
        {
            // The header is looked up only to attach a click handler; if the layout lacks it, no
            // handler is set.
            View view = hasViews.internalFindViewById(R.id.header);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WeeklyProgramFragment_.this.goToMonitoringCourse();
                    }

                }
                );
            }
        }
        // Runs last because init and fillHeader dereference the views bound above.
        init();
    }

    /**
     * Absent keys leave fields untouched, so builder().cropCode(code).build() yields course null
     * and shows the crop header with the no-program panel.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(COURSE_ARG)) {
                course = ((CourseWeeklyDTO) args_.getSerializable(COURSE_ARG));
            }
            if (args_.containsKey(CROP_CODE_ARG)) {
                cropCode = args_.getString(CROP_CODE_ARG);
            }
        }
    }

    /**
     * Collects arguments into the base builder's args bundle; build attaches that bundle to a new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<WeeklyProgramFragment_.FragmentBuilder_, WeeklyProgramFragment>
    {


        @Override
        public WeeklyProgramFragment build() {
            WeeklyProgramFragment_ fragment_ = new WeeklyProgramFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public WeeklyProgramFragment_.FragmentBuilder_ course(CourseWeeklyDTO course) {
            args.putSerializable(COURSE_ARG, course);
            return this;
        }

        public WeeklyProgramFragment_.FragmentBuilder_ cropCode(String cropCode) {
            args.putString(CROP_CODE_ARG, cropCode);
            return this;
        }

    }

}
