/*
 * Shows one weekly course, passed in as a CourseWeeklyDTO: a header with the crop picture and
 * name, and a list of the course's growth-stage programs. The subclass sets course and the view
 * fields and then calls init. init logs an analytics event and, on timed delays, shows a progress
 * dialog, fills the header and builds the list. Tapping a program that has contents opens a resume
 * dialog for it. The progress dialog is created once and reused, and onDestroy removes pending
 * delayed work so it cannot reach the views after teardown.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListCourseGrowthstagesAdapter;
import com.melrera.companion.components.CustomGrowthStageCourseResumeDialog;
import com.melrera.companion.components.CustomGrowthStageCourseResumeDialog_;
import com.melrera.companion.dto.CourseProgramDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.service.WeeklyCourseService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.LoaderUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MonitoringCourseActivity extends AppCompatActivity {

    private final String TAG = "Monitoring Course";

    private LinearLayoutManager llm;

    private WeeklyCourseService weeklyCourseService;

    /**
     * Must be set before init's delayed steps run, because fillHeader and setupRecyclerView both
     * read course.getCourse().
     */
    CourseWeeklyDTO course;

    private Context mContext;

    NestedScrollView scrollView;

    CircleImageView cropPicto;

    TextView cropName;

    RecyclerView growthstagesList;

    ProgressDialog mProgressDialog;

    /**
     * Holds both delayed runnables so that onDestroy can remove them in one call.
     */
    private Handler mHandler;

    /**
     * Expects course and every view field to be set already, since the delayed steps read them.
     * The analytics event is logged at once, before either delay fires.
     */
    void init(){

        mContext = this;

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.monitoring_course_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Two chained delays: the progress dialog appears 200 ms after init, and the header and
        // list are built 500 ms after that, so content shows about 700 ms in. Both delays use a
        // Handler on the current thread's looper, which is the UI thread when init runs from setContentView.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {

                showProgressDialog();
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        fillHeader();
                        setupRecyclerView();
                    }
                }, 500);
            }
        }, 200);

        Bundle params = new Bundle();
        // The event carries only its name; the Bundle is empty.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_PROGRESSION_SHOW, params);
    }

    /**
     * DefaultImageUtils resolves the picture path from the crop image name, and Picasso loads it
     * into the round view without its fade-in.
     */
    private void fillHeader(){
        String imgPathCrop = DefaultImageUtils.getCropPicturePath(mContext, course.getCourse().getCropImg());
        Picasso.get().load(imgPathCrop).noFade().into(cropPicto);

        cropName.setText(course.getCourse().getCropName());
    }

    /**
     * Runs right after fillHeader in the second delayed step. It ends by dismissing the progress
     * dialog that the first step showed.
     */
    void setupRecyclerView(){

        // Drags on the list are not passed on as nested scroll events.
        ViewCompat.setNestedScrollingEnabled(growthstagesList, false);
        growthstagesList.setHasFixedSize(true);
        // Keeps up to 20 scrolled-off item views ready without binding them again.
        growthstagesList.setItemViewCacheSize(20);
        growthstagesList.setDrawingCacheEnabled(true);
        growthstagesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);


        //Use a linear layout manager
        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        growthstagesList.setLayoutManager(llm);

        // The adapter gets the course's list of programs, and each CourseProgramDTO in it is
        // handed back on click.
        ListCourseGrowthstagesAdapter myAdapter = new ListCourseGrowthstagesAdapter(mContext, course.getCourse().getPrograms());
        myAdapter.setListener(new ListCourseGrowthstagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CourseProgramDTO program) {
                // A program with no contents ignores the tap. With one or more contents, the tap
                // logs the detail event and adds the resume dialog.
                if(program.getContents().size() > 0){
                    Bundle paramsItemClick = new Bundle();
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_PROGRESSION_DETAIL_SHOW, paramsItemClick);

                    CustomGrowthStageCourseResumeDialog customGrowthStageCourseResumeDialog = CustomGrowthStageCourseResumeDialog_.builder()
                            .courseProgram(program)
                            .build();

                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state is saved, instead of throwing; an add made that way is not kept if the
                    // state is restored.
                    getSupportFragmentManager().beginTransaction().add(customGrowthStageCourseResumeDialog, "course_resume").commitAllowingStateLoss();
                }
            }
        });
        growthstagesList.setAdapter(myAdapter);

        // Brings the scroll view back to the top once the list has been filled.
        scrollView.smoothScrollTo(0, 0);

        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Drops both delayed runnables if they have not run yet, so fillHeader and
        // setupRecyclerView do not start on a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Dismissed directly: the subclass's dismissProgressDialog is posted and would run only
        // after the window is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Uses a slide-in-from-left and fade-out animation for the return. The up arrow reaches
        // this method too, through the subclass's menu handling.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * LoaderUtils creates the dialog on first use, and later calls show that same instance again.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
        }

        mProgressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
