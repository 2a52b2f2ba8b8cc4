/*
 * Hooks the base dialog into the fragment lifecycle. onCreate registers this instance with its own
 * notifier and reads the network argument. onCreateView stores the root view. onViewCreated fires
 * the notifier, so onViewChanged binds groupPicture, message and the close button, and then calls
 * init. The builder stores the NetworkDTO as a Serializable under NETWORK_ARG, the same key the
 * injection reads.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the network argument, binds the views and the close button, then calls init.
 */
public final class CustomJoinObservationGroupDialog_
    extends CustomJoinObservationGroupDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by the builder setter and injectFragmentArguments_. If the two keys differ, network
     * stays null and init shows the layout defaults.
     */
    public static final String NETWORK_ARG = "network";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier just long enough for init_ to register on it. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while there is no view, so onViewChanged leaves fields null and skips the
        // listener.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout when the base class returns no view. It is not
        // attached to the container, because the fragment does that itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_join_observation_group, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields after destruction releases the old views. They are looked up
        // again when a new view is created.
        contentView_ = null;
        groupPicture = null;
        message = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration has to happen while this instance's notifier is current, which is why init_
        // runs inside onCreate's swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after super has run and the root view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().network(group).build() gives a dialog that shows that group's name
     * and picture.
     */
    public static CustomJoinObservationGroupDialog_.FragmentBuilder_ builder() {
        return new CustomJoinObservationGroupDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        groupPicture = hasViews.internalFindViewById(R.id.join_group_picture);
        message = hasViews.internalFindViewById(R.id.join_group_message);
        View view_closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomJoinObservationGroupDialog_.this.close();
                }
            });
        }
        // Runs after groupPicture and message are assigned, because init writes to both.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The value is cast from the Serializable read out of the bundle, so anything stored
            // under this key must be a NetworkDTO.
            if (args_.containsKey(NETWORK_ARG)) {
                network = ((NetworkDTO) args_.getSerializable(NETWORK_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomJoinObservationGroupDialog_.FragmentBuilder_, CustomJoinObservationGroupDialog>
    {

        @Override
        public CustomJoinObservationGroupDialog build() {
            CustomJoinObservationGroupDialog_ fragment_ = new CustomJoinObservationGroupDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomJoinObservationGroupDialog_.FragmentBuilder_ network(NetworkDTO network) {
            // Stored as a Serializable, so the dialog receives a deserialized copy of the DTO when
            // the arguments are restored.
            args.putSerializable(NETWORK_ARG, network);
            return this;
        }

    }

}
