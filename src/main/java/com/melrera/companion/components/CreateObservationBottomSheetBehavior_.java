/*
 * Subclass that gives CreateObservationBottomSheetBehavior its view wiring through the
 * AndroidAnnotations view API. On construction it registers itself for view-changed events. When
 * inflation finishes, it inflates the bottom sheet layout into itself once and fires its notifier.
 * The notifier's callback looks up the overlay, sheet, picture, text and favourites row, then
 * makes the overlay and the close button dismiss the sheet.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.companion.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateObservationBottomSheetBehavior_
        extends CreateObservationBottomSheetBehavior
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CreateObservationBottomSheetBehavior_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Instances created in code are never inflated from XML, so onFinishInflate is called here to
     * load the layout and bind the views.
     */
    public static CreateObservationBottomSheetBehavior build(Context context, AttributeSet attrs) {
        CreateObservationBottomSheetBehavior_ instance = new CreateObservationBottomSheetBehavior_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notification, because the callback looks up views
            // inside this layout.
            inflate(getContext(), R.layout.bottom_sheet_create_observation, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current. This instance's notifier is swapped
        // in around the call and the previous one restored, so other components' registrations are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. Only the overlay and the close
        // button are null-checked here.
        createObsOverlay = (FrameLayout) hasViews.internalFindViewById(R.id.createObsOverlay);
        createObservationSheet = (RelativeLayout) hasViews.internalFindViewById(R.id.createObservationSheet);
        pestPicture = (CircleImageView) hasViews.internalFindViewById(R.id.pestPicture);
        pestName = (TextView) hasViews.internalFindViewById(R.id.pestName);
        addFromFavorites = (LinearLayout) hasViews.internalFindViewById(R.id.addFromFavorites);
        View view_closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        if (createObsOverlay != null) {
            createObsOverlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateObservationBottomSheetBehavior_.this.hideCreateObs();
                }
            });
        }
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateObservationBottomSheetBehavior_.this.hideCreateObs();
                }
            });
        }
    }

}
