/*
 * Extends FavoriteCropsFragment to read its mode argument, inflate its layout, bind the crop list
 * and introduction text, and then run init. onCreate registers the listener and reads the mode
 * before the view exists, so init, reached through onViewCreated and onViewChanged, can branch on
 * it. The builder stores the mode as a fragment argument for that read.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteCropsFragment_
    extends FavoriteCropsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The mode (module, create_favorite tutorial or favorite page)
     */
    public final static String MODE_ARG = "mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ lands on it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fixed layout is inflated only when the parent returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_favorite_crops, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the bound views after the parent finishes stops later calls from reaching views
        // that no longer exist.
        super.onDestroyView();
        contentView_ = null;
        listViewFavorites = null;
        introductionTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Mode is read in onCreate, before init branches on it; with no arguments or no key, mode
        // stays null and init takes the favorites branch.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for the inflated view so that the lookups in onViewChanged find it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listViewFavorites = (RecyclerView) hasViews.internalFindViewById(R.id.favorites_list);
        introductionTextView = (TextView) hasViews.internalFindViewById(R.id.introduction);
        // Called after both fields are set, because init and initCropChoice use them at once.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("mode")) {
                mode = args_.getString("mode");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FavoriteCropsFragment>
    {


        @Override
        public FavoriteCropsFragment build() {
            FavoriteCropsFragment_ fragment_ = new FavoriteCropsFragment_();
            // Arguments go on the instance so injectFragmentArguments_ finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Expects one of the parent's MODE_ constants; any other string falls through to the
         * favorites branch in initCropChoice.
         */
        public FragmentBuilder_ mode(String mode) {
            args.putString("mode", mode);
            return this;
        }

    }

}
