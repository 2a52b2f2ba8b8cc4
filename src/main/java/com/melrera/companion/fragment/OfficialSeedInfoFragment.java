/*
 * Collects an optional crop seed and sowing date for an official report before the next
 * configuration step. The chosen seed id and date live in two fields that decide both the continue
 * button's label and whether the continue step first shows a warning dialog. The seed comes either
 * from a search screen opened for a result, whose answer reaches onSeedSelected, or from the last
 * observation. A banner slides in shortly after setup and collapses by itself eight seconds later.
 * The final values go to the host activity through setReportSeedInfo.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.activity.SearchCropSeedActivity_;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.service.CropService;
import com.melrera.companion.utils.AnimationUtils;
import com.melrera.companion.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;

/**
 * Seed information screen for official report configuration, to collect optional data to better understand the crop growth stage
 */
public class OfficialSeedInfoFragment extends Fragment {

    /**
     * Request code for the seed search screen; onActivityResult in the subclass matches it as case
     * 11, so the two values must stay equal.
     */
    private static final int CROP_SEEDS = 11;

    Context mContext;

    /* Services */
    CropService cropService;

    /* Argument & state */
    ObservationDTO lastObservation;
    /**
     * Set from the arguments bundle; when non-null it takes precedence over lastObservation in
     * setupRecyclerView, so no seed is prefilled.
     */
    String weeklyProgramPestCode;
    /**
     * A null seed id and a null sowing date both mean "not provided";
     * updateGoAfterSeedInfoTextView and clickGoAfterSeedInfo test both fields together.
     */
    Date sowingDateSelected;
    Long seedIdSelected;

    /* View */
    RelativeLayout addSeedBtn, selectedCropSeed, seedInfoLayout;
    TextView seedName, goAfterSeedInfo, autocompletionInfoTextview;
    EditText sowingDateEditText;
    RelativeLayout autocompletionLayout;

