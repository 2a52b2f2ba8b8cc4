/*
 * Shows the connected user's profile: description, phone, Twitter account, email, the networks the
 * user belongs to, favourite crops in a grid, and a map centred on the saved location with a home
 * marker. init sets up services, the crop grid and the map once the view fields are bound.
 * refreshInformations reloads the user and networks from the local services and fills the views,
 * retrying until the fragment is attached. Taps open the edit, favourite crops and favourite
 * location screens, and their results reload the crops or re-centre the map. The expert-mode
 * switch changes the in-memory user, and onPause saves that user when needed.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.EditUserProfileActivity_;
import com.melrera.companion.activity.FavoriteCropsActivity_;
import com.melrera.companion.activity.FavoriteLocationActivity_;
import com.melrera.companion.adapter.ListSliderChoiceAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.MapUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.vo.ItemSliderChoice;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class ConnectedUserProfileInformationsFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "MyProfile";
    /**
     * Key handed to showOnce in displayExpertModeShowcase, so that showcase appears at most once
     * for this key.
     */
    public static final String FANCY_SHOW_CASE_FROM_ACTIVITY_ID = "dd70fdda-3b6b-11ea-b77f-2e728ce88125";

    /**
     * Set in init to the host activity; the showcase builders cast it to Activity.
     */
    Context mContext;

    /**
     * Kept so centerOnFavoriteLocation can remove the previous marker and leave only one home
     * marker on the map.
     */
    private Marker mHomeMarker;
    /**
     * Null until onMapReady runs, so centerOnFavoriteLocation must not be called before then;
     * onFavoriteLocationReturn checks for null first.
     */
    private GoogleMap mMap;
    // objects declaration
    private UserService userService;
    private CropService cropService;
    private NetworkService networkService;

    /**
     * Loaded by refreshInformations; toggleExpertMode and onPause change its premium mode, and
     * updateUserProfile persists it.
     */
    private User user;
    private List<Network> networks;

    /**
     * View fields are bound from the layout by the subclass in onViewChanged and set back to null
     * in its onDestroyView, so they are only usable between those points.
     */
    RelativeLayout networksContainer;
    LinearLayout networksList;
    GridLayout userInfosLayout;
    TextView description;
    TextView phoneTitle;
    TextView phoneNumber;
    TextView phoneLine;
    TextView twitterTitle;
    TextView twitterAccount;
    TextView twitterLine;
    TextView email;
    TextView favoritesCropsTitle;
    RecyclerView favoritesCropsList;
    TextView myFarmTitle;
    MapView mapView;
    SwitchCompat expertModeToggle;

    /**
     * Fragment argument. When true, the switch is always shown as on and onPause always saves the
     * user with the switch state.
     */
    Boolean isExpertModeActivation;

    /**
     * Runs after the view fields are bound. mContext must be set first because setupRecyclerView
     * passes it to the GridLayoutManager.
     */
    void init() {
        mContext = getActivity();
        userService = UserService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        networkService = NetworkService.getInstance(mContext);

        setupRecyclerView(favoritesCropsList);

        // A MapView needs onCreate before getMapAsync. Null means no saved map state is restored.
        // It is resumed here; the fragment's onResume, onPause and onDestroyView also forward to it.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
    }

    /**
     * Attaches a ListSliderChoiceAdapter and passes it no items. fillFavoritesRecyclerView later
     * gets this same adapter back from the view and gives it data.
     */
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        // Four columns, so for example 9 favourite crops fill three rows of 4, 4 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        ListSliderChoiceAdapter sliderChoiceAdapter = new ListSliderChoiceAdapter(R.layout.list_item_slider_choice_tiny, false);

        recyclerView.setAdapter(sliderChoiceAdapter);
    }


    /**
     * Removes all existing labels first, so repeated refreshes never add duplicates. Then it adds
     * one rounded label per network to the row.
     */
    protected void setupNetworkList() {
        networksList.removeAllViews();
        for (Network network : networks) {
            // Converts dp to pixels. For example, at density 2.0 the 8 dp margin and padding
            // become 16 px.
            float scale = getResources().getDisplayMetrics().density;

            TextView view = new TextView(mContext);
            view.setText(network.getName());
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Right margin only, which spaces the labels along the row.
            layoutParams.setMargins(0, 0, (int) (8 * scale), 0);

            view.setLayoutParams(layoutParams);
            view.setPadding((int) (8 * scale), 0, (int) (8 * scale), 0);
            view.setBackground(getResources().getDrawable(R.drawable.rounded_corners_primary_color_background));

            networksList.addView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView has to receive the fragment's lifecycle calls.
        mapView.onResume();
    }

    @Override
    public void onDestroyView() {
        // Runs before the subclass clears mapView, because the subclass calls this method first.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d("profileInfo", "fragment will be suspended");
        // Saves only when the switch no longer matches the stored premium flag (for example,
        // stored false and switch on) or when the fragment was opened for expert-mode activation.
        // In the activation case the switch state is copied into the user first. The subclass runs
        // updateUserProfile on a background thread.
        if (userService.isUserPremium() != expertModeToggle.isChecked() || isExpertModeActivation) {
            if (isExpertModeActivation) {
                user.setPremiumMode(expertModeToggle.isChecked());
            }
            updateUserProfile();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);

        this.centerOnFavoriteLocation();
    }

    /**
     * Animates the camera to the latitude and longitude stored in UserService, using the zoom from
     * MapUtils.getZoomLevel(2). It then replaces the single home marker.
     */
    public void centerOnFavoriteLocation() {
        LatLng place = new LatLng(userService.getUserLatitude(), userService.getUserLongitude());
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place, MapUtils.getZoomLevel(2)));

        if (mHomeMarker != null) {
            mHomeMarker.remove();
        }
        // An anchor of (0.5, 1) places the bottom centre of the icon on the point. Using the
        // current time as z-index draws the newest marker above older ones.
        mHomeMarker = mMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .position(place)
                .alpha(1.f)
                .visible(true)
                .zIndex(new Date().getTime())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker)));
    }

    /**
     * Views are touched only while the fragment is attached to an activity. Otherwise the method
     * re-posts itself every 100 ms until that holds.
     */
    public void refreshInformations() {
        if (isAdded() && getActivity() != null) {
            user = userService.getById(ApplicationContext.USER_CONNECTED_ID);

            networks = networkService.findAll();

            // A null or empty network list hides the whole networks block.
            if (networks != null && networks.size() > 0) {
                networksContainer.setVisibility(View.VISIBLE);
                setupNetworkList();
            } else {
                networksContainer.setVisibility(View.GONE);
            }

            // During activation the switch is forced on; otherwise it shows the stored premium
            // flag.
            expertModeToggle.setChecked(isExpertModeActivation == false ? userService.isUserPremium() : true);
            // The typeface is reset in both branches because a later refresh can replace the
            // italic placeholder with real text.
            if(user.getDescription() != null && user.getDescription().length() > 0) {
                description.setText(user.getDescription());
                description.setTypeface(null,Typeface.NORMAL);
            } else {
                description.setText(R.string.my_profile_introduction_placeholder);
                description.setTypeface(null, Typeface.ITALIC);
            }
            // The title, number and divider line are shown or hidden together, so no empty row is
            // left behind.
            if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0) {
                phoneTitle.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                phoneLine.setVisibility(View.VISIBLE);

                phoneNumber.setText(user.getPhoneNumber());
            } else {
                phoneTitle.setVisibility(View.GONE);
                phoneNumber.setVisibility(View.GONE);
                phoneLine.setVisibility(View.GONE);
            }
            if (user.getTwitterAccount() != null && user.getTwitterAccount().length() > 0) {
                twitterTitle.setVisibility(View.VISIBLE);
                twitterAccount.setVisibility(View.VISIBLE);
                twitterLine.setVisibility(View.VISIBLE);

                twitterAccount.setText(user.getTwitterAccount());
            } else {
                twitterTitle.setVisibility(View.GONE);
                twitterAccount.setVisibility(View.GONE);
                twitterLine.setVisibility(View.GONE);
            }

            email.setText(user.getEmail().trim());
            fillFavoritesRecyclerView();
        }
        else {
            // new Handler() posts to the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshInformations();
                }
            }, 100);
        }
    }

    /**
     * Waits 500 ms so the switch is laid out before its screen position is read. It then
     * highlights the switch with a rectangle and a custom overlay that closes on tap.
     */
    public void displayExpertModeShowcase() {
        new Handler().postDelayed(new Runnable() {
            // Held as a field so the click listener, created before the showcase is built, can
            // still hide it.
            FancyShowCaseView expertModeShowcaseView;
            @Override
            public void run() {
                View.OnClickListener mClickListenerExpertMode = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expertModeShowcaseView.hide();
                    }
                };
                // The centre is the on-screen top-left plus the pivot, and the pivot is the view
                // centre unless it has been changed. For example, a switch at (100, 400) of 120x60
                // px gives a centre of (160, 430), and at density 2 the focus height is 60 + 16 =
                // 76.
                int[] l = new int[2];
                expertModeToggle.getLocationOnScreen(l);
                float scale = getResources().getDisplayMetrics().density;
                int centerX = l[0] + (int) expertModeToggle.getPivotX();
                int centerY = l[1] + (int) expertModeToggle.getPivotY();
                int width = expertModeToggle.getWidth();
                int height = expertModeToggle.getHeight() + (int) (8 * scale);

                expertModeShowcaseView = new FancyShowCaseView.Builder((Activity) mContext)
                        .focusRectAtPosition(centerX, centerY, width, height)
                        .customView(R.layout.layout_showcase_expert_mode, new OnViewInflateListener() {
                            @Override
                            public void onViewInflated(View view) {
                                view.setOnClickListener(mClickListenerExpertMode);
                            }
                        })
                        .showOnce(FANCY_SHOW_CASE_FROM_ACTIVITY_ID)
                        .build();
                expertModeShowcaseView.show();
            }
        }, 500);
    }

    /**
     * Same highlight as displayExpertModeShowcase, but the overlay says the mode can be edited in
     * the profile, and it is limited to one showing by
     * ApplicationContext.FANCY_SHOW_CASE_PROFILE_ID.
     */
    public void displayExpertModeShowCaseFirstTimeInProfile() {
        new Handler().postDelayed(new Runnable() {
            FancyShowCaseView mFancyShowCaseExpertMode;
            @Override
            public void run() {
                View.OnClickListener mClickListenerExpertMode = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFancyShowCaseExpertMode.hide();
                    }
                };
                int[] l = new int[2];
                expertModeToggle.getLocationOnScreen(l);

                float scale = getResources().getDisplayMetrics().density;
                int centerX = l[0] + (int) expertModeToggle.getPivotX();
                int centerY = l[1] + (int) expertModeToggle.getPivotY();
                int width = expertModeToggle.getWidth();
                int height = expertModeToggle.getHeight() + (int) (8 * scale);
                mFancyShowCaseExpertMode = new FancyShowCaseView.Builder((Activity) mContext)
                        .focusRectAtPosition(centerX, centerY, width, height)
                        .customView(R.layout.layout_showcase_expert_mode, new OnViewInflateListener() {
                            @Override
                            public void onViewInflated(View view) {
                                TextView text = view.findViewById(R.id.tuto_expert_mode_info);
                                text.setText(getString(R.string.expert_mode_editable_in_profile));
                                view.setOnClickListener(mClickListenerExpertMode);
                            }
                        })

                        .showOnce(ApplicationContext.FANCY_SHOW_CASE_PROFILE_ID)
                        .build();
                mFancyShowCaseExpertMode.show();
            }
        }, 500);
    }

    /**
     * Loads the connected user's favourite crops, converts them to slider items and swaps them
     * into the adapter set up by setupRecyclerView. The cast relies on that adapter.
     */
    public void fillFavoritesRecyclerView() {
        List<Crop> crops = cropService.findFavoritesByUser(ApplicationContext.USER_CONNECTED_ID);

        List<ItemSliderChoice> items = cropService.convertCropsToItemsSliderChoice(crops);
        ListSliderChoiceAdapter adapter = (ListSliderChoiceAdapter) favoritesCropsList.getAdapter();
        adapter.setDataset(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Profile editing needs the network; without it a snackbar is shown on the activity's root
     * layout.
     */
    public void goToProfileEdition() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Intent i = new Intent(mContext, EditUserProfileActivity_.class);

            // Started from the activity, so request code 6 is delivered to the activity's
            // onActivityResult, not to this fragment.
            getActivity().startActivityForResult(i, 6);
            getActivity().overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        } else {
            String errorMsg = getString(R.string.update_user_no_network_error);
            CustomSnackbar
                    .make(getActivity().findViewById(R.id.profile_layout_root), errorMsg)
                    .show();
        }
    }

    public void goToFavoritesCrops() {
        Intent i = new Intent(mContext, FavoriteCropsActivity_.class);
        // Started from the fragment, so request code 4 comes back through the subclass's
        // onActivityResult to onFavoritesCropReturn.
        startActivityForResult(i, 4);
    }

    void onFavoritesCropReturn(int resultCode) {
        // Only RESULT_OK reloads the grid; a cancelled screen leaves everything as it was.
        if (resultCode == Activity.RESULT_OK) {
            mapView.onResume();
            fillFavoritesRecyclerView();
        }
    }

    void goToFavoriteLocation() {
        Intent i = new Intent(mContext, FavoriteLocationActivity_.class);
        // Request code 3 is routed by the subclass to onFavoriteLocationReturn.
        startActivityForResult(i, 3);
    }

    void onFavoriteLocationReturn(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            mapView.onResume();

            if (mMap != null) {
                // clear removes every marker, and centerOnFavoriteLocation then adds the home
                // marker again at the new stored location.
                mMap.clear();
                centerOnFavoriteLocation();
            }

            // Other screens show data based on the location, so they are refreshed too.
            ObservationHomeFragment.refreshAll();
        }
    }

    /**
     * Runs when the switch is tapped, after its checked state has already flipped. Without
     * membership of a premium network, a toast is shown and the switch is forced back off.
     * Otherwise a dialog warns about activation or deactivation, depending on the new state.
     */
    void toggleExpertMode() {
        if (!userService.isMemberOfPremiumNetwork()) {
            Toast.makeText(mContext, getString(R.string.expert_mode_require_premium), Toast.LENGTH_LONG).show();
            expertModeToggle.setChecked(false);
        } else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_expert_mode, null);
            dialogBuilder.setView(dialogView);
            TextView expertModeActivationText = dialogView.findViewById(R.id.expert_mode_warning);
            if (expertModeToggle.isChecked()) {
                expertModeActivationText.setText(getString(R.string.expert_mode_activation_warning));
            } else {
                expertModeActivationText.setText(getString(R.string.expert_mode_deactivation_warning));
            }
            final AlertDialog dialog = dialogBuilder.create();
            ImageView btn_close = dialogView.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // In every case the user's premium mode follows the final switch state. The change is
        // persisted later, from onPause.
        if (user != null) {
            user.setPremiumMode(expertModeToggle.isChecked());
        }
    }

    /**
     * Saves locally first, so the change survives even without the network. If the network is
     * available, the user is also sent to the web service. On success the server's copy of the
     * user is stored locally.
     */
    void updateUserProfile() {
        if (user != null) {
            userService.saveOrUpdate(user);
            // update on backend
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                try {
                    WebserviceService.getInstance(mContext).updateUser(user, new WebserviceService.UserCallback() {
                        @Override
                        public void onSuccess(User user) {
                            userService.saveOrUpdate(user);
                        }

                        @Override
                        public void onFail(final int resultCode, Boolean isUserNameTaken) {
                            String errorMsg = mContext.getString(R.string.update_user_ws_error);
                            // A 400 with the username-taken flag picks the more specific message.
                            if (resultCode == 400 && isUserNameTaken) {
                                errorMsg = mContext.getString(R.string.username_already_used_error);
                            }

                            final String finalErrorMsg = errorMsg;
                            // Toast and logout are posted to the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A 401 or 403 logs the user out instead of showing the
                                    // message.
                                    if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED || resultCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                        NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                    } else {
                                        Toast.makeText(mContext, finalErrorMsg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                } catch (NetworkException e) {
                    // A NetworkException is only printed; the local save made above still stands.
                    e.printStackTrace();
                }
            }
        }
    }
}
