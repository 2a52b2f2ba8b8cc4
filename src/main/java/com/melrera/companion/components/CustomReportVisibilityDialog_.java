/*
 * Connects the report visibility dialog to its layout and to the AndroidAnnotations runtime.
 * onCreate registers this fragment with its own notifier and reads the isExpert argument.
 * onCreateView inflates dialog_visibility_report, and onViewCreated fires onViewChanged. That
 * method binds the network-names text, hooks the two visibility rows to their handlers and then
 * calls init. FragmentBuilder_ creates instances carrying isExpert, and onDestroyView clears the
 * stored view references.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomReportVisibilityDialog_
    extends CustomReportVisibilityDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * This key joins FragmentBuilder_.isExpert to injectFragmentArguments_; a mismatch leaves
     * isExpert null.
     */
    public static final String IS_EXPERT_ARG = "is_expert";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap confines init_'s listener registration to this fragment's notifier,
        // and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the period between onCreateView and onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached; the fragment manager places the returned view.
            contentView_ = inflater.inflate(R.layout.dialog_visibility_report, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // networksNames is the only widget field; the two rows are held only as locals in
        // onViewChanged.
        networksNames = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so onViewChanged works on the created hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomReportVisibilityDialog_.FragmentBuilder_ builder() {
        return new CustomReportVisibilityDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        networksNames = ((TextView) hasViews.internalFindViewById(R.id.networks_names));
        // The rows are clickable layouts rather than buttons, so they are looked up as plain View.
        View view_layoutVisibilityAll = hasViews.internalFindViewById(R.id.layoutVisibilityAll);
        View view_layoutVisibilityNetworksOnly = hasViews.internalFindViewById(R.id.layoutVisibilityNetworksOnly);
        // Each handler is attached only when its row exists in the layout.
        if (view_layoutVisibilityAll!= null) {
            view_layoutVisibilityAll.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomReportVisibilityDialog_.this.visibilityForAll();
                }

            }
            );
        }
        if (view_layoutVisibilityNetworksOnly!= null) {
            view_layoutVisibilityNetworksOnly.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CustomReportVisibilityDialog_.this.layoutVisibilityNetworksOnly();
                }

            }
            );
        }
        // init runs after networksNames is bound, since it writes the joined network names into
        // it.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without the key, isExpert keeps its previous value, null on a fresh instance.
            if (args.containsKey(IS_EXPERT_ARG)) {
                isExpert = ((Boolean) args.getSerializable(IS_EXPERT_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomReportVisibilityDialog_.FragmentBuilder_, CustomReportVisibilityDialog>
    {


        @Override
        public CustomReportVisibilityDialog build() {
            CustomReportVisibilityDialog_ fragment_ = new CustomReportVisibilityDialog_();
            // Attaches the bundle filled by any isExpert(...) call made on this builder.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CustomReportVisibilityDialog_.FragmentBuilder_ isExpert(Boolean isExpert) {
            // The Boolean is boxed into the bundle as a Serializable and cast back to Boolean in
            // injectFragmentArguments_.
            args.putSerializable(IS_EXPERT_ARG, isExpert);
            return this;
        }

    }

}
