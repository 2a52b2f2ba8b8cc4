/*
 * Shows the outcome of an advisor's attempt to invite a farmer, using the `network` and
 * `resultCode` fields that the subclass fills from intent extras before `init` runs. `init` keeps
 * the layout's default title and image and only adjusts them for the two known codes. For 200 it
 * rewrites the description; for 409 it swaps title, description and image and reveals a contact
 * line with the support address coloured. Tapping that line opens an email-app chooser addressed
 * to support, and both the close button and the up arrow simply finish the activity.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;

import java.util.ArrayList;
import java.util.List;

public class AdvisorInviteFormResultActivity extends AppCompatActivity {
    private static final String TAG = "AdvisorInviteFarmerFormResult";
    /**
     * Both fields are set from the "network" and "resultCode" extras; if the code extra is absent
     * `resultCode` stays 0, which matches neither branch in `init`, so only the action bar is
     * configured.
     */
    public NetworkDTO network;
    public int resultCode;
    TextView titleTextView;
    TextView descTextView;
    ImageView imgImageView;
    TextView contactTextView;
    Context mContext;

    /**
     * Must run after the text and image views are bound, since it writes into them; for codes 200
     * and 409 it also needs a non-null `network`, whose name is formatted into the description.
     */
    void init() {
        mContext = this;
        getSupportActionBar().setTitle(getString(R.string.invite_farmers_form_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        // 200: invitation sent to an existing account, 409: farmer already has an advisor
        if (resultCode == 200) {
            descTextView.setText(String.format(getResources().getString(R.string.invite_farmer_existing_account_desc),network.getName()));
        } else if (resultCode == 409) {
            titleTextView.setText(R.string.invite_farmer_already_advisor_title);
            descTextView.setText(String.format(getResources().getString(R.string.invite_farmer_already_advisor_desc),network.getName()));
            imgImageView.setImageResource(R.drawable.cannot_send_invitation);
            String contact = getString(R.string.invite_farmer_already_advisor_contact)+"\ncontact@support.example";
            Spannable spannable = new SpannableString(contact);
            // The span bounds come from locating the address inside the concatenated text, so only
            // the address is coloured and not the localized prefix; EXCLUSIVE_EXCLUSIVE keeps text
            // later inserted at either edge uncoloured.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),contact.indexOf("contact@support.example"),contact.indexOf("contact@support.example")+"contact@support.example".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contactTextView.setText(spannable);
            contactTextView.setVisibility(View.VISIBLE);
        }
    }

    void closeActivity() {
        finish();
    }

    void goBack() {
        finish();
    }

    /**
     * Builds one package-targeted copy of the mailto intent per capable app, then pops the last
     * copy as the chooser's main intent and passes the rest as EXTRA_INITIAL_INTENTS. With three
     * mail apps, the chooser wraps the third and lists the first two as extras, so each app
     * appears once. With none, nothing is started.
     */
    void writeEmailToBASFCompanion() {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});

        targetedShareIntents = addIntentsToList(targetedShareIntents, intent);
        if (targetedShareIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    // Adds one copy of the intent per app able to handle it
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        // Flag 0 means no extra match filtering; the result order decides which app becomes the
        // chooser's main intent.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(intent);
            targetedShareIntent.setPackage(packageName);
            list.add(targetedShareIntent);
        }
        return list;
    }

}
