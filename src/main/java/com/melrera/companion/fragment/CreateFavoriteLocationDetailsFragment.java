/*
 * Drives a form for naming a saved location and, optionally, marking it to be sent on with extra
 * crop details: variety, sowing date and three dropdown choices. init() fills the dropdowns and
 * hides the extra fields. updateContent() loads the location from the arguments and, in edit mode,
 * copies its stored values into the views. Clicks on the toggle, variety and date fields reach
 * sendToVigicultureSelectable(), goToSeedSelection() and openReportDatePickerDialog(), and the
 * seed search's answer comes back through onSeedSelected(). favoriteLocation and selectedDate are
 * the state these steps share, and the two validators read the views back.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.SearchCropSeedActivity_;
import com.melrera.companion.components.DropDown;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.DateUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateFavoriteLocationDetailsFragment extends Fragment {

    private static final String TAG = CreateFavoriteLocationDetailsFragment.class.getSimpleName();

    /**
     * Asked for focus at the start of each click handler, which pulls focus off whichever text
     * field held it.
     */
    ScrollView scrollview;

    TextInputLayout tilLocationName;

    EditText locationNameEditText;

    SwitchCompat sendToVigicultureToggle;

    TextInputLayout tilVariety;

    EditText varietyEditText;

    TextInputLayout tilSowingDate;

    EditText sowingDateEditText;

    TextView localityInfo;

    TextInputLayout tilGrowingType;

    DropDown growingTypeEditText;

    TextInputLayout tilTrackingType;

    DropDown trackingTypeEditText;

    TextInputLayout tilTypeOfArea;

    DropDown typeOfAreaEditText;

    /**
     * The location being created or edited. It is filled from the arguments, and its seed id is
     * overwritten when a seed is picked. Most methods use it without a null check, so it has to be
     * present before they run.
     */
    UserParcel favoriteLocation;

    /**
     * Tri-state: null and false both mean a new location, and true means editing.
     * sendToVigicultureSelectable() branches on this.
     */
    Boolean isEditMode;

    Context mContext;
    private UserService userService;
    CropService cropService;

    /**
     * Last chosen or loaded sowing date. While it is null, the picker opens on today.
     */
    private Date selectedDate;
    /**
     * Request code for the seed search. The subclass's onActivityResult matches the literal 11, so
     * the two values have to stay equal.
     */
    private static final int CROP_SEEDS = 11;
    /**
     * Same value as Activity.RESULT_OK, compared with the result code returned by the seed search.
     */
    public static final int RESULT_OK = -1;

    /**
     * These getters return the bound view objects themselves. They are null before the views are
     * bound and again after onDestroyView clears them.
     */
    public EditText getLocationNameEditText() {
        return locationNameEditText;
    }

    public EditText getVarietyEditText() {
        return varietyEditText;
    }

    public EditText getSowingDateEditText() {
        return sowingDateEditText;
    }

    public DropDown getGrowingTypeEditText() {
        return growingTypeEditText;
    }

    public DropDown getTrackingTypeEditText() {
        return trackingTypeEditText;
    }

    public DropDown getTypeOfAreaEditText() {
        return typeOfAreaEditText;
    }

    public SwitchCompat getSendToVigicultureToggle() {
        return sendToVigicultureToggle;
    }

    public TextView getLocalityInfo() {
        return localityInfo;
    }

    /**
     * Has to run after the view fields are bound, because every step here touches them. Each
     * getHint().toString() call also needs the layout to define a hint, since a null hint would
     * throw.
     */
    void init() {
        this.mContext = getActivity();
        this.userService = UserService.getInstance(mContext);
        this.cropService = CropService.getInstance(mContext);

        // Hides the soft keyboard when the location name loses focus. The sowing_date case does
        // nothing, so only the name field triggers any action.
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            switch (v.getId()) {
                case R.id.location_name:
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                case R.id.sowing_date:
                    break;
            }
        };

        locationNameEditText.setOnFocusChangeListener(onFocusChangeListener);

        addMandatoryStar(tilLocationName, tilLocationName.getHint().toString());

        // Each dropdown's options are the display strings of its enum constants, in declaration
        // order. updateContent() shows stored ids through the same enums' getValueFromId.
        ArrayList<String> growingTypes = new ArrayList<>();
        for (UserParcel.GrowingType value : UserParcel.GrowingType.values()) {
            growingTypes.add(value.getValue());
        }
        growingTypeEditText.setOptions(growingTypes);

        ArrayList<String> trackingTypes = new ArrayList<>();
        for (UserParcel.TrackingType value : UserParcel.TrackingType.values()) {
            trackingTypes.add(value.getValue());
        }
        trackingTypeEditText.setOptions(trackingTypes);

        ArrayList<String> typeOfAreas = new ArrayList<>();
        for (UserParcel.TypeOfObservationArea value : UserParcel.TypeOfObservationArea.values()) {
            typeOfAreas.add(value.getValue());
        }
        typeOfAreaEditText.setOptions(typeOfAreas);

        // Initially hide Vigiculture related fields
        tilGrowingType.setVisibility(View.GONE);
        tilTrackingType.setVisibility(View.GONE);
        tilTypeOfArea.setVisibility(View.GONE);

        // Stars are added while these fields are still hidden, so they already show when the
        // toggle makes the fields visible.
        addMandatoryStar(tilGrowingType, tilGrowingType.getHint().toString());
        addMandatoryStar(tilTrackingType, tilTrackingType.getHint().toString());
        addMandatoryStar(tilTypeOfArea, tilTypeOfArea.getHint().toString());
    }

    /**
     * Runs on each toggle click after the switch has already flipped, so isChecked() reports the
     * new state. The alpha is 1.0 only when the user is both a premium network member and premium,
     * and 0.5 otherwise; the switch stays clickable either way.
     */
    void sendToVigicultureSelectable() {
        scrollview.requestFocus();

        //User is member network & premium
        sendToVigicultureToggle.setAlpha(userService.isMemberOfPremiumNetwork() && userService.isUserPremium() ? 1.0f : 0.5f);

        // Add mode: a user who lacks either right gets a toast and the switch is forced back off.
        if (isEditMode == null || !Boolean.TRUE.equals(isEditMode)) {
            //--------------------Add fav location ----------------------------------------
            if (!userService.isMemberOfPremiumNetwork()) {
                Toast.makeText(mContext, getString(R.string.fav_loc_vigiculture_require_premium), Toast.LENGTH_LONG).show();
                sendToVigicultureToggle.setChecked(false);
            } else if (!userService.isUserPremium()) {
                Toast.makeText(mContext, getString(R.string.fav_loc_vigiculture_require_premium_enabled), Toast.LENGTH_LONG).show();
                sendToVigicultureToggle.setChecked(false);
            } else {
                if (sendToVigicultureToggle.isChecked()) {
                    addMandatoryStar(tilVariety, tilVariety.getHint().toString());
                    addMandatoryStar(tilSowingDate, tilSowingDate.getHint().toString());
                    tilGrowingType.setVisibility(View.VISIBLE);
                    tilTrackingType.setVisibility(View.VISIBLE);
                    tilTypeOfArea.setVisibility(View.VISIBLE);
                } else {
                    rmMandatoryStar(tilSowingDate, tilSowingDate.getHint().toString());
                    rmMandatoryStar(tilVariety, tilVariety.getHint().toString());
                    tilGrowingType.setVisibility(View.GONE);
                    tilTrackingType.setVisibility(View.GONE);
                    tilTypeOfArea.setVisibility(View.GONE);
                }
            }

        } else {
            //--------------------Edit fav location ----------------------------------------
            if (!userService.isMemberOfPremiumNetwork()) {
                //User isn't member of premium network
                sendToVigicultureToggle.setChecked(favoriteLocation.isSentToVigiculture());
                Toast.makeText(mContext, getString(R.string.fav_loc_vigiculture_require_premium), Toast.LENGTH_LONG).show();
            } else if (!userService.isUserPremium()) {
                //User is member of premium network & not premium
                sendToVigicultureToggle.setChecked(favoriteLocation.isSentToVigiculture());
                Toast.makeText(mContext, getString(R.string.fav_loc_vigiculture_require_premium_enabled), Toast.LENGTH_LONG).show();
            } else {
                //User is member of premium network & premium
                if (sendToVigicultureToggle.isChecked()) {
                    addMandatoryStar(tilVariety, tilVariety.getHint().toString());
                    addMandatoryStar(tilSowingDate, tilSowingDate.getHint().toString());
                    tilGrowingType.setVisibility(View.VISIBLE);
                    tilTrackingType.setVisibility(View.VISIBLE);
                    tilTypeOfArea.setVisibility(View.VISIBLE);
                } else {
                    rmMandatoryStar(tilSowingDate, tilSowingDate.getHint().toString());
                    rmMandatoryStar(tilVariety, tilVariety.getHint().toString());
                    tilGrowingType.setVisibility(View.GONE);
                    tilTrackingType.setVisibility(View.GONE);
                    tilTypeOfArea.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Opens the seed search for the location's crop code under request code CROP_SEEDS. The answer
     * arrives in the subclass's onActivityResult, which forwards it to onSeedSelected().
     */
    void goToSeedSelection() {
        scrollview.requestFocus();
        Intent intent = new Intent(mContext, SearchCropSeedActivity_.class);
        intent.putExtra("cropCode", favoriteLocation.getCropCode());
        startActivityForResult(intent, CROP_SEEDS);
    }

    /**
     * Ignores a cancelled search or a missing id. The seed id is stored on favoriteLocation even
     * when the lookup finds no seed, and in that case the variety text keeps its old value.
     */
    void onSeedSelected(int resultCode, Long seedId) {
        if (resultCode == RESULT_OK && seedId != null) {
            favoriteLocation.setSeedId(seedId);

            CropSeed cropSeed = cropService.findSeedById(seedId);
            if (cropSeed != null) {
                varietyEditText.setText(cropSeed.getName());
            }
        }
    }

    void openReportDatePickerDialog() {
        scrollview.requestFocus();

        // Opens on the previously chosen date if there is one, otherwise on today. Calendar.MONTH
        // is zero-based, which is also what DatePickerDialog expects.
        Calendar c = Calendar.getInstance();
        if (this.selectedDate != null) {
            c.setTime(this.selectedDate);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.CustomDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The int arguments go unused: the date is read back from the picker view through
                // DateUtils, then written to the sowing date field.
                selectedDate = DateUtils.getDateFromDatePicker(view);

                sowingDateEditText.setText(DateUtils.dateToStringDDMMYYYY(selectedDate));
            }
        }, year, month, dayOfMonth);

        // Allow dates up to one year (365 days) before and after now
        long nowTime = new Date().getTime();
        // 31,536,000,000 ms equals 365 × 24 × 60 × 60 × 1000. The window is measured from the
        // current time, not from the date the picker opens on.
        long pastTime = nowTime - 31536000000L;
        long futureTime = nowTime + 31536000000L;
        datePickerDialog.getDatePicker().setMinDate(pastTime);
        datePickerDialog.getDatePicker().setMaxDate(futureTime);

        datePickerDialog.show();
        // Buttons are recolored only after show(), because the dialog creates its buttons when
        // shown and getButton returns null before that.
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorLightGray));

    }

    /**
     * Loads favoriteLocation from the arguments if nothing has set it yet, then labels the variety
     * field with the crop name and shows the locality. The crop lookup result is used directly, so
     * the crop code has to match a known crop.
     */
    public void updateContent() {

        Bundle args = getArguments();
        if (this.favoriteLocation == null && getArguments() != null && args.getSerializable("favorite_location") != null) {
            this.favoriteLocation = (UserParcel) args.getSerializable("favorite_location");
        }

        String cropName = cropService.findByCode(this.favoriteLocation.getCropCode()).getName();

        // The crop name fills the format string's placeholder. setHint replaces the whole hint,
        // dropping any star added earlier to this field.
        String cropHint = String.format(getString(R.string.fav_loc_crop_variety), cropName);
        tilVariety.setHint(cropHint);


        localityInfo.setText(this.favoriteLocation.getLocality());

        // The edit-mode copy runs only while isEditMode is still null and the argument reads true.
        // It then sets isEditMode, so later calls skip this block.
        if (isEditMode == null && getArguments() != null && args.getBoolean("isEditMode")) {

            if (favoriteLocation != null) {
                isEditMode = true;
                this.locationNameEditText.setText(this.favoriteLocation.getName());

                this.sendToVigicultureToggle.setChecked(this.favoriteLocation.isSentToVigiculture());
                this.sendToVigicultureToggle.setAlpha(userService.isMemberOfPremiumNetwork() && userService.isUserPremium() ? 1.0f : 0.5f);

                // Variety and sowing date are filled only when stored. selectedDate is seeded too,
                // so the picker then opens on the stored date.
                if (this.favoriteLocation.getSeedId() != null) {
                    CropSeed cropSeed = cropService.findSeedById(this.favoriteLocation.getSeedId());
                    if (cropSeed != null) {
                        this.varietyEditText.setText(cropSeed.getName());
                    }
                }
                if (this.favoriteLocation.getSowingDate() != null) {
                    this.selectedDate = this.favoriteLocation.getSowingDate();
                    this.sowingDateEditText.setText(DateUtils.dateToStringDDMMYYYY(selectedDate));
                }

                // Shows the extra fields for a location already marked as sent; no stars are added
                // at this point.
                if (this.favoriteLocation.isSentToVigiculture()) {
                    this.tilGrowingType.setVisibility(View.VISIBLE);
                    this.tilTrackingType.setVisibility(View.VISIBLE);
                    this.tilTypeOfArea.setVisibility(View.VISIBLE);
                }

                // Each dropdown shows the display string mapped from its stored id.
                if (this.favoriteLocation.getGrowingType() != null) {
                    this.growingTypeEditText.setText(UserParcel.GrowingType.getValueFromId(this.favoriteLocation.getGrowingType()));
                }

                if (this.favoriteLocation.getTrackingType() != null) {
                    this.trackingTypeEditText.setText(UserParcel.TrackingType.getValueFromId(this.favoriteLocation.getTrackingType()));
                }

                if (this.favoriteLocation.getTypeOfObservationArea() != null) {
                    this.typeOfAreaEditText.setText(UserParcel.TypeOfObservationArea.getValueFromId(this.favoriteLocation.getTypeOfObservationArea()));
                }

            }
        }

    }

    public void noData() {
        Toast.makeText(mContext, getString(R.string.invitation_no_network), Toast.LENGTH_LONG).show();
    }

    //Display error when the location name or a required Vigiculture field is empty
    public boolean isDataValidDisplay() {
        // Returns at the first failure. An empty name toasts a message naming the field and marks
        // that field. With the toggle on, any empty field among the five extra ones gives one
        // shared message, and no field is marked.
        String errorMessage = "";
        // Clears an earlier name error first, so a corrected name no longer shows it.
        tilLocationName.setError(null);
        if (locationNameEditText.getText().toString().isEmpty()) {

            errorMessage = String.format(getString(R.string.empty_field_error_specific), getString(R.string.location_name).toLowerCase());
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            // A one-space error puts the layout into its error state while the toast carries the
            // actual text.
            tilLocationName.setError(" ");
            return false;
        } else if (sendToVigicultureToggle.isChecked()) {
            String variety = varietyEditText.getText().toString();
            String sowingDate = sowingDateEditText.getText().toString();
            String growingType = growingTypeEditText.getText().toString();
            String trackingType = trackingTypeEditText.getText().toString();
            String typeOfArea = typeOfAreaEditText.getText().toString();
            if (variety.isEmpty() || sowingDate.isEmpty() || growingType.isEmpty() || trackingType.isEmpty() || typeOfArea.isEmpty()) {
                errorMessage = getString(R.string.fav_loc_empty_fields_vigiculture);
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        // The keyboard is hidden only on success, using whichever view currently holds focus.
        Activity activity = getActivity();
        if (activity != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        return true;
    }

    /**
     * Same checks as isDataValidDisplay(), without toasts, error marks or keyboard handling. The
     * two methods hold the same rules and are changed in step.
     */
    public boolean isDataValid() {
        if (locationNameEditText.getText().toString().isEmpty()) {
            return false;
        } else if (sendToVigicultureToggle.isChecked()) {
            String variety = varietyEditText.getText().toString();
            String sowingDate = sowingDateEditText.getText().toString();
            String growingType = growingTypeEditText.getText().toString();
            String trackingType = trackingTypeEditText.getText().toString();
            String typeOfArea = typeOfAreaEditText.getText().toString();
            if (variety.isEmpty() || sowingDate.isEmpty() || growingType.isEmpty() || trackingType.isEmpty() || typeOfArea.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends " *" and colors only the star red. For hint "Name" the text becomes "Name *" and the
     * span covers index 5 to 6. indexOf finds the first star, so a hint that already contains one
     * has that earlier star colored instead.
     */
    protected void addMandatoryStar(TextInputLayout textView, String hintTxt) {
        String hintMandatory = hintTxt + " *";

        Spannable spannable = new SpannableString(hintMandatory);
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.red_error)),
                hintMandatory.indexOf("*"),
                hintMandatory.indexOf("*") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setHint(spannable);

    }

    /**
     * Strips one trailing " *" if present: "Variety *" (9 chars) becomes substring(0, 7),
     * "Variety". Any other hint is set back unchanged. Either way the hint is set as plain text
     * with no color span.
     */
    protected void rmMandatoryStar(TextInputLayout textView, String hintTxt) {
        String hintWithoutMandatory = (hintTxt.endsWith(" *")) ? hintTxt.substring(0, (hintTxt.length() - 2)) : hintTxt;
        textView.setHint(new SpannableString(hintWithoutMandatory));
    }
}
