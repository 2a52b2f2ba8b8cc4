/*
 * Shows the subscribe lists of one network for the signed-in user and lets them toggle each
 * subscription. init sets the action bar, bolds an anchor phrase and colours the contact address
 * in the empty-state texts, builds the recycler view and loads the lists; onResume loads them
 * again. Results, failures and no-network all go through updateSubscribeListContent. It refills
 * the shared subscribeLists that the adapter also holds and switches between the list and the
 * empty state. network and the view fields must be set before init, since it reads network at
 * once.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListSubscribeListsAdapter;
import com.melrera.companion.components.CustomSubscribeListDialog;
import com.melrera.companion.components.CustomSubscribeListDialog_;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.SubscribeListDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscribeListActivity extends AppCompatActivity {
    /**
     * Its id scopes both web calls, and its contact address feeds the texts, the email intent and
     * the info dialog.
     */
    public NetworkDTO network;
    RecyclerView subscrListRv;
    RelativeLayout listContainer;
    LinearLayout emptyState;

    WebserviceService webserviceService;
    FarmerPreferences_ farmerPreferences;

    /**
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    List<SubscribeListDTO> subscribeLists = new ArrayList<>();
    Context mContext;
    /**
     * May still be null; updateSubscribeListContent checks it before changing visibility.
     */
    MenuItem actionInfoSubscribeList;

    void init() {
        mContext = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.subscribe_lists));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webserviceService = WebserviceService.getInstance(mContext);

        // Bold the anchor inside the empty state message
        String bigAnchor = getString(R.string.subscr_list_empty_state_message_anchor);
        String suggestText = getString(R.string.subscr_list_empty_state_message);
        Spannable bspan = new SpannableString(suggestText);
        // Span bounds come from finding the anchor in the message, e.g. an anchor of length 5 at
        // index 10 spans 10 to 15.
        int anchorStart = suggestText.indexOf(bigAnchor);
        int anchorEnd = anchorStart + bigAnchor.length();
        bspan.setSpan(new StyleSpan(Typeface.BOLD), anchorStart, anchorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.suggest_subscr_list)).setText(bspan);

        // Highlight the contact email to write to for a subscription
        String gmailAdmin = network.getEmailContact();
        // The address is inserted through the format string, then found again so only that part is
        // coloured.
        String askContactAdmin = String.format(getString(R.string.subscr_list_empty_state_question), network.getEmailContact());
        Spannable spann = new SpannableString(askContactAdmin);
        int contactStart = askContactAdmin.indexOf(gmailAdmin);
        int contactEnd = contactStart + gmailAdmin.length();
        spann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), contactStart, contactEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.subscr_list_contact_group_admin)).setText(spann);
        // The adapter must exist before the load, since updating the content calls
        // notifyDataSetChanged on it.
        setupRecyclerView();
        retrieveInvitations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lists load again on every resume, in addition to the load from init.
        retrieveInvitations();
    }

    /**
     * Initializes the recycler view
     */
    void setupRecyclerView() {
        subscrListRv.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views before recycling them.
        subscrListRv.setItemViewCacheSize(20);
        subscrListRv.setDrawingCacheEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        subscrListRv.setLayoutManager(linearLayoutManager);
        ListSubscribeListsAdapter.OnItemClickListener listener = new ListSubscribeListsAdapter.OnItemClickListener() {
            @Override
            public void onSubscribeButtonClick(SubscribeListDTO list) {
                // The button toggles: an unsubscribed list sends true, a subscribed one sends
                // false.
                if (!list.getHasSubscribed()) {
                    subscribeOrUnsubscribeToList(list, true);
                } else {
                    subscribeOrUnsubscribeToList(list, false);
                }
            }

        };
        ListSubscribeListsAdapter adapter = new ListSubscribeListsAdapter(mContext, subscribeLists, listener);
        subscrListRv.setAdapter(adapter);
    }

    /**
     * Retrieves the subscribe lists of the network for the connected user
     */
    void retrieveInvitations() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // A failed call, a NetworkException and no connection all show the empty state, so
                // errors look the same as having no lists.
                WebserviceService.getInstance(mContext).retrieveSubscribeLists(ApplicationContext.USER_CONNECTED_ID,
                        network.getId(),
                        new WebserviceService.CustomCallback<List<SubscribeListDTO>>() {
                    @Override
                    public void onSuccess(List<SubscribeListDTO> response) {
                        updateSubscribeListContent(response);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        List<SubscribeListDTO> emptyList = new ArrayList<>();
                        updateSubscribeListContent(emptyList);
                    }
                });
            } catch (NetworkException networkException) {
                updateSubscribeListContent(new ArrayList<SubscribeListDTO>());
            }
        } else {
            updateSubscribeListContent(new ArrayList<SubscribeListDTO>());
        }
    }

    /**
     * Subscribe or unsubscribe from a subscribe list
     * @param list The subscr list
     * @param subscr true to subscribe, false to unsubscribe
     */
    void subscribeOrUnsubscribeToList(final SubscribeListDTO list, final boolean subscr) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // On success only the tapped item changes locally; the returned id is not used.
                WebserviceService.getInstance(mContext).subscribeOrUnsubscribeToList(ApplicationContext.USER_CONNECTED_ID,
                        network.getId(), list.getId(), subscr, new WebserviceService.CustomCallback<String>() {
                    @Override
                    public void onSuccess(String id) {
                        updateSubscribeForItem(list, subscr);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Posted to the UI thread because the callback thread is not assumed to be
                        // the main one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getString(R.string.error_occurred),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (NetworkException networkException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.error_occurred),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.insufficient_network),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Called to actually update the data responding to changes
     *
     * @param list the retrieved subscribe lists, may be null or empty
     */
    void updateSubscribeListContent(List<SubscribeListDTO> list) {
        // The menu may not exist yet when the lists arrive.
        subscribeLists.clear();

        // Null and empty are handled alike, and the earlier clear means old items never stay
        // behind.
        if (list != null && !list.isEmpty()) {
            if (actionInfoSubscribeList != null) actionInfoSubscribeList.setVisible(true);
            listContainer.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);

            subscribeLists.addAll(list);
            // Notifies only in the filled branch; in the empty branch the list container is hidden
            // instead.
            subscrListRv.getAdapter().notifyDataSetChanged();
        } else {
            if (actionInfoSubscribeList != null) actionInfoSubscribeList.setVisible(false);
            listContainer.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the subscription state of a list item
     *
     * @param item The subscr list
     * @param subscr true if subscribed
     */
    void updateSubscribeForItem(SubscribeListDTO item, boolean subscr) {

        // The item is found by equals and then removed and put back at the same index after its
        // flag is set, e.g. position 2 stays 2, so the order is kept.
        int listItemPosition = subscribeLists.indexOf(item);

        item.setHasSubscribed(subscr);
        subscribeLists.remove(item);
        subscribeLists.add(listItemPosition, item);

        subscrListRv.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts the mail client to send an email to the group admin
     */
    void writeEmailToGroupAdmin() {
        final ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();
        // A SENDTO query on mailto: matches only apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{network.getEmailContact()});
        // Yields one copy of the intent per resolved package, appended to the list passed in.
        List<Intent> mailClients = addIntentsToList(targetedShareIntents, emailIntent);

        if (mailClients.size() > 0) {
            // The last client becomes the chooser's target and the rest become extra initial
            // intents, e.g. with three clients the third is the target and the first two are
            // extras. With no clients nothing starts.
            Intent chooserIntent = Intent.createChooser(mailClients.remove(mailClients.size() - 1), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailClients.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    /**
     * Adds one intent per matching mail client to the list
     *
     * @param list
     * @param intent
     * @return the list with the mail client intents
     */
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        // Flag 0 adds no extra matching flags to the query.
        List<ResolveInfo> resInfo = mContext.getPackageManager()
                .queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Copying the base intent keeps the recipient extra while each copy gets its own
            // package.
            Intent targetedShareIntent = new Intent(intent);
            targetedShareIntent.setPackage(packageName);
            list.add(targetedShareIntent);
        }
        return list;
    }


    void goToInfo(MenuItem item) {
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        CustomSubscribeListDialog dialog = new CustomSubscribeListDialog_();

        Bundle bundle = new Bundle();
        // The dialog receives the contact address under the key networkMail.
        bundle.putString("networkMail", network.getEmailContact());
        dialog.setArguments(bundle);

        dialog.show(getSupportFragmentManager(), "display_subscr_list_dialog");
    }
}
