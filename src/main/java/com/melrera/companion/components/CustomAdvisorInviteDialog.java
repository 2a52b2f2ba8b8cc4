/*
 * Full-screen dialog that tells the user how to invite farmers into a network and lets them email
 * the network's administrator. onCreate reads the network name and mail from the arguments bundle,
 * so the fragment must be created with both keys. Once the views are bound, init fills the two
 * text views from format strings and colours the mail address inside the second one. Tapping the
 * admin text builds one email intent per installed mail handler and opens a chooser over them.
 * show logs, rather than throws, the IllegalStateException raised when showing after the host
 * saved its state.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.empty_state_invitations_layout)
public class CustomAdvisorInviteDialog extends DialogFragment {

    /**
     * Holds the host activity, set in init; addIntentsToList reads the package manager through it,
     * so it depends on init having run.
     */
    Context mContext;

    @ViewById(R.id.suggest_invite_farmer)
    TextView suggestInviteFarmerTextView;

    @ViewById(R.id.contact_group_admin)
    TextView contactGroupAdminTextView;

    String networkName;

    String networkMail;

    @AfterViews
    void init() {
        mContext = getActivity();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // networkName fills the description's placeholder; it was read in onCreate, which runs
        // before the views exist, so it is already set here.
        suggestInviteFarmerTextView.setText(String.format(getString(R.string.invite_farmers_empty_state_description), networkName));
        String contactGroupAdmin = String.format(getString(R.string.invite_farmers_question), networkMail);
        Spannable contactGroupAdminSpannable = new SpannableString(contactGroupAdmin);
        contactGroupAdminSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                contactGroupAdmin.indexOf(networkMail), contactGroupAdmin.indexOf(networkMail) + networkMail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactGroupAdminTextView.setText(contactGroupAdminSpannable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the platform Theme drops the dialog frame, so the layout fills the
        // window.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        networkName = getArguments().getString("networkName");
        networkMail = getArguments().getString("networkMail");
    }

    @Override
    public void show(FragmentManager supportFragmentManager, String s) {
        try {
            super.show(supportFragmentManager, s);
        } catch (IllegalStateException e) {
            Log.e("DIALFRAG","Exception : "+ e);
            // There's no way to avoid getting this if saveInstanceState has already been called.
        }
    }

    /**
     * For every activity that can handle the intent, appends a copy pinned to that activity's
     * package with setPackage, then returns the same list it was given; with no matching activity
     * the list comes back unchanged.
     */
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    //Activate mail client to contact the group Admin(of networkMail)
    @Click(R.id.contact_group_admin)
    void writeEmailToGroupAdmin() {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        // ACTION_SENDTO with a bare mailto URI resolves only to email apps; the recipient is
        // passed in EXTRA_EMAIL rather than in the URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{networkMail});
        targetedShareIntents = addIntentsToList(targetedShareIntents, emailIntent);


        // With no mail app installed nothing happens. Otherwise the last targeted intent becomes
        // the chooser's main intent and the rest go in as initial intents, so each app is listed
        // once: three apps give one main intent plus two extras.
        if (targetedShareIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }
}
