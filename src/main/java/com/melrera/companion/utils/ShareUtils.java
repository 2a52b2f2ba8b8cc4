/*
 * Opens a share chooser for an observation's text, optional subject and optional file. It builds
 * one generic ACTION_SEND intent, asks PackageManager which activities handle it, and clones it
 * into one explicit intent per package. The last clone becomes the chooser's main intent and the
 * rest are passed as initial intents. When no activity matches, nothing is started.
 */
package com.melrera.companion.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.melrera.companion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
	
	public static void shareObservation(Context context, String chooserTitle, String subject, String text, File file) {
		// A null title falls back to the share_observation string resource.
		if (chooserTitle == null)
			chooserTitle = context.getString(R.string.share_observation);

		List<Intent> targetedShareIntents = new ArrayList<>();
		List<String> intentMetaInfo = new ArrayList<>();
		Intent chooserIntent;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (subject != null) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		if (file != null) {
			shareIntent.setType("*/*");
			// The file is shared through a content URI; the authority must match a FileProvider
			// declared for the app, otherwise getUriForFile throws.
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.melrera.companion.provider", file));
		} else {
			shareIntent.setType("text/*");
		}

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent,  0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			String className = resolveInfo.activityInfo.name;

			// Only the first activity found per package is kept, so a package with several share
			// targets appears once.
			if (!intentMetaInfo.contains(packageName)) {
				intentMetaInfo.add(packageName);

				Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
				targetedShareIntent.setType(shareIntent.getType());
				// getExtras is non-null here because EXTRA_TEXT is always put on shareIntent.
				targetedShareIntent.putExtras(shareIntent.getExtras());
				targetedShareIntent.setPackage(packageName);
				targetedShareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

				targetedShareIntents.add(targetedShareIntent);
			}
		}

		if (targetedShareIntents.size() > 0) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());
				builder.detectFileUriExposure();
			}

			// Removing the last intent keeps it from appearing twice: with targets A, B, C the
			// chooser wraps C and lists A and B as initial intents.
			chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

			context.startActivity(chooserIntent);
		}
	}
}
