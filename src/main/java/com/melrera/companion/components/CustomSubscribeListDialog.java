/*
 * Shows a full-screen white dialog explaining that the subscription list is empty, with an offer
 * to email the group administrator. The administrator's address arrives in the "networkMail"
 * argument, which onCreate reads. init, run by the underscore subclass once the views are found,
 * builds the styled texts. writeEmailToGroupAdmin opens a chooser limited to apps able to send
 * mail to that address.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSubscribeListDialog extends DialogFragment {

    TextView suggestSubscribeListTextView;
    TextView contactGroupAdminTextView;

    Context mContext;
    String networkMail;

    void init() {
        mContext = getActivity();

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        String anchor = getString(R.string.subscr_list_empty_state_message_anchor);
        String text = getString(R.string.subscr_list_empty_state_message);
        Spannable wordToSpan = new SpannableString(text);
        // Bolds the first occurrence of the anchor string inside the message. If the anchor starts
        // at index 10 and has 5 characters, the span covers characters 10 to 14, because the end
        // index 15 is exclusive.
        wordToSpan.setSpan(
                new StyleSpan(Typeface.BOLD),
                text.indexOf(anchor),
                text.indexOf(anchor) + anchor.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        suggestSubscribeListTextView.setText(wordToSpan);

        String insert = networkMail;
        // The address is substituted into the question text, and its first occurrence there is
        // then coloured with colorPrimary.
        String format = String.format(getString(R.string.subscr_list_empty_state_question), networkMail);
        Spannable colorSpan = new SpannableString(format);
        colorSpan.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                format.indexOf(insert),
                format.indexOf(insert) + insert.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactGroupAdminTextView.setText(colorSpan);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        Bundle args = getArguments();
        // The arguments must hold "networkMail" before creation, since both init and the email
        // action use it; the builder's bundle provides them.
        networkMail = args.getString("networkMail");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An IllegalStateException from showing is logged under DIALFRAG, and the dialog is
            // not shown.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.e("DIALFRAG", "Exception : " + e);
        }
    }

    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        // Makes one copy of the intent for each activity that can handle it, pins each copy to
        // that activity's package, and appends it to the given list, which is also returned.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    void writeEmailToGroupAdmin() {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        // ACTION_SENDTO with a bare mailto: URI matches only mail handlers, and the recipient is
        // passed through EXTRA_EMAIL.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { networkMail });

        List<Intent> intentList = addIntentsToList(targetedShareIntents, intent);

        // With no matching app, nothing happens.
        if (intentList.size() > 0) {

            // The last targeted intent becomes the chooser's main intent, and the rest go in
            // EXTRA_INITIAL_INTENTS. With three mail apps, one is the base and two are extras, so
            // each app is listed exactly once.
            Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), null);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

}
