/*
 * Runs one step of filling an official report. For a stage and a list of pest codes, it shows one
 * pest page at a time, with one question child fragment per Meto, pre-filled from saved answers.
 * The previous and next buttons collect the answers from the child fragments into
 * responsesByPestCode, keyed by pest code, and save progress through the host activity. They then
 * move currentIndexPestCode or hand off to the host: addPictures, sumUpCluster or onBackPressed.
 * The host must be an OfficialReportConfigurationActivity, since it is cast to that type
 * throughout. refreshSelectedValues lets the host replace the pest codes, the answers and the edit
 * mode; the next page build uses them.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.adapter.ListOfficialBoxedAdapter;
import com.melrera.companion.adapter.ListOfficialCharacteristicAdapter;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.ObservationUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfficialFillReportStepFragment extends Fragment {

    String stageCode;
    ArrayList<String> pestCodes;
    /**
     * Ordered map from pest code to a flat list of answers, in the order of the child fragments. A
     * question marked do-not-fill is stored as a single null.
     */
    LinkedHashMap<String, ArrayList<String>> responsesByPestCode;
    /**
     * Index into pestCodes of the page currently shown.
     */
    Integer currentIndexPestCode = 0;
    NestedScrollView nestedScrollView;
    TextView headerTextStep;
    RelativeLayout pestBlock;
    ImageView reportPestImage;
    TextView reportPestName;
    Context mContext;
    PestService pestService;
    MetoService metoService;
    ObservationClusterService observationClusterService;
    /**
     * Filled once in setupRecyclerView. A pest with no entry gets a page with no questions.
     */
    Map<String, ArrayList<Meto>> metosByPestCode = new HashMap<>();
    ObservationClusterDTO currentClusterDTO;
    UserParcel parcel;
    /**
     * In edit mode the pest counter is hidden, next goes straight to addPictures, and previous on
     * the first page may open the summary.
     */
    private boolean isEditMode = false;

    void init() {
        this.mContext = getActivity();
        this.pestService = PestService.getInstance(mContext);
        this.metoService = MetoService.getInstance(mContext);
        this.observationClusterService = ObservationClusterService.getInstance(mContext);
        // Must run after the views are bound, because this ends in refreshPageContent, which
        // writes to them.
        setupRecyclerView();
    }

    public void setupRecyclerView() {

        // The parcel may be null. Every crop-code lookup here then falls back to the cluster DTO's
        // crop code.
        parcel = ((OfficialReportConfigurationActivity) mContext).getReportParcel();
        currentClusterDTO = ((OfficialReportConfigurationActivity) mContext).getClusterDTO();

        Bundle arguments = getArguments();
        if (getArguments() != null && arguments.getString(OfficialFillReportStepFragment_.STAGE_CODE_ARG) != null) {
            stageCode = arguments.getString(OfficialFillReportStepFragment_.STAGE_CODE_ARG);
        }

        if (getArguments() != null && arguments.getSerializable(OfficialFillReportStepFragment_.PEST_CODES_ARG) != null) {
            pestCodes = (ArrayList<String>) arguments.getSerializable(OfficialFillReportStepFragment_.PEST_CODES_ARG);
        }

        if (getArguments() != null && arguments.containsKey(OfficialFillReportStepFragment_.CURRENT_INDEX_PEST_CODE_ARG)) {
            currentIndexPestCode = arguments.getInt(OfficialFillReportStepFragment_.CURRENT_INDEX_PEST_CODE_ARG);
        }

        if (stageCode != null && pestCodes != null) {
            // Answers may already come from the arguments or from refreshSelectedValues. A new map
            // is made only when none exists, so saved answers survive.
            if (responsesByPestCode == null) {
                responsesByPestCode = new LinkedHashMap<>();
            }
            for (String pestCode : pestCodes) {

                PestCrop pestCrop = pestService.findOfficialPestCropByCropPestStageAndCountryCode(parcel != null ? parcel.getCropCode() : currentClusterDTO.getCropCode(), pestCode, stageCode, ApplicationContext.COUNTRY_CODE);
                // Pest crops whose official meto list is "-1" get no entry and therefore no
                // questions.
                if (pestCrop != null && !"-1".equals(pestCrop.getOfficialMetoList())) {
                    ArrayList<Meto> metos = metoService.extractMetoList(pestCrop);
                    metosByPestCode.put(pestCode, metos);

                }

            }

            // The page is built only when both the stage and the pest codes are known.
            refreshPageContent();

        }

    }

    void refreshPageContent() {

        PestCrop pestCrop = pestService.findOfficialPestCropByCropPestStageAndCountryCode(parcel != null ? parcel.getCropCode() : currentClusterDTO.getCropCode(), pestCodes.get(currentIndexPestCode), stageCode, ApplicationContext.COUNTRY_CODE);


        ArrayList<String> characteristics = ObservationUtils.findCharacteristicsByPestCrop(pestCrop);

        // Removes every current child before adding the new page's questions, so handleResponses
        // reads only the questions of the page being shown.
        List<Fragment> baseFragments = getChildFragmentManager().getFragments();
        if (baseFragments != null && !baseFragments.isEmpty()) {
            for (Fragment fragment : baseFragments) {
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }

        // With no metos for this pest, no questions are added and the header and pest picture are
        // left as they were.
        ArrayList<Meto> metos = metosByPestCode.get(pestCodes.get(currentIndexPestCode));
        if (metos != null) {
            int questionCount = 0;
            int validMetoCount = 0;

            for (Meto meto : metos) {
                OfficialQuestionItemFragment_.FragmentBuilder_ builder = OfficialQuestionItemFragment_.builder()
                        .pestCode(pestCodes.get(currentIndexPestCode))
                        .characteristics(characteristics)
                        .meto(meto);

                ArrayList<String> responses = new ArrayList<>();
                // When the only characteristic is an empty string, each meto has exactly one saved
                // answer, taken in order. For example, the third meto gets saved answer 2.
                if (responsesByPestCode.get(pestCodes.get(currentIndexPestCode)) != null && characteristics.size() == 1 && characteristics.get(0).isEmpty()) {
                    responses.add(responsesByPestCode.get(pestCodes.get(currentIndexPestCode)).get(questionCount));
                    builder.defaultValues(responses);
                    questionCount++;
                }

                // Each meto takes characteristics.size() consecutive saved responses, or a single
                // null entry when it was marked do-not-fill
                if (responses.isEmpty() && responsesByPestCode.get(pestCodes.get(currentIndexPestCode)) != null) {
                    // validMetoCount is the offset of the next meto's answers in the saved list.
                    // Example: with 3 characteristics and no skipped meto, the second meto takes
                    // answers 3 to 5. The saved list must hold enough entries, or subList throws.
                    ArrayList<String> savedResponses = responsesByPestCode.get(pestCodes.get(currentIndexPestCode));
                    if (validMetoCount < savedResponses.size() && savedResponses.get(validMetoCount) == null) {
                        // One null default per characteristic, as the slider list reads one per row.
                        responses.addAll(Collections.nCopies(characteristics.size(), (String) null));
                        validMetoCount++;
                    } else {
                        responses = new ArrayList<>(savedResponses.subList(validMetoCount, validMetoCount + characteristics.size()));
                        validMetoCount += characteristics.size();
                    }
                }

                builder.defaultValues(responses);
                builder.cropCode(parcel != null ? parcel.getCropCode() : currentClusterDTO.getCropCode());
                // Ignoring stage is set only when the pest crop is used ignoring stage and there
                // is more than one meto.
                builder.ignoringStage(PestService.getInstance(mContext).isOfficialPestCropUsedIgnoringStage(pestCrop, stageCode) && metos.size() > 1);
                OfficialQuestionItemFragment questionItemFragment = builder.build();

                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, questionItemFragment)
                        .commit();
            }

            // Counter shown only with several pests outside edit mode. For example, index 1 of 3
            // pests displays 2 and 3.
            if (pestCodes.size() > 1 && !isEditMode) {
                headerTextStep.setText(String.format(getResources().getString(R.string.official_report_pest_count), (currentIndexPestCode + 1), pestCodes.size()));
                headerTextStep.setVisibility(View.VISIBLE);
            } else {
                headerTextStep.setVisibility(View.GONE);
            }

            Pest pest = pestService.findByCode(pestCrop.getPest().getCode());
            String imageName = pestCrop.getIcon();
            String photoPath = DefaultImageUtils.getPestPicturePath(mContext, imageName, pest);

            Picasso.get().load(photoPath).noFade().into(reportPestImage);
            reportPestName.setText(pest.getName());
        }

        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                nestedScrollView.scrollTo(0, 0);
            }

        }, 100L);
    }

    /**
     * Only stores the values; the page is not rebuilt until the next refreshPageContent.
     */
    public void refreshSelectedValues(ArrayList<String> pestCodes, LinkedHashMap<String, ArrayList<String>> responsesByPestCode, Boolean isEditMode) {
        this.pestCodes = pestCodes;
        this.responsesByPestCode = responsesByPestCode;
        this.isEditMode = isEditMode;
    }

    public void displayPestBottomSheet() {
        ((OfficialReportConfigurationActivity) getActivity()).pestDetailBottomSheetBehavior.show(parcel != null ? parcel.getCropCode() : currentClusterDTO.getCropCode(), pestCodes.get(currentIndexPestCode));
    }

    /**
     * Saves the current answers without validation. On the first page, edit mode with any saved
     * non-empty answer opens the summary; otherwise the host handles a back press. On later pages
     * it steps back one pest.
     */
    public void clickPreviousStep() {

        handleResponses(false);

        if (currentIndexPestCode == 0) {
            boolean hasResponses = false;
            if (responsesByPestCode.get(pestCodes.get(currentIndexPestCode)) != null) {
                for (String response : responsesByPestCode.get(pestCodes.get(currentIndexPestCode))) {
                    // Nulls from do-not-fill questions and empty strings do not count as answers.
                    if (response != null && !response.isEmpty()) {
                        hasResponses = true;
                        break;
                    }
                }
            }
            if (isEditMode && hasResponses) {
                ((OfficialReportConfigurationActivity) getActivity()).sumUpCluster(stageCode, responsesByPestCode, ((OfficialReportConfigurationActivity) mContext).getComment());
            } else {
                ((OfficialReportConfigurationActivity) getActivity()).onBackPressed();
            }
        } else {
            currentIndexPestCode--;
            refreshPageContent();
        }

    }

    public void clickNextStep() {

        // A validation error keeps the user on this page. On the last pest, or in edit mode, the
        // answers go to addPictures instead of to the next page.
        boolean formError = handleResponses(true);
        if (!formError) {
            if (currentIndexPestCode == pestCodes.size() - 1 || isEditMode) {
                ((OfficialReportConfigurationActivity) getActivity()).addPictures(stageCode, responsesByPestCode, isEditMode, currentIndexPestCode);
            } else {
                currentIndexPestCode++;
                refreshPageContent();
            }
        }

    }

    /**
     * Returns true only when validation fails while going forward; otherwise returns false.
     */
    private boolean handleResponses(boolean isNextButtonPressed) {
        List<Fragment> baseFragments = getChildFragmentManager().getFragments();

        if (!baseFragments.isEmpty()) {

            if (isNextButtonPressed) { //mandatory
                // A boxed question with no selection fails at once. The step also fails when every
                // question is marked do-not-fill: with 2 questions both skipped,
                // nbNotExecutableItems is 2, which equals the size.
                int nbNotExecutableItems = 0;
                for (int i = 0; i < baseFragments.size(); i++) {
                    // Assumes every child fragment is an OfficialQuestionItemFragment.
                    OfficialQuestionItemFragment baseFragment = (OfficialQuestionItemFragment) baseFragments.get(i);
                    if (baseFragment.isDoNotFillSelected()) {
                        nbNotExecutableItems++;
                    } else if (!(baseFragment.characteristicListRv.getAdapter() instanceof ListOfficialCharacteristicAdapter) && ((ListOfficialBoxedAdapter) baseFragment.characteristicListRv.getAdapter()).getSelectedItemId() == null) {
                        Toast.makeText(mContext, R.string.official_report_mandatory_response, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                if(nbNotExecutableItems == baseFragments.size()){
                    Toast.makeText(mContext, R.string.official_report_mandatory_response, Toast.LENGTH_LONG).show();
                    return true;
                }
            }

            ArrayList<String> responses = new ArrayList<>();
            boolean emptyValue = false;
            for (int i = 0; i < baseFragments.size(); i++) {
                OfficialQuestionItemFragment baseFragment = (OfficialQuestionItemFragment) baseFragments.get(i);
                if (baseFragment.isDoNotFillSelected()) {
                    // A single null per skipped question, which refreshPageContent reads back as
                    // the do-not-fill marker.
                    responses.add(null);
                } else if (baseFragment.characteristicListRv.getAdapter() instanceof ListOfficialCharacteristicAdapter) {
                    for (int j = 0; j < baseFragment.characteristicListRv.getAdapter().getItemCount(); j++) {
                        View listItemView = baseFragment.characteristicListRv.getLayoutManager().findViewByPosition(j);
                        TextView textViewCursorValue = listItemView.findViewById(R.id.selected_value);
                        // One answer per slider row, read from the row's selected_value text.
                        // Parsing and re-formatting stores it as a plain integer string.
                        responses.add(String.valueOf(Integer.parseInt(textViewCursorValue.getText().toString())));
                    }
                } else {
                    ListOfficialBoxedAdapter adapter = ((ListOfficialBoxedAdapter) baseFragment.characteristicListRv.getAdapter());
                    String selectedItemId = adapter.getSelectedItemId();
                    if (selectedItemId == null) {
                        // Reachable only when going back, since validation has already failed this
                        // case going forward. No answer is added for the question.
                        emptyValue = true;
                    } else {
                        responses.add(selectedItemId);
                    }
                }
            }

            // Equivalent to isNextButtonPressed || !emptyValue. Going back from a page with an
            // unanswered boxed question keeps the answers saved earlier.
            if (isNextButtonPressed || (!isNextButtonPressed && !emptyValue)) {
                responsesByPestCode.put(pestCodes.get(currentIndexPestCode), responses);

                ((OfficialReportConfigurationActivity) getActivity()).saveProgress(stageCode, pestCodes, responsesByPestCode);
            }
        }
        return false;
    }

}
