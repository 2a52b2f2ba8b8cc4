package com.melrera.companion.utils;

import android.content.Context;

import com.melrera.companion.entity.Pest;

/**
 * Chemins des images du référentiel livrées dans les assets (cultures, stades, bioagresseurs). Un
 * bioagresseur sans image prend l'image par défaut de son type.
 */
public class DefaultImageUtils {

    private static final String ASSETS = "file:///android_asset/pictures/";

    public static String getCropPicturePath(Context context, String picture) {
        return ASSETS + "crops/" + picture;
    }

    public static String getGrowthStagePicturePath(Context context, String picture) {
        return ASSETS + "growthstages/" + picture;
    }

    public static String getPestPicturePath(Context context, String picture, Pest pest) {
        if (picture == null) {
            picture = "default_" + (pest != null && pest.getType() != null ? pest.getType().toLowerCase() : "various") + ".png";
        }
        return ASSETS + "pests/" + picture;
    }
}
