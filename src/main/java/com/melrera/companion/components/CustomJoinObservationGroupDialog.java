/*
 * Shows which group the user just joined. Once the views are bound, init makes the window
 * background transparent, writes the group name into the message and loads the group picture with
 * Picasso. The close button dismisses the dialog.
 */
package com.melrera.companion.components;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Success popup after the user accepted an invitation to an observation group: the group's
 * picture and name.
 */
@EFragment(R.layout.dialog_join_observation_group)
public class CustomJoinObservationGroupDialog extends DialogFragment {

    /**
     * Read from the arguments bundle before init runs. It stays null when the builder's network
     * setter was not called.
     */
    @FragmentArg
    NetworkDTO network;

    @ViewById(R.id.join_group_picture)
    ImageView groupPicture;

    @ViewById(R.id.join_group_message)
    TextView message;

    @AfterViews
    void init() {
        // The dialog already holds its content here, so only its window background is changed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With no network argument, the message and picture stay as the layout defines them.
        if (network != null) {
            message.setText(String.format(getString(R.string.join_group_success), network.getName()));
            if (network.getImage() != null) {
                // The image value is a file name added after the base URL and the Networks upload
                // path. When it is null, no request is made and the ImageView keeps its layout
                // content.
                Picasso.get().load(Uri.parse(ApplicationContext.BASE_URL + "/Upload/Networks/" + network.getImage())).into(groupPicture);
            }
        }
    }

    @Click(R.id.closeBtn)
    public void close() {
        dismiss();
    }
}
