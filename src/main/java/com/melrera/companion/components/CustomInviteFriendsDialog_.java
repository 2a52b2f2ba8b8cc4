/*
 * Runs the base dialog's annotated setup inside the fragment lifecycle, and the order of the hooks
 * matters. onCreate injects the preferences and the argument and registers this instance as a view
 * listener. onCreateView keeps the root view so lookups can find children. onViewCreated then
 * fires the notifier, whose onViewChanged callback finds the views, attaches the click handlers
 * and only then runs init. The static builder writes the isAutoDisplay flag into the arguments
 * bundle, and injectFragmentArguments_ reads it back under the same key.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the isAutoDisplay argument, injects the preferences, binds the views and the
 * three clicks, then calls init.
 */
public final class CustomInviteFriendsDialog_
    extends CustomInviteFriendsDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder's setter and injectFragmentArguments_ both use this key, so they must stay
     * equal. If they differ, the flag stays null, and init then shows the "never" link, since only
     * an explicit false hides it.
     */
    public static final String IS_AUTO_DISPLAY_ARG = "isAutoDisplay";
    private View contentView_;
    /**
     * This notifier belongs to this instance. It only reaches listeners that registered while it
     * was the current notifier, which is only during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the registration in
        // init_ lands on it. The previous notifier is restored right after, so later registrations
        // elsewhere do not reach this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the preferences and the argument are already set when the
        // base class's onCreate work runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, lookups return null instead of failing, and
        // onViewChanged then skips binding that view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is kept. Otherwise the layout is inflated without attaching
        // it to the container, because the fragment attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_invite_friends, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and neverRemind stops the fragment from holding a destroyed view tree.
        // Both are found again on the next onViewChanged.
        contentView_ = null;
        neverRemind = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences are built on the activity here, so the fragment must already be attached
        // when onCreate runs.
        farmerPreferences = new FarmerPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, once contentView_ is set, so the lookups in onViewChanged find real
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().isAutoDisplay(false).build() gives a dialog with the "never ask
     * again" link hidden.
     */
    public static CustomInviteFriendsDialog_.FragmentBuilder_ builder() {
        return new CustomInviteFriendsDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        neverRemind = hasViews.internalFindViewById(R.id.invite_friends_never);
        View view_invite_friends_btn = hasViews.internalFindViewById(R.id.invite_friends_btn);
        View view_invite_friends_not_now = hasViews.internalFindViewById(R.id.invite_friends_not_now);
        if (view_invite_friends_btn != null) {
            view_invite_friends_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomInviteFriendsDialog_.this.inviteFriends();
                }
            });
        }
        if (neverRemind != null) {
            neverRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomInviteFriendsDialog_.this.neverRemindInvite();
                }
            });
        }
        if (view_invite_friends_not_now != null) {
            view_invite_friends_not_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomInviteFriendsDialog_.this.dismissDialog();
                }
            });
        }
        // init comes last because it reads neverRemind to set the link's visibility. Running it
        // before the assignment above would dereference null.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, the field keeps its null default. A stored null also comes through
            // as null.
            if (args_.containsKey(IS_AUTO_DISPLAY_ARG)) {
                isAutoDisplay = ((Boolean) args_.getSerializable(IS_AUTO_DISPLAY_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomInviteFriendsDialog_.FragmentBuilder_, CustomInviteFriendsDialog>
    {

        @Override
        public CustomInviteFriendsDialog build() {
            CustomInviteFriendsDialog_ fragment_ = new CustomInviteFriendsDialog_();
            // args holds whatever the setters put in before build(). The instance is this
            // subclass, even though the return type is the base class, so the lifecycle hooks
            // above run.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomInviteFriendsDialog_.FragmentBuilder_ isAutoDisplay(Boolean isAutoDisplay) {
            args.putSerializable(IS_AUTO_DISPLAY_ARG, isAutoDisplay);
            return this;
        }

    }

}
