package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;
import com.melrera.companion.dto.InAppMessageDTO;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the message and the activity arguments, wires the close button, calls init,
 * and runs markAsRead in the background and its outcome on the UI thread.
 */
public final class CustomInAppMessageDialog_
    extends CustomInAppMessageDialog
    implements HasViews, OnViewChangedListener
{

    public static final String MSG_ARG = "msg";
    public static final String ACTIVITY_ID_ARG = "activityId";
    public static final String USER_ID_ARG = "userId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_inapp_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putBoolean("readMarked", readMarked);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        readMarked = savedInstanceState.getBoolean("readMarked");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomInAppMessageDialog_.FragmentBuilder_ builder() {
        return new CustomInAppMessageDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomInAppMessageDialog_.this.close();
                }
            });
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(MSG_ARG)) {
                msg = ((InAppMessageDTO) args_.getSerializable(MSG_ARG));
            }
            if (args_.containsKey(ACTIVITY_ID_ARG)) {
                activityId = ((Long) args_.getSerializable(ACTIVITY_ID_ARG));
            }
            if (args_.containsKey(USER_ID_ARG)) {
                userId = ((Long) args_.getSerializable(USER_ID_ARG));
            }
        }
    }

    @Override
    void markAsRead() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CustomInAppMessageDialog_.super.markAsRead();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onMarkedAsRead() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CustomInAppMessageDialog_.super.onMarkedAsRead();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomInAppMessageDialog_.FragmentBuilder_, CustomInAppMessageDialog>
    {

        @Override
        public CustomInAppMessageDialog build() {
            CustomInAppMessageDialog_ fragment_ = new CustomInAppMessageDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomInAppMessageDialog_.FragmentBuilder_ msg(InAppMessageDTO msg) {
            args.putSerializable(MSG_ARG, msg);
            return this;
        }

        public CustomInAppMessageDialog_.FragmentBuilder_ activityId(Long activityId) {
            args.putSerializable(ACTIVITY_ID_ARG, activityId);
            return this;
        }

        public CustomInAppMessageDialog_.FragmentBuilder_ userId(Long userId) {
            args.putSerializable(USER_ID_ARG, userId);
            return this;
        }

    }

}
