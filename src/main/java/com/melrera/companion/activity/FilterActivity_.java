/*
 * Subclass of FilterActivity that does the view binding and event wiring its annotations ask for,
 * through the AndroidAnnotations notifier. onCreate registers this activity as a view-changed
 * listener. Its setContentView then triggers onViewChanged, which looks up each view by id,
 * attaches click listeners and calls init last. It also routes the home menu item and the two
 * search-screen results to the base-class handlers. IntentBuilder_ starts the screen from a
 * Context or a support Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.PestDetailBottomSheetBehavior;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterActivity_
    extends FilterActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Keys under which onActivityResult reads the crop and pest codes returned by the search
     * screens.
     */
    public static final String CROP_CODE_EXTRA = "cropCode";
    public static final String PEST_CODE_EXTRA = "pestCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in around init_ and super.onCreate, so the listener
        // registered in init_ attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Each setContentView override fires notifyViewChanged, which runs onViewChanged and with
        // it init. The fields and grids are therefore ready only after this line.
        setContentView(R.layout.activity_filter);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences object is created before super.onCreate runs.
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads notify, so binding happens whichever form of setContentView is used.
     */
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

    public static FilterActivity_.IntentBuilder_ intent(Context context) {
        return new FilterActivity_.IntentBuilder_(context);
    }

    public static FilterActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new FilterActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A view missing from the layout leaves its field null, and click listeners are attached only
     * to views that were found. init is called last so the base-class logic sees every field
     * already assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        selectedCropLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.selected_crop));
        cropPicture = ((CircleImageView) hasViews.internalFindViewById(R.id.crop_picture));
        cropName = ((TextView) hasViews.internalFindViewById(R.id.crop_name));
        listCrops = ((RecyclerView) hasViews.internalFindViewById(R.id.list_crops));
        reportPestSelectionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.report_pest_selection_layout));
        selectedPestLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.selected_pest));
        pestPicture = ((CircleImageView) hasViews.internalFindViewById(R.id.pest_picture));
        pestName = ((TextView) hasViews.internalFindViewById(R.id.pest_name));
        listPests = ((RecyclerView) hasViews.internalFindViewById(R.id.list_pests));
        pestDetailBottomSheetBehavior = ((PestDetailBottomSheetBehavior) hasViews.internalFindViewById(R.id.pest_detail));
        btnConfirmFilter = ((Button) hasViews.internalFindViewById(R.id.confirm_filter));
        cropFilterHelpText = ((TextView) hasViews.internalFindViewById(R.id.cropFilterHelpText));
        View view_crop_cancel = hasViews.internalFindViewById(R.id.crop_cancel);
        View view_pest_cancel = hasViews.internalFindViewById(R.id.pest_cancel);
        if (btnConfirmFilter!= null) {
            btnConfirmFilter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    FilterActivity_.this.confirmFilter();
                }

            });
        }
        if (view_crop_cancel!= null) {
            view_crop_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    FilterActivity_.this.cancelCropFilter();
                }

            });
        }
        if (view_pest_cancel!= null) {
            view_pest_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    FilterActivity_.this.cancelPestFilter();
                }

            });
        }
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is sent to onBackPressed and reported as handled; any other id goes to the
        // superclass.
        boolean processed_ = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                processed_ = super.onOptionsItemSelected(item);
                break;
        }
        return processed_;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 5 and 6 are FilterActivity's OTHERS_CROPS and OTHERS_PESTS. A missing Intent or
            // extras is replaced by an empty Bundle, so getString yields null rather than
            // throwing.
            case 5:
                onOtherCropSelected(resultCode,
                        (data != null && data.getExtras() != null ? data.getExtras() : new Bundle())
                        .getString(CROP_CODE_EXTRA));
                break;
            case 6:
                onOtherPestSelected(resultCode,
                        (data != null && data.getExtras() != null ? data.getExtras() : new Bundle())
                        .getString(PEST_CODE_EXTRA));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the intent for this screen. The Fragment constructor takes the fragment's activity as
     * context and keeps the fragment so the result is delivered to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FilterActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, FilterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FilterActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting order: a fragment first, then an Activity context through ActivityCompat
            // with lastOptions. Any other context falls back to plain startActivity, which returns
            // no result.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
