/*
 * Dialog summarizing a course program. It splits the program's contents into mandatory and
 * optional entries and shows each group in its own vertical RecyclerView. init sets an untitled,
 * transparent window, then sorts and sets up both lists in that order, because the setup reads the
 * lists that the sort fills. The optional header and list are hidden when there are no optional
 * entries. courseProgram and the view fields must be set before init runs, and close simply
 * dismisses.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.adapter.ListGrowthStageCourseResumeAdapter;
import com.melrera.companion.dto.CourseProgramContentDTO;
import com.melrera.companion.dto.CourseProgramDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CustomGrowthStageCourseResumeDialog extends DialogFragment {

    private Context mContext;
    /**
     * Created at construction, so the setup methods never see null lists, even when courseProgram
     * is missing.
     */
    private List<CourseProgramContentDTO> mandatoryPrograms = new ArrayList<CourseProgramContentDTO>();
    private List<CourseProgramContentDTO> optionalPrograms = new ArrayList<CourseProgramContentDTO>();
    /**
     * Each setup method reassigns this with a new manager, so each RecyclerView gets its own
     * layout manager.
     */
    private LinearLayoutManager llm;

    CourseProgramDTO courseProgram;

    FloatingActionButton closeBtn;

    RecyclerView mandatoryList;

    TextView optionalSurveillance;

    RecyclerView optionalList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    void init(){
        this.mContext = this.getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.sortMandatoryAndOptional();
        this.setupMandatoryList();
        this.setupOptionalList();
    }

    public void sortMandatoryAndOptional(){
        // With a null courseProgram both lists keep their contents, which are empty at first. The
        // mandatory list is then left unconfigured and the optional section is hidden.
        if(this.courseProgram != null){
            // Clearing first stops repeated calls from duplicating entries.
            this.mandatoryPrograms.clear();
            this.optionalPrograms.clear();
            for (CourseProgramContentDTO courseProgramContentDTO : this.courseProgram.getContents()){
                // For example, contents [A mandatory, B optional, C mandatory] give mandatory [A,
                // C] and optional [B], with order kept.
                if(courseProgramContentDTO.isMandatory()){
                    this.mandatoryPrograms.add(courseProgramContentDTO);
                }else{
                    this.optionalPrograms.add(courseProgramContentDTO);
                }
            }
        }
    }

    public void setupMandatoryList(){
        // An empty mandatory group leaves the list without a layout manager or adapter, and its
        // visibility is left unchanged.
        if(this.mandatoryPrograms != null && mandatoryPrograms.size() > 0){
            // Nested scrolling is disabled and the list size is declared fixed. Up to 20
            // off-screen item views are kept in cache.
            ViewCompat.setNestedScrollingEnabled(this.mandatoryList, false);
            this.mandatoryList.setHasFixedSize(true);
            this.mandatoryList.setItemViewCacheSize(20);
            this.mandatoryList.setDrawingCacheEnabled(true);
            this.mandatoryList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            this.llm = new LinearLayoutManager(this.mContext);
            this.llm.setOrientation(LinearLayoutManager.VERTICAL);
            this.mandatoryList.setLayoutManager(this.llm);
            ListGrowthStageCourseResumeAdapter mandatoryAdapter = new ListGrowthStageCourseResumeAdapter(this.mContext, this.mandatoryPrograms);
            this.mandatoryList.setAdapter(mandatoryAdapter);
        }
    }

    public void setupOptionalList(){
        if(this.optionalPrograms != null && this.optionalPrograms.size() > 0){
            // Header and list are both set visible so that an earlier GONE is undone.
            this.optionalSurveillance.setVisibility(View.VISIBLE);
            this.optionalList.setVisibility(View.VISIBLE);
            ViewCompat.setNestedScrollingEnabled(this.optionalList, false);
            this.optionalList.setHasFixedSize(true);
            this.optionalList.setItemViewCacheSize(20);
            this.optionalList.setDrawingCacheEnabled(true);
            this.optionalList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            this.llm = new LinearLayoutManager(this.mContext);
            this.llm.setOrientation(LinearLayoutManager.VERTICAL);
            this.optionalList.setLayoutManager(this.llm);
            ListGrowthStageCourseResumeAdapter optionalAdapter = new ListGrowthStageCourseResumeAdapter(this.mContext, this.optionalPrograms);
            this.optionalList.setAdapter(optionalAdapter);
        }else{
            // The header is hidden along with the list, so no empty section title shows.
            this.optionalSurveillance.setVisibility(View.GONE);
            this.optionalList.setVisibility(View.GONE);
        }
    }

    public void close(){
        this.dismiss();
    }
}
