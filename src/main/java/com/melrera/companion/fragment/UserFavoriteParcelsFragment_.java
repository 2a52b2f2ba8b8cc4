/*
 * Subclass of UserFavoriteParcelsFragment that supplies its layout, copies the Bundle arguments
 * into fields, binds the views and the create button's click, and runs sendPreferences off the
 * main thread. onCreate registers this instance and injects the arguments under a swapped
 * notifier. onViewCreated then triggers onViewChanged, which binds the views and calls init()
 * last. The nested builder writes the same argument keys that injectFragmentArguments_ and
 * setupFragment read. Activity results with request codes 1 and 23 are routed to the edit and
 * create result handlers.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserFavoriteParcelsFragment_ extends UserFavoriteParcelsFragment
		implements HasViews, OnViewChangedListener {

	/**
	 * These keys are shared by the builder, injectFragmentArguments_ and the superclass's
	 * setupFragment, which reads them as literals; renaming one here breaks that link.
	 */
	public static final String IS_EDIT_MODE_ARG = "isEditMode";
	public static final String MY_LOCATION_ARG = "latLng";
	public static final String LAST_OBSERVATION_ARG = "lastObs";
	public static final String WEEKLY_PROGRAM_CROP_CODE_ARG = "weeklyProgramCropCode";
	public static final String WEEKLY_PROGRAM_PEST_CODE_ARG = "weeklyProgramPestCode";
	/**
	 * Root view held between onCreateView and onDestroyView; internalFindViewById returns null
	 * while this is null.
	 */
	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so init_ registers the listener with it, then restores
		// the previous one once super.onCreate is done.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to inflating the layout unattached when the superclass builds no view; the
		// fragment manager attaches the returned view.
		this.contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(
					R.layout.fragment_user_favorite_parcels, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears every view reference so the destroyed hierarchy can be released; onViewChanged
		// binds them again for the next view.
		contentView_ = null;
		rootView = null;
		recyclerView = null;
		noFavParcelEmptyState = null;
		createFavoriteLocationButton = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Arguments are injected in onCreate, before any view exists, so the fields are already
		// set when init() reads them after view binding.
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		rootView = (RelativeLayout) hasViews
				.internalFindViewById(R.id.rootView);
		recyclerView = (RecyclerView) hasViews
				.internalFindViewById(R.id.favorites_list);
		noFavParcelEmptyState = (LinearLayout) hasViews
				.internalFindViewById(R.id.no_fav_parcels);
		createFavoriteLocationButton = (FloatingActionButton) hasViews
				.internalFindViewById(R.id.btn_create_favorite_location);
		// The null check skips the click binding when the layout has no such button.
		if (createFavoriteLocationButton != null) {
			createFavoriteLocationButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							goToCreateFavoriteLocation();
						}
					});
		}
		// Runs last, after all four view fields are assigned, because init() and setupFragment use
		// them.
		init();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			// containsKey means a key stored with a null value still overwrites the field with
			// null, while a missing key keeps the field's default; isEditMode is read with
			// getSerializable because the builder stores it with putSerializable.
			if (args_.containsKey(IS_EDIT_MODE_ARG)) {
				isEditMode = (Boolean) args_.getSerializable(IS_EDIT_MODE_ARG);
			}
			if (args_.containsKey(MY_LOCATION_ARG)) {
				myLocation = args_.getParcelable(MY_LOCATION_ARG);
			}
			if (args_.containsKey(LAST_OBSERVATION_ARG)) {
				lastObservation = (ObservationDTO) args_
						.getSerializable(LAST_OBSERVATION_ARG);
			}
			if (args_.containsKey(WEEKLY_PROGRAM_CROP_CODE_ARG)) {
				weeklyProgramCropCode = args_
						.getString(WEEKLY_PROGRAM_CROP_CODE_ARG);
			}
			if (args_.containsKey(WEEKLY_PROGRAM_PEST_CODE_ARG)) {
				weeklyProgramPestCode = args_
						.getString(WEEKLY_PROGRAM_PEST_CODE_ARG);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1 and 23 equal the superclass's REQUEST_EDIT_FAV_PARCEL and REQUEST_CREATE_FAV_PARCEL.
		case 1:
			onEditFavParcelResult(resultCode);
			break;
		case 23:
			onCreateFavParcelResult(resultCode);
			break;
		default:
			break;
		}
	}

	public void sendPreferences(final Long userId) {
		// Runs the base method on a background thread; any Throwable goes to the default uncaught
		// exception handler, and the base posts its list rebuild to the UI thread itself.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					UserFavoriteParcelsFragment_.super.sendPreferences(userId);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class FragmentBuilder_
			extends
			FragmentBuilder<FragmentBuilder_, UserFavoriteParcelsFragment> {

		@Override
		public UserFavoriteParcelsFragment build() {
			UserFavoriteParcelsFragment_ fragment_ = new UserFavoriteParcelsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		/**
		 * Stored as Serializable so a null Boolean can be passed; it is then read back as null and
		 * treated as not being in edit mode.
		 */
		public FragmentBuilder_ isEditMode(Boolean isEditMode) {
			args.putSerializable(IS_EDIT_MODE_ARG, isEditMode);
			return this;
		}

		public FragmentBuilder_ myLocation(LatLng myLocation) {
			args.putParcelable(MY_LOCATION_ARG, myLocation);
			return this;
		}

		public FragmentBuilder_ lastObservation(ObservationDTO lastObservation) {
			args.putSerializable(LAST_OBSERVATION_ARG, lastObservation);
			return this;
		}

		public FragmentBuilder_ weeklyProgramCropCode(String weeklyProgramCropCode) {
			args.putString(WEEKLY_PROGRAM_CROP_CODE_ARG, weeklyProgramCropCode);
			return this;
		}

		public FragmentBuilder_ weeklyProgramPestCode(String weeklyProgramPestCode) {
			args.putString(WEEKLY_PROGRAM_PEST_CODE_ARG, weeklyProgramPestCode);
			return this;
		}
	}

}
