/*
 * Shows the connected user's favourite parcels in sections grouped by locality and acts on a
 * tapped parcel according to mode. init() must run after the view fields are assigned: it gets the
 * service singletons, reads the arguments, sets the create button's visibility and builds the
 * list. In edit mode a tap opens the edit screen for a result, and the result handlers rebuild the
 * list. Otherwise a tap checks the weekly program crop, then opens the reporting or official
 * report screen and finishes the host activity. sendPreferences pushes the user to the web service
 * or flags the preferences for later synchronisation, then rebuilds the list on the UI thread.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.CreateFavoriteLocationActivity_;
import com.melrera.companion.activity.EditFavoriteLocationActivity_;
import com.melrera.companion.activity.OfficialReportConfigurationActivity_;
import com.melrera.companion.activity.ReportingCreationActivity_;
import com.melrera.companion.dao.CropDAO;
import com.melrera.companion.dao.PestDAO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.vo.UserParcelsSection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserFavoriteParcelsFragment extends Fragment {

    private static final String TAG = "UserFavParcels";

    RelativeLayout rootView;

    RecyclerView recyclerView;

    LinearLayout noFavParcelEmptyState;

    FloatingActionButton createFavoriteLocationButton;

    /**
     * Boolean rather than boolean: null means no argument was given, and every check in this class
     * treats null like false.
     */
    Boolean isEditMode;

    LatLng myLocation;

    ObservationDTO lastObservation;

    /**
     * Non-null only when a weekly program is in progress; then taps on parcels of a different crop
     * are refused with a toast.
     */
    String weeklyProgramCropCode = null;

    String weeklyProgramPestCode = null;

    private Context mContext;
    /**
     * Both request codes must match the cases dispatched in
     * UserFavoriteParcelsFragment_.onActivityResult: 1 goes to onEditFavParcelResult and 23 to
     * onCreateFavParcelResult.
     */
    private static final int REQUEST_EDIT_FAV_PARCEL = 1;
    private static final int REQUEST_CREATE_FAV_PARCEL = 23;
    private UserService userService;
    private UserParcelService userParcelService;
    /**
     * Parcels loaded by the last adapter build; updateVisibleElements reads it to choose between
     * the list and the empty state.
     */
    private List<UserParcel> parcels;
    private WebserviceService webserviceService;

    /**
     * Needs an attached activity for mContext and the view fields already bound, since
     * setupFragment touches the button and the recycler view.
     */
    void init() {
        this.mContext = getActivity();
        this.userService = UserService.getInstance(mContext);
        this.userParcelService = UserParcelService.getInstance(mContext);
        this.webserviceService = WebserviceService.getInstance(mContext);
        setupFragment();
    }

    public void setupFragment() {
        Bundle bundle = getArguments();

        // Only a true value is copied here; a false or missing argument leaves isEditMode as it
        // already was.
        if(getArguments() != null && bundle.getBoolean("isEditMode")){
            isEditMode = bundle.getBoolean("isEditMode");
        }

        if(getArguments() != null && bundle.getParcelable("latLng") != null){
            myLocation = bundle.getParcelable("latLng");
        }

        if(getArguments() != null && bundle.getSerializable("lastObs") != null){
            lastObservation = (ObservationDTO) bundle.getSerializable("lastObs");
        }

        if(getArguments() != null && bundle.getString("weeklyProgramCropCode") != null){
            weeklyProgramCropCode = bundle.getString("weeklyProgramCropCode");
        }

        if(getArguments() != null && bundle.getString("weeklyProgramPestCode") != null){
            weeklyProgramPestCode = bundle.getString("weeklyProgramPestCode");
        }

        // Null and false both hide the button, so creating a parcel is offered only in edit mode.
        if(isEditMode == null || Boolean.FALSE.equals(isEditMode)){
            createFavoriteLocationButton.hide();
        } else {
            createFavoriteLocationButton.show();
        }

        setupListView();
    }

    protected void setupListView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(constructSectionedAdapter());
        // Must follow the adapter build, because constructSectionedAdapter is what fills parcels.
        updateVisibleElements();
    }

    public SectionedRecyclerViewAdapter constructSectionedAdapter() {
        // Reloads all parcels of the connected user on every call and replaces the parcels field.
        parcels = userParcelService.findAllByUser(userService.getById(ApplicationContext.USER_CONNECTED_ID));
        // LinkedHashMap keeps localities in first-seen order, so sections follow the order
        // findAllByUser returns. Example: parcels in localities A, B, A give section A with two
        // parcels, then section B with one.
        Map<String, List<UserParcel>> parcelsByLocality = new LinkedHashMap<>();
        for(UserParcel parcel : parcels){
            String locality = parcel.getLocality();
            List<UserParcel> list = new ArrayList<>();

            // When the locality is already present, the fresh list is dropped and the existing one
            // is extended; put then stores that same list again. A null locality is a valid key
            // and forms its own section.
            if(parcelsByLocality.containsKey(locality))
                list =  parcelsByLocality.get(locality);

            list.add(parcel);
            parcelsByLocality.put(locality, list);
        }

        SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
        for(Map.Entry<String,List<UserParcel>> parcelsList : parcelsByLocality.entrySet()){
            // Each section gets the weekly crop code and a click listener that reads this
            // fragment's current mode and codes at tap time.
            UserParcelsSection section = new UserParcelsSection(
                    mContext,
                    parcelsList.getKey(),
                    parcelsList.getValue(),
                    userService,
                    weeklyProgramCropCode,
                    new UserParcelsSection.ClickListener() {
                        @Override
                        public void onItemClick(UserParcel parcel) {
                            // Edit mode wins over everything else: the tap only opens the edit
                            // screen, and its result comes back as REQUEST_EDIT_FAV_PARCEL.
                            if(isEditMode != null && Boolean.TRUE.equals(isEditMode)){
                                Intent intent = new Intent(mContext, EditFavoriteLocationActivity_.class);
                                intent.putExtra("parcel", parcel);
                                startActivityForResult(intent, REQUEST_EDIT_FAV_PARCEL);
                            } else {
                                // A parcel whose crop differs from the weekly program's gets a
                                // toast naming the program's pest and crop, and nothing opens.
                                // Both codes are looked up, so the pest code is needed whenever
                                // the crop code is set.
                                if (weeklyProgramCropCode != null && !parcel.getCropCode().equals(weeklyProgramCropCode)) {
                                    Toast.makeText(mContext,
                                            String.format(getString(R.string.wrong_crop_weekly_course),
                                                    PestDAO.getInstance(mContext).findByCode(weeklyProgramPestCode).getName(),
                                                    CropDAO.getInstance(mContext).findByCode(weeklyProgramCropCode).getName()),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // Non-premium users go to report creation with a location
                                    // built from the parcel's coordinates; premium users go to
                                    // official report configuration without a location.
                                    if (!userService.isUserPremium()) {
                                        Intent intent = new Intent(mContext, ReportingCreationActivity_.class);
                                        // FLAG_ACTIVITY_FORWARD_RESULT passes the result target of
                                        // the host activity on to the new one, which matters
                                        // because the host finishes right after.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                        intent.putExtra("parcel", parcel);
                                        intent.putExtra("latLng", new LatLng(parcel.getParcelLatitude(), parcel.getParcelLongitude()));
                                        intent.putExtra("weeklyProgramCropCode", weeklyProgramCropCode);
                                        intent.putExtra("weeklyProgramPestCode", weeklyProgramPestCode);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        Intent intent = new Intent(mContext, OfficialReportConfigurationActivity_.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                        intent.putExtra("parcel", parcel);
                                        intent.putExtra("weeklyProgramCropCode", weeklyProgramCropCode);
                                        intent.putExtra("weeklyProgramPestCode", weeklyProgramPestCode);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            }
                        }
                    }
            );
            sectionAdapter.addSection(section);
        }

        return sectionAdapter;
    }

    public void sendPreferences(Long userId) {
        // When offline, or when updateUser throws NetworkException, the isToSynchronize preference
        // is set so the user can be sent later.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            User user = userService.getById(userId);
            try {
                webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {

                    }

                    @Override
                    public void onFail(final int resultCode, Boolean isConnectionError) {
                        // Only 401 and 403 log the user out, and this runs on the UI thread; other
                        // failures are ignored.
                        if (resultCode == 401 || resultCode == 403) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                }
                            });
                        }
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
            }
        } else {
            ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
        }
        // The list is rebuilt in every branch, without waiting for the web service callback; it is
        // posted because the subclass runs this method on a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(constructSectionedAdapter());
                updateVisibleElements();
            }
        });

    }

    void onEditFavParcelResult(int resultCode) {
        // Set before the result check, so later taps keep opening the edit screen even when
        // editing was cancelled.
        isEditMode = true;
        getActivity();
        // Only RESULT_OK rebuilds the list; any other result leaves the current adapter in place.
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.setAdapter(constructSectionedAdapter());
            updateVisibleElements();
        }
    }


    public void updateVisibleElements() {
       // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
       if(parcels != null && parcels.size() > 0){
           noFavParcelEmptyState.setVisibility(View.INVISIBLE);
           recyclerView.setVisibility(View.VISIBLE);
       } else {
           noFavParcelEmptyState.setVisibility(View.VISIBLE);
           recyclerView.setVisibility(View.INVISIBLE);
       }
    }

    public void goToCreateFavoriteLocation() {
        Intent intent = new Intent(mContext, CreateFavoriteLocationActivity_.class);
        // The result arrives in onActivityResult with code 23 and is handled by
        // onCreateFavParcelResult.
        startActivityForResult(intent, REQUEST_CREATE_FAV_PARCEL);
    }

    void onCreateFavParcelResult(int resultCode) {
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            // Force list refresh
            recyclerView.setAdapter(constructSectionedAdapter());

            // Remove empty state template
            updateVisibleElements();
        }
    }
}
