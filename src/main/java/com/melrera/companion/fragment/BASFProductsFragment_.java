/*
 * Subclass that wires the layout into BASFProductsFragment. onCreate registers it on a private
 * notifier, and onCreateView inflates fragment_basf_product. onViewCreated then fires that
 * notifier, so onViewChanged binds the image and title, hooks the card click to goToOnlineCatalog
 * and finally calls init(). onDestroyView drops the view references.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BASFProductsFragment_ extends BASFProductsFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is installed only for the duration of init_, so the listener
        // registration lands on it; restoring the previous notifier afterwards leaves other
        // components unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while no content view is held.
        return (contentView_ == null ? null:(T) contentView_.findViewById(id));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_basf_product, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets the old view hierarchy be released while the fragment
        // instance lives on; the next onViewCreated binds fresh views.
        contentView_ = null;
        picture = null;
        title = null;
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
        picture = hasViews.internalFindViewById(R.id.basf_product_picture);
        title = hasViews.internalFindViewById(R.id.basf_product_title);
        {
            View view = hasViews.internalFindViewById(R.id.basf_product_card);
            // If the layout has no card view, no click handler is set and the catalog cannot be
            // opened.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BASFProductsFragment_.this.goToOnlineCatalog();
                    }
                });
            }
        }
        // init is called last, so picture is already bound when it loads the image.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BASFProductsFragment> {


        @Override
        public BASFProductsFragment build() {
            // The builder creates the wiring subclass rather than the plain class and attaches the
            // argument bundle it has collected.
            BASFProductsFragment_ fragment_ = new BASFProductsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
