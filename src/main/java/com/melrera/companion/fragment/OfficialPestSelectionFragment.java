/*
 * Lets the user pick the pests to observe at one growth stage of an official report, then opens
 * the protocol or the summary in the host activity. The arguments give the stage code, the
 * responses already recorded per pest code and an optional weekly-program pest; the keys of the
 * responses preselect pests. Listed pests come from the pest service for the crop, stage and
 * country, plus the weekly-program pest when it is missing. Extra pests are added through a search
 * screen whose result arrives in onOtherPestSelected, and ignorePestList tells that screen which
 * pests are already listed.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.activity.SearchPestActivity_;
import com.melrera.companion.adapter.ListOfficialPestAdapter;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.PestService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OfficialPestSelectionFragment extends Fragment {

    Context mContext;

    RecyclerView pestList;
    TextView selectedPestsCountTextView;

    /**
     * Without it setupRecyclerView returns before configuring the list.
     */
    String stageCode;
    /**
     * Answers already recorded, keyed by pest code in insertion order; a pest with a key here
     * cannot be unselected.
     */
    LinkedHashMap<String, ArrayList<String>> responsesByPestCode;
    String weeklyProgramPestCode;

    UserParcel parcel;
    ObservationClusterDTO currentClusterDTO;

    List<Pest> pests = new ArrayList<>();
    PestService pestService;
    /**
     * Codes of the checked pests; its size is the number shown in selectedPestsCountTextView.
     */
    ArrayList<String> selectedPestCodes = new ArrayList<>();
    /**
     * Codes sent to the search screen: the listed pests plus any picked there.
     */
    ArrayList<String> ignorePestList = new ArrayList<>();

    /**
     * Request code for the search screen; the subclass's onActivityResult routes code 1 to
     * onOtherPestSelected.
     */
    private static final int OTHERS_PESTS = 1;

    void init() {
        mContext = getActivity();
        pestService = PestService.getInstance(mContext);
        setupRecyclerView();
    }

    public void setupRecyclerView() {
        this.parcel = ((OfficialReportConfigurationActivity) mContext).getReportParcel();
        this.currentClusterDTO = ((OfficialReportConfigurationActivity) mContext).getClusterDTO();

        Bundle args = getArguments();
        if(getArguments() != null && args != null && args.getString("stage_code") != null)
        {
            stageCode = args.getString("stage_code");
        }

        // Each key of the recorded responses becomes a selected pest in the map's insertion order,
        // and the selection list is replaced rather than merged.
        if(getArguments() != null && args != null && args.getSerializable("responses_by_pest_code") != null)
        {
            responsesByPestCode = (LinkedHashMap<String, ArrayList<String>>) args.getSerializable("responses_by_pest_code");
            selectedPestCodes = new ArrayList<>();
            for (String pestcode:responsesByPestCode.keySet()) {
                selectedPestCodes.add(pestcode);
            }
        }

        if(getArguments() != null && args != null && args.getString("weeklyProgramPestCode") != null)
        {
            weeklyProgramPestCode = args.getString("weeklyProgramPestCode");
        }

        // && binds tighter than ||, so this returns when there is neither a parcel nor a cluster,
        // or when no stage code was given.
        if (parcel == null && currentClusterDTO == null || stageCode == null)
            return;
        pestList.setHasFixedSize(true);
        pestList.setItemViewCacheSize(20);
        pestList.setDrawingCacheEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        pestList.setLayoutManager(mLayoutManager);

        // Pests are fetched only while the list is empty, so a later view recreation keeps the
        // pests added from search.
        if (pests.isEmpty()) {
            pests = pestService.findOfficialPestsByCropAndStageCodeAndCountry((this.parcel != null) ? this.parcel.getCropCode() : currentClusterDTO.getCropCode(), stageCode, ApplicationContext.COUNTRY_CODE);
            if (weeklyProgramPestCode != null) {
                boolean alreadyInDataset = false;
                // A null result from the service becomes an empty list, so the weekly-program pest
                // can still be added.
                if(pests != null) {
                    for(Pest p : pests)
                    {
                        if(weeklyProgramPestCode.equals(p.getCode()))
                        {
                            alreadyInDataset = true;
                            break;
                        }
                    }
                }
                else
                {
                    pests = new ArrayList<>();
                }

                if(!alreadyInDataset)
                {
                    // Looked up by code and appended at the end when the stage query did not
                    // return it.
                    Pest p = pestService.findByCode(weeklyProgramPestCode);
                    pests.add(p);
                }

                // The weekly program pest is always preselected. It is added only when it is not
                // already in the selection.
                if (!selectedPestCodes.contains(weeklyProgramPestCode)) {
                    selectedPestCodes.add(weeklyProgramPestCode);
                }
                selectedPestsCountTextView.setText(String.valueOf(selectedPestCodes.size()));
            }
        }

        // Every listed pest is sent as excluded; listing pests A and B gives an ignorePestList of
        // [A, B].
        if (pests != null && !pests.isEmpty()) {
            for (Pest p : pests) {
                ignorePestList.add(p.getCode());
            }
        }

        ListOfficialPestAdapter.OnItemClickListener listener = new ListOfficialPestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Pest item) {
                CircleImageView pictoView = (CircleImageView) view.findViewById(R.id.item_picture);
                ImageView checkedView = (ImageView) view.findViewById(R.id.checked_picto);

                // Screen density turns the 3 dp border into pixels, so at density 2.0 a selected
                // pest gets a 6 px border.
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (selectedPestCodes.contains(item.getCode())) {
                    // A selected pest can be unchecked only if it has no recorded responses; if
                    // its code is a key in responsesByPestCode it stays selected and a toast
                    // explains why.
                    if(responsesByPestCode == null || responsesByPestCode.isEmpty() || !responsesByPestCode.containsKey(item.getCode()))
                    {
                        pictoView.setBorderWidth(0);
                        checkedView.setVisibility(View.GONE);
                        selectedPestCodes.remove(item.getCode());
                    }
                    else {
                        Toast.makeText(mContext, getString(R.string.official_report_cannot_unselect_pest), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    pictoView.setBorderWidth((int) (3 * metrics.density));
                    checkedView.setVisibility(View.VISIBLE);
                    selectedPestCodes.add(item.getCode());
                }
                // The count is refreshed after either branch, including a refused unselect where
                // it stays the same.
                selectedPestsCountTextView.setText(String.valueOf(selectedPestCodes.size()));
            }
        };

        // The adapter gets the listed pests, the click listener, the crop, the stage and the
        // selection list.
        ListOfficialPestAdapter adapter = new ListOfficialPestAdapter(mContext, pests, listener, (this.parcel!= null)?this.parcel.getCropCode():currentClusterDTO.getCropCode(), stageCode, selectedPestCodes);
        pestList.setAdapter(adapter);
    }

    public void onOtherPestsClick() {
        Intent intent = new Intent(mContext, SearchPestActivity_.class);
        // Without a parcel, the cluster's crop code is read from the activity at click time.
        intent.putExtra("cropCode", (this.parcel != null) ? this.parcel.getCropCode() : ((OfficialReportConfigurationActivity) getActivity()).getClusterDTO().getCropCode());
        intent.putExtra("isOfficialReport", true);
        intent.putExtra("ignorePestList", ignorePestList);
        // The result comes back through onActivityResult with the request code OTHERS_PESTS.
        startActivityForResult(intent, OTHERS_PESTS);
    }

    /**
     * Only a RESULT_OK result changes anything: the chosen pest is excluded from later searches,
     * appended to the list and selected, and the list is redrawn. A cancelled search leaves
     * everything as it was.
     */
    void onOtherPestSelected(int resultCode, String pestCode) {
        if (resultCode == Activity.RESULT_OK) {
            ignorePestList.add(pestCode);
            Pest pest = pestService.findByCode(pestCode);
            pests.add(pest);
            selectedPestCodes.add(pest.getCode());
            selectedPestsCountTextView.setText(String.valueOf(selectedPestCodes.size()));
            pestList.getAdapter().notifyDataSetChanged();
        }
    }

    public void onStartReportClick() {
        // Nothing starts without at least one selected pest; otherwise a toast asks for one.
        if (!selectedPestCodes.isEmpty()) {
            Bundle bundleAnalytics = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CLUSTER_PESTS_SELECTED, bundleAnalytics);
            // With recorded responses, progress is saved first and the count of answered pests
            // picks the next screen; without them, progress is saved with no responses and the
            // protocol opens at zero answers.
            if(responsesByPestCode!=null)
            {
                ((OfficialReportConfigurationActivity)getActivity()).saveProgress(stageCode, selectedPestCodes, responsesByPestCode);
                int nbResponses = 0;
                // Counts selected pests with a non-null entry: with A and B selected and only A
                // answered, nbResponses is 1, which is less than 2, so the protocol opens with
                // that count.
                for(String pestcode:selectedPestCodes)
                {
                    if(responsesByPestCode.get(pestcode)!=null)
                    {
                        nbResponses++;
                    }
                }

                // When every selected pest has answers, the flow goes straight to the cluster
                // summary.
                if(nbResponses == selectedPestCodes.size())
                {
                    ((OfficialReportConfigurationActivity)getActivity()).sumUpCluster(stageCode, responsesByPestCode, ((OfficialReportConfigurationActivity)mContext).getComment());
                }
                else
                {
                    ((OfficialReportConfigurationActivity)getActivity()).displayProtocol(stageCode, selectedPestCodes, responsesByPestCode, nbResponses, false);
                }
            }
            else
            {
                ((OfficialReportConfigurationActivity)getActivity()).saveProgress(stageCode, selectedPestCodes, null);
                ((OfficialReportConfigurationActivity)getActivity()).displayProtocol(stageCode, selectedPestCodes, null, 0, false);
            }
        } else {
            Toast.makeText(mContext, getString(R.string.official_report_no_pest_selected), Toast.LENGTH_LONG).show();
        }
    }

    public void emptySelectedPests()
    {
        // Clears the selection in place, rebuilds the search exclusions from the listed pests,
        // and resets the displayed count to 0.
        selectedPestCodes.clear();
        ignorePestList = new ArrayList<>();
        if (pests != null) {
            for (Pest p : pests) {
                ignorePestList.add(p.getCode());
            }
        }
        selectedPestsCountTextView.setText(String.valueOf(selectedPestCodes.size()));
        // The adapter is absent when setupRecyclerView returned early, hence the null check.
        if (pestList.getAdapter() != null) {
            pestList.getAdapter().notifyDataSetChanged();
        }
    }
}
