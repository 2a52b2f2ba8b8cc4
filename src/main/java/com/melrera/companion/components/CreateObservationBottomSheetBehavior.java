/*
 * A CoordinatorLayout that holds a hideable bottom sheet, behind a full-screen overlay, offering
 * to start an observation report for one crop and pest pair. The subclass fills its view fields
 * after inflating the layout, so the sheet behavior is set up lazily on the first show or
 * hideCreateObs call rather than in the constructor. show looks up the crop, the pest and their
 * pairing for the country code, sets the picture and a message with the pest name in bold, then
 * expands the sheet. isShown reports the overlay's visibility.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CreateObservationBottomSheetBehavior extends CoordinatorLayout {

    Context mContext;

    /**
     * Made visible when show expands the sheet and hidden when the sheet is dismissed. isShown
     * reads this visibility.
     */
    FrameLayout createObsOverlay;

    RelativeLayout createObservationSheet;

    /**
     * This field and the view fields after it are set by the subclass from the inflated layout and
     * stay null until then.
     */
    CircleImageView pestPicture;

    TextView pestName;

    LinearLayout addFromFavorites;

    private BottomSheetBehavior createObsBottomSheetBehavior;

    /**
     * Guards the one-time sheet setup. init reads createObservationSheet, so it must run after the
     * view fields are bound.
     */
    private boolean isInit;

    CropService cropService;

    PestService pestService;

    UserService userService;

    UserParcelService userParcelService;

    /**
     * Only the services are obtained here. No view is touched, because the layout is not inflated
     * yet.
     */
    public CreateObservationBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        isInit = false;
        cropService = CropService.getInstance(mContext);
        pestService = PestService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        userParcelService = UserParcelService.getInstance(mContext);
    }

    private void init() {
        createObsBottomSheetBehavior = BottomSheetBehavior.from(createObservationSheet);

        // Hideable with a peek height of 0, the sheet starts fully off screen.
        createObsBottomSheetBehavior.setHideable(true);
        createObsBottomSheetBehavior.setPeekHeight(0);
        createObsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        createObsBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // With a peek height of 0, collapsing means the sheet should be fully hidden
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    createObsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    createObsOverlay.setVisibility(GONE);
                }
            }
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
        });

        isInit = true;
    }

    public void show(String cropCode, String pestCode) {
        if(!isInit) {
            init();
        }

        // If any lookup is missing, or the pairing has no icon, the sheet stays closed. The
        // favourites row below is updated in every case.
        Crop crop = cropService.findByCode(cropCode);
        Pest pest = pestService.findByCode(pestCode);
        PestCrop pestCrop = pestService.findPestCrop(cropCode, pestCode, ApplicationContext.COUNTRY_CODE);

        if(crop != null && pest != null && pestCrop != null && pestCrop.getIcon() != null) {

            // The picture path uses the pairing's icon and the pairing's pest, not the separately
            // fetched pest.
            String picturePath = DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getIcon(), pestCrop.getPest());
            Picasso.get()
                    .load(picturePath)
                    .fit()
                    .noFade()
                    .into(pestPicture);

            String text = String.format(getResources().getString(R.string.init_report_from_weekly_program),
                    pest.getName());
            String pestName = pest.getName();
            Spannable spannableStr = new SpannableString(text);
            // The bold span covers the first occurrence of the name. For the text "Report Aphid"
            // and the name "Aphid", it spans 7 to 12.
            spannableStr.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(pestName),
                    (text.indexOf(pestName) + pestName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.pestName.setText(spannableStr);

            createObsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            createObsOverlay.setVisibility(VISIBLE);
        }

        // Runs whether or not the sheet was opened. The add-from-favourites row is shown only when
        // the connected user has at least one parcel.
        User connectedUser = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        List<UserParcel> allUserParcels = userParcelService.findAllByUser(connectedUser);
        if(allUserParcels.size() == 0) {
            addFromFavorites.setVisibility(GONE);
        } else {
            addFromFavorites.setVisibility(VISIBLE);
        }
    }

    /**
     * Calls init first, so hiding works even before any show.
     */
    public void hideCreateObs() {
        if(!isInit) {
            init();
        }

        createObsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        createObsOverlay.setVisibility(GONE);
    }

    /**
     * Overrides View.isShown to mean the overlay is visible, regardless of this layout's own
     * visibility.
     */
    @Override
    public boolean isShown() {
        return (createObsOverlay.getVisibility() == VISIBLE);
    }
}
