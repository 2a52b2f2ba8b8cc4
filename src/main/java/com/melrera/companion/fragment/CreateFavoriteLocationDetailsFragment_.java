/*
 * Binds the base form fragment to its layout, its arguments and its click handlers. onCreate reads
 * the favorite_location and isEditMode arguments into the inherited fields, and onCreateView
 * inflates the layout. onViewCreated then fires onViewChanged, which looks up every view, attaches
 * three click listeners and finally calls init(). onDestroyView drops the view references,
 * onActivityResult hands the seed search result to onSeedSelected(), and FragmentBuilder_ packs
 * the arguments that onCreate later reads.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melrera.companion.R;
import com.melrera.companion.components.DropDown;
import com.melrera.companion.entity.UserParcel;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateFavoriteLocationDetailsFragment_
    extends CreateFavoriteLocationDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The base class's updateContent() reads the same literal strings, so the
     * values have to stay equal.
     */
    public static final String FAVORITE_LOCATION_ARG = "favorite_location";
    public static final String IS_EDIT_MODE_ARG = "isEditMode";
    /**
     * Extra under which the seed search returns the chosen id as a Long.
     */
    public static final String SEED_ID_EXTRA = "seedId";
    private View contentView_;
    /**
     * Per-instance notifier. It holds this fragment as listener from onCreate until onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the static registration in init_
        // lands on it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. The cast is unchecked, so a
        // wrong view type only fails where the result is assigned.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence. Otherwise the form layout is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_create_favorite_location_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the old view tree be collected while the fragment itself
        // lives on. The view fields stay null until onViewChanged runs again.
        contentView_ = null;
        scrollview = null;
        tilLocationName = null;
        locationNameEditText = null;
        sendToVigicultureToggle = null;
        tilVariety = null;
        varietyEditText = null;
        tilSowingDate = null;
        sowingDateEditText = null;
        localityInfo = null;
        tilGrowingType = null;
        growingTypeEditText = null;
        tilTrackingType = null;
        trackingTypeEditText = null;
        tilTypeOfArea = null;
        typeOfAreaEditText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, so internalFindViewById can find the
        // views during the notification.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CreateFavoriteLocationDetailsFragment_ .FragmentBuilder_ builder() {
        return new CreateFavoriteLocationDetailsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before the listeners are attached and before init(), which reads
        // them.
        scrollview = (ScrollView) hasViews.internalFindViewById(R.id.scroll_fav_loc_details);
        tilLocationName = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_location_name));
        locationNameEditText = ((EditText) hasViews.internalFindViewById(R.id.location_name));
        sendToVigicultureToggle = ((SwitchCompat) hasViews.internalFindViewById(R.id.send_to_vigiculture_toggle));
        tilVariety = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_variety));
        varietyEditText = ((EditText) hasViews.internalFindViewById(R.id.variety));
        tilSowingDate = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_sowing_date));
        sowingDateEditText = ((EditText) hasViews.internalFindViewById(R.id.sowing_date));
        localityInfo = ((TextView) hasViews.internalFindViewById(R.id.locality_info));
        tilGrowingType = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_growing_type));
        growingTypeEditText = ((DropDown) hasViews.internalFindViewById(R.id.growing_type));
        tilTrackingType = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_tracking_type));
        trackingTypeEditText = ((DropDown) hasViews.internalFindViewById(R.id.tracking_type));
        tilTypeOfArea = ((TextInputLayout) hasViews.internalFindViewById(R.id.chp_type_of_area));
        typeOfAreaEditText = ((DropDown) hasViews.internalFindViewById(R.id.type_of_area));

        {
            // Each listener is attached only if the layout has that view. The toggle's handler
            // runs after the switch has flipped.
            View view = hasViews.internalFindViewById(R.id.send_to_vigiculture_toggle);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateFavoriteLocationDetailsFragment_.this.sendToVigicultureSelectable();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.variety);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateFavoriteLocationDetailsFragment_.this.goToSeedSelection();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sowing_date);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateFavoriteLocationDetailsFragment_.this.openReportDatePickerDialog();
                    }

                });
            }
        }
        // Called for every new view, so init() runs again each time the view is recreated.
        init();
    }

    /**
     * Only keys present in the bundle overwrite the fields. isEditMode is read with
     * getSerializable and cast to Boolean, matching how the builder stores it.
     */
    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey(FAVORITE_LOCATION_ARG)) {
                favoriteLocation = ((UserParcel) args.getSerializable(FAVORITE_LOCATION_ARG));
            }
            if (args.containsKey(IS_EDIT_MODE_ARG)) {
                isEditMode = ((Boolean) args.getSerializable(IS_EDIT_MODE_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11 :
                // Request code 11 matches CROP_SEEDS. Without data or extras an empty Bundle is
                // read, so the seed id comes back null and onSeedSelected() ignores it. The extra
                // has to be a Long, or the cast throws.
                onSeedSelected(resultCode, (Long) (data == null||(data.getExtras() == null)?new Bundle():data.getExtras()).getSerializable(SEED_ID_EXTRA));
                break;
        }
    }

    /**
     * Collects arguments in the inherited args bundle. build() attaches them to a new instance of
     * this subclass, so the argument injection and view binding above apply to it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<CreateFavoriteLocationDetailsFragment_ .FragmentBuilder_, CreateFavoriteLocationDetailsFragment>
    {


        @Override
        public CreateFavoriteLocationDetailsFragment build() {
            CreateFavoriteLocationDetailsFragment_ fragment_ = new CreateFavoriteLocationDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CreateFavoriteLocationDetailsFragment_ .FragmentBuilder_ favoriteLocation(UserParcel favoriteLocation) {
            args.putSerializable(FAVORITE_LOCATION_ARG, favoriteLocation);
            return this;
        }

        public CreateFavoriteLocationDetailsFragment_ .FragmentBuilder_ isEditMode(Boolean isEditMode) {
            args.putSerializable(IS_EDIT_MODE_ARG, isEditMode);
            return this;
        }

    }

}
