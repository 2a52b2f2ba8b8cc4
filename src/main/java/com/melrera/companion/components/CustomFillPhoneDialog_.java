/*
 * Subclass of CustomFillPhoneDialog that provides the dialog_fill_phone layout, binds its widgets
 * and threads two calls. onCreate installs this fragment's notifier so it registers as the view
 * listener. onViewCreated then fires onViewChanged, which finds the five widgets, sends validate
 * clicks to savePhoneNumber and calls init. dismiss is posted to the UI thread and
 * updateUserProfile runs on a background executor, so the network call leaves the main thread
 * while the dismiss in its success callback still returns to it. The builder takes no arguments.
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

public final class CustomFillPhoneDialog_
        extends CustomFillPhoneDialog
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier stays current for the length of super.onCreate, so the
        // registration in init_ goes to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before the view exists and after it is destroyed.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The dialog layout is inflated only if the parent supplied no view.
            contentView_ = inflater.inflate(R.layout.dialog_fill_phone, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the view references so destroyed widgets are not reached. onViewChanged binds
        // them again for a new view.
        super.onDestroyView();
        contentView_ = null;
        popup = null;
        tilPhone = null;
        phone = null;
        phoneVisibilityToggle = null;
        validateBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This dialog reads no fragment arguments, so registering the listener is the only setup
        // step.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomFillPhoneDialog_.FragmentBuilder_ builder() {
        return new CustomFillPhoneDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        popup = hasViews.internalFindViewById(R.id.popup);
        tilPhone = hasViews.internalFindViewById(R.id.tilPhone);
        phone = hasViews.internalFindViewById(R.id.phone);
        phoneVisibilityToggle = hasViews.internalFindViewById(R.id.phoneVisibilityToggle);
        validateBtn = hasViews.internalFindViewById(R.id.validateBtn);
        if (validateBtn != null) {
            validateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomFillPhoneDialog_.this.savePhoneNumber();
                }
            });
        }
        // init is called after binding because it uses phone, tilPhone and phoneVisibilityToggle
        // right away.
        init();
    }

    @Override
    public void dismiss() {
        // Posted to the main thread with zero delay, so a dismiss from the background update or
        // its callback still works with views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CustomFillPhoneDialog_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    void updateUserProfile() {
        // The network check and updateUser run off the main thread. Any Throwable goes to the
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CustomFillPhoneDialog_.super.updateUserProfile();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<CustomFillPhoneDialog_.FragmentBuilder_, CustomFillPhoneDialog> {



        @Override
        public CustomFillPhoneDialog build() {
            CustomFillPhoneDialog_ fragment_ = new CustomFillPhoneDialog_();
            // Attaches the builder's bundle, from which this subclass reads nothing.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
