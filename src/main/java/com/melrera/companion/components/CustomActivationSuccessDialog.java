/*
 * Frameless full-screen dialog fragment with a transparent window. Closing is handed to the host
 * activity.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.activity.SignUpSuccessActivity;
import com.melrera.companion.entity.User;

public class CustomActivationSuccessDialog extends DialogFragment {

    Context mContext;

    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    /**
     * Needs a live dialog, so it can only run once the dialog and its content view exist.
     */
    void init() {
        mContext = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Casts the host activity, so this dialog must be attached to a SignUpSuccessActivity.
     */
    public void close() {
        ((SignUpSuccessActivity)getActivity()).dismissActivationSuccessPopup();
    }

    public User getUser() {
        return user;
    }
}
