/*
 * Shows one crop's weekly program: a header with the crop picture, name and estimated growth
 * stage, then either the list of mandatory observation contents or one of two empty-state panels.
 * init is the entry point and dereferences every view field, so the views, course and cropCode
 * must be assigned before it runs. init filters course contents into mandatoryPrograms, fills the
 * header, then picks the no-program, expired or list state. List clicks and header navigation hand
 * off to the hosting WeeklyProgramActivity's bottom sheets or to the monitoring-course screen.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.MonitoringCourseActivity_;
import com.melrera.companion.activity.WeeklyProgramActivity;
import com.melrera.companion.adapter.ListMandatoryAdapter;
import com.melrera.companion.dto.CourseProgramDTO;
import com.melrera.companion.dto.CourseUserProgramContentDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.service.CropService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeeklyProgramFragment extends Fragment {

  /**
   * Hosting activity captured in init; fillHeader, fillMandatoryList and goToMonitoringCourse read
   * it, so it is null until init has run.
   */
  private Context mContext;
  /**
   * Rebuilt by each init call and handed by reference to the list adapter, so the adapter shows
   * exactly what init selected.
   */
  private List<CourseUserProgramContentDTO> mandatoryPrograms = new ArrayList<>();

  /**
   * When null the fragment has no program to show: the header comes from cropCode and the
   * no-program panel is displayed.
   */
  CourseWeeklyDTO course;

  /**
   * Read only when course is null; if both are set, fillHeader uses the course.
   */
  String cropCode;

  ImageView createObservation;

  LinearLayout cropLayout;

  CircleImageView cropPicto;

  TextView cropName;

  TextView estimatedGrowthStage;

  RecyclerView mandatoryList;

  LinearLayout emptyStateNoProgram;

  LinearLayout emptyStateExpiredProgram;

  ImageView goToMonitoringCourse;

  private LinearLayoutManager llm;

  void init(){
    mContext = getActivity();

    // Hidden by default; only fillMandatoryList makes the list visible, and only when there is
    // something to show.
    mandatoryList.setVisibility(View.GONE);
    ViewCompat.setNestedScrollingEnabled(mandatoryList, false);

    if (course != null) {
      fillHeader();

      emptyStateNoProgram.setVisibility(View.GONE);
      // Cleared first because init runs again whenever the view is recreated, which would
      // otherwise append duplicates.
      mandatoryPrograms.clear();

      // recuperation des contenu mandatory observation pour l'obs list
      for (CourseUserProgramContentDTO programContentDTO : course.getContents()) {
        // Both conditions are required: a non-mandatory OBSERVATION or a mandatory non-observation
        // content is skipped.
        if (programContentDTO.getContent().getActionType().equals("OBSERVATION") && programContentDTO.getContent().isMandatory()) {
          mandatoryPrograms.add(programContentDTO);
        }
      }

      // compareTo(...) > 0 means now is strictly after the expiration date, so the exact
      // expiration instant still counts as active.
      Date date = new Date();

      // The empty check comes before expiry, so an expired course with zero mandatory observations
      // shows the no-program panel, not the expired one.
      if(mandatoryPrograms.size() == 0 ){
        emptyStateNoProgram.setVisibility(View.VISIBLE);
        emptyStateExpiredProgram.setVisibility(View.GONE);
      }
      else if(date.compareTo(course.getExpirationDate()) > 0){
        emptyStateNoProgram.setVisibility(View.GONE);
        emptyStateExpiredProgram.setVisibility(View.VISIBLE);
      }
      else{
        emptyStateNoProgram.setVisibility(View.GONE);
        emptyStateExpiredProgram.setVisibility(View.GONE);
        fillMandatoryList();
      }
    }
    else{
      // Only the no-program panel is touched here; the expired panel keeps whatever visibility the
      // layout gives it.
      fillHeader();
      emptyStateNoProgram.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Chooses the header source: the crop looked up by code when only cropCode is known, otherwise
   * the course's crop image and name; the monitoring-course arrow is shown only in the course
   * case. The growth stage defaults to "-" and is replaced by the stage of a program flagged
   * current for the user; if several are flagged, the last one in the list wins.
   */
  public void fillHeader(){
    String picture = "";
    String name = "";

    if(cropCode != null && course == null){
      Crop crop = CropService.getInstance(mContext).findByCode(cropCode);

      picture = crop.getPicture(); name = crop.getName();

      goToMonitoringCourse.setVisibility(View.GONE);
    }
    else {
      picture = course.getCourse().getCropImg();
      name = course.getCourse().getCropName();

      goToMonitoringCourse.setVisibility(View.VISIBLE);
    }

    Picasso.get()
      .load(DefaultImageUtils.getCropPicturePath(mContext, picture))
      .noFade()
      .into(cropPicto);
    cropName.setText(String.format(getString(R.string.weekly_course_crop_name), name));
    estimatedGrowthStage.setText(String.format(getString(R.string.weekly_program_estimated_growthstage), "-"));

    if(course != null) {
      for (CourseProgramDTO programDTO : course.getCourse().getPrograms()) {
        if (programDTO.isCurrentProgramForUser()) {
          estimatedGrowthStage.setText(String.format(getString(R.string.weekly_program_estimated_growthstage), programDTO.getStageName()));
        }
      }
    }
  }

  /**
   * Lays out the list vertically with fixed size, a 20-view item cache and drawing cache, then
   * attaches an adapter over mandatoryPrograms; with an empty list it just hides the view.
   */
  public void fillMandatoryList(){
    if(mandatoryPrograms != null && mandatoryPrograms.size() > 0) {
      mandatoryList.setVisibility(View.VISIBLE);
      ViewCompat.setNestedScrollingEnabled(mandatoryList, false);

      mandatoryList.setHasFixedSize(true);
      mandatoryList.setItemViewCacheSize(20);
      mandatoryList.setDrawingCacheEnabled(true);
      mandatoryList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

      llm = new LinearLayoutManager(mContext);
      llm.setOrientation(LinearLayoutManager.VERTICAL);
      mandatoryList.setLayoutManager(llm);

      ListMandatoryAdapter adapter = new ListMandatoryAdapter(mContext, mandatoryPrograms);
      adapter.setListener(new ListMandatoryAdapter.OnItemClickListener() {
        @Override
        public void onCardClick(CourseUserProgramContentDTO element) {
          showPestDetails(element);
        }

        // Opens the host's create-observation sheet for this crop and pest and records both codes
        // on the activity; the cast requires the host to be WeeklyProgramActivity.
        @Override
        public void onAddClick(CourseUserProgramContentDTO element) {
          ((WeeklyProgramActivity) getActivity()).createObservationBottomSheetBehavior.show(course.getCourse().getCropCode(), element.getContent().getPestCode());
          ((WeeklyProgramActivity) getActivity()).bottomSheetCropCode = course.getCourse().getCropCode();
          ((WeeklyProgramActivity) getActivity()).bottomSheetPestCode = element.getContent().getPestCode();
        }
      });

      mandatoryList.setAdapter(adapter);
    }
    else{
      mandatoryList.setVisibility(View.GONE);
    }
  }

  /**
   * Does nothing without a course; otherwise passes the whole course as the "course" extra and
   * plays a slide-in transition, which requires mContext to be an Activity.
   */
  void goToMonitoringCourse(){
    if (course != null) {
      Intent intent = new Intent(mContext, MonitoringCourseActivity_.class);
      intent.putExtra("course", course);
      startActivity(intent);
      ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }
  }

  /**
   * Pest codes ALLISOK and OTHER open nothing; any other code logs the pest-info analytics event
   * with an empty bundle, then opens the host's pest detail sheet for the course crop.
   */
  void showPestDetails(CourseUserProgramContentDTO in_pest){
    if(!in_pest.getContent().getPestCode().equals("ALLISOK") && !in_pest.getContent().getPestCode().equals("OTHER")) {

      Bundle bundle = new Bundle();
      ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SHORT_PRESS_PEST_INFO, bundle);

      ((WeeklyProgramActivity) getActivity()).pestDetailBottomSheetBehavior.show(course.getCourse().getCropCode(), in_pest.getContent().getPestCode());
    }
  }

}
