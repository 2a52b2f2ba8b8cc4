/*
 * Hooks the legend dialog into the fragment lifecycle. In onCreate it registers itself on its own
 * notifier. onCreateView keeps the root view, which is inflated from the legend layout when the
 * base class returns none. After onViewCreated, the notifier calls onViewChanged, which finds the
 * close button, attaches its listener and runs init. The builder takes no arguments and only
 * creates the instance.
 */
package com.melrera.companion.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates the legend, wires the close button, then calls init.
 */
public final class CustomMapMarkersLegendDialog_
    extends CustomMapMarkersLegendDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * The root view used for id lookups. It is null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The process-wide current notifier points to this instance only during init_. It is
        // restored afterwards, so other registrations do not reach this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a view, lookups return null and the close button is simply not bound.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps a view from the base class when there is one. Otherwise it inflates the legend
        // layout without attaching it, because the fragment adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_map_markers_legend, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view tree. No other view fields are held here.
        contentView_ = null;
    }

    /**
     * There are no arguments or preferences to inject, so registering as a listener is the only
     * setup step.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the root view is set when onViewChanged looks up the close button.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * builder().build() returns a new legend dialog with an empty arguments bundle.
     */
    public static CustomMapMarkersLegendDialog_.FragmentBuilder_ builder() {
        return new CustomMapMarkersLegendDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomMapMarkersLegendDialog_.this.close();
                }
            });
        }
        // init runs after the listener is attached, so the window background is set once the
        // dialog's views exist.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomMapMarkersLegendDialog_.FragmentBuilder_, CustomMapMarkersLegendDialog>
    {

        @Override
        public CustomMapMarkersLegendDialog build() {
            CustomMapMarkersLegendDialog_ fragment_ = new CustomMapMarkersLegendDialog_();
            // args is the builder's bundle. No setters exist here, so it stays empty.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
