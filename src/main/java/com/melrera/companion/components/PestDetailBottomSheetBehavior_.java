/*
 * Inflates the pest detail layout into the bottom sheet view and binds its views and click
 * handlers. The constructor registers this object with its own OnViewChangedNotifier. The first
 * onFinishInflate inflates bottomsheet_pest_detail and fires the notifier, and onViewChanged then
 * assigns every view field that the parent's show method uses and wires both the overlay and the
 * close button to hidePestDetail.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PestDetailBottomSheetBehavior_
    extends PestDetailBottomSheetBehavior
    implements HasViews, OnViewChangedListener
{

    /**
     * Limits inflation to one time, since onFinishInflate can be reached both from build and from
     * the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PestDetailBottomSheetBehavior_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creating the view in code: no XML pass calls onFinishInflate here, so it is called
     * directly to inflate and bind the views.
     */
    public static PestDetailBottomSheetBehavior build(Context context, AttributeSet attrs) {
        PestDetailBottomSheetBehavior_ instance = new PestDetailBottomSheetBehavior_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's views are attached as children of this layout, so the later
            // findViewById calls on this object find them.
            inflate(getContext(), R.layout.bottomsheet_pest_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The super call runs on every invocation, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this one is swapped in, this
        // object is registered, and the previous one is restored, leaving other notifiers
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier-driven binding look up views inside this layout.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pestDetailSheet = hasViews.internalFindViewById(R.id.pest_detail_sheet);
        pestDetailOverlay = ((FrameLayout) hasViews.internalFindViewById(R.id.pest_detail_overlay));
        pestDetailTypePicto = ((ImageView) hasViews.internalFindViewById(R.id.pest_detail_type_picto));
        pestDetailName = ((TextView) hasViews.internalFindViewById(R.id.pest_detail_name));
        pestDetailPicturesList = ((RecyclerView) hasViews.internalFindViewById(R.id.pest_detail_pictures));
        pestDetailDescription = ((TextView) hasViews.internalFindViewById(R.id.pest_detail_description));
        pestDetailSymptoms = ((TextView) hasViews.internalFindViewById(R.id.pest_detail_symptoms));
        pestDetailOfficialMetoTitle = ((TextView) hasViews.internalFindViewById(R.id.pest_detail_official_meto_title));
        pestDetailOfficialMeto = ((TextView) hasViews.internalFindViewById(R.id.pest_detail_official_meto));
        View view_close_btn = hasViews.internalFindViewById(R.id.closeBtn);

        // The null checks let binding go on when the layout lacks the overlay or the close button;
        // the view fields above are assigned without checks.
        if (pestDetailOverlay != null) {
            pestDetailOverlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PestDetailBottomSheetBehavior_.this.hidePestDetail();
                }
            });
        }
        if (view_close_btn != null) {
            view_close_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PestDetailBottomSheetBehavior_.this.hidePestDetail();
                }
            });
        }
    }

}
