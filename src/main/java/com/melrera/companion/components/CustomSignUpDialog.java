/*
 * Shows a full-screen, frameless invitation to create an account or log in, headed by a randomly
 * chosen illustration. The underscore subclass finds the views, wires the clicks and then calls
 * init, so init relies on imageHeader and notNow already being set and on getDialog() returning
 * the live dialog. Each button starts its activity from the context saved in init and then
 * dismisses the dialog.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.SignUpActivity_;

import java.util.ArrayList;
import java.util.List;

public class CustomSignUpDialog extends DialogFragment {
    ImageView imageHeader;
    TextView title;
    TextView content;
    TextView notNow;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    void init() {

        mContext = getActivity();
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        // The first two images are always candidates. A user whose stored crops contain "4102"
        // gets two more, so the random pick is among either 2 or 4 images.
        List<Drawable> listImage = new ArrayList();
        listImage.add(getResources().getDrawable(R.drawable.incitation_grande_culture_femme));
        listImage.add(getResources().getDrawable(R.drawable.incitation_grande_culture_homme));

        if (ApplicationContext.farmerPreferences.userCrops().get().contains("4102")) {
            listImage.add(getResources().getDrawable(R.drawable.incitation_vigne_femme));
            listImage.add(getResources().getDrawable(R.drawable.incitation_vigne_homme));
        }

        // Math.random() lies in [0,1), so with 4 images the product lies in [0,4) and the cast
        // gives 0 to 3; the index never reaches size().
        imageHeader.setImageDrawable(listImage.get((int)(Math.random() * listImage.size())));

        // The label text comes from the layout and is upper-cased, then parsed as HTML, so any
        // tags in it are rendered rather than shown.
        notNow.setText(Html.fromHtml(notNow.getText().toString().toUpperCase()));

        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.POPUP_LOGIN_CREATE_ACCOUNT_SHOW, bundle);

    }


    void goToSignUp() {
        Intent intent = new Intent(mContext, SignUpActivity_.class );
        startActivity(intent);
        dismiss();
    }

    void goToLoginOrSignUp() {
        Intent intent = new Intent(mContext, LoginOrSignUpActivity_.class );
        startActivity(intent);
        dismiss();
    }

    void dismissDialog () { dismiss(); }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from showing, for example after the host has saved its state,
        // is logged under DIALFRAG. The dialog is then simply not shown, instead of crashing the
        // app.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.e("DIALFRAG", "Exception : " + e);
        }
    }

 }
