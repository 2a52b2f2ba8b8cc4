/*
 * Subclass of ListPestFragment that supplies its layout, its isModuleMode argument and its
 * ListView binding through the AndroidAnnotations runtime API. The builder stores isModuleMode in
 * the arguments, and onCreate copies it into the field. onCreateView inflates
 * fragment_list_search_pest, and onViewCreated triggers onViewChanged, which binds listPest and
 * then calls afterViews. onDestroyView nulls the view references, so updateList only stores new
 * data while no view exists.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrera.companion.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListPestFragment_
    extends ListPestFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder setter and injectFragmentArguments_.
     */
    public final static String IS_MODULE_MODE_ARG = "isModuleMode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static ListPestFragment_.FragmentBuilder_ builder() {
        return new ListPestFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view means no lookup target, so null is returned.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ registers the listener; the
        // previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view takes precedence; otherwise the list layout is inflated without
        // attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_search_pest, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // While listPest is null, updateList keeps incoming lists, and when the view returns
        // afterViews applies the latest one.
        listPest = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IS_MODULE_MODE_ARG)) {
                // A missing key leaves isModuleMode null, which updateList treats as false.
                isModuleMode = ((Boolean) args_.getSerializable(IS_MODULE_MODE_ARG));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding must come before afterViews, since updateList returns early while listPest is
        // null.
        listPest = ((ListView) hasViews.internalFindViewById(R.id.listPest));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ListPestFragment_.FragmentBuilder_, ListPestFragment>
    {


        @Override
        public ListPestFragment build() {
            // Builds the subclass so that argument injection and view binding run.
            ListPestFragment_ fragment_ = new ListPestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Boolean.TRUE selects module mode; false or null falls back to picker mode.
         */
        public ListPestFragment_.FragmentBuilder_ isModuleMode(Boolean isModuleMode) {
            args.putSerializable(IS_MODULE_MODE_ARG, isModuleMode);
            return this;
        }

    }

}
