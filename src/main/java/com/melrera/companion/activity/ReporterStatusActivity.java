/*
 * Shows the user's points, current badge and the full badge list. init() fills the header from the
 * shared farmer preferences. With a connected user id and an available network, it shows a
 * progress dialog and fetches badges from the web service. Otherwise it lists the locally stored
 * badges straight away and shows a no-network snackbar. Every path ends in setupRecyclerView,
 * which builds the list, scrolls to the current badge (or the one named in metaData) and dismisses
 * the dialog. The view fields must already be set before init() runs.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ListBadgesAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterStatusActivity extends AppCompatActivity {
    Context mContext;
    RecyclerView badgesList;
    TextView badgeName, pointsTextView;

    RelativeLayout howToLayout;

    CircleImageView badgePicto;
    ProgressDialog mProgressDialog;
    /**
     * This is a JSON string. When it holds a badge_code, that code, and not the stored one, picks
     * the badge the list scrolls to.
     */
    String metaData;



    void init() {
        mContext = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.reporter_status_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The stored header is used only when the badge code, user score and bonus score all
        // exist. Otherwise the screen shows 0 points and the default badge picture.
        if(ApplicationContext.farmerPreferences.badgeCode().exists() && ApplicationContext.farmerPreferences.userScore().exists() && ApplicationContext.farmerPreferences.bonusScore().exists()){
            long points = ApplicationContext.farmerPreferences.userScore().getOr(0L);
            pointsTextView.setText(String.valueOf(points));

            BadgeDTO currentBadge = BadgeService.getInstance(mContext).findByCode(ApplicationContext.farmerPreferences.badgeCode().get());
            String currentBadgetTitle = currentBadge.getTitleResource();
            if(currentBadgetTitle!=null){
                // A badge title is kept as a string resource name and resolved to an id here. A
                // result of -1 means no such resource, and the badge name then keeps its current
                // text.
                int idRes = ResourceUtils.getResIdByName(currentBadgetTitle, R.string.class);
                if(idRes != -1)
                    badgeName.setText(idRes);
            }
            String defaultPicturePath = DefaultImageUtils.getBadgePicturePath(mContext, currentBadge.getIcon());
            Picasso.get().load(defaultPicturePath).fit().noFade().into(badgePicto);

        }else{
            pointsTextView.setText(String.valueOf(0L));
            String defaultPicturePath = DefaultImageUtils.getBadgePicturePath(mContext, "jeune_pousse.png");
            Picasso.get().load(defaultPicturePath).fit().noFade().into(badgePicto);
        }


        // The remote refresh needs both a connected user id and a network. Without either, the
        // local list appears at once and no dialog is shown.
        if ((ApplicationContext.USER_CONNECTED_ID != null) && (NetworkUtils.isNetworkAvailable(mContext))) {
            // The dialog is created once and reused if init() runs again.
            if (mProgressDialog == null) {
                mProgressDialog = LoaderUtils.createProgressDialog(mContext);
            }
            mProgressDialog.show();

            retrieveBadges();
        } else {
            // This local list shadows the badgesList field name, and only the local list is passed
            // on.
            List<BadgeDTO> badgesList = BadgeService.getInstance(mContext).findAll();
            setupRecyclerView(badgesList);

            //showing the network connection alert
            CustomSnackbar customSnackbar = CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.reporterStatusRoot), getResources().getString(R.string.badge_snackbar_no_network));
            customSnackbar.setPicto(getResources().getDrawable(R.drawable.ic_no_network_bubble));
            customSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            customSnackbar.show();
        }
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.BADGE_SCREEN_OPEN, params);
    }


    void retrieveBadges() {
        try {
            // Success and failure both rebuild the list from BadgeService, so the dialog is
            // dismissed whichever way the call ends.
            WebserviceService.getInstance(mContext).retrieveBadges(new WebserviceService.CustomCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    setupRecyclerView(BadgeService.getInstance(mContext).findAll());
                }

                @Override
                public void onFail(int status) {
                    setupRecyclerView(BadgeService.getInstance(mContext).findAll());
                }
            });
        } catch (NetworkException e) {
            Log.e("WeeklyProgram", e.toString());
            // A synchronous NetworkException falls back to the local badges in the same way, which
            // still closes the dialog.
            setupRecyclerView(BadgeService.getInstance(mContext).findAll());
        }
    }




    void setupRecyclerView(List<BadgeDTO> badgesList){

        this.badgesList.setVisibility(View.VISIBLE);
        this.badgesList.setHasFixedSize(true);
        // The view cache holds up to 20 off-screen rows before recycling them.
        this.badgesList.setItemViewCacheSize(20);
        this.badgesList.setDrawingCacheEnabled(true);
        this.badgesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        this.badgesList.setLayoutManager(llm);

        // The adapter receives the user's score, or 0 when none is stored.
        long userScore = ApplicationContext.farmerPreferences.userScore().getOr(0L);
        ListBadgesAdapter adapter = new ListBadgesAdapter(mContext, userScore);
        adapter.setDataset(badgesList);
        this.badgesList.setAdapter(adapter);



        // The stored badge code is the default target, and a badge_code in metaData replaces it.
        // Invalid JSON or a missing key throws before the assignment, so the stored code stays.
        // For example, metaData {"badge_code":"X"} scrolls to the first badge whose code is "X".
        String currentBadgeCode = ApplicationContext.farmerPreferences.badgeCode().get();
        if(metaData != null){
            try{
                JSONObject metaDataJson = new JSONObject(metaData);
                currentBadgeCode = metaDataJson.getString("badge_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(currentBadgeCode != null){
            // The first matching position is scrolled to. If no badge matches, the list stays at
            // the top.
            for(int i=0; i<badgesList.size(); i++){
                if(badgesList.get(i).getBadgeCode().equals(currentBadgeCode)){
                    this.badgesList.scrollToPosition(i);
                    break;
                }
            }
        }

        // The dialog is dismissed on every path that reaches here, but only when it exists and is
        // showing.
        if(mProgressDialog!= null &&mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Closes the screen, returning a result that asks for no list refresh
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("refreshList", false);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * This shows the how-to overlay and logs the popup-open event. The overlay stays visible until
     * quitHowTo is called.
     */
    public void onBonusPointsTextViewClick() {
        howToLayout.setVisibility(View.VISIBLE);
        Bundle params = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.BADGE_HOW_TO_POPUP_OPEN, params);

    }

    public void quitHowTo() {
        // GONE, unlike INVISIBLE, also frees the overlay's layout space.
        howToLayout.setVisibility(View.GONE);
    }


}
