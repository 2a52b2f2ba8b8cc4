/*
 * Subclass that supplies the runtime wiring for HomeActivity. Before super.onCreate it creates the
 * preferences, registers for view changes and copies the intent extras into fields. After
 * setContentView, onViewChanged finds the drawer, header and button views, attaches click handlers
 * to those present, and calls init. Extras are re-read on every setIntent. onActivityResult
 * dispatches by request code to the parent's return handlers. Several parent methods are re-routed
 * onto the UI thread or BackgroundExecutor. IntentBuilder_ offers typed setters for the four
 * extras that injectExtras_ reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.InAppMessageDTO;
import com.melrera.companion.dto.ObservationClusterDTO;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_
    extends HomeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent and result extra keys. Elsewhere in this class each key appears as a matching string
     * literal rather than through its constant, so renaming a key means changing both places.
     */
    public static final String HAS_JUST_LOGGED_EXTRA = "hasJustLogged";
    public static final String IS_ON_POINT_CREATION_EXTRA = "isOnPointCreation";
    public static final String REDIRECT_TARGET_EXTRA = "redirectTarget";
    public static final String REDIRECT_TARGET_ID_EXTRA = "redirectTargetId";
    public static final String REFRESH_FROM_DISCOVER_MODE_EXTRA = "refreshFromDiscoverMode";
    public static final String REFRESH_LIST_EXTRA = "refreshList";
    public static final String REFRESH_UNREAD_COUNT_EXTRA = "refreshUnreadCount";
    public static final String RESULT_CLUSTER_EXTRA = "resultCluster";
    public static final String WEEKLY_PROGRAM_CROP_CODE_EXTRA = "weeklyProgramCropCode";
    public static final String WEEKLY_PROGRAM_PEST_CODE_EXTRA = "weeklyProgramPestCode";
    /**
     * Receives view-change notifications while this instance's notifier is installed, and is fired
     * on every setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around init_ and super.onCreate, so registrations reach this instance's
        // notifier. The previous notifier is restored before the layout is set, and setting the
        // layout leads on to onViewChanged and init.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_home);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are copied before super.onCreate, so the fields already hold the intent's values
        // when the parent's onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static HomeActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new HomeActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Each field becomes null if its id is missing from the layout, and the listener for that view
     * is then skipped. profilePicture and username share goToUserProfile. cgu and privacy both
     * call redirectToBrowser with the clicked view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        profilePicture = ((CircleImageView) hasViews.internalFindViewById(R.id.profile_picture));
        username = ((TextView) hasViews.internalFindViewById(R.id.username));
        signup_btn = ((Button) hasViews.internalFindViewById(R.id.signup_btn));
        modulesList = ((ListView) hasViews.internalFindViewById(R.id.modules_list));
        signinBtn = ((Button) hasViews.internalFindViewById(R.id.signin_btn));
        unregisteredUserPrefs = ((LinearLayout) hasViews.internalFindViewById(R.id.unregisteredUserPrefs));
        mycrops_btn = ((Button) hasViews.internalFindViewById(R.id.my_crops_btn));
        myfarm_btn = ((Button) hasViews.internalFindViewById(R.id.my_farm_btn));
        cgu = ((TextView) hasViews.internalFindViewById(R.id.cgu));
        privacy = ((TextView) hasViews.internalFindViewById(R.id.privacy));
        versionNumber = ((TextView) hasViews.internalFindViewById(R.id.version_number));
        userStatusLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.userStatusLayout));
        badgePicto = ((CircleImageView) hasViews.internalFindViewById(R.id.badgePicto));
        badgeName = ((TextView) hasViews.internalFindViewById(R.id.badgeName));
        userScore = ((TextView) hasViews.internalFindViewById(R.id.userScore));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        contentView = ((FrameLayout) hasViews.internalFindViewById(R.id.content));
        // Only a local is needed here, because the invite button gets a click handler but is never
        // stored in a field.
        View view_invite_btn = hasViews.internalFindViewById(R.id.invite_btn);
        if (profilePicture!= null) {
            profilePicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goToUserProfile();
                }

            });
        }
        if (username!= null) {
            username.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goToUserProfile();
                }

            });
        }
        if (signup_btn!= null) {
            signup_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goToSignUpFromDrawer();
                }

            });
        }
        if (mycrops_btn!= null) {
            mycrops_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goToFavoritesCrops();
                }

            });
        }
        if (myfarm_btn!= null) {
            myfarm_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goToFavoriteLocation();
                }

            });
        }
        if (cgu!= null) {
            cgu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    redirectToBrowser(view);
                }

            });
        }
        if (privacy!= null) {
            privacy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    redirectToBrowser(view);
                }

            });
        }
        if (signinBtn!= null) {
            signinBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onSignUpBtnClicked();
                }

            });
        }
        if (view_invite_btn!= null) {
            view_invite_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    askToInviteFriendsFromMenuBtn();
                }

            });
        }
        if (userStatusLayout!= null) {
            userStatusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    goToReporterStatus();
                }

            });
        }
        // Runs after every field and listener is set, so init can use all of the views found
        // above.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The notification item is kept in a field so later code can reach it without searching
        // the menu again.
        menuNotification = menu.findItem(R.id.action_notification);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item's handled state is whatever toggleDrawer returns, and the parent is
            // not consulted for it.
            return toggleDrawer();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A field is assigned only when its key is present, so absent keys leave earlier values
     * untouched. The Boolean extras are read with getSerializable and cast, so a key holding a
     * non-Boolean value throws ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("redirectTarget")) {
                redirectTarget = extras_.getString("redirectTarget");
            }
            if (extras_.containsKey("redirectTargetId")) {
                redirectTargetId = extras_.getString("redirectTargetId");
            }
            if (extras_.containsKey("refreshFromDiscoverMode")) {
                refreshFromDiscoverMode = ((Boolean) extras_.getSerializable("refreshFromDiscoverMode"));
            }
            if (extras_.containsKey("hasJustLogged")) {
                hasJustLogged = ((Boolean) extras_.getSerializable("hasJustLogged"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // After a new intent is set, the fields take its extras. Keys missing from the new intent
        // keep the values they already had.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes not listed are ignored after the parent call. For 100, 7 and 8, a null result or
        // one without extras falls back to an empty Bundle.
        switch (requestCode) {
            case 4:
                onFavoritesCropReturn(resultCode);
                break;
            case 3:
                onFavoriteLocationReturn(resultCode);
                break;
            case 100:
                Bundle extras_ = data != null && data.getExtras()!= null ? data.getExtras(): new Bundle();
                // Boolean values come from getSerializable, so missing keys pass null. With no
                // data, this call receives resultCode, null, null, null, null.
                onActivitiesReturn(resultCode, ((Boolean) extras_.getSerializable("refreshUnreadCount")), ((Boolean) extras_.getSerializable("isOnPointCreation")), extras_.getString("weeklyProgramCropCode"), extras_.getString("weeklyProgramPestCode"));
                break;
            case 7:
                Bundle extras__ = data != null && data.getExtras()!= null ? data.getExtras(): new Bundle();
                // getBoolean defaults to false, unlike case 100. With no data, this call receives
                // resultCode, false, false, null, null.
                onWeeklyProgramActivityReturn(resultCode, extras__.getBoolean("refreshList"), extras__.getBoolean("isOnPointCreation"), extras__.getString("weeklyProgramCropCode"), extras__.getString("weeklyProgramPestCode"));
                break;
            case 8:
                Bundle extras___ = data != null && data.getExtras()!= null ? data.getExtras(): new Bundle();
                // The cluster is null when the key is absent or the result carries no data.
                onOfficialReportReturn(resultCode, ((ObservationClusterDTO) extras___.getSerializable("resultCluster")));
                break;
        }
    }

    /**
     * The next three overrides queue the parent method on the UI thread with no delay, so callers
     * on background threads can update views through them.
     */
    @Override
    void updateCountActivitiesNotRead(final Long countActivitiesNotRead) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.updateCountActivitiesNotRead(countActivitiesNotRead);
            }
        }, 0);
    }

    @Override
    public void fillDrawerHeader() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.fillDrawerHeader();
            }
        }, 0);
    }

    @Override
    void displayInAppMessage(final InAppMessageDTO inappmessage, final Long idActivity, final Long userId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.displayInAppMessage(inappmessage, idActivity, userId);
            }
        }, 0);
    }

    /**
     * The next five overrides run the parent method on BackgroundExecutor. Any Throwable is
     * forwarded to the default uncaught-exception handler.
     */
    @Override
    public void backgroundThread() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeActivity_.super.backgroundThread();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getNetworkSpeed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeActivity_.super.getNetworkSpeed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateUserStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeActivity_.super.updateUserStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void countActivitiesNotRead() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeActivity_.super.countActivitiesNotRead();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void checkInAppMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeActivity_.super.checkInAppMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The typed setters store extras under the keys that injectExtras_ reads, so the target screen
     * receives them on creation.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            // The Fragment is kept so startForResult can deliver results to it. Its activity
            // serves as the intent's context.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is used first, then an Activity context with lastOptions. A non-Activity
            // context is started without a result, and requestCode is ignored.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Read into redirectTarget by injectExtras_ when the activity is created or receives a new
         * intent.
         */
        public HomeActivity_.IntentBuilder_ redirectTarget(String redirectTarget) {
            return super.extra("redirectTarget", redirectTarget);
        }

        public HomeActivity_.IntentBuilder_ redirectTargetId(String redirectTargetId) {
            return super.extra("redirectTargetId", redirectTargetId);
        }

        /**
         * Stored as a Boolean, which injectExtras_ reads back with getSerializable and casts.
         * Passing null stores a null value under the key.
         */
        public HomeActivity_.IntentBuilder_ refreshFromDiscoverMode(Boolean refreshFromDiscoverMode) {
            return super.extra("refreshFromDiscoverMode", refreshFromDiscoverMode);
        }

        public HomeActivity_.IntentBuilder_ hasJustLogged(Boolean hasJustLogged) {
            return super.extra("hasJustLogged", hasJustLogged);
        }

    }

}
