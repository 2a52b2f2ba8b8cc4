/*
 * A subclass of ContactBasfHomeFragment that binds the layout views and click handlers, then calls
 * init, and runs sendFeedback on a background executor. onCreate registers this object with its
 * own notifier, and onCreateView keeps the root view. onViewCreated then fires the notifier, so
 * onViewChanged looks the views up under that root. onDestroyView drops the root and the view
 * fields, so view lookups return null until a view is created again. builder() is the way to get
 * instances of this subclass.
 */
package com.melrera.companion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactBasfHomeFragment_
    extends ContactBasfHomeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Each instance has its own notifier, so only this fragment's listener gets its view events.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while init_ runs, so the static registration lands
        // there; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then yield null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout when super returns no view; attachToRoot is false
        // because the fragment's view is added to the container by the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_basf_contact, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        nationalPicture = null;
        nationalNumber = null;
        sendMessageEmail = null;
        sendMessagePhone = null;
        sendMessageContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        farmerPreferences = new FarmerPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactBasfHomeFragment_ .FragmentBuilder_ builder() {
        return new ContactBasfHomeFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null.
        nationalPicture = ((ImageView) hasViews.internalFindViewById(R.id.national_picture));
        nationalNumber = ((TextView) hasViews.internalFindViewById(R.id.national_number));
        sendMessageEmail = ((EditText) hasViews.internalFindViewById(R.id.send_message_email));
        sendMessagePhone = ((EditText) hasViews.internalFindViewById(R.id.send_message_phone));
        sendMessageContent = ((EditText) hasViews.internalFindViewById(R.id.send_message_textarea));
        View view_national_number_card = hasViews.internalFindViewById(R.id.national_number_card);
        View view_send_message_button = hasViews.internalFindViewById(R.id.send_message_button);
        // Click handlers are wired only to the views that were found.
        if (view_national_number_card!= null) {
            view_national_number_card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactBasfHomeFragment_.this.callNationalNumber();
                }

            }
            );
        }
        if (view_send_message_button!= null) {
            view_send_message_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactBasfHomeFragment_.this.onClickSendFeedback();
                }

            }
            );
        }
        // init runs last, because it reads the fields bound above; it runs again on each new view.
        init();
    }

    @Override
    public void sendFeedback(final String email, final String phone, final String message, final Double latitude, final Double longitude, final String device, final java.util.Date lastUpdate) {
        // The task is queued with no delay. Any throwable is passed to the default uncaught
        // handler instead of ending quietly on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactBasfHomeFragment_.super.sendFeedback(email, phone, message, latitude, longitude, device, lastUpdate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread
                            .currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the subclass, so that view binding and background execution apply to the fragment
     * that is returned.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ContactBasfHomeFragment_.FragmentBuilder_, ContactBasfHomeFragment>
    {


        @Override
        public ContactBasfHomeFragment build() {
            ContactBasfHomeFragment_ fragment_ = new ContactBasfHomeFragment_();
            // Passes on the arguments collected by the builder.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
