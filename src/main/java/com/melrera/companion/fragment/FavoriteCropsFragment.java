package com.melrera.companion.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.CreateFavoriteLocationActivity;
import com.melrera.companion.activity.FavoriteCropsActivity;
import com.melrera.companion.activity.ProfileFinalCompleteActivity;
import com.melrera.companion.activity.SearchPestActivity_;
import com.melrera.companion.adapter.ListFavoriteCropsAdapter;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.service.CropService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the country's crops. The click handling depends on the mode argument.
 */
public class FavoriteCropsFragment extends Fragment {
    /**
     * Modes are compared with equals. A null or unknown mode falls through to the favorites branch
     * in initCropChoice.
     */
    private static String[] MODE = {"USER_FAVORITES", "MODULE", "CREATE_FAVORITE_LOCATION"};
    public static String MODE_USER_FAVORITES = MODE[0];
    public static String MODE_MODULE = MODE[1];
    public static String MODE_CREATE_FAVORITE_LOCATION = MODE[2];

    private CropService cropService;
    Context mContext;

    // Mode given as fragment argument
    String mode;

    // The element containing the list of crops
    RecyclerView listViewFavorites;
    // Introduction text to the crops list
    TextView introductionTextView;

    /**
     * Called after listViewFavorites and introductionTextView are bound, and after mode has been
     * read from the arguments.
     */
    void init() {
        mContext = getActivity();
        cropService = CropService.getInstance(mContext);

        if(mode != null && MODE_MODULE.equals(mode)) {
            introductionTextView.setText(getString(R.string.pests_info_select_crops));
        }

        initCropChoice();
    }

