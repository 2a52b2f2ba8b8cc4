/*
 * Shows a full-screen dialog that cannot be cancelled, where the user picks which crops to follow
 * for the weekly program and whether to be notified about it. init lists the crop codes from
 * availableCourses through AvailableCoursesAdapter and sets up the notification switch from the
 * stored connected user. validate saves the selected codes to farmerPreferences, logs an analytics
 * event and sends the user to WebserviceService. On success, updateCourses either dismisses the
 * dialog and refreshes WeeklyProgramActivity or finishes the activity when no crop is saved. On
 * failure, handleError flags the data for synchronization and closes.
 */
package com.melrera.companion.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.WeeklyProgramActivity;
import com.melrera.companion.adapter.AvailableCoursesAdapter;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomConfigureMonitoringCourses extends DialogFragment {

    RecyclerView coursesList;

    /**
     * When true, a failed save finishes the activity instead of only dismissing the dialog.
     */
    boolean firstConfiguration;

    boolean isNotifiedWeeklyProgram;

    /**
     * Crop codes in one string, optionally in square brackets and separated by commas, e.g. "[A,
     * B]"; when null or empty, the list gets no adapter.
     */
    String availableCourses;

    SwitchCompat monitoringNotificationToggle;

    Button validateBtn;

    LinearLayout layoutNotif;

    private Context mContext;

    /**
     * Loaded in init; the switch writes its notification flag here, and validate sends this same
     * object to the server.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    void init() {
        mContext = getActivity();

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog; the key listener below gives BACK its own
        // handling.
        this.setCancelable(false);

        // BACK key finishes the activity instead of only closing the dialog
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release triggers goBack, so one press finishes the activity once.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    goBack();

                    return true;
                }
                return false;

            }
        });

        if (this.availableCourses != null && this.availableCourses.length() > 0) {
            setupRecyclerView();
        }

        // Looked up by the connected user's id; when none is found, the switch keeps its layout
        // state and gets no listener.
        user = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
        if (user != null) {
            isNotifiedWeeklyProgram = user.isNotifiedWeeklyProgram();

            // Weekly notifications can be chosen only while the user's general notifications are
            // on; otherwise the switch is shown off and disabled.
            if (user.isNotified()) {
                monitoringNotificationToggle.setEnabled(true);
                monitoringNotificationToggle.setChecked(user.isNotifiedWeeklyProgram());
            } else {
                monitoringNotificationToggle.setEnabled(false);
                monitoringNotificationToggle.setChecked(false);
            }
            monitoringNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes only the in-memory user; the change is sent when validate calls
                    // updateUser.
                    user.setNotifiedWeeklyProgram(monitoringNotificationToggle.isChecked());
                }
            });

            // The switch is blocked from focus and clicks, and a tap on the surrounding row shows
            // a toast explaining why it is disabled.
            if (!monitoringNotificationToggle.isEnabled()) {
                layoutNotif.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                monitoringNotificationToggle.setClickable(false);
                layoutNotif.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(mContext, R.string.configure_monitoring_dialog_notif_disabled_click, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    void setupRecyclerView() {
        coursesList.setHasFixedSize(true);
        coursesList.setItemViewCacheSize(20);
        coursesList.setDrawingCacheEnabled(true);
        coursesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        coursesList.setLayoutManager(llm);

        // Strips brackets and splits on commas, e.g. "[A, B]" gives "A" and " B", which are
        // trimmed below.
        List<String> userCourses = Arrays.asList(this.availableCourses.toString().replaceAll("[\\[\\]]", "").split(","));

        if (userCourses.size() > 0) {
            // Cap the list height when there are more than four courses
            if (userCourses.size() > 4) {
                ViewGroup.LayoutParams lp = coursesList.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Converts 168 dp to pixels, e.g. 504 px at density 3.0, rounded up.
                float height = 168 * displayMetrics.density;
                lp.height = (int) Math.ceil(height);
                coursesList.setLayoutParams(lp);
            }
            CropService cropService = CropService.getInstance(mContext);
            List<Crop> courses = new ArrayList<>();
            for (String course : userCourses) {
                // Each code is looked up locally, and whatever findByCode returns is added as is,
                // one entry per code.
                Crop crop = cropService.findByCode(course.trim());
                courses.add(crop);
            }

            AvailableCoursesAdapter adapter = new AvailableCoursesAdapter(mContext, courses, ApplicationContext.isFirstWeeklyProgramAccess);
            coursesList.setAdapter(adapter);
        }
    }

    void goBack() {
        if (getActivity() != null)
            getActivity().finish();
    }

    public void validate() {
        // Cleared before anything else, so it stays false even when the save below fails.
        ApplicationContext.isFirstWeeklyProgramAccess = false;
        final List<Crop> selectedCourses = ((AvailableCoursesAdapter) this.coursesList.getAdapter()).getSubscribedCourses();
        // A set, so duplicate crop codes collapse into one.
        Set<String> userCourses = new HashSet<>();
        if (selectedCourses != null) {
            for (Crop crop : selectedCourses) {
                userCourses.add(crop.getCode());
            }
        }
        if (selectedCourses == null || selectedCourses.size() == 0) {
            Bundle bundle = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_ACCEPT_WITHOUT_CROP, bundle);
        }
        else {
            Bundle bundle = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.WEEKLY_PROGRAM_ACCEPT_WITH_CROP, bundle);
        }

        // Stored locally before any network call, so the chosen crops persist even when the update
        // fails.
        ApplicationContext.farmerPreferences.edit().userCourses().put(userCourses).apply();

        // With no connected user, nothing more happens and the dialog stays open after the
        // preferences are saved.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                try {
                    WebserviceService.getInstance(mContext).updateUser(user, new WebserviceService.UserCallback() {
                        @Override
                        public void onSuccess(User userResp) {
                            updateCourses();
                        }

                        @Override
                        public void onFail(final int resultCode, Boolean retry) {
                            // Only 401 and 403 log out; any other failure flags the data for a
                            // later sync through handleError.
                            if (resultCode == 401 || resultCode == 403) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                    }
                                });
                            } else {
                                handleError();
                            }
                        }
                    });
                } catch(NetworkException e) {
                    // A NetworkException thrown while starting the request is handled like a
                    // failed response.
                    Log.e("configureCourses", "close: cannot update user with new params");
                    handleError();
                }
            } else {
                handleError();
            }
        }
    }

    void updateCourses() {
        // Reads back the saved codes, defaulting to an empty set, e.g. two saved codes close the
        // dialog and reload the program, while none finishes the activity.
        Integer coursesSize = ApplicationContext.farmerPreferences.userCourses().getOr(new HashSet<>()).size();
        if (coursesSize > 0) {
            this.dismiss();
            if (getActivity() instanceof WeeklyProgramActivity) {
                ((WeeklyProgramActivity) getActivity()).updateCourses();
            }
        } else {
            goBack();
        }
    }

    void handleError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Flags the pending changes for a later synchronization before closing.
                ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
                if (firstConfiguration) {
                    goBack();
                } else {
                    dismiss();
                }
            }
        });
    }
}
