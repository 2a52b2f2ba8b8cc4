package com.melrera.companion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.SubscribeListDTO;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the "network" extra and the preferences, binds the list views, wires the
 * contact link and the info menu item, runs the web calls on the background executor and the list
 * updates on the UI thread.
 */
public final class SubscribeListActivity_
    extends SubscribeListActivity
    implements HasViews, OnViewChangedListener
{

    public final static String NETWORK_EXTRA = "network";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_subscribe_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        farmerPreferences = new FarmerPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        subscrListRv = hasViews.internalFindViewById(R.id.subscrListRv);
        listContainer = hasViews.internalFindViewById(R.id.listContainer);
        emptyState = hasViews.internalFindViewById(R.id.emptyState);
        View view_contact_group_admin = hasViews.internalFindViewById(R.id.subscr_list_contact_group_admin);
        if (view_contact_group_admin!= null) {
            view_contact_group_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubscribeListActivity_.this.writeEmailToGroupAdmin();
                }
            });
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_subscribe_list, menu);
        this.actionInfoSubscribeList = menu.findItem(R.id.actionInfoSubscribeList);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item_id == R.id.actionInfoSubscribeList) {
            goToInfo(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NETWORK_EXTRA)) {
                this.network = ((NetworkDTO) extras_.getSerializable(NETWORK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void updateSubscribeListContent(final List<SubscribeListDTO> list) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscribeListActivity_.super.updateSubscribeListContent(list);
            }
        }, 0L);
    }

    @Override
    void updateSubscribeForItem(final SubscribeListDTO item, final boolean subscr) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscribeListActivity_.super.updateSubscribeForItem(item, subscr);
            }
        }, 0L);
    }

    @Override
    void retrieveInvitations() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SubscribeListActivity_.super.retrieveInvitations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void subscribeOrUnsubscribeToList(final SubscribeListDTO list, final boolean subscr) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SubscribeListActivity_.super.subscribeOrUnsubscribeToList(list, subscr);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SubscribeListActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SubscribeListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SubscribeListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public SubscribeListActivity_.IntentBuilder_ network(NetworkDTO network) {
            return super.extra("network", network);
        }

    }

}
