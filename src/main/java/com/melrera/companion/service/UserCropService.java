package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dao.UserCropDAO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service for user favorite crops
 *
 */
public class UserCropService {

    private static UserCropService instance;
    private UserCropDAO userCropDAO;
    private CropService cropService;

    public static UserCropService getInstance(Context context) {
        if (instance == null)
            instance = new UserCropService(context);
        return instance;
    }

    /**
     * Constructor
     *
     * @param context
     */
    private UserCropService(Context context) {
        userCropDAO = UserCropDAO.getInstance(context);
        this.cropService = CropService.getInstance(context);
    }

    /**
     * Remove all user favorites
     *
     * @param user
     */
    private void deleteAllFavorites(User user) {
        userCropDAO.deleteAllFavorites(user);
    }


    /**
     * Insert a crop as a favorite of the user
     *
     * @param user
     * @param crop
     */
    private void makeFavorite(User user, Crop crop) {
        userCropDAO.makeFavorite(user, crop);
    }

    /**
     * Save a set of codes as a the custom users favorites
     *
     * @param codes
     */
    public void saveFavorites(User user, Set<String> codes) {

        List<Crop> crops = new ArrayList<Crop>();
        for (String code : codes) {
            Crop crop = new Crop();
            crop.setCode(code);
            crops.add(crop);
        }
        //Save data in local shared preferences
        ApplicationContext.farmerPreferences.edit().userCrops().remove().apply();
        ApplicationContext.farmerPreferences.edit().userCrops().put(codes).apply();
        // Database favorites are kept only for a user. They are replaced wholesale: all are
        // deleted, then each code is inserted.
        if (user != null) {
            deleteAllFavorites(user);
            for (String code : codes) {
                Crop crop = new Crop();
                crop.setCode(code);
                // The Crop carries only its code, which is all the favorite link needs.
                makeFavorite(user, crop);
            }
        }
    }

    /**
     * Find all favorites of the current connected user
     *
     * @return set of crop codes representing the user favorites
     */
    public Set<String> findFavorites() {
        // Null means no favorites are known anywhere. An empty set from the database is returned
        // as is and hides the preferences.
        Set<String> favorites = null;

        if (ApplicationContext.USER_CONNECTED_ID != null) {
            List<Crop> crops = cropService.findFavoritesByUser(ApplicationContext.USER_CONNECTED_ID);
            if (crops != null) {
                favorites = new HashSet<String>();
                for (Crop crop : crops) {
                    favorites.add(crop.getCode());
                }
            }
        }

        //If there is no data in the base, we check in the local shared preferences
        if (favorites == null && ApplicationContext.farmerPreferences.userCrops().exists()) {
            favorites = ApplicationContext.farmerPreferences.userCrops().get();
        }
        return favorites;
    }
}
