/*
 * Subclass of CustomConfigureMonitoringCourses that supplies the dialog layout, binds its widgets,
 * reads the fragment arguments and moves three calls onto the right thread. During onCreate it
 * installs its own notifier, so init_ registers this fragment as a view listener and copies the
 * availableCourses and firstConfiguration arguments into fields. onCreateView inflates the layout
 * when the parent returns no view. onViewCreated then fires onViewChanged, which looks up the four
 * widgets, wires the validate button and calls init last. updateCourses and handleError are posted
 * to the UI thread, validate runs on a background executor, and the builder packs both arguments
 * into the fragment's Bundle.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomConfigureMonitoringCourses_
        extends CustomConfigureMonitoringCourses
        implements HasViews, OnViewChangedListener {

    /**
     * The builder uses these keys to write and injectFragmentArguments_ uses them to read, so
     * changing one side alone leaves the field at its default.
     */
    public static final String AVAILABLE_COURSES_ARG = "availableCourses";
    public static final String FIRST_CONFIGURATION_ARG = "firstConfiguration";

    /**
     * Only listeners registered while this notifier is the current one, which happens during
     * onCreate, receive notifyViewChanged from it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration in init_ lands on it. The previous
        // notifier is restored afterwards, so fragments created later are not tied to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup made then gives
        // null widgets instead of throwing.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence, and the layout is inflated only as a
        // fallback. It is inflated with attachToRoot false because the fragment manager attaches
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.custom_dialog_configure_monitoring_courses, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view and widget references means nothing keeps using views of a destroyed
        // hierarchy. They are bound again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        coursesList = null;
        layoutNotif = null;
        monitoringNotificationToggle = null;
        validateBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate runs, so the base class already sees
        // availableCourses and firstConfiguration.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By this point contentView_ is set, so the lookups made in onViewChanged search the new
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomConfigureMonitoringCourses_.FragmentBuilder_ builder() {
        return new CustomConfigureMonitoringCourses_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup gives null if the id is absent from the view. Only validateBtn is checked
        // before use.
        coursesList = hasViews.internalFindViewById(R.id.coursesList);
        layoutNotif = hasViews.internalFindViewById(R.id.layoutNotif);
        monitoringNotificationToggle = hasViews.internalFindViewById(R.id.monitoringNotificationToggle);
        validateBtn = hasViews.internalFindViewById(R.id.validateBtn);
        if (validateBtn != null) {
            validateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomConfigureMonitoringCourses_.this.validate();
                }
            });
        }
        // init runs after every widget field is bound, so the base class setup can use them.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A key missing from the bundle leaves its field untouched rather than resetting it.
            if (args_.containsKey(AVAILABLE_COURSES_ARG)) {
                availableCourses = args_.getString (AVAILABLE_COURSES_ARG);
            }
            if (args_.containsKey(FIRST_CONFIGURATION_ARG)) {
                firstConfiguration = args_.getBoolean (FIRST_CONFIGURATION_ARG);
            }
        }
    }

    @Override
    void updateCourses() {
        // Posts the parent's updateCourses to the main thread with zero delay, so it can be called
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CustomConfigureMonitoringCourses_.super.updateCourses();
            }
        }, 0L);
    }

    @Override
    void handleError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CustomConfigureMonitoringCourses_.super.handleError();
            }
        }, 0L);
    }

    @Override
    public void validate() {
        // Runs the parent's validate off the main thread. Any Throwable is handed to the default
        // uncaught exception handler rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CustomConfigureMonitoringCourses_.super.validate();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<CustomConfigureMonitoringCourses_.FragmentBuilder_, CustomConfigureMonitoringCourses> {


        @Override
        public CustomConfigureMonitoringCourses build() {
            CustomConfigureMonitoringCourses_ fragment_ = new CustomConfigureMonitoringCourses_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomConfigureMonitoringCourses_.FragmentBuilder_ availableCourses(String availableCourses) {
            // Arguments build up in the builder's bundle, and calling the same setter twice keeps
            // the last value.
            args.putString(AVAILABLE_COURSES_ARG, availableCourses);
            return this;
        }

        public CustomConfigureMonitoringCourses_.FragmentBuilder_ firstConfiguration(boolean firstConfiguration) {
            args.putBoolean(FIRST_CONFIGURATION_ARG, firstConfiguration);
            return this;
        }
    }
}
