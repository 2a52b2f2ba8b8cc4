/*
 * Shows one activity entry as a detail screen. init() sets the action bar title and, when an
 * activity is present, calls configure() to fill the sender line, type icon, title, description,
 * up to two link buttons and an optional image. Opening an unread entry calls declareAsOpened,
 * which reports the entry to the webservice and, on success, stores the returned DTO and lowers
 * the shared unread count. The buttons open their URLs with an ACTION_VIEW Intent, and
 * onBackPressed returns the current activity to the caller as a RESULT_OK result.
 * ActivityDetailActivity_ assigns the views and the activity before init() runs.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.InAppMessageDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityDetailActivity extends AppCompatActivity {

    Context mContext;
    WebserviceService webserviceService;

    // Data
    ActivityDTO activity;
    /**
     * In-app message of the activity, set in init(). The goTo methods check it for null because it
     * stays unset when no activity was passed.
     */
    InAppMessageDTO msg;

    // UI
    ImageView background;
    TextView sender;
    ImageView picture;
    CircleImageView typePicto;
    TextView title;
    TextView description;
    LinearLayout actionsContainer;
    TextView action1;
    TextView action2;


    void init() {
        mContext = this;

        webserviceService = WebserviceService.getInstance(mContext);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // Whenever activity is non-null, both branches of the switch below overwrite this
            // first title.
            if (activity != null) {
                getSupportActionBar().setTitle(activity.getTitle());
            }
            if (activity != null) {
                msg = activity.getInAppMessageDTO();

                // Type INAPPMESSAGE takes its title from the message; any other type gets the
                // generic in-app message string. configure() runs only when an activity exists,
                // because it dereferences both activity and msg.
                switch (activity.getType()) {
                    case "INAPPMESSAGE" : {
                        getSupportActionBar().setTitle(msg.getTitle());
                        break;
                    }
                    default : { getSupportActionBar().setTitle(getString(R.string.activities_type_inapp_message));}
                }
                configure();
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }


    void configure() {
        // The sender line is formatted from the creation date, the creation time and a default
        // sender string, in that argument order.
        sender.setText(String.format(mContext.getString(R.string.consult_activity_detail_sender),
                DateUtils.dateToStringDDMMYYYY_FR(activity.getCreationDate()),
                DateUtils.dateToStringHHmm(activity.getCreationDate()),
                mContext.getString(R.string.consult_activity_detail_default_sender)
        ));

        // Both branches set the same unread icon, so the type does not change the picture.
        switch (activity.getType()) {
            case "INAPPMESSAGE" : {
                typePicto.setImageDrawable(getResources().getDrawable(R.drawable.ic_activity_new_unread));
                break;
            }
            default : {typePicto.setImageDrawable(getResources().getDrawable(R.drawable.ic_activity_new_unread));}
        }

        title.setText(msg.getTitle());

        description.setText(msg.getDescription());

        // A button is shown only when both its name and its URL are non-null; a name without a URL
        // still sets the text but leaves the button gone.
        if (msg.getBtnName1() != null) {
            action1.setText(msg.getBtnName1());
            if (msg.getBtnUrl1() != null)
                action1.setVisibility(View.VISIBLE);
            else
                action1.setVisibility(View.GONE);
        } else {
            action1.setVisibility(View.GONE);
        }

        if (msg.getBtnName2() != null) {
            action2.setText(msg.getBtnName2());
            if (msg.getBtnUrl2() != null)
                action2.setVisibility(View.VISIBLE);
            else
                action2.setVisibility(View.GONE);
        } else {
            action2.setVisibility(View.GONE);
        }
        // The container is hidden when neither button is visible. For example, name1 set with url1
        // null and name2 null gives GONE.
        actionsContainer.setVisibility(action1.getVisibility() == View.VISIBLE || action2.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        boolean visiblePicture = msg.getImage() != null;
        if (visiblePicture) {
            picture.setVisibility(View.VISIBLE);
            // The image URL is BASE_URL followed by /Upload/InAppMessages/ and the image name. On
            // a load error the picture is hidden and the background shown instead; success leaves
            // the picture as it is.
            Picasso.get().load(Uri.parse(ApplicationContext.BASE_URL + "/Upload/InAppMessages/" + msg.getImage())).into(picture, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    picture.setVisibility(View.GONE);
                    background.setVisibility(View.VISIBLE);
                }
            });
            background.setVisibility(View.GONE);
        } else {
            picture.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
        }

        // Only unopened entries are reported, so reopening a read entry makes no network call.
        if (!activity.getOpened()) {
            declareAsOpened();
        }
    }

    void goToAction1Url() {
        // A null or empty URL does nothing. Any exception from building or starting the Intent,
        // such as no app handling the scheme, is logged and the screen stays open.
        if (msg != null && msg.getBtnUrl1() != null && !"".equals(msg.getBtnUrl1())) {
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(msg.getBtnUrl1()));
                // Lien non web : éviter de lancer une synchro
                if (!msg.getBtnUrl1().contains("http"))
                    ApplicationContext.skipSyncro = true;
                startActivity( browse );
            } catch (Exception e) {
                Log.e("Companion", e.getMessage());
            }
        }
    }

    /**
     * Same flow as goToAction1Url, applied to the second button's URL.
     */
    void goToAction2Url() {
        if (msg != null && msg.getBtnUrl2() != null && !"".equals(msg.getBtnUrl2())) {
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(msg.getBtnUrl2()));
                // Lien non web : éviter de lancer une synchro
                if (!msg.getBtnUrl2().contains("http"))
                    ApplicationContext.skipSyncro = true;
                startActivity( browse );
            } catch (Exception e) {
                Log.e("Companion", e.getMessage());
            }
        }
    }

    void declareAsOpened() {
        // Without a network nothing is sent, and getOpened() stays false on this DTO.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.markActivityAsRead(activity.getUserId(), activity.getId(), activity.getType(), new WebserviceService.CustomCallback<ActivityDTO>() {

                    @Override
                    public void onSuccess(ActivityDTO returnObject) {
                        // The returned DTO replaces both the field and the Intent extra, so
                        // onBackPressed and any later read of getIntent() see the opened state.
                        activity = returnObject;
                        getIntent().putExtra("activity", returnObject);
                        // The counter change and badge refresh run on the UI thread. The count is
                        // floored at zero: 3 becomes 2, and 0 stays 0.
                        ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Décrémentation du nb d'activités non lues
                                ApplicationContext.COUNT_ACTIVITIES_NOT_READ = ApplicationContext.COUNT_ACTIVITIES_NOT_READ > 0 ? ApplicationContext.COUNT_ACTIVITIES_NOT_READ - 1 : 0;
                                // Mise à jour notifications
                                HomeActivity.updateBadgeNotifMenu();
                            }
                        });
                    }

                    // Failures are ignored, so the entry stays unopened locally.
                    @Override
                    public void onFail(int errorCodeOrMessage) {
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mise à jour de l'activité (pour mise à jour de la liste en amont)
        Intent intent = new Intent();

        // ActivitiesActivity_.onActivityResult reads the activity under this same key. The refresh
        // and point-creation keys it also reads are not put here, so they arrive there as null.
        intent.putExtra(ActivitiesActivity_.READ_ACTIVITY_EXTRA, activity);
        intent.putExtra("refreshList", false);

        setResult (RESULT_OK, intent);
        finish();
    }

}
