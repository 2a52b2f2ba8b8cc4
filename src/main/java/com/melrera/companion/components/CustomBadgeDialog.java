/*
 * Dialog that shows one badge's picture, title and description near the top of the screen at a
 * given vertical offset. badgeCode and positionY arrive as fragment arguments. onCreateView
 * positions the window, and once the views are bound init loads the badge through BadgeService.
 * The close button dismisses it.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrera.companion.R;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import de.hdodenhof.circleimageview.CircleImageView;

@EFragment(R.layout.dialog_badge)
public class CustomBadgeDialog extends DialogFragment {
    Context mContext;

    @ViewById
    CircleImageView badgePicto;

    @ViewById
    TextView badgeName;

    @ViewById
    TextView badgeDescription;

    /**
     * Code looked up through BadgeService; when it is null, init skips loading and the views keep
     * their layout content.
     */
    @FragmentArg
    String badgeCode;

    /**
     * Vertical window offset in pixels, measured from the top because of the gravity set in
     * onCreateView; 0 when the argument is missing.
     */
    @FragmentArg
    int positionY;


    @Click(R.id.closeBtn)
    public void close() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @AfterViews
    void init() {
        mContext = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(badgeCode != null){
            loadBadge();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Window window = getDialog().getWindow();
        // With TOP gravity, params.y counts down from the top edge: positionY 300 places the
        // dialog 300 px below the top, centred horizontally.
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = positionY;
        window.setAttributes(params);
        return view;
    }


    /**
     * An unknown code leaves the views unchanged. Title and description are string resource names
     * resolved to IDs; a null name or an ID of -1 keeps the existing text. The icon path is loaded
     * by Picasso, sized to fit the image view.
     */
    void loadBadge(){
        BadgeDTO badgeDTO = BadgeService.getInstance(mContext).findByCode(badgeCode);
        if(badgeDTO != null){
            if(badgeDTO.getTitleResource() != null ) {
                int titleResourceId = ResourceUtils.getResIdByName(badgeDTO.getTitleResource(), R.string.class);
                if(titleResourceId != -1) {
                    badgeName.setText(titleResourceId);
                }
            }
            if(badgeDTO.getDescriptionResource() != null ) {
                int descrResourceId = ResourceUtils.getResIdByName(badgeDTO.getDescriptionResource(), R.string.class);
                if(descrResourceId != -1) {
                    badgeDescription.setText(descrResourceId);
                }
            }
            String picturePath = DefaultImageUtils.getBadgePicturePath(mContext, badgeDTO.getIcon());
            Picasso.get().load(picturePath).fit().noFade().into(badgePicto);
        }
    }

}
