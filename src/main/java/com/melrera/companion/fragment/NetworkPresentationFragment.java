/*
 * Shows one network's details: a member count, a short description, an HTML description in a
 * WebView, an underlined terms link, a contact line and an optional picture. init runs once the
 * views are bound and creates a progress dialog only when the fragment was not opened from the
 * profile-completion flow. configure then fills the views and shows that dialog, and the WebView
 * client dismisses it when the description page finishes loading. Clicking the terms link opens
 * the network's terms URI. Clicking the contact line offers a chooser built from every activity
 * that can handle a mailto send, with each intent pinned to one package.
 */
package com.melrera.companion.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.utils.LoaderUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.fragment_network_presentation)
public class NetworkPresentationFragment extends Fragment {
    @FragmentArg
    Boolean isFromProfileCompleteActivity;

    Context mContext;
	NetworkDTO network;
	ProgressDialog mProgressDialog;

    @ViewById
    ScrollView scrollview;

	@ViewById
    TextView inviteBtn;

	@ViewById
    TextView shortDescription;

	@ViewById
    ImageView picture;

	@ViewById
	LinearLayout actionsContainer;

	@ViewById
	WebView descriptionWebview;

	@ViewById
	TextView groupCGULink;

	@ViewById
	TextView contact;

    @AfterViews
    void init() {
        mContext = getActivity();
        // The argument test reduces to "not TRUE", so both null and FALSE get a dialog. The null
        // check on mProgressDialog stops a second init run, after the view is recreated, from
        // replacing a dialog that already exists.
        if (mProgressDialog == null && (isFromProfileCompleteActivity == null || (isFromProfileCompleteActivity != null && Boolean.FALSE.equals(isFromProfileCompleteActivity)))) {
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
        }

        // In the profile-completion flow the scroll view's bottom margin is set to zero and the
        // other margins are kept. The instanceof check guards the cast, and requestLayout makes
        // the changed params take effect.
        if (Boolean.TRUE.equals(isFromProfileCompleteActivity) && scrollview.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) scrollview.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, 0);
            scrollview.requestLayout();
        }

        // Callback to dismiss loader when content is displayed
        descriptionWebview.setWebViewClient(new WebViewClient(){
            // This fires after the loadDataWithBaseURL call in configure, so the dialog shown
            // there stays up until the description has rendered. Without a dialog, nothing is
            // dismissed.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Needs init to have run and the views to be bound, because it writes straight to them. It
     * stores network for the click handlers and, when a dialog exists, shows it until the WebView
     * finishes loading.
     */
    public void configure(NetworkDTO network) {
		if (mProgressDialog != null) {
            mProgressDialog.show();
        }

        this.network = network;
		if (network.getNbMembers() != null) {
            // Only counts above 1 use the plural string, so 0 and 1 both take the singular; for
            // example, 5 members formats the plural string with 5. A null count falls through to
            // the singular string with 0.
            inviteBtn.setText(String.format(getString(network.getNbMembers() > 1 ? R.string.observation_group_member_count_plural : R.string.observation_group_member_count_singular), network.getNbMembers()));
        } else {
            inviteBtn.setText(String.format(getString(R.string.observation_group_member_count_singular), 0));
        }
		shortDescription.setText(network.getShortDescription());

		// The title is set unless the host's simple class name equals that exact string. The cast
		// assumes the host is an AppCompatActivity that has a support action bar.
		if (getActivity() != null && !"ProfileFinalCompleteActivity_".equals(getActivity().getClass().getSimpleName())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.observation_group_infos_title);
        }

		// The description is loaded as UTF-8 HTML, with empty strings as the base URL and the
		// history URL.
		descriptionWebview.loadDataWithBaseURL("", network.getDescription(), "text/html", "UTF-8", "");

		String groupCguAnchor = groupCGULink.getText().toString();
		String cgu = getString(R.string.observation_group_cgu_index_anchor);
		Spannable linkSpannable = new SpannableString(groupCguAnchor);
		// Underlines the first occurrence of the anchor inside the link's existing text, so the
		// anchor must appear in it. For example, "Read the terms" with anchor "terms" gives
		// indexOf 9 and a span from 9 to 14.
		linkSpannable.setSpan(new UnderlineSpan(), groupCguAnchor.indexOf(cgu), groupCguAnchor.indexOf(cgu) + cgu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		groupCGULink.setText(linkSpannable);

        contact.setText(String.format(getString(R.string.observation_group_contact), network.getEmailContact()));

		if (network.getImage() != null) {
            picture.setVisibility(View.VISIBLE);
            // The image URL is BASE_URL followed by "/Upload/Networks/" and the image name. If the
            // load fails, the view is hidden so no empty frame is left; on success nothing more is
            // done because Picasso has already filled the view.
            Picasso.get().load(Uri.parse(ApplicationContext.BASE_URL + "/Upload/Networks/" + network.getImage())).into(picture, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    picture.setVisibility(View.GONE);
                }
            });
        } else {
            picture.setVisibility(View.GONE);
        }
	}

	@Click(R.id.groupCGULink)
	void redirectToGroupCGU() {
		// Depends on configure having stored network, and opens its terms string as a URI with
		// whatever handles ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(network.getCgu())));
	}

	@Click(R.id.contact)
	void writeEmailToContact() {
		List<Intent> targetedShareIntents = new ArrayList<>();
		// A bare "mailto:" URI limits matches to email handlers; the recipient is passed
		// separately in EXTRA_EMAIL.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[]{ network.getEmailContact() });

		targetedShareIntents = addIntentsToList(targetedShareIntents, emailIntent);

		if (targetedShareIntents.size() > 0) {
			// The last targeted intent becomes the chooser's main intent and the rest become
			// initial intents; with three matching apps, the third is the main one and the first
			// two are added. With no match, nothing is started.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() -1), null);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			startActivity(chooserIntent);
		}
	}

	/**
	 * For each activity that resolves originalIntent, adds a copy pinned to that activity's
	 * package, appending to the given list and returning it. A package with several matching
	 * activities therefore adds several identical entries.
	 */
	private List<Intent> addIntentsToList(List<Intent> list, Intent originalIntent) {
		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(originalIntent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			Intent targetedIntent = new Intent(originalIntent);
			targetedIntent.setPackage(packageName);
			list.add(targetedIntent);
		}
		return list;
	}
}
