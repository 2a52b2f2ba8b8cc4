/*
 * Concrete rating dialog that creates the farmer preferences, binds the views, routes the six
 * clickable views to their handlers and supplies a builder. onCreate creates the preferences and
 * registers this fragment with a per-instance notifier. After onViewCreated the notifier calls
 * onViewChanged, which looks up the views, attaches listeners and then runs init. showToast is
 * overridden to post the parent's body onto the UI thread. onDestroyView clears the content view
 * and the bound fields, so they are null until the view is recreated.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomAppRatingDialog_
    extends CustomAppRatingDialog
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static current notifier makes the registration in init_ land on this
        // instance's notifier; restoring it afterwards keeps other fragments' registrations apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Outside the span between onCreateView and onDestroyView there is no content view, so
        // lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it provides one; otherwise dialog_app_rating is inflated
        // without attaching it to the container, since the fragment attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_app_rating, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        notNow = null;
        popupRateAppView = null;
        sendCommentCoordinatorLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built from the activity inside onCreate, so the preferences exist before any click
        // handler writes to them.
        farmerPreferences = new FarmerPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomAppRatingDialog_ .FragmentBuilder_ builder() {
        return new CustomAppRatingDialog_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        notNow = hasViews.internalFindViewById(R.id.rate_app_not_now);
        popupRateAppView = hasViews.internalFindViewById(R.id.popup_rate_app);
        sendCommentCoordinatorLayout = hasViews.internalFindViewById(R.id.sendCommentCoordinatorLayout);
        // Rating and commenting each have a button and a picture, and both views of a pair call
        // the same handler.
        View view_rate_app = hasViews.internalFindViewById(R.id.rate_app_btn);
        View view_rating_picto = hasViews.internalFindViewById(R.id.rating_picto);
        View view_comment_app = hasViews.internalFindViewById(R.id.comment_app_btn);
        View view_comment_picto = hasViews.internalFindViewById(R.id.comment_picto);
        View view_rate_app_never = hasViews.internalFindViewById(R.id.rate_app_never);
        // Each listener is attached only when its view exists in the layout.
        if (view_rate_app!= null) {
            view_rate_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAppRatingDialog_.this.rateApp();
                }
            });
        }
        if (view_rating_picto!= null) {
            view_rating_picto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAppRatingDialog_.this.rateApp();
                }
            });
        }
        if (view_comment_app!= null) {
            view_comment_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAppRatingDialog_.this.commentApp();
                }
            });
        }
        if (view_comment_picto!= null) {
            view_comment_picto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAppRatingDialog_.this.commentApp();
                }
            });
        }
        if (view_rate_app_never!= null) {
            view_rate_app_never.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAppRatingDialog_.this.neverRemindRating();
                }
            });
        }
        // The bound notNow field also serves as the target of the dismiss listener.
        if (notNow!= null) {
            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAppRatingDialog_.this.dismissDialog();
                }
            });
        }
        // init runs last, once every field and listener is in place.
        init();
    }

    @Override
    void showToast(final String message, final boolean isSuccess) {
        // runTask with an empty id and zero delay posts the parent's method to the main thread,
        // where the toast and dismiss must run.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CustomAppRatingDialog_.super.showToast(message, isSuccess);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomAppRatingDialog_ .FragmentBuilder_, CustomAppRatingDialog>
    {


        /**
         * build attaches the builder's args; this dialog reads no arguments from them.
         */
        @Override
        public CustomAppRatingDialog build() {
            CustomAppRatingDialog_ fragment_ = new CustomAppRatingDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