    /**
     * Runs only after the view fields are bound. The banner starts hidden so that
     * AnimationUtils.expand can reveal it later.
     */
    void init() {
        mContext = getActivity();
        cropService = CropService.getInstance(mContext);

        autocompletionLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the same two argument keys as injectFragmentArguments_ and then picks one of two
     * banner cases. With a pest code, the banner only expands. Otherwise, if a last observation
     * exists, its seed is prefilled and the banner gets the autocomplete text. With neither
     * argument, nothing happens.
     */
    public void setupRecyclerView() {

        // Bundle for arguments
        Bundle bundle = this.getArguments();

        // Get argument
        if (bundle != null && bundle.getString("weeklyProgramPestCode") != null) {
            weeklyProgramPestCode = bundle.getString("weeklyProgramPestCode");
        }

        // Get argument
        if (bundle != null && bundle.getSerializable("lastObs") != null) {
            lastObservation = (ObservationDTO) bundle.getSerializable("lastObs");
        }

        // Configure initial button
        CircleImageView iconSelectSeedBtn = addSeedBtn.findViewById(R.id.item_picture);
        iconSelectSeedBtn.setImageDrawable(getResources().getDrawable(R.drawable.circle_select_seed_orange_background));

        TextView btnNameAddSeed = addSeedBtn.findViewById(R.id.item_name);
        btnNameAddSeed.setText(getString(R.string.report_select_crop_seed_title));

        if (weeklyProgramPestCode != null) {
            // Expands the banner after 250 ms, then posts a collapse 8000 ms after that. The
            // banner is therefore visible for about 8.25 s from setup unless the user dismisses
            // it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // onDestroyView nulls autocompletionLayout, so this check stops the delayed
                    // runnable from touching a view destroyed during the delay.
                    if (weeklyProgramPestCode != null && autocompletionLayout != null) {
                        AnimationUtils.expand(autocompletionLayout);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The visibility test skips the collapse when the user has already
                                // closed the banner by tapping it.
                                if (weeklyProgramPestCode != null && autocompletionLayout != null && autocompletionLayout.getVisibility() == View.VISIBLE) {
                                    AnimationUtils.collapse(autocompletionLayout);
                                }
                            }
                        }, 8000);
                    }
                }
            }, 250);
        } else {
            if (lastObservation != null) {
                // Autocompletion
                if (lastObservation.getSeedId() != null) {
                    // Passing RESULT_OK reuses the same path as a result from the search screen,
                    // so the prefill updates the view and button text the same way.
                    onSeedSelected(Activity.RESULT_OK, lastObservation.getSeedId());
                }

                autocompletionInfoTextview.setText(getString(R.string.create_observation_autocomplete_case_1));

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastObservation != null && autocompletionLayout != null) {
                            AnimationUtils.expand(autocompletionLayout);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (lastObservation != null && autocompletionLayout != null && autocompletionLayout.getVisibility() == View.VISIBLE) {
                                        AnimationUtils.collapse(autocompletionLayout);
                                    }
                                }
                            }, 8000);
                        }
                    }
                }, 250);
            }
        }
    }

    void dismissAutocompletionLayout() {
        AnimationUtils.collapse(autocompletionLayout);
    }

    /**
     * Go to seed search screen
     */
    void goToSeedSelection() {
        // The host must be an OfficialReportConfigurationActivity, or the cast below throws. The
        // cluster's crop code travels to the search screen as the "cropCode" extra.
        Intent seedSelectIntent = new Intent(mContext, SearchCropSeedActivity_.class);
        seedSelectIntent.putExtra("cropCode", ((OfficialReportConfigurationActivity) mContext).getClusterDTO().getCropCode());

        startActivityForResult(seedSelectIntent, CROP_SEEDS);
    }

    /**
     * Initialization of the view according to the seed selected
     */
    void onSeedSelected(int resultCode, Long seedId) {
        // A cancelled search or a missing id leaves any earlier selection untouched.
        if (resultCode == Activity.RESULT_OK && seedId != null) {
            // The id is stored before the lookup. If findSeedById returns null, the id stays
            // selected and the button reads "go on", but the seed card is not shown.
            seedIdSelected = seedId;

            CropSeed selectedCropSeed = cropService.findSeedById(seedId);
            if (selectedCropSeed != null) {
                addSeedBtn.setVisibility(View.INVISIBLE);
                this.selectedCropSeed.setVisibility(View.VISIBLE);
                seedName.setText(selectedCropSeed.getName());
            }

            updateGoAfterSeedInfoTextView();
        }
    }

    /**
     * Updates button text depending on whether data is specified in the form or not.
     */
    private void updateGoAfterSeedInfoTextView(){
        // The label for skipping appears only when both fields are null. Example: only a sowing
        // date picked gives seedIdSelected == null but a non-null date, so the label becomes "go
        // on".
        if(seedIdSelected == null && sowingDateSelected == null ){
            goAfterSeedInfo.setText(R.string.report_ignore_crop_growth_stage);
        }else{
            goAfterSeedInfo.setText(R.string.go_on);
        }
    }

    /**
     * Reset seed selection
     */
    void onCancelSeedSelection() {
        // Clears only the seed, so a sowing date already picked survives a cancel.
        seedIdSelected = null;

        addSeedBtn.setVisibility(View.VISIBLE);
        selectedCropSeed.setVisibility(View.GONE);

        updateGoAfterSeedInfoTextView();
    }

    /**
     * Goes to next configuration screen or displays warning
     */
    public void clickGoAfterSeedInfo() {
        // With no data, a dialog asks first. Its positive button only closes the dialog so the
        // user can fill the form, while its negative button proceeds with both values null. With
        // at least one value, the fragment proceeds directly and the other value may still be
        // null.
        if(seedIdSelected == null && sowingDateSelected == null){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
            builder1.setMessage(R.string.official_report_seed_date_incitation);

            builder1.setPositiveButton(mContext.getString(R.string.official_report_add_data), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder1.setNegativeButton(
                    mContext.getString(R.string.report_add_picture_incitation_dialog_negative),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((OfficialReportConfigurationActivity)mContext).setReportSeedInfo(null, null);
                        }
                    });

            AlertDialog alert = builder1.create();
            alert.show();
        } else {
            ((OfficialReportConfigurationActivity)mContext).setReportSeedInfo(seedIdSelected,sowingDateSelected);
        }
    }

    /**
     * Open report sowing date picker
     */
    void openReportDatePickerDialog() {

        // set focus
        seedInfoLayout.requestFocus();

        // The picker opens on the date picked before, or on today when none exists.
        final Calendar c = Calendar.getInstance();
        if (sowingDateSelected != null) {
            c.setTime(sowingDateSelected);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create & display report date picker
        DatePickerDialog reportObservationDatePickerDialog = new DatePickerDialog(
                mContext,
                R.style.CustomDatePickerDialogStyle,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // The date is read from the picker view rather than the callback's year,
                        // month and day ints, and the same value fills the text field and drives
                        // the button label.
                        sowingDateSelected = DateUtils.getDateFromDatePicker(view);
                        sowingDateEditText.setText(DateUtils.dateToStringDDMMYYYY(sowingDateSelected));
                        updateGoAfterSeedInfoTextView();
                    }
                }, year, month, day);

        // The window is anchored to the moment the picker opens: 365 × 24 × 3600 × 1000 =
        // 31,536,000,000 ms on each side of now.
        long currentTime = new Date().getTime();

        // Allowed range: 365 days (in milliseconds) around today
        reportObservationDatePickerDialog.getDatePicker().setMinDate(currentTime - 31536000000L);
        reportObservationDatePickerDialog.getDatePicker().setMaxDate(currentTime + 31536000000L);

        // The dialog is shown before its buttons are recoloured, because AlertDialog.getButton
        // returns null until the dialog has been created.
        reportObservationDatePickerDialog.show();

        reportObservationDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        reportObservationDatePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorLightGray));
    }
}
