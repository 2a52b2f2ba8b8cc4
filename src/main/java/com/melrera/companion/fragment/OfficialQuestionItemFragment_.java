/*
 * Connects OfficialQuestionItemFragment to the fragment lifecycle. In onCreate, it registers
 * itself with its own notifier and copies the argument Bundle into the parent's fields.
 * onCreateView inflates the layout and keeps the root view. onViewCreated fires the notifier,
 * which runs onViewChanged: this looks up every bound view, attaches the do-not-fill click
 * listener and only then calls init. onDestroyView nulls the view fields, so each new view is
 * looked up again. FragmentBuilder_ stores each argument under the key constants below and hands
 * the Bundle to a new instance.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.entity.Meto;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialQuestionItemFragment_ extends OfficialQuestionItemFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder and by injectFragmentArguments_, and match the names
     * that setupRecyclerView reads back from the raw Bundle.
     */
    public final static String PEST_CODE_ARG = "pest_code";
    public final static String CHARACTERISTICS_ARG = "characteristics";
    public final static String DEFAULT_VALUES_ARG = "default_values";
    public final static String METO_ARG = "meto";
    public final static String CROP_CODE_ARG = "cropCode";
    public final static String IGNORING_STAGE_ARG = "ignoringStage";
    /**
     * Each instance has its own notifier, so view-change callbacks go only to this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is made current only while init_ registers the listener, so the
        // static registration attaches to this fragment's notifier. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view is created and after it is destroyed, so onViewChanged then
     * assigns null to the view fields.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept if there is one. Otherwise the layout is inflated
        // with attachToRoot false, because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_item_official_question, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be released; the next view assigns
        // them afresh in onViewChanged.
        contentView_ = null;
        questionTv = null;
        characteristicListRv = null;
        doNotFillBtn = null;
        doNotFillOverlay = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must come before onViewCreated fires the notifier, otherwise onViewChanged
        // and init would never run.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on the newly created view, which ends by calling init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfficialQuestionItemFragment_ .FragmentBuilder_ builder() {
        return new OfficialQuestionItemFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        questionTv = ((TextView) hasViews.internalFindViewById(R.id.item_question));
        characteristicListRv = ((RecyclerView) hasViews.internalFindViewById(R.id.characteristic_list));
        doNotFillBtn = ((TextView) hasViews.internalFindViewById(R.id.doNotFillBtn));
        doNotFillOverlay = ((FrameLayout) hasViews.internalFindViewById(R.id.doNotFillOverlay));
        // The listener is attached only when the layout contains the button, so a missing view is
        // skipped rather than causing a crash.
        if (doNotFillBtn!= null) {
            doNotFillBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfficialQuestionItemFragment_.this.toggleDoNotFill();
                }

            });
        }
        // init runs last, so setupRecyclerView sees all four views already assigned.
        init();
    }

    /**
     * Only keys present in the Bundle overwrite fields; missing keys leave the defaults, such as
     * ignoringStage = false.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PEST_CODE_ARG)) {
                pestCode = args_.getString(PEST_CODE_ARG);
            }
            if (args_.containsKey(CHARACTERISTICS_ARG)) {
                // The list arguments are read with getStringArrayList, matching putStringArrayList
                // in the builder.
                characteristics = args_.getStringArrayList(CHARACTERISTICS_ARG);
            }
            if (args_.containsKey(DEFAULT_VALUES_ARG)) {
                defaultValues = args_.getStringArrayList(DEFAULT_VALUES_ARG);
            }
            if (args_.containsKey(METO_ARG)) {
                meto = ((Meto) args_.getSerializable(METO_ARG));
            }
            if (args_.containsKey(CROP_CODE_ARG)) {
                cropCode = args_.getString(CROP_CODE_ARG);
            }
            if (args_.containsKey(IGNORING_STAGE_ARG)) {
                // ignoringStage is stored as a Serializable Boolean, so a key written with null
                // makes this field null.
                ignoringStage = ((Boolean) args_.getSerializable(IGNORING_STAGE_ARG));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<OfficialQuestionItemFragment_ .FragmentBuilder_, OfficialQuestionItemFragment>
    {


        /**
         * Each build creates a new fragment sharing the builder's Bundle, so reusing one builder
         * for two fragments gives both the same arguments.
         */
        @Override
        public OfficialQuestionItemFragment build() {
            OfficialQuestionItemFragment_ fragment_ = new OfficialQuestionItemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OfficialQuestionItemFragment_ .FragmentBuilder_ pestCode(String pestCode) {
            args.putString(PEST_CODE_ARG, pestCode);
            return this;
        }

        public OfficialQuestionItemFragment_ .FragmentBuilder_ characteristics(ArrayList<String> characteristics) {
            args.putStringArrayList(CHARACTERISTICS_ARG, characteristics);
            return this;
        }

        public OfficialQuestionItemFragment_ .FragmentBuilder_ defaultValues(ArrayList<String> defaultValues) {
            args.putStringArrayList(DEFAULT_VALUES_ARG, defaultValues);
            return this;
        }

        public OfficialQuestionItemFragment_ .FragmentBuilder_ meto(Meto meto) {
            args.putSerializable(METO_ARG, meto);
            return this;
        }

        public OfficialQuestionItemFragment_ .FragmentBuilder_ cropCode(String cropCode) {
            args.putString(CROP_CODE_ARG, cropCode);
            return this;
        }

        public OfficialQuestionItemFragment_ .FragmentBuilder_ ignoringStage(Boolean ignoringStage) {
            // Stored with putSerializable rather than putBoolean, so a null Boolean can be passed.
            // injectFragmentArguments_ reads it back the same way.
            args.putSerializable(IGNORING_STAGE_ARG, ignoringStage);
            return this;
        }

    }

}
