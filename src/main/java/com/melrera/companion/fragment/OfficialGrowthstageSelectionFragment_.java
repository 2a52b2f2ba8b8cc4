/*
 * Subclass that builds the growth stage fragment's view, binds its widgets and then calls init.
 * onCreate registers the fragment with its own OnViewChangedNotifier. onCreateView inflates
 * fragment_official_growthstage_selection when the parent returns no view. onViewCreated then
 * fires onViewChanged, which looks up gsPicto, gsLabel and gsList and runs init, while
 * onDestroyView clears those references.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialGrowthstageSelectionFragment_
    extends OfficialGrowthstageSelectionFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView, so lookups made then leave
        // the fields null.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_official_growthstage_selection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed view be collected; the next onViewChanged
        // binds them again.
        contentView_ = null;
        this.gsPicto = null;
        this.gsLabel = null;
        this.gsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.gsPicto = ((ImageView) hasViews.internalFindViewById(R.id.gsPicto));
        this.gsLabel = ((TextView) hasViews.internalFindViewById(R.id.gsLabel));
        this.gsList = ((RecyclerView) hasViews.internalFindViewById(R.id.gsList));
        // init runs only after all three views are bound because setupRecyclerView uses gsList,
        // and it runs again each time a view is created.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, OfficialGrowthstageSelectionFragment>
    {


        @Override
        public OfficialGrowthstageSelectionFragment build() {
            OfficialGrowthstageSelectionFragment_ fragment_ = new OfficialGrowthstageSelectionFragment_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
