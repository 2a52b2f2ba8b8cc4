/*
 * Subclass of ConsultConnectedUserProfileActivity that binds its view fields, click handlers,
 * menu, intent extras and threading through the AndroidAnnotations runtime. onCreate installs this
 * activity's own OnViewChangedNotifier, registers itself and reads the extras before the parent's
 * onCreate runs, then restores the previous notifier and sets the layout. Each setContentView
 * variant notifies, so onViewChanged looks up every view by id, attaches the click listeners and
 * then calls the parent's init. fillUserProfile is sent to the UI thread and retrieveUserProfile
 * to a background executor. IntentBuilder_ packs the three extras and starts the activity from a
 * Fragment or a Context.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.components.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsultConnectedUserProfileActivity_ extends ConsultConnectedUserProfileActivity implements HasViews, OnViewChangedListener {

/**
 * Notifier owned by this activity; it is the current static notifier only while init_ runs, so the
 * listener registration there binds to it.
 */
private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
public static final String TAB_TO_SHOW_EXTRA = "tabToShow";
public static final String IS_EXPERT_MODE_ACTIVATION_EXTRA = "isExpertModeActivation";
public static final String REDIRECT_TARGET_EXTRA = "redirectTarget";

@Override
public void onCreate(Bundle savedInstanceState) {
// The swap must wrap init_, and the previous notifier comes back after super.onCreate so the
// static notifier is left as it was.
OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
// Extras are injected before super.onCreate, so the parent's onCreate already sees
// isExpertModeActivation, redirectTarget and tabToShow.
init_(savedInstanceState);
super.onCreate(savedInstanceState);
OnViewChangedNotifier.replaceNotifier(previousNotifier);
// This call fires notifyViewChanged, which runs onViewChanged, so views are bound and init is
// called only once the layout exists.
setContentView(R.layout.activity_consult_connected_user_profile);
}

@Override
public <T extends View> T internalFindViewById(int id) {
// Unchecked cast: the type of the field being assigned decides T, so an id bound to another view
// class fails with ClassCastException at that assignment.
return ((T) findViewById(id));
}

private void init_(Bundle savedInstanceState) {
OnViewChangedNotifier.registerOnViewChangedListener(this);
injectExtras_();
}

@Override
public void setContentView(int layoutResID) {
super.setContentView(layoutResID);
// All three setContentView overloads notify, so whichever one is used triggers view binding.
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

public static ConsultConnectedUserProfileActivity_.IntentBuilder_ intent(Context context) {
return new ConsultConnectedUserProfileActivity_.IntentBuilder_(context);
}

public static ConsultConnectedUserProfileActivity_.IntentBuilder_ intent(Fragment supportFragment) {
return new ConsultConnectedUserProfileActivity_.IntentBuilder_(supportFragment);
}

@Override
public void onViewChanged(HasViews hasViews) {
// A lookup yields null when the layout lacks the id; the listeners below are attached only to
// views that were found.
rootView = hasViews.internalFindViewById(R.id.profile_layout_root);
appBarLayout = hasViews.internalFindViewById(R.id.appbar_layout);
fixedToolbar = hasViews.internalFindViewById(R.id.fixed_toolbar);
fixedHeader = hasViews.internalFindViewById(R.id.fixed_header);
fixedProfilePicture = hasViews.internalFindViewById(R.id.fixed_profile_picture);
fixedUsername = hasViews.internalFindViewById(R.id.fixed_username_toolbar);
collapsingToolbarLayout = hasViews.internalFindViewById(R.id.collapsingToolbarLayout);
pictureDependency = hasViews.internalFindViewById(R.id.picture_dependency);
profilePicture = hasViews.internalFindViewById(R.id.profile_picture);
titleContainer = hasViews.internalFindViewById(R.id.title_container);
usernameCollapse = hasViews.internalFindViewById(R.id.username_collapse);
professionCollapse = hasViews.internalFindViewById(R.id.professionCollapse);
userStatusLayout = hasViews.internalFindViewById(R.id.userStatusLayout);
badgePicto = hasViews.internalFindViewById(R.id.badgePicto);
badgeName = hasViews.internalFindViewById(R.id.badgeName);
userScore = hasViews.internalFindViewById(R.id.userScore);
observationsCounterSinceActivation = hasViews.internalFindViewById(R.id.observations_counter_since_activation_collapse);
tabs = hasViews.internalFindViewById(R.id.tabs);
nestedScrollView = hasViews.internalFindViewById(R.id.nested_scrollview);
profileViewpager = hasViews.internalFindViewById(R.id.profile_viewpager);
if (userStatusLayout != null) {
userStatusLayout.setOnClickListener(new View.OnClickListener() {


@Override
public void onClick(View view) {
ConsultConnectedUserProfileActivity_.this.goToReporterStatus();
}


});
}
if (profilePicture != null) {
// The large picture and the collapsed username both open profile edition.
profilePicture.setOnClickListener(new View.OnClickListener() {


@Override
public void onClick(View view) {
ConsultConnectedUserProfileActivity_.this.goToProfileEdition();
}


});
}
if (usernameCollapse != null) {
usernameCollapse.setOnClickListener(new View.OnClickListener() {


@Override
public void onClick(View view) {
ConsultConnectedUserProfileActivity_.this.goToProfileEdition();
}


});
}
// init runs last, after every field is bound and every listener is attached.
init();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
getMenuInflater().inflate(R.menu.menu_profile, menu);
return super.onCreateOptionsMenu(menu);}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
// action_profile opens account settings and the toolbar home button acts as back; both consume the
// event, any other item goes to the parent.
switch (item.getItemId()) {
case R.id.action_profile:
goToAccountSettingsActivity(item);
return true;
case android.R.id.home:
onBackPressed();
return true;
default:
return super.onOptionsItemSelected(item);
}}

