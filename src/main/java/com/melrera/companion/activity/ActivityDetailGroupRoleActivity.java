/*
 * Shows the role a user took on when joining a group, with the intro text, picture and description
 * chosen from the connected user's profession and part of the intro in bold. init sets up the
 * action bar and services, marks the ActivityDTO as read on the server when it is not yet opened,
 * and then fills the views through configure. A successful mark-read replaces the held DTO and
 * lowers the global unread counter. Back navigation returns the DTO to the caller as the result.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

public class ActivityDetailGroupRoleActivity
    extends AppCompatActivity
{

    /**
     * These views and the activity extra are not assigned in this class; they must be set before
     * init runs, since configure writes to picture, title and description.
     */
    ImageView picture;
    TextView title;
    TextView description;
    ActivityDTO activity;
    UserService userService;
    WebserviceService webserviceService;
    Context mContext;

    void init() {
        mContext = this;
        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.activate_expert_mode));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webserviceService = WebserviceService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        // Without an ActivityDTO nothing is marked as read and configure is skipped, so the views
        // keep their layout content.
        if (activity!= null) {
            if (!activity.getOpened()) {
                declareAsOpened();
            }
            configure();
        }
    }

    void configure() {
        User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        String message = "";
        String spannableText = "";
        // The three profession checks are independent; if none matches, message and spannableText
        // stay empty, the contains check below is still true, and the title is set to an empty
        // text.
        if (ApplicationContext.PROFESSION_GROWER.equals(user.getProfession())) {
            message = String.format(getString(R.string.activity_joined_group_as_farmer_intro), user.getFirstname());
            spannableText = getString(R.string.activity_joined_group_as_farmer_intro_index_anchor);
            picture.setImageDrawable(getResources().getDrawable(R.drawable.visuel_accueil_agriculteur));
            description.setText(R.string.activity_joined_group_as_farmer_description);
        }
        if (ApplicationContext.PROFESSION_OTHER.equals(user.getProfession())) {
            message = String.format(getString(R.string.activity_joined_group_as_other_intro), user.getFirstname());
            spannableText = getString(R.string.activity_joined_group_as_other_intro_index_anchor);
            picture.setImageDrawable(getResources().getDrawable(R.drawable.visuel_accueil_agriculteur));
            description.setText(R.string.activity_joined_group_as_farmer_description);
        }
        if (ApplicationContext.PROFESSION_CROP_ADVISOR.equals(user.getProfession())) {
            message = String.format(getString(R.string.activity_joined_group_as_advisor_intro), user.getFirstname());
            spannableText = getString(R.string.activity_joined_group_as_advisor_intro_index_anchor);
            picture.setImageDrawable(getResources().getDrawable(R.drawable.visuel_accueil_conseiller));
            description.setText(R.string.activity_joined_group_as_advisor_description);
        }
        // Show the anchor part of the intro in bold
        if (message.contains(spannableText)) {
            Spannable spannable = new SpannableString(message);
            // Example: message "Hello Ann, welcome" with anchor "welcome" gives startIndex 11 and
            // a bold span from 11 to 18; only the first occurrence is styled.
            int startIndex = message.indexOf(spannableText);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spannable);
        } else {
            title.setText(message);
        }
    }

    void declareAsOpened() {
        // When offline, no request is sent and the held DTO keeps its unread state.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.markActivityAsRead(activity.getUserId(), activity.getId(), activity.getType(), new WebserviceService.CustomCallback<ActivityDTO>() {


                    @Override
                    public void onFail(int errorCode) {
                    }

                    @Override
                    public void onSuccess(final ActivityDTO returnObject) {
                        // A failed request is ignored, so only success replaces the DTO and
                        // touches the counter.
                        activity = returnObject;
                        // Writing the updated DTO back into the intent keeps later reads of its
                        // activity extra in step with the server's copy.
                        getIntent().putExtra("activity", returnObject);
                        runOnUiThread(new Runnable() {


                            @Override
                            public void run() {
                                // The counter and badge are updated on the UI thread, and the
                                // count is floored at zero: 3 becomes 2, while 0 stays 0.
                                ApplicationContext.COUNT_ACTIVITIES_NOT_READ = (ApplicationContext.COUNT_ACTIVITIES_NOT_READ > 0)?(ApplicationContext.COUNT_ACTIVITIES_NOT_READ - 1):(0);
                                HomeActivity.updateBadgeNotifMenu();
                            }

                        });
                    }

                }
                );
            } catch (NetworkException e) {
                // A NetworkException is only printed; no retry is scheduled.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        // The caller receives under readActivity the server's updated copy once mark-read has
        // succeeded, or else the DTO as received; refreshList is always false.
        mIntent.putExtra("readActivity", activity);
        mIntent.putExtra("refreshList", false);
        setResult(RESULT_OK, mIntent);
        finish();
    }

}
