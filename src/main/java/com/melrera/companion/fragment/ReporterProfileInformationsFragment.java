/*
 * Shows the profile details of the user held in ConsultReporterProfileActivity.userProfile:
 * network chips, a favorites grid of crops, a description, and tappable phone and Twitter lines.
 * init must run once the views are bound, because it builds the favorites grid and adapter that
 * fillFavoritesRecyclerView later fills. refreshInformations does the filling and retries every
 * 100 ms until the fragment is attached. The networks section runs before the phone section, since
 * the phone line checks whether the networks container ended up visible. callReporter and
 * goToTwitterProfile are the click actions for the phone and Twitter lines.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ConsultReporterProfileActivity;
import com.melrera.companion.adapter.ListSliderChoiceAdapter;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Network;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.List;

public class ReporterProfileInformationsFragment extends Fragment {

    RelativeLayout networksContainer;

    TextView networksTitle;

    LinearLayout networksList;

    /**
     * Networks from the last refreshInformations call; setupNetworkList iterates over this field,
     * so it must be set first.
     */
    private List<NetworkDTO> networks;

    TextView description;

    TextView phoneCallTextview;

    TextView twitterIdTextview;

    RecyclerView favorites;

    TextView favoritesTextview;

    private Context mContext;
    private NetworkService networkService;
    private CropService cropService;

    /**
     * Runs after the view fields are bound; the services and the favorites adapter are needed by
     * every later refresh.
     */
    void init() {
        mContext = getActivity();
        cropService = CropService.getInstance(mContext);
        networkService = NetworkService.getInstance(mContext);
        setupRecyclerView(favorites);
    }

    /**
     * Lays the favorites out four per row; for example, 10 crops fill two full rows plus a row of
     * 2. The adapter created here is the one that fillFavoritesRecyclerView casts and refills.
     */
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(mLayoutManager);
        ListSliderChoiceAdapter rcAdapter = new ListSliderChoiceAdapter(R.layout.list_item_slider_choice_tiny, false);
        recyclerView.setAdapter(rcAdapter);
    }

    /**
     * Rebuilds the chip row from scratch, so repeated refreshes do not stack duplicate chips.
     */
    protected void setupNetworkList() {
        networksList.removeAllViews();
        for(NetworkDTO networkDTO : networks) {
            Network network = networkService.findById(networkDTO.getId());
            // A network is listed when it is public or when networkService finds it by id; other
            // networks are skipped.
            if (networkDTO.getPublic() || network != null) {
                float scale = getResources().getDisplayMetrics().density;

                TextView txtV = new TextView(mContext);
                txtV.setText(networkDTO.getName());
                txtV.setTextColor(Color.WHITE);
                txtV.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Converts 8 dp to pixels. At density 2.0 this gives 16 px, used for the right
                // margin and for both horizontal paddings.
                int marginSpace = (int) (8 * scale);
                params.setMargins(0, 0, marginSpace, 0);
                txtV.setLayoutParams(params);
                txtV.setPadding(marginSpace, 0, marginSpace, 0);
                txtV.setBackground(getResources().getDrawable(R.drawable.rounded_corners_primary_color_background));
                networksList.addView(txtV);
            }
        }
        // Hides the container when no network passed the filter. It is never made visible here,
        // because the caller sets it visible before calling this method.
        if (networksList.getChildCount() == 0) {
            networksContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the profile from the activity's static field, so that field must be set before this
     * runs. A null or empty networks list hides the whole networks section.
     */
    public void refreshInformations() {

        // Re-posts itself every 100 ms until the fragment is attached, with no limit on the number
        // of retries.
        if (!isAdded() || getActivity() == null) {
            // Must wait, the activity isn't fully created yet
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            refreshInformations();
                        }
                    }, 100);
            return;
        }

        UserProfileDTO userProfileDTO = ConsultReporterProfileActivity.userProfile;

        // Networks
        this.networks = userProfileDTO.getNetworks();
        if (this.networks != null && this.networks.size() > 0) {
            networksContainer.setVisibility(View.VISIBLE);
            // Any gender value other than "M" gets the female wording; the same rule holds for the
            // favorites title and the pronoun below.
            networksTitle.setText(getString(userProfileDTO.getGender().equals("M") ? R.string.other_user_networks_male : R.string.other_user_networks_female));
            setupNetworkList();
        } else {
            networksContainer.setVisibility(View.GONE);
        }

        // Favorites
        if (ApplicationContext.USER_CONNECTED_ID == null || !ApplicationContext.USER_CONNECTED_ID.equals(userProfileDTO.getId())) {
            favoritesTextview.setText(getString(userProfileDTO.getGender().equals("M") ? R.string.other_user_male_favorites : R.string.other_user_female_favorites));
        }

        // Description
        if (userProfileDTO.getDescription() != null && userProfileDTO.getDescription().length() > 0) {
            description.setText(userProfileDTO.getDescription());
            description.setTypeface(null, Typeface.NORMAL);
        } else {
            description.setText(String.format(getString(R.string.consult_user_profile_description_placeholder),
                    getString(userProfileDTO.getGender().equals("M") ? R.string.user_male_pronoun : R.string.user_female_pronoun)));
            description.setTypeface(null, Typeface.ITALIC);
        }

        // Phone number and Twitter account
        if (userProfileDTO.getPhoneNumber() != null && userProfileDTO.getPhoneNumber().length() > 0 && networksContainer.getVisibility() == View.VISIBLE) {
            phoneCallTextview.setVisibility(View.VISIBLE);
            String phoneLabel = String.format(getString(R.string.other_user_phone_label), userProfileDTO.getUsername());
            Spannable wordPhone = new SpannableString(phoneLabel);
            String textAnchor = getString(R.string.other_user_phone_call_anchor);
            // Colors only the anchor substring of the formatted label, using its first occurrence.
            wordPhone.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), phoneLabel.indexOf(textAnchor), phoneLabel.indexOf(textAnchor) + textAnchor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneCallTextview.setText(wordPhone);
        } else {
            phoneCallTextview.setVisibility(View.GONE);
        }
        if (userProfileDTO.getTwitterAccount() != null && userProfileDTO.getTwitterAccount().length() > 0) {
            twitterIdTextview.setVisibility(View.VISIBLE);
            String twitterLabel = String.format(getString(R.string.consult_user_profile_twitter), userProfileDTO.getTwitterAccount());
            Spannable wordTwitter = new SpannableString(twitterLabel);
            // Both spans cover the account text where it first appears in the label. If it starts
            // at index 7 and is 4 characters long, color and bold apply to characters 7 through
            // 10.
            wordTwitter.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), twitterLabel.indexOf(userProfileDTO.getTwitterAccount()), twitterLabel.indexOf(userProfileDTO.getTwitterAccount()) + userProfileDTO.getTwitterAccount().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordTwitter.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), twitterLabel.indexOf(userProfileDTO.getTwitterAccount()), twitterLabel.indexOf(userProfileDTO.getTwitterAccount()) + userProfileDTO.getTwitterAccount().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            twitterIdTextview.setText(wordTwitter);
        } else {
            twitterIdTextview.setVisibility(View.GONE);
        }

        // Fill crops
        fillFavoritesRecyclerView(userProfileDTO.getCrops());
    }

    /**
     * Looks up the crops for the given codes, converts them to slider items, and swaps them into
     * the adapter set up in setupRecyclerView.
     */
    public void fillFavoritesRecyclerView(List<String> favoritesCodeStringList) {
        List<Crop> crops = cropService.findFavoritesByCropsCodesList(favoritesCodeStringList);
        List<ItemSliderChoice> items = cropService.convertCropsToItemsSliderChoice(crops);
        ListSliderChoiceAdapter adapter = (ListSliderChoiceAdapter) favorites.getAdapter();
        adapter.setDataset(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    void callReporter() {
        if (ConsultReporterProfileActivity.userProfile.getPhoneNumber() != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + ConsultReporterProfileActivity.userProfile.getPhoneNumber()));
            startActivity(intent);
        }
    }

    void goToTwitterProfile() {
        try {
            // getPackageInfo throws NameNotFoundException when the Twitter app is missing, and
            // that sends control to the store page below. substring(1) drops the first character,
            // so "@abc" becomes "abc".
            mContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + ConsultReporterProfileActivity.userProfile.getTwitterAccount().substring(1))));
        } catch (PackageManager.NameNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
        }
    }
}