private void injectExtras_() {
// Only keys present in the extras overwrite fields, so an absent key keeps the field's current
// value.
Bundle extras_ = getIntent().getExtras();
if (extras_!= null) {
if (extras_.containsKey(IS_EXPERT_MODE_ACTIVATION_EXTRA)) {
// Read back as a Serializable and cast to Boolean, matching the Boolean that
// IntentBuilder_.isExpertModeActivation stores.
isExpertModeActivation = ((Boolean) extras_.getSerializable(IS_EXPERT_MODE_ACTIVATION_EXTRA));
}
if (extras_.containsKey(REDIRECT_TARGET_EXTRA)) {
redirectTarget = extras_.getString(REDIRECT_TARGET_EXTRA);
}
if (extras_.containsKey(TAB_TO_SHOW_EXTRA)) {
tabToShow = extras_.getInt(TAB_TO_SHOW_EXTRA);
}
}
}

@Override
public void setIntent(Intent intent) {
super.setIntent(intent);
// Extras are read again when a new intent replaces the current one, so the fields follow the
// latest intent.
injectExtras_();
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
switch (requestCode) {
// Request code 6 hands the result code to onEditProfileReturn; other codes are left to the parent
// call above.
case 6:
this.onEditProfileReturn(resultCode);
break;
default:
break;
}
}

@Override
void fillUserProfile() {
// Posts the parent's fillUserProfile to the UI thread with no delay, so it can be called from a
// background thread.
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
ConsultConnectedUserProfileActivity_.super.fillUserProfile();
}


}, 0L);
}

@Override
void retrieveUserProfile() {
// Runs the parent's retrieveUserProfile on the background executor; any Throwable is passed to the
// default uncaught-exception handler.
BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


@Override
public void execute() {
try {
ConsultConnectedUserProfileActivity_.super.retrieveUserProfile();
} catch (Throwable e) {
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}


});
}

/**
 * Fluent builder for intents that open this activity; each extra setter returns the builder for
 * chaining.
 */
public static class IntentBuilder_
extends ActivityIntentBuilder<ConsultConnectedUserProfileActivity_.IntentBuilder_> {

private Fragment fragmentSupport_;

public IntentBuilder_(Context context) {
super(context, ConsultConnectedUserProfileActivity_.class);
}

public IntentBuilder_(Fragment fragment) {
// The fragment's host activity serves as context, and the fragment is kept so a result is
// delivered to it.
super(fragment.getActivity(), ConsultConnectedUserProfileActivity_.class);
fragmentSupport_ = fragment;
}

@Override
public PostActivityStarter startForResult(int requestCode) {
// A fragment source wins; otherwise an Activity context starts for result with lastOptions, while
// a plain Context can only startActivity, so requestCode is dropped and no result returns.
if (fragmentSupport_!= null) {
fragmentSupport_.startActivityForResult(intent, requestCode);
} else {
if (context instanceof Activity) {
Activity activity = ((Activity) context);
ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
} else {
context.startActivity(intent);
}
}
return new PostActivityStarter(context);
}

public ConsultConnectedUserProfileActivity_.IntentBuilder_ redirectTarget(String redirectTarget) {
return super.extra(REDIRECT_TARGET_EXTRA, redirectTarget);
}

public ConsultConnectedUserProfileActivity_.IntentBuilder_ isExpertModeActivation(Boolean isExpertModeActivation) {
return super.extra(IS_EXPERT_MODE_ACTIVATION_EXTRA, isExpertModeActivation);
}

public ConsultConnectedUserProfileActivity_.IntentBuilder_ tabToShow(int tabToShow) {
return super.extra(TAB_TO_SHOW_EXTRA, tabToShow);
}
}

}
