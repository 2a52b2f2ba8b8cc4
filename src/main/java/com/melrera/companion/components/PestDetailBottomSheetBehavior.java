/*
 * A CoordinatorLayout that shows the details of one pest for one crop in a bottom sheet above a
 * dimming overlay. Its view fields are bound by onViewChanged in PestDetailBottomSheetBehavior_
 * after inflation, so the sheet behavior is set up lazily by init on the first show or
 * hidePestDetail call, not in the constructor. show looks the data up through PestService, fills
 * the views and expands the sheet. The overlay's visibility doubles as the open flag that isShown
 * reads.
 */
package com.melrera.companion.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.BigPictureActivity_;
import com.melrera.companion.adapter.ListPestDetailPictureAdapter;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PestDetailBottomSheetBehavior extends CoordinatorLayout {

		private Context mContext;

	/**
	 * Created by init from pestDetailSheet, and null until the first show or hidePestDetail call.
	 */
	private BottomSheetBehavior pestDetailBottomSheetBehavior;
	/**
	 * Guards init so that the behavior and its callback are set up only once.
	 */
	private boolean isInit;
	private UserService userService;

	/**
	 * These view references are assigned by onViewChanged in PestDetailBottomSheetBehavior_ and
	 * are null until inflation finishes.
	 */
	View pestDetailSheet;
	FrameLayout pestDetailOverlay;

	ImageView pestDetailTypePicto;
	TextView pestDetailName;
	RecyclerView pestDetailPicturesList;
	TextView pestDetailDescription;
	TextView pestDetailSymptoms;
	TextView pestDetailOfficialMetoTitle;
	TextView pestDetailOfficialMeto;

	public PestDetailBottomSheetBehavior(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		// init is not called here because the view fields are not bound yet; the first show or
		// hidePestDetail call runs it instead.
		isInit = false;
		userService = UserService.getInstance(this.mContext);
	}

	private void init()
	{
		pestDetailBottomSheetBehavior = BottomSheetBehavior.from(pestDetailSheet);
		pestDetailBottomSheetBehavior.setHideable(true);
		// With a peek height of zero and hideable set, the sheet starts fully out of view and can
		// be swiped away entirely.
		pestDetailBottomSheetBehavior.setPeekHeight(0);
		pestDetailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		pestDetailBottomSheetBehavior.setBottomSheetCallback(
				new BottomSheetBehavior.BottomSheetCallback()
				{
					@Override
					public void onStateChanged(@NonNull View bottomSheetView, int newState) {
						// A collapsed sheet with zero peek height shows nothing, so collapse is
						// turned into hidden and the overlay is removed, which keeps isShown false
						// after the sheet is dragged down.
						if (newState == BottomSheetBehavior.STATE_COLLAPSED)
						{
							pestDetailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
							pestDetailOverlay.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSlide(@NonNull View bottomSheetView, float v) {
					}
				}
		);

		isInit = true;
	}

	@SuppressLint("RestrictedApi")
	public void show(final String cropCode, final String pestCode)
	{
		if (!isInit)
		{
			this.init();
		}

		PestService pestService = PestService.getInstance(mContext);

		// The lookup is scoped by crop, pest and the app's country code; a null result means there
		// is no entry for that combination.
		PestCrop pestCrop = pestService.findPestCrop(cropCode, pestCode, ApplicationContext.COUNTRY_CODE);

		// Falls back to a toast when there is no entry, or when description, symptoms and the
		// first picture are all null; the sheet is then left as it was.
		if (pestCrop == null || (pestCrop.getDescription() == null && pestCrop.getSympt() == null && pestCrop.getPicture1() == null))
		{
			Toast toast = Toast.makeText(mContext, R.string.pest_detail_no_informations, Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			// pest is used without a null check, so a matching Pest is expected for every PestCrop
			// found above.
			Pest pest = pestService.findByCode(pestCode);

			// Set fields content.
			if (Arrays.asList(Pest.TYPE_DISEASE).contains(pest.getType()))
			{
				// Each type constant is wrapped in a list and tested with contains; a type that
				// matches none of the three leaves the picto showing its previous image.
				pestDetailTypePicto.setImageResource(R.drawable.type_maladie);
			}
			else if (Arrays.asList(Pest.TYPE_PEST).contains(pest.getType()))
			{
				pestDetailTypePicto.setImageResource(R.drawable.type_ravageur);
			}
			else if (Arrays.asList(Pest.TYPE_VARIOUS).contains(pest.getType()))
			{
				pestDetailTypePicto.setImageResource(R.drawable.ic_pest_miscellaneous);
			}

			pestDetailName.setText(pest.getName());

			// Paths are collected in picture1, picture2, picture3 order with null slots skipped,
			// so the list holds zero to three entries.
			List<String> pictures = new ArrayList<>();

			if (pestCrop.getPicture1() != null)
			{
				pictures.add(DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getPicture1(), pest));
			}
			if (pestCrop.getPicture2() != null)
			{
				pictures.add(DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getPicture2(), pest));
			}
			if (pestCrop.getPicture3() != null)
			{
				pictures.add(DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getPicture3(), pest));
			}

			// An empty list hides the strip, but the adapter below is still attached, with no
			// items.
			if (pictures.isEmpty()) {
				pestDetailPicturesList.setVisibility(View.GONE);
			} else {
				pestDetailPicturesList.setVisibility(View.VISIBLE);
				pestDetailPicturesList.setHasFixedSize(true);
				// A cache of three covers the most pictures this method can add.
				pestDetailPicturesList.setItemViewCacheSize(3);
				pestDetailPicturesList.setDrawingCacheEnabled(false);
				PreCachingLinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(mContext);
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				// With all three pictures, extra layout space lets off-screen items be laid out
				// ahead of time; 240 dp is converted to pixels by density, for example 480 px at
				// density 2.0. The cast requires mContext to be an Activity.
				if (pictures.size() == 3)
				{
					DisplayMetrics metrics = new DisplayMetrics();
					((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
					linearLayoutManager.setExtraLayoutSpace((int)(240 * metrics.density));
				}
				pestDetailPicturesList.setLayoutManager(linearLayoutManager);
			}
			ListPestDetailPictureAdapter adapter = new ListPestDetailPictureAdapter(mContext, pictures);
			// Tapping a picture opens the full-screen picture screen with that path and a fixed
			// title.
			adapter.setListener(new ListPestDetailPictureAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(String s) {
					Intent intent = new Intent(
							mContext,
							BigPictureActivity_.class);
					intent.putExtra("picturePath", s);
					intent.putExtra("title",mContext.getString(R.string.picture_detail_title));
					mContext.startActivity(intent);
				}
			});
			pestDetailPicturesList.setAdapter(adapter);

			// Both texts are trimmed when present; a null description and a null symptom text show
			// the same no-description string.
			pestDetailDescription.setText(pestCrop.getDescription() != null ? pestCrop.getDescription().trim() : mContext.getString(R.string.pest_detail_no_description));
			pestDetailSymptoms.setText(pestCrop.getSympt() != null ? pestCrop.getSympt().trim() : mContext.getString(R.string.pest_detail_no_description));
			// The official text is shown only to premium users and only when it is non-blank.
			// Otherwise its title and body are both hidden, which also clears what an earlier show
			// left visible.
			if (!userService.isUserPremium() || pestCrop.getOfficialDescription() == null || pestCrop.getOfficialDescription().trim().isEmpty())
			{
				pestDetailOfficialMetoTitle.setVisibility(View.GONE);
				pestDetailOfficialMeto.setVisibility(View.GONE);
			}
			else
			{
				pestDetailOfficialMeto.setText(pestCrop.getOfficialDescription());
				pestDetailOfficialMetoTitle.setVisibility(View.VISIBLE);
				pestDetailOfficialMeto.setVisibility(View.VISIBLE);
			}

			// Overlay visibility is set together with the sheet state because isShown reads only
			// the overlay.
			pestDetailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			pestDetailOverlay.setVisibility(View.VISIBLE);
		}
	}

	public void hidePestDetail()
	{
		// init runs here too, so hiding before any show still has a behavior to update.
		if (!isInit) {
			this.init();
		}
		pestDetailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		pestDetailOverlay.setVisibility(View.GONE);
	}

	@Override
	public boolean isShown()
	{
		// Overrides View.isShown to mean the detail is open: true only while the overlay is
		// visible, whatever the sheet's own state.
		return pestDetailOverlay.getVisibility() == View.VISIBLE;
	}
}
