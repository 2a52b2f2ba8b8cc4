package com.melrera.companion.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Décodage d'une photo sous-échantillonnée, pour ne pas charger l'image pleine taille en mémoire.
 */
public class BitmapResizer {

    /**
     * Decodes the file with the largest power-of-two sampling that keeps both sides at least
     * targetSize pixels. The options may already hold the bounds (inJustDecodeBounds pass);
     * otherwise they are read here.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, BitmapFactory.Options options, int targetSize) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(int width, int height, int targetSize) {
        int inSampleSize = 1;
        while ((width / (inSampleSize * 2)) >= targetSize && (height / (inSampleSize * 2)) >= targetSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
