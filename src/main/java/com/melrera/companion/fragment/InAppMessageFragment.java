/*
 * Fills an in-app message card from an InAppMessageDTO and handles taps on its one or two action
 * buttons. The view fields and msg are assigned from outside this class, so init, action1 and
 * action2 need them set before they run. init takes mContext from the hosting activity and lays
 * out the card by whether the message has an image. Each action opens its URL with an ACTION_VIEW
 * intent when one is present, then asks the parent fragment to close if it is a
 * CustomInAppMessageDialog.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomInAppMessageDialog;
import com.melrera.companion.dto.InAppMessageDTO;
import com.squareup.picasso.Picasso;

public class InAppMessageFragment extends Fragment {

    /**
     * Set in init from getActivity() and used to resolve button drawables.
     */
    private Context mContext;

    ImageView background;
    View shadow;
    ImageView image;
    RelativeLayout titleContainer;
    TextView title;
    TextView description;
    LinearLayout actionsContainer;
    TextView action1;
    TextView action2;

    /**
     * Must be non-null before init, which reads it without a check.
     */
    InAppMessageDTO msg;

    /**
     * Needs every view field bound first, since each one is dereferenced without a null check.
     */
    void init() {
        mContext = getActivity();
        title.setText(msg.getTitle());
        description.setText(msg.getDescription());
        action1.setText(msg.getBtnName1());
        // Colour tests only for null: any non-null URL, even an empty one, gives orange; a null
        // URL gives gray.
        action1.setBackground(mContext.getResources().getDrawable(msg.getBtnUrl1() != null ? R.drawable.rounded_corners_orange_background : R.drawable.rounded_corners_medium_gray_background));

        // The second button shows only when it has a name; otherwise it is GONE so the layout
        // drops its space.
        if (msg.getBtnName2() != null) {
            action2.setVisibility(View.VISIBLE);
            action2.setText(msg.getBtnName2());
            action2.setBackground(mContext.getResources().getDrawable(msg.getBtnUrl2() != null ? R.drawable.rounded_corners_orange_background : R.drawable.rounded_corners_medium_gray_background));
        } else {
            action2.setVisibility(View.GONE);
        }

        // With an image, the picture replaces the background and shadow and the actions are
        // anchored below message_container; without one, the image hides and the background and
        // shadow show.
        if (msg.getImage() != null) {
            image.setVisibility(View.VISIBLE);
            // The path is BASE_URL + "/Upload/InAppMessages/" + the DTO's file name, so a name of
            // a.png loads BASE_URL/Upload/InAppMessages/a.png; Picasso loads it asynchronously
            // into the view.
            Picasso.get().load(Uri.parse(ApplicationContext.BASE_URL + "/Upload/InAppMessages/" + msg.getImage())).into(image);
            // The cast assumes the parent is a RelativeLayout; setLayoutParams is called again so
            // the added rule is applied.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionsContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.message_container);
            actionsContainer.setLayoutParams(layoutParams);
            background.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens btnUrl1 only when it is neither null nor empty, then closes the dialog whether or not
     * a launch happened or succeeded.
     */
    void action1() {
        if (msg.getBtnUrl1() != null && !"".equals(msg.getBtnUrl1())) {
            try {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getBtnUrl1()));

                // Any URL without the substring "http" sets ApplicationContext.skipSyncro before
                // launching.
                if (!msg.getBtnUrl1().contains("http"))
                    ApplicationContext.skipSyncro = true;
                startActivity(launchBrowser);
            } catch (Exception e) {
                // A failed launch, such as no app for the URI, is only logged, and the close step
                // below still runs.
                Log.e("Companion", e.getMessage());
            }
        }
        // Closing applies only inside a CustomInAppMessageDialog; hosted anywhere else, the
        // fragment stays on screen.
        if (getParentFragment() != null && getParentFragment() instanceof CustomInAppMessageDialog)
            ((CustomInAppMessageDialog) getParentFragment()).close();
    }

    /**
     * Same flow as action1, reading btnName2's URL, btnUrl2.
     */
    void action2() {
        if (msg.getBtnUrl2() != null && !"".equals(msg.getBtnUrl2())) {
            try {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getBtnUrl2()));

                if (!msg.getBtnUrl2().contains("http"))
                    ApplicationContext.skipSyncro = true;
                startActivity(launchBrowser);
            } catch (Exception e) {
                Log.e("Companion", e.getMessage());
            }
        }
        if (getParentFragment() != null && getParentFragment() instanceof CustomInAppMessageDialog)
            ((CustomInAppMessageDialog) getParentFragment()).close();
    }
}
