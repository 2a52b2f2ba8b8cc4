/*
 * Shows one image full-screen in a zoomable view. init() sets the action bar title from title and,
 * when picturePath is set, loads the image with Picasso into that view; back() leaves the screen.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BigPictureActivity
    extends AppCompatActivity {

    SubsamplingScaleImageView bigPicture;
    String picturePath;
    String title;


    private Context mContext;

    // Held here so the pending load keeps its target until the bitmap arrives.
    private Target bigPictureTarget;

    private final static String TAG = "BigPicture";

    void init() {
        mContext = this;

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        // With no path, nothing is requested and the view stays empty.
        if(picturePath != null){
            Picasso.get()
                    .load(picturePath)
                    .into(bigPictureTarget = new Target() {
                        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The whole decoded bitmap is passed to the view as its image source.
                            bigPicture.setImage(ImageSource.bitmap(bitmap));
                        }

                        @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // A failed load is only logged, and the view stays blank.
                            Log.e(TAG, "FAILED TO LOAD BITMAP : " + picturePath);
                        }

                        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }


    }

    /**
     * Calls the base handler directly, bypassing any onBackPressed override in subclasses.
     */
    void back() {
        super.onBackPressed();
    }
}
