/*
 * Shows a frameless full-screen dialog with two horizontal lists of filter choices, one for radius
 * and one for subscriptions, and tracks the chosen id or value of each in currentRadiusChoice and
 * currentSubscriptionChoice. A click on one list sets or clears its own choice, clears the other
 * list's choice, and pushes both to the adapters so the highlighted item follows. init must run
 * after the view fields are bound, because it builds the adapters and listeners and passes them to
 * the two setup methods. onSelectChange shows the reset label whenever a choice is held.
 * resetFilters clears both choices, and applyFilters hands them to the hosting
 * NetworkCockpitActivity and dismisses.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.activity.NetworkCockpitActivity;
import com.melrera.companion.adapter.ListCockpitFilterAdapter;
import com.melrera.companion.dto.CockpitFilterDTO;

import java.util.ArrayList;

public class CustomCockpitFilterDialog extends DialogFragment {
    /**
     * View fields are assigned before init is called, and init and the setup methods read them
     * without null checks.
     */
    RecyclerView cockpitFilterRadiusList;

    RecyclerView cockpitFilterSubscriptionList;

    RelativeLayout layout_subscription_filter;

    TextView cockpit_no_filter;

    /**
     * Id or value of the selected radius entry, or null when none is selected; compared with
     * equals against CockpitFilterDTO.getIdOrValue.
     */
    Long currentRadiusChoice;

    Long currentSubscriptionChoice;

    /**
     * Entries shown in the radius list; setupRadiusList replaces a null list with an empty one.
     */
    ArrayList<CockpitFilterDTO> radiusFilters;

    /**
     * A null or empty list hides the whole subscription section.
     */
    ArrayList<CockpitFilterDTO> subscriptions;

    private Context mContext;

    /**
     * Both setup methods overwrite this with a new manager, so after init it refers to the
     * subscription list's manager when that list is shown.
     */
    private LinearLayoutManager llm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the platform full theme let the inflated layout draw its own frame; init
        // also makes the window background transparent.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    void init() {
        // Taken from the host activity; applyFilters casts it to NetworkCockpitActivity, so the
        // dialog has to be shown from that activity.
        mContext = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both adapters are captured by the two listeners below, and each listener updates the
        // other list's adapter as well as its own.
        ListCockpitFilterAdapter adapterRadius = new ListCockpitFilterAdapter(mContext, radiusFilters);
        ListCockpitFilterAdapter adapterSubscription = new ListCockpitFilterAdapter(mContext, subscriptions);

        // Selecting a radius clears the subscription choice; selecting the current one again deselects it
        ListCockpitFilterAdapter.OnItemClickListener radiusItemListener = new ListCockpitFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, CockpitFilterDTO claim) {
                // Example: with currentRadiusChoice 5, tapping the item whose id is 5 sets it to
                // null; tapping id 10 sets it to 10 and clears any subscription choice.
                if (currentRadiusChoice != null && claim.getIdOrValue().equals(currentRadiusChoice)) {
                    currentRadiusChoice = null;
                } else {
                    currentRadiusChoice = claim.getIdOrValue();
                    currentSubscriptionChoice = null;
                    adapterSubscription.updateCurrentChoice(currentSubscriptionChoice);
                    adapterSubscription.notifyDataSetChanged();
                }
                adapterRadius.updateCurrentChoice(currentRadiusChoice);
                adapterRadius.notifyDataSetChanged();

                // Refreshes the reset label after every click, since either choice may have
                // changed.
                onSelectChange(currentRadiusChoice, currentSubscriptionChoice);
            }
        };

        // Selecting a subscription clears the radius choice; selecting the current one again deselects it
        ListCockpitFilterAdapter.OnItemClickListener subscriptionItemListener = new ListCockpitFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, CockpitFilterDTO claim) {
                if (currentSubscriptionChoice != null && claim.getIdOrValue().equals(currentSubscriptionChoice)) {
                    currentSubscriptionChoice = null;
                } else {
                    currentSubscriptionChoice = claim.getIdOrValue();
                    currentRadiusChoice = null;
                    adapterRadius.updateCurrentChoice(currentRadiusChoice);
                    adapterRadius.notifyDataSetChanged();
                }
                adapterSubscription.updateCurrentChoice(currentSubscriptionChoice);
                adapterSubscription.notifyDataSetChanged();

                onSelectChange(currentRadiusChoice, currentSubscriptionChoice);
            }
        };

        // Sets the reset label's starting visibility from the choices passed in, before any click.
        onSelectChange(currentRadiusChoice, currentSubscriptionChoice);

        // Marks the preselected items in each adapter before the lists are attached.
        adapterRadius.updateCurrentChoice(currentRadiusChoice);
        adapterSubscription.updateCurrentChoice(currentSubscriptionChoice);

        setupRadiusList(adapterRadius, radiusItemListener);
        setupSubscriptionList(adapterSubscription, subscriptionItemListener);

    }

    /**
     * Attaches the given adapter and listener to a horizontal list; unlike the subscription list,
     * the radius list is never hidden.
     */
    public void setupRadiusList(ListCockpitFilterAdapter adapter, ListCockpitFilterAdapter.OnItemClickListener listener) {
        if (radiusFilters == null)
            radiusFilters = new ArrayList<>();

        // Keeps the horizontal list out of the parent's nested scrolling.
        ViewCompat.setNestedScrollingEnabled(cockpitFilterRadiusList, false);

        cockpitFilterRadiusList.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views so scrolling back does not rebind them.
        cockpitFilterRadiusList.setItemViewCacheSize(20);
        cockpitFilterRadiusList.setDrawingCacheEnabled(true);
        cockpitFilterRadiusList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        cockpitFilterRadiusList.setLayoutManager(llm);
        adapter.setListener(listener);
        cockpitFilterRadiusList.setAdapter(adapter);
    }

    /**
     * With no subscriptions the section is hidden and no adapter is ever set, which is why
     * resetFilters checks this list's adapter for null.
     */
    public void setupSubscriptionList(ListCockpitFilterAdapter adapter, final ListCockpitFilterAdapter.OnItemClickListener listener) {
        if (subscriptions != null && subscriptions.size() > 0) {
            layout_subscription_filter.setVisibility(View.VISIBLE);
            cockpitFilterSubscriptionList.setVisibility(View.VISIBLE);
            
            cockpitFilterSubscriptionList.setHasFixedSize(true);
            cockpitFilterSubscriptionList.setItemViewCacheSize(20);
            cockpitFilterSubscriptionList.setDrawingCacheEnabled(true);
            cockpitFilterSubscriptionList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

            llm = new LinearLayoutManager(mContext);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            cockpitFilterSubscriptionList.setLayoutManager(llm);
            adapter.setListener(listener);
            cockpitFilterSubscriptionList.setAdapter(adapter);

        } else {
            layout_subscription_filter.setVisibility(View.GONE);
            cockpitFilterSubscriptionList.setVisibility(View.GONE);
        }
    }

    /**
     * The label stays hidden only while both choices are null.
     */
    private void onSelectChange(Long radiusChoice, Long subscriptionChoice) {
        if (radiusChoice == null && subscriptionChoice == null) {
            cockpit_no_filter.setVisibility(View.GONE);

        } else {
            cockpit_no_filter.setVisibility(View.VISIBLE);
            
        }

    }

    /**
     * Clears both choices and refreshes both lists and the label without notifying the activity;
     * nothing changes there until applyFilters.
     */
    public void resetFilters() {
        currentRadiusChoice = null;
        currentSubscriptionChoice = null;

        ((ListCockpitFilterAdapter) cockpitFilterRadiusList.getAdapter()).updateCurrentChoice(currentRadiusChoice);
        cockpitFilterRadiusList.getAdapter().notifyDataSetChanged();

        if (cockpitFilterSubscriptionList.getAdapter() != null) {
            ((ListCockpitFilterAdapter) cockpitFilterSubscriptionList.getAdapter()).updateCurrentChoice(currentSubscriptionChoice);
            cockpitFilterSubscriptionList.getAdapter().notifyDataSetChanged();
        }

        onSelectChange(currentRadiusChoice, currentSubscriptionChoice);
    }

    /**
     * Dismisses without passing the choices back, so any changes are discarded.
     */
    public void close() {
        dismiss();
    }

    /**
     * Either choice may be null when handed to the activity.
     */
    public void applyFilters() {
        ((NetworkCockpitActivity) mContext).updateFilters(currentRadiusChoice, currentSubscriptionChoice);

        dismiss();
    }
}
