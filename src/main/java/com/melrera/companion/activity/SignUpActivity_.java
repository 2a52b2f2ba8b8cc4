/*
 * Wires the sign-up screen's views and threading onto SignUpActivity. During onCreate it installs
 * its own notifier so that init_ registers this instance as the view listener. When setContentView
 * inflates activity_signup, the notifier calls onViewChanged, which binds the view fields,
 * attaches the gender, profession, terms-link and validate click handlers, and then calls init().
 * saveUserAndGoToSignUpSuccess is posted to the main thread and sendAccountRegistrationRequest
 * runs on a background executor. IntentBuilder_ launches the screen from a Context or a Fragment.
 */
package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.entity.User;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpActivity_
		extends SignUpActivity
		implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in before init_ so that registerOnViewChangedListener attaches
		// to this instance's notifier, and the previous one is restored after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This runs after super.onCreate, and the overridden setContentView below triggers
		// onViewChanged, so views are bound and init() runs only from here.
		setContentView(R.layout.activity_signup);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each of the three overloads notifies after the content is set, so any content change
		// rebinds the fields and reattaches the listeners.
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

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragmentSupport) {
		return new IntentBuilder_(fragmentSupport);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup returns null when the layout lacks the id. Each listener attachment below is
		// guarded by a null check, but init() still runs.
		signupLayout = hasViews.internalFindViewById(R.id.signup_layout);
		genderMale = hasViews.internalFindViewById(R.id.gender_male);
		genderFemale = hasViews.internalFindViewById(R.id.gender_female);
		tilName = hasViews.internalFindViewById(R.id.chp_name);
		nameEditText = hasViews.internalFindViewById(R.id.name);
		tilFirstname = hasViews.internalFindViewById(R.id.chp_firstname);
		firstnameEditText = hasViews.internalFindViewById(R.id.firstname);
		growerPicto = hasViews.internalFindViewById(R.id.grower_picto);
		cropAdvisorPicto = hasViews.internalFindViewById(R.id.crop_advisor_picto);
		otherPicto = hasViews.internalFindViewById(R.id.other_picto);
		tilEmail = hasViews.internalFindViewById(R.id.chp_email);
		emailEditText = hasViews.internalFindViewById(R.id.email);
		tilPwd = hasViews.internalFindViewById(R.id.chp_password);
		passwordEditText = hasViews.internalFindViewById(R.id.password);
		cgu = hasViews.internalFindViewById(R.id.cgu);
		cguLink = hasViews.internalFindViewById(R.id.cgu_link);
		cguLink2 = hasViews.internalFindViewById(R.id.cgu_link_2);
		// These four views are needed only to attach click listeners, so they stay local and are
		// not stored in fields.
		View view_profession_grower = hasViews.internalFindViewById(R.id.profession_grower);
		View view_profession_crop_advisor = hasViews.internalFindViewById(R.id.profession_crop_advisor);
		View view_profession_other = hasViews.internalFindViewById(R.id.profession_other);
		View view_validate_signup = hasViews.internalFindViewById(R.id.validate_signup);
		// Both gender views share setGender, which receives the clicked view to tell them apart.
		if (genderMale != null) {
			genderMale.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.setGender(view);
						}
					}
			);
		}
		if (genderFemale != null) {
			genderFemale.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.setGender(view);
						}
					}
			);
		}
		// All three profession views share setProfession, which gets the clicked view as its
		// argument.
		if (view_profession_grower != null) {
			view_profession_grower.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.setProfession(view);
						}
					}
			);
		}
		if (view_profession_crop_advisor != null) {
			view_profession_crop_advisor.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.setProfession(view);
						}
					}
			);
		}
		if (view_profession_other != null) {
			view_profession_other.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.setProfession(view);
						}
					}
			);
		}
		// Both terms links open through redirectToBrowser, which receives the tapped link view.
		if (cguLink != null) {
			cguLink.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.redirectToBrowser(view);
						}
					}
			);
		}
		if (cguLink2 != null) {
			cguLink2.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.redirectToBrowser(view);
						}
					}
			);
		}
		if (view_validate_signup != null) {
			view_validate_signup.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SignUpActivity_.this.submit();
						}
					}
			);
		}
		// init() is called only after every field is assigned and every listener is attached.
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home/up button goes to goBack and consumes the event, while other items fall
		// through to the parent.
		if (item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	void saveUserAndGoToSignUpSuccess(final User user) {
		// The parent implementation is posted to the main thread with zero delay, so it can touch
		// views even when called from a background thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SignUpActivity_.super.saveUserAndGoToSignUpSuccess(user);
			}
		}, 0L);
	}

	@Override
	void sendAccountRegistrationRequest() {
		// The parent request runs on an executor thread. Any Throwable is handed to the process's
		// default uncaught exception handler instead of staying inside the task.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					SignUpActivity_.super.sendAccountRegistrationRequest();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<SignUpActivity_.IntentBuilder_>
	{

		/**
		 * This is set only by the Fragment constructor, and when present the result is routed to
		 * that fragment.
		 */
		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, SignUpActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment must be attached, because getActivity() supplies the context for the
			// intent.
			super(fragment.getActivity(), SignUpActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Launch order is the fragment first, then an Activity context with the request code
			// and options, and otherwise a plain startActivity that cannot return a result.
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
	}
}
