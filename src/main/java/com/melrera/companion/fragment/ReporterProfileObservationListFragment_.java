/*
 * Subclass of ReporterProfileObservationListFragment that supplies its layout, binds the list,
 * progress bar and empty-state views, and moves selected base methods onto specific threads.
 * onCreate registers this instance with its own notifier, so the later onViewCreated call triggers
 * onViewChanged, which looks up the views and then calls init(). The two retrieval methods run the
 * base code on BackgroundExecutor. The two list-update methods post the base code to the main
 * thread through UiThreadExecutor, so they can be called from the background fetch. A result for
 * request code 101 is unpacked into an ObservationDTO and passed to afterReportDetail.
 */
package com.melrera.companion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReporterProfileObservationListFragment_ extends ReporterProfileObservationListFragment
		implements HasViews, OnViewChangedListener {

	/**
	 * Extra key under which a returned Intent carries the serialized ObservationDTO read in
	 * onActivityResult.
	 */
	public static final String REPORT_EXTRA = "report";
	/**
	 * Root view held between onCreateView and onDestroyView; internalFindViewById returns null
	 * while this is null.
	 */
	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so init_ registers the listener with it, then restores
		// the previous one after super.onCreate so registrations made later do not land here.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null rather than throwing when called before onCreateView or after
		// onDestroyView.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass's view is used if it builds one; otherwise the layout is inflated
		// unattached, because the fragment manager attaches the returned view itself.
		this.contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(
					R.layout.fragment_reporter_profile_observation_list,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Clearing the view references lets the destroyed hierarchy be released; onViewChanged
		// binds them again after the next onCreateView.
		super.onDestroyView();
		contentView_ = null;
		listObservations = null;
		mProgressBar = null;
		emptyState = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, so the base finishes its own view setup before views are
		// bound and init() runs.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id yields null rather than an exception, and each cast assumes the layout uses
		// that widget type for the id.
		listObservations = (RecyclerView) hasViews
				.internalFindViewById(R.id.user_observations_list);
		mProgressBar = (ProgressBar) hasViews
				.internalFindViewById(R.id.progressbar_endless);
		emptyState = (LinearLayout) hasViews
				.internalFindViewById(R.id.emptyState);
		// init() is called only after all three view fields are assigned, so it can rely on them.
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 101 is handled; any other code falls through to default and is
		// ignored.
		case 101: {
			com.melrera.companion.dto.ObservationDTO _from_afterReportDetail;
			// A null Intent or null extras falls back to an empty Bundle, so a result with no data
			// reaches afterReportDetail as a null observation instead of failing here.
			Bundle extras = ((data != null && data.getExtras() != null) ? data
					.getExtras() : new Bundle());
			_from_afterReportDetail = ((com.melrera.companion.dto.ObservationDTO) extras
					.getSerializable(REPORT_EXTRA));
			// Called for every result code of this request, including cancellation, so
			// afterReportDetail has to check resultCode itself.
			afterReportDetail(resultCode, _from_afterReportDetail);
			break;
		}
		default:
			break;
		}
	}

	public void updateListObservationContent(
			final List<ObservationDTO> observations) {
		// Posts the base call to the main thread with zero delay, so it may run after this method
		// has returned.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ReporterProfileObservationListFragment_.super
						.updateListObservationContent(observations);
			}
		}, 0L);
	}

	void onItemsLoadEndlessComplete(final List<ObservationDTO> observations) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ReporterProfileObservationListFragment_.super
						.onItemsLoadEndlessComplete(observations);
			}
		}, 0L);
	}

	public void retrieveObservations() {
		// Runs the base fetch on a background thread; any Throwable is handed to the default
		// uncaught exception handler with the worker thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ReporterProfileObservationListFragment_.super
							.retrieveObservations();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public void retrieveObservationsEndlessScrolling() {
		// Same threading and error handling as retrieveObservations, applied to the endless-scroll
		// fetch.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ReporterProfileObservationListFragment_.super
							.retrieveObservationsEndlessScrolling();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Builder whose build() returns this subclass carrying the arguments collected in the
	 * inherited args Bundle; it adds no argument setters of its own.
	 */
	public static class FragmentBuilder_
			extends
			FragmentBuilder<FragmentBuilder_, ReporterProfileObservationListFragment> {

		@Override
		public ReporterProfileObservationListFragment build() {
			ReporterProfileObservationListFragment_ fragment_ = new ReporterProfileObservationListFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}

}
