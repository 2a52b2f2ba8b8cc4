/*
 * Subclass of InAppMessageFragment that supplies its layout, arguments and view bindings through
 * the AndroidAnnotations runtime API. FragmentBuilder_ stores the message as a serializable
 * argument, and onCreate reads it back into msg. onCreateView inflates fragment_in_app_message,
 * and onViewCreated fires the notifier. The notifier's onViewChanged looks up the views, wires the
 * two button clicks to action1 and action2, and calls init last. onDestroyView clears contentView_
 * and the view fields, so no view reference outlives its layout.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.dto.InAppMessageDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InAppMessageFragment_
    extends InAppMessageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's msg setter and injectFragmentArguments_; both must use
     * the same string.
     */
    public final static String MSG_ARG = "msg";
    /**
     * One notifier per instance; onCreate makes it current so that the registration in init_ lands
     * on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before creation and after onDestroyView, and
     * internalFindViewById depends on it.
     */
    private View contentView_;

    /**
     * Usage: builder().msg(dto).build() yields a fragment that carries the message in its
     * arguments.
     */
    public static InAppMessageFragment_.FragmentBuilder_ builder() {
        return new InAppMessageFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups return
        // null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in around init_ and the previous one is restored, keeping
        // registrations from reaching other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; the layout is inflated only when it returns
        // null, with attachToRoot false so the fragment manager does the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_in_app_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed view tree; msg is kept, so a recreated view is
        // filled from the same message.
        contentView_ = null;
        background = null;
        shadow = null;
        image = null;
        titleContainer = null;
        title = null;
        description = null;
        actionsContainer = null;
        action1 = null;
        action2 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or key leave msg null on a fresh instance, so the builder's msg must
        // be set before the fragment is shown.
        if (args_!= null) {
            if (args_.containsKey(MSG_ARG)) {
                msg = ((InAppMessageDTO) args_.getSerializable(MSG_ARG));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the lookups in onViewChanged find children of
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // hasViews is this fragment, so each id is searched in contentView_, and an id absent from
        // the layout yields null.
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        shadow = hasViews.internalFindViewById(R.id.msg_actions_shadow);
        image = ((ImageView) hasViews.internalFindViewById(R.id.msg_image));
        titleContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.msg_title_container));
        title = ((TextView) hasViews.internalFindViewById(R.id.msg_title));
        description = ((TextView) hasViews.internalFindViewById(R.id.msg_description));
        actionsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.msg_actions_container));
        action1 = ((TextView) hasViews.internalFindViewById(R.id.msg_action_1));
        action2 = ((TextView) hasViews.internalFindViewById(R.id.msg_action_2));
        // A listener is attached only when the button exists in the layout.
        if (action1 != null) {
            action1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InAppMessageFragment_.this.action1();
                }

            });
        }
        if (action2 != null) {
            action2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InAppMessageFragment_.this.action2();
                }

            });
        }
        // init runs last because it reads every field assigned above.
        init();
    }

    /**
     * Fills FragmentBuilder's args Bundle and hands it to a new InAppMessageFragment_, the
     * subclass that reads it back.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<InAppMessageFragment_.FragmentBuilder_, InAppMessageFragment>
    {


        @Override
        public InAppMessageFragment build() {
            InAppMessageFragment_ fragment_ = new InAppMessageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The DTO is stored as a Serializable in the arguments, which the framework keeps across
         * fragment recreation.
         */
        public InAppMessageFragment_.FragmentBuilder_ msg(InAppMessageDTO msg) {
            args.putSerializable(MSG_ARG, msg);
            return this;
        }

    }

}