    /**
     * Fill the list with the available crops
     */
    public void initCropChoice() {
        // The list order defines the adapter positions. The selection loop below relies on
        // position i being crops.get(i).
        final List<Crop> crops = cropService.findAllByCountry(ApplicationContext.COUNTRY_CODE);

        // A fixed size assumes the item count does not change the RecyclerView's own size. Up to
        // 20 off-screen item views are cached.
        listViewFavorites.setHasFixedSize(true);
        listViewFavorites.setItemViewCacheSize(20);
        listViewFavorites.setDrawingCacheEnabled(true);
        listViewFavorites.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        listViewFavorites.setLayoutManager(layoutManager);

        if(mode != null && MODE_MODULE.equals(mode)) {
            ListFavoriteCropsAdapter.OnItemClickListener onItemClickListener = new ListFavoriteCropsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, Crop crop) {
                    Intent intent = new Intent(mContext, SearchPestActivity_.class);
                    intent.putExtra("cropCode", crop.getCode());
                    intent.putExtra("isModuleMode", true);
                    // Navigate to the SearchPestActivity with the current favorite crop selected
                    startActivity(intent);
                }
            };
            // An empty favorites list here means no crop is shown as preselected in module mode.
            listViewFavorites.setAdapter(new ListFavoriteCropsAdapter(mContext, crops, new ArrayList<String>(), onItemClickListener));
        } else if(mode != null && MODE_CREATE_FAVORITE_LOCATION.equals(mode)) {
            // Hide the introduction TextView
            introductionTextView.setVisibility(View.GONE);

            // Listener triggered on an crop list click to manage it
            ListFavoriteCropsAdapter.OnItemClickListener onItemClickListener = new ListFavoriteCropsAdapter.OnItemClickListener() {
                // Single selection whose state lives in CreateFavoriteLocationActivity. The cast
                // requires that host.
                public void onItemClick(View itemView, Crop crop) {
                    // Retrieving the border around the crop icon (to display it or not on selection)
                    CircleImageView cropIcon = itemView.findViewById(R.id.item_picture);
                    ImageView cropChecked = itemView.findViewById(R.id.checked_picto);
                    DisplayMetrics metrics = new DisplayMetrics();
                    // The border is 3 dp converted to pixels. At density 2.0 that is 6 px. At
                    // density 2.625, 7.875 is truncated to 7 px.
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Retrieve the current selected crop from the activity
                    String currentSelectedCrop = ((CreateFavoriteLocationActivity) getActivity()).getSelectedCrop();

                    // If the clicked crop is already selected, unselect it
                    if(currentSelectedCrop != null && currentSelectedCrop.equals(crop.getCode())){
                        cropIcon.setBorderWidth(0);
                        cropChecked.setVisibility(View.GONE);
                        ((CreateFavoriteLocationActivity) getActivity()).setSelectedCrop(null);
                    } else {
                        // Unselected the currently selected item
                        if(currentSelectedCrop != null) {
                            // Only laid-out holders can be cleared. An off-screen previous
                            // selection is not visually reset here.
                            int itemCount = listViewFavorites.getAdapter().getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                final RecyclerView.ViewHolder vh = listViewFavorites.findViewHolderForAdapterPosition(i);
                                // Items without a laid out view have nothing to update
                                if (vh == null) {
                                    continue;
                                }
                                Crop actualItem = crops.get(i);

                                CircleImageView itemIcon = vh.itemView.findViewById(R.id.item_picture);
                                ImageView itemChecked = vh.itemView.findViewById(R.id.checked_picto);

                                // If the crop has been found and updated (we found the previous selection among the icons)
                                if(currentSelectedCrop.equals(actualItem.getCode())) {
                                    itemIcon.setBorderWidth(0);
                                    itemChecked.setVisibility(View.GONE);
                                    ((CreateFavoriteLocationActivity) getActivity()).setSelectedCrop(null);
                                    // At most one crop is selected, so the loop stops at the first
                                    // match.
                                    break;
                                }
                            }
                        }
                        // Select the new crop (add a colored border around the icon)
                        cropIcon.setBorderWidth((int) (3 * metrics.density));
                        // Display the tick
                        cropChecked.setVisibility(View.VISIBLE);
                        // Store it as the current selection
                        ((CreateFavoriteLocationActivity) getActivity()).setSelectedCrop(crop.getCode());
                    }
                }
            };

            // Starts with nothing marked, even if the activity already holds a selection.
            listViewFavorites.setAdapter(new ListFavoriteCropsAdapter(mContext, crops, new ArrayList<String>(), onItemClickListener));
        } else {
            // Listener triggered on an crop list click to manage it
            ListFavoriteCropsAdapter.OnItemClickListener onItemClickListener = new ListFavoriteCropsAdapter.OnItemClickListener() {
                // Toggles the crop in the host's favorites. Hosts other than the two matched by
                // simple name ignore the click.
                public void onItemClick(View itemView, Crop crop) {
                    // Retrieving the border around the crop icon (to display it or not on selection)
                    CircleImageView cropIcon = itemView.findViewById(R.id.item_picture);
                    ImageView cropChosen = itemView.findViewById(R.id.favorite_picto);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    if(getActivity() != null && "FavoriteCropsActivity_".equals(getActivity().getClass().getSimpleName())) {
                        // If already a favorite, it is a removal
                        if(((FavoriteCropsActivity) getActivity()).getFavorites().contains(crop.getCode())) {
                            cropIcon.setBorderWidth(0);
                            cropChosen.setVisibility(View.GONE);

                            // Remove from favorites
                            ((FavoriteCropsActivity) getActivity()).getFavorites().remove(crop.getCode());
                        } else {
                            // Add a colored border around the icon
                            cropIcon.setBorderWidth((int) (3 * metrics.density));
                            // Display the tick
                            cropChosen.setVisibility(View.VISIBLE);

                            // Add to favorites
                            ((FavoriteCropsActivity) getActivity()).getFavorites().add(crop.getCode());
                        }
                    } else if(getActivity() != null && "ProfileFinalCompleteActivity_".equals(getActivity().getClass().getSimpleName())) {
                        // The same toggle, applied to ProfileFinalCompleteActivity's list.
                        if(((ProfileFinalCompleteActivity) getActivity()).getFavorites().contains(crop.getCode())) {
                            cropIcon.setBorderWidth(0);
                            cropChosen.setVisibility(View.GONE);

                            // Remove from favorites
                            ((ProfileFinalCompleteActivity) getActivity()).getFavorites().remove(crop.getCode());
                        } else {
                            // Add a colored border around the icon
                            cropIcon.setBorderWidth((int) (3 * metrics.density));
                            // Display the tick
                            cropChosen.setVisibility(View.VISIBLE);

                            // Add to favorites
                            ((ProfileFinalCompleteActivity) getActivity()).getFavorites().add(crop.getCode());
                        }
                    }
                }
            };

            // Only FavoriteCropsActivity_ hosts get their existing favorites marked. Every other
            // host starts with none marked.
            List<String> favoriteList = new ArrayList<>();
            if(getActivity() != null && "FavoriteCropsActivity_".equals(getActivity().getClass().getSimpleName())) {
                favoriteList = ((FavoriteCropsActivity) getActivity()).getFavorites();
            }

            listViewFavorites.setAdapter(new ListFavoriteCropsAdapter(mContext, crops, favoriteList, onItemClickListener));
        }
    }

    /**
     * Requires introductionTextView to be bound.
     */
    public void updateCropsMessage(String message) {
        introductionTextView.setText(message);
    }

    /**
     * Requires introductionTextView to be bound.
     */
    public void hideCropsMessage() {
        introductionTextView.setVisibility(View.GONE);
    }
}
