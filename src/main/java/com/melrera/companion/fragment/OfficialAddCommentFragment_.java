/*
 * Subclass of OfficialAddCommentFragment that defines the argument keys, offers a builder that
 * writes them, and copies them into the fields during onCreate. It supplies the comment layout and
 * binds the comment field and character counter. It attaches the previous-step and finish click
 * handlers to back() and goToSynthesis(), then calls init(). As with the notifier pattern
 * elsewhere, onCreate installs this instance's notifier, and onViewCreated fires it to run
 * onViewChanged.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.companion.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialAddCommentFragment_
    extends OfficialAddCommentFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder's writes, injectFragmentArguments_, and the base
     * class's own reads of the bundle.
     */
    public final static String STAGE_CODE_ARG = "stage_code";
    public final static String RESPONSES_BY_PEST_CODE_ARG = "responses_by_pest_code";
    public final static String IS_EDIT_MODE_ARG = "is_edit_mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ attach to it; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Yields null whenever no content view is held, so lookups made before creation or after
        // destruction return null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; otherwise fragment_official_add_comment is
        // inflated without attaching it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_official_add_comment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view references lets the next onViewChanged bind the fields to the
        // recreated views.
        comment = null;
        textViewCharCounter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so the fields are set before any view
        // callback; init() later reads the same bundle again.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing after super ensures contentView_ is set when onViewChanged performs its lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfficialAddCommentFragment_.FragmentBuilder_ builder() {
        return new OfficialAddCommentFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        comment = ((TextInputEditText) hasViews.internalFindViewById(R.id.report_comment));
        textViewCharCounter = ((TextView) hasViews.internalFindViewById(R.id.char_counter_textview));
        View view_prev_step = hasViews.internalFindViewById(R.id.prev_step);
        View view_finish_btn = hasViews.internalFindViewById(R.id.finish_btn);
        // A layout without these ids simply gets no click listener.
        if (view_prev_step!= null) {
            view_prev_step.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OfficialAddCommentFragment_.this.back();
                }

            });
        }
        if (view_finish_btn!= null) {
            view_finish_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OfficialAddCommentFragment_.this.goToSynthesis();
                }

            });
        }
        // init() is called last, because setupRecyclerView uses the comment and counter fields
        // bound above.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // containsKey means absent keys leave the field defaults in place, while a key present
            // with a null value still assigns null.
            if (args_.containsKey(STAGE_CODE_ARG)) {
                stageCode = args_.getString(STAGE_CODE_ARG);
            }
            if (args_.containsKey(RESPONSES_BY_PEST_CODE_ARG)) {
                responsesByPestCode = ((LinkedHashMap<String,ArrayList<String>> ) args_.getSerializable(RESPONSES_BY_PEST_CODE_ARG));
            }
            if (args_.containsKey(IS_EDIT_MODE_ARG)) {
                // This is read with getSerializable and cast to Boolean because the builder stores
                // it with putSerializable.
                isEditMode = ((Boolean) args_.getSerializable(IS_EDIT_MODE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OfficialAddCommentFragment_.FragmentBuilder_, OfficialAddCommentFragment>
    {


        @Override
        public OfficialAddCommentFragment build() {
            OfficialAddCommentFragment_ fragment_ = new OfficialAddCommentFragment_();
            // The fragment keeps the builder's bundle, which init_ later reads during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public OfficialAddCommentFragment_.FragmentBuilder_ stageCode(String stageCode) {
            // Each setter writes one key and returns the builder, so calls can be chained before
            // build().
            args.putString(OfficialAddCommentFragment_.STAGE_CODE_ARG, stageCode);
            return this;
        }

        public OfficialAddCommentFragment_.FragmentBuilder_ responsesByPestCode(LinkedHashMap<String,ArrayList<String>> responsesByPestCode) {
            args.putSerializable(OfficialAddCommentFragment_.RESPONSES_BY_PEST_CODE_ARG, responsesByPestCode);
            return this;
        }

        public OfficialAddCommentFragment_.FragmentBuilder_ isEditMode(Boolean isEditMode) {
            args.putSerializable(OfficialAddCommentFragment_.IS_EDIT_MODE_ARG, isEditMode);
            return this;
        }
    }

}
