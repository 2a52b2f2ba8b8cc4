/*
 * Wires BigPictureActivity to its layout and launch extras through the AndroidAnnotations runtime.
 * onCreate reads picturePath and title from the intent before the base onCreate, then sets the
 * layout, whose view-change notification binds the image view and calls init(). The up arrow is
 * routed to back(). IntentBuilder_ writes both extras under the same keys that injectExtras_
 * reads.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BigPictureActivity_
    extends BigPictureActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are used both to write extras in IntentBuilder_ and to read them in
     * injectExtras_.
     */
    public final static String PICTURE_PATH_EXTRA = "picturePath";
    public final static String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier during init_ and the base onCreate makes the
        // listener registration land here; the old notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last to trigger onViewChanged, so init() runs with the extras already
        // read and bigPicture bound.
        setContentView(R.layout.activity_big_picture);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BigPictureActivity_ .IntentBuilder_ intent(Context context) {
        return new BigPictureActivity_ .IntentBuilder_(context);
    }

    public static BigPictureActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new BigPictureActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // bigPicture is bound before init() because the load callback writes into this view.
        bigPicture = ((SubsamplingScaleImageView) hasViews.internalFindViewById(R.id.big_picture));
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // Only the up arrow is handled here; other items fall through to the base class.
        if (item_id == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Each extra is copied only when present. Absent keys leave the field as it was, and a
        // null bundle changes nothing.
        if (extras_!= null) {
            if (extras_.containsKey(PICTURE_PATH_EXTRA)) {
                picturePath = extras_.getString(PICTURE_PATH_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras for the new intent, but init() is not re-run, so the shown image and
        // title do not change.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BigPictureActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BigPictureActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BigPictureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An intent built from a fragment starts from that fragment, so the result returns
            // there. Otherwise an Activity context starts for result with any stored options, and
            // a plain context starts without a result, dropping requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public BigPictureActivity_ .IntentBuilder_ picturePath(String picturePath) {
            return super.extra(PICTURE_PATH_EXTRA, picturePath);
        }

        public BigPictureActivity_ .IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

    }

}
