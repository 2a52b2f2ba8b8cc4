/*
 * Shows the summary step of an official report: a list of observations with their responses per
 * pest, and the report comment. The fragment depends on its host being an
 * OfficialReportConfigurationActivity. It reads the parcel, cluster and comment from that
 * activity, and every button and row click calls back into it with the stage code and responses.
 * When the list already has an adapter, setupRecyclerView pushes the new data into it instead of
 * building a new one, so the method can be called again to refresh the list.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.adapter.ListOfficialPestResponseAdapter;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.PestService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

@EFragment(R.layout.fragment_official_report_synthesis)
public class OfficialReportSynthesisFragment extends Fragment {

    @ViewById(R.id.pestList)
    RecyclerView pestList;

    @ViewById(R.id.selected_pests_hint)
    TextView selectedPestsCountTextView;

    @ViewById(R.id.report_comment_content)
    TextView commentTextView;

 /**
  * Not an argument; it is taken from the host activity on each call to setupRecyclerView.
  */
 UserParcel parcel;

    @FragmentArg("stage_code")
 String stageCode;

    /**
     * A LinkedHashMap keeps insertion order, so the click handler visits the pest codes in the
     * order they were added.
     */
    @FragmentArg("responses_by_pest_code")
    LinkedHashMap<String, ArrayList<String>> responsesByPestCode;

    @FragmentArg
    ArrayList<ObservationDTO> observations;

    ObservationClusterDTO currentClusterDTO;


    Context mContext;

    PestService pestService;

    @AfterViews
    void init() {
        mContext = getActivity();
        pestService = PestService.getInstance(mContext);
        setupRecyclerView();

    }

    public void setupRecyclerView() {


        // Casting mContext requires the host to be OfficialReportConfigurationActivity; any other
        // host throws ClassCastException.
        parcel = ((OfficialReportConfigurationActivity)mContext).getReportParcel();
        currentClusterDTO = ((OfficialReportConfigurationActivity)mContext).getClusterDTO();


        Bundle arguments = getArguments();
        // Unlike the question fragment, any non-null argument here replaces the field, even one
        // already injected.
        if (arguments != null) {

            if (arguments.getString("stage_code") != null) {
                this.stageCode = arguments.getString("stage_code");
            }
            if (arguments.getSerializable("responses_by_pest_code") != null) {
                this.responsesByPestCode = (LinkedHashMap) arguments.getSerializable("responses_by_pest_code");
            }
            if (arguments.getSerializable("observations") != null) {
                this.observations = (ArrayList<ObservationDTO>) arguments.getSerializable("observations");
            }

        }

        // All three values are needed; if any is missing, the method returns before the list and
        // the comment text are set up.
        if (this.stageCode == null || this.responsesByPestCode == null || this.observations == null) {
            return;
        }

        // Reuse the existing adapter with the new data when the list is already set up
        if (pestList.getAdapter() != null) {
            ListOfficialPestResponseAdapter adapter = ((ListOfficialPestResponseAdapter)pestList.getAdapter());
            // The adapter receives the new observations and responses, and notifyDataSetChanged
            // rebinds every row.
            adapter.updateDatasetAndResponses(observations, responsesByPestCode);
            adapter.notifyDataSetChanged();
        } else {


        pestList.setHasFixedSize(true);
        pestList.setItemViewCacheSize(20);
        pestList.setDrawingCacheEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        pestList.setLayoutManager(layoutManager);

        ListOfficialPestResponseAdapter.OnItemClickListener onItemClickListener =
                new ListOfficialPestResponseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ObservationDTO observationDTO, int position) {

                        // Only keys that PestService can resolve are forwarded. For example, keys
                        // {A, B}, where B has no Pest, give [A]. The code added is the one the
                        // Pest entity returns.
                        ArrayList<String> selectedPestCodes = new ArrayList<>();
                        Iterator it = responsesByPestCode.keySet().iterator();
                        while (it.hasNext())
                        {
                            String key = (String) it.next();
                            Pest pest = pestService.findByCode(key);
                            if (pest != null) {
                                selectedPestCodes.add(pest.getCode());
                            }
                        }

                        ((OfficialReportConfigurationActivity)getActivity()).displayProtocol(stageCode, selectedPestCodes, responsesByPestCode, position, true);
                    }
                };

            pestList.setAdapter(new ListOfficialPestResponseAdapter(mContext, observations, onItemClickListener, responsesByPestCode));
        }

        // The comment is read from the activity on each setup, so a comment edited there appears
        // after the next refresh.
        String comment = ((OfficialReportConfigurationActivity)mContext).getComment();
        // If no comment is set, the official_report_no_comment string is shown.
        commentTextView.setText(comment != null ? comment : mContext.getString(R.string.official_report_no_comment));
    }

    /**
     * The current stage and responses are sent back so that the pest selection screen can start
     * from them.
     */
    @Click(R.id.other_pests)
    public void onOtherPestsClick() {
        ((OfficialReportConfigurationActivity)getActivity()).displayPests(stageCode, responsesByPestCode);
    }

    /**
     * Saving is delegated entirely to the host activity.
     */
    @Click(R.id.send_report)
    public void onSendReportClick() {
        ((OfficialReportConfigurationActivity)getActivity()).saveObservationCluster();
    }

    /**
     * The responses are passed along with the stage so that the activity can return to this
     * summary after the comment is edited.
     */
    @Click(R.id.comment_content)
    public void onEditCommentClick() {
        ((OfficialReportConfigurationActivity)getActivity()).addComment(stageCode, responsesByPestCode, true);
    }

}
