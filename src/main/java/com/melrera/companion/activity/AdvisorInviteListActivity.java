/*
 * Lists the invitations an advisor has sent within one network, split into pending and accepted
 * sections. `init` sets up the titles, the highlighted admin contact, the webservice client and
 * two recycler views, each bound to a list this activity owns. Every `onResume` refetches the
 * invitations, and whatever arrives, including an empty list on any failure, is passed to
 * `updateInvitationsListContent`. That method refills both lists and toggles the sections, the
 * empty state and the info menu item. Further actions open the invite form, email the group admin
 * through an app chooser, and show an info dialog.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListInvitationsAdapter;
import com.melrera.companion.components.CustomAdvisorInviteDialog;
import com.melrera.companion.components.CustomAdvisorInviteDialog_;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.UserNetworkDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class AdvisorInviteListActivity extends AppCompatActivity {
    /**
     * Read by `init`, the fetch, the form launcher, the email action and the info dialog, so it
     * must be non-null before any of them run.
     */
    public NetworkDTO network;
    CoordinatorLayout advisorInvitationListCoordinatorLayout;
    LinearLayout emptyState;
    RelativeLayout listContainer;
    RecyclerView invitationsInProgressList;
    RecyclerView invitationsFinishedList;
    FarmerPreferences_ farmerPreferences;
    /**
     * Created once in `init` and handed to the adapters; updates clear and refill these same
     * instances, so the adapters keep pointing at current data.
     */
    List<UserNetworkDTO> inProgressInvitations;
    List<UserNetworkDTO> finishedInvitations;
    WebserviceService webserviceService;
    MenuItem actionInfoInvite;
    Context mContext;

    /**
     * Refetching on every resume makes invitations added in the invite form appear when the user
     * comes back; it relies on `init` having set `mContext`, `webserviceService` and the lists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        retrieveInvitations();
    }


    void init() {
        mContext = this;

        // Starts in the empty state, with both lists hidden, until the first fetch result decides
        // what to show.
        invitationsInProgressList.setVisibility(View.GONE);
        invitationsFinishedList.setVisibility(View.GONE);

        emptyState.setVisibility(View.VISIBLE);

        // The action bar can be null depending on the theme, so it is configured only when
        // present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.invite_farmers_title), network.getName()));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webserviceService = WebserviceService.getInstance(mContext);

        TextView tv = findViewById(R.id.suggest_invite_farmer);
        tv.setText(String.format(getString(R.string.invite_farmers_empty_state_description), network.getName()));

        String contact = network.getEmailContact();
        String question = String.format(getString(R.string.invite_farmers_question), network.getEmailContact());

        Spannable spannable = new SpannableString(question);
        // The span covers the first occurrence of the contact address inside the formatted
        // question, so only the address is coloured in primary colour.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), question.indexOf(contact), question.indexOf(contact) + contact.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv = findViewById(R.id.contact_group_admin);
        tv.setText(spannable);

        this.inProgressInvitations = new ArrayList<>();
        this.finishedInvitations = new ArrayList<>();
        setupRecyclerView(invitationsInProgressList, this.inProgressInvitations);
        setupRecyclerView(invitationsFinishedList, this.finishedInvitations);
    }

    /**
     * Sets a fixed-size vertical list that caches up to 20 off-screen item views, backed by an
     * adapter over the given list.
     */
    void setupRecyclerView(RecyclerView list, List<UserNetworkDTO> invitations) {
        list.setHasFixedSize(true);
        list.setItemViewCacheSize(20);
        list.setDrawingCacheEnabled(true);
        list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(lm);
        list.setAdapter(new ListInvitationsAdapter(mContext, invitations));
    }

    /**
     * Absence of connectivity, a thrown `NetworkException` and a failure callback all end in an
     * empty list, so errors show the same empty state as having no invitations.
     */
    void retrieveInvitations() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                SearchActivity searchActivity = new SearchActivity();
                searchActivity.setUserId(ApplicationContext.USER_CONNECTED_ID);
                searchActivity.setPageSize(8);

                // The result arrives through the callback rather than as a return value; both
                // callback paths end in `updateInvitationsListContent`.
                webserviceService.retrieveInvitationsByAdvisor(ApplicationContext.USER_CONNECTED_ID, network.getId(), new WebserviceService.CustomCallback<List<UserNetworkDTO>>() {
                    @Override
                    public void onSuccess(List<UserNetworkDTO> data) {
                        updateInvitationsListContent(data);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        updateInvitationsListContent(new ArrayList<UserNetworkDTO>());
                    }
                });

            } catch (NetworkException e) {
                updateInvitationsListContent(new ArrayList<UserNetworkDTO>());
            }
        } else {
            updateInvitationsListContent(new ArrayList<UserNetworkDTO>());
        }
    }

    void updateInvitationsListContent(List<UserNetworkDTO> invitations) {
        // Clearing first keeps repeated resumes from appending duplicates to the shared lists.
        inProgressInvitations.clear();
        finishedInvitations.clear();

        if (invitations == null || invitations.size() == 0) {
            // empty state (the menu may not exist yet)
            if (actionInfoInvite != null) actionInfoInvite.setVisible(false);

            listContainer.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        } else {
            // list state
            if (actionInfoInvite != null) actionInfoInvite.setVisible(true);

            listContainer.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            // invitations not yet accepted are shown as in progress
            for (UserNetworkDTO userNetworkDTO : invitations) {
                // Any status other than "USER_ACCEPTED", including null, counts as in progress.
                // Statuses [PENDING, USER_ACCEPTED, null] give 2 pending rows and 1 accepted row.
                if (!"USER_ACCEPTED".equals(userNetworkDTO.getStatus())) {
                    this.inProgressInvitations.add(userNetworkDTO);
                } else {
                    this.finishedInvitations.add(userNetworkDTO);
                }
            }
            ((ListInvitationsAdapter) this.invitationsInProgressList.getAdapter()).setDataset(this.inProgressInvitations);
            this.invitationsInProgressList.getAdapter().notifyDataSetChanged();
            if (this.inProgressInvitations.isEmpty()) {
                this.invitationsInProgressList.setVisibility(View.GONE);

            } else {
                this.invitationsInProgressList.setVisibility(View.VISIBLE);

            }
            ((ListInvitationsAdapter) this.invitationsFinishedList.getAdapter()).setDataset(this.finishedInvitations);
            this.invitationsFinishedList.getAdapter().notifyDataSetChanged();
            if (this.finishedInvitations.isEmpty()) {
                this.invitationsFinishedList.setVisibility(View.GONE);

            } else {
                this.invitationsFinishedList.setVisibility(View.VISIBLE);
            }
        }
    }

    void openInviteFarmerForm() {
        Bundle analyticsBundle = new Bundle();
        // Logs the form-screen analytics event before launching, with an empty parameter bundle.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADVISOR_INVITATION_FORM_SCREEN, analyticsBundle);

        Intent inviteFormIntent = new Intent(mContext, AdvisorInviteFormActivity_.class);
        // Passes the network under the "network" key, the extra name used by the invite screens'
        // injection.
        inviteFormIntent.putExtra("network", network);
        startActivity(inviteFormIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Same chooser construction as on the result screen, but addressed to the network's contact
     * email; nothing opens if no app handles mailto.
     */
    void writeEmailToGroupAdmin() {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{network.getEmailContact()});

        targetedShareIntents = addIntentsToList(targetedShareIntents, intent);
        if (targetedShareIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    // Adds one copy of the intent per app able to handle it
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(intent);
            targetedShareIntent.setPackage(packageName);
            list.add(targetedShareIntent);
        }
        return list;
    }

    void goToInfo(MenuItem item) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        CustomAdvisorInviteDialog dialog = new CustomAdvisorInviteDialog_();
        Bundle param = new Bundle();
        // The dialog reads the network name and contact email from these argument keys; it is
        // shown under the tag "advisor_invit_dialog".
        param.putString("networkName",network.getName());
        param.putString("networkMail",network.getEmailContact());
        dialog.setArguments(param);
        dialog.show(getSupportFragmentManager(), "advisor_invit_dialog");
    }
}
