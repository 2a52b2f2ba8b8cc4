/*
 * Subclass of the regional advice fragment that supplies its layout, binds the picture, title and
 * description views, and attaches three card click handlers for the example, online and subscribe
 * actions. onCreate registers it on its own notifier, onViewCreated fires the lookup, and the base
 * init runs last to load the image and the country data. onDestroyView clears the bound fields,
 * and the builder returns this subclass with its arguments.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegionalAdviceFragment_ extends RegionalAdviceFragment implements HasViews, OnViewChangedListener
{

    /**
     * Root view, null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier around super.onCreate so the registration in init_
        // lands on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
            extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, which the null checks on the cards rely on.
        return (contentView_ == null)?null:((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence; otherwise the regional advice layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_regional_advice, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the three bound views; the card views were never stored, so there is
        // nothing else to release.
        contentView_ = null;
        regionalAdvicePicture = null;
        regionalAdviceTitle = null;
        regionalAdviceDesc = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs the lookup after super.onViewCreated, once the hierarchy is complete.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegionalAdviceFragment_ .FragmentBuilder_ builder() {
        return new RegionalAdviceFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        regionalAdvicePicture = ((ImageView) hasViews.internalFindViewById(R.id.regional_advice_picture));
        regionalAdviceTitle = ((TextView) hasViews.internalFindViewById(R.id.regional_advice_title));
        regionalAdviceDesc = ((TextView) hasViews.internalFindViewById(R.id.regional_advice_desc));
        // The card views stay local because only their click listeners are needed; any card not
        // found is skipped below.
        View view_regional_advice_example_card = hasViews.internalFindViewById(R.id.regional_advice_example_card);
        View view_regional_advice_online_card = hasViews.internalFindViewById(R.id.regional_advice_online_card);
        View view_regional_advice_subscribe_card = hasViews.internalFindViewById(R.id.regional_advice_subscribe_card);
        if (view_regional_advice_example_card!= null) {
            view_regional_advice_example_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Clicks are dispatched on the main thread after this method returns, so init
                    // has already set mContext and country by the time these actions run.
                    RegionalAdviceFragment_ .this.displayExample();
                }

            }
            );
        }
        if (view_regional_advice_online_card!= null) {
            view_regional_advice_online_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegionalAdviceFragment_ .this.redirectToRegionalAdviceOnline();
                }

            }
            );
        }
        if (view_regional_advice_subscribe_card != null) {
            view_regional_advice_subscribe_card .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegionalAdviceFragment_ .this.redirectToRegionalAdviceSubscribe();
                }

            }
            );
        }
        // The base init runs after binding because it fills the picture, title and description
        // views.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<RegionalAdviceFragment_ .FragmentBuilder_, RegionalAdviceFragment>
    {


        @Override
        public RegionalAdviceFragment build() {
            // The builder's arguments are attached to the new subclass instance before it is
            // returned.
            RegionalAdviceFragment_ fragment_ = new RegionalAdviceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
