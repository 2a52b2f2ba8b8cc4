/*
 * Shows a list of pests inside a SearchPestActivity and reacts to taps according to isModuleMode.
 * init stores the context and list, afterViews pushes the stored list into the ListView once it is
 * bound, and updateList can be called again to replace the list. In module mode a tap opens the
 * pest detail sheet. Otherwise a tap returns the pest code as the activity result, and a long
 * press opens the detail sheet.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.activity.SearchPestActivity;
import com.melrera.companion.adapter.ListSearchAdapter;
import com.melrera.companion.entity.Pest;

import java.util.List;

public class ListPestFragment extends Fragment {

    private Context mContext;
    private List<Pest> pests;

    ListView listPest;

    Boolean isModuleMode;

    /**
     * Must run before the view is bound, and mContext must be a SearchPestActivity, since
     * updateList and the listeners cast it to one.
     */
    public void init(Context mContext, List<Pest> pests) {
        this.mContext = mContext;
        this.pests = pests;
    }

    /**
     * Called once the view is bound; if init has not run, pests is null and updateList returns
     * without touching the list.
     */
    void afterViews(){
        updateList(pests);
    }


    /**
     * A null list is ignored and the current list stays. Every other call stores the list and, while
     * the view is bound, builds a fresh adapter.
     */
    public void updateList(List<Pest> pests) {
        if(pests == null)
            return;

        this.pests = pests;
        // Without a bound ListView only the list is kept, and afterViews applies it later.
        if (listPest == null)
            return;

        // The adapter also gets the activity's cropCode, read anew on every update.
        ListSearchAdapter pestAdapter = new ListSearchAdapter<>(mContext, pests, ListSearchAdapter.Type.PEST, ((SearchPestActivity) mContext).cropCode);
        if (listPest != null)
            listPest.setAdapter(pestAdapter);

        // A null isModuleMode counts as false and takes the picker branch below.
        if (isModuleMode != null && Boolean.TRUE.equals(isModuleMode)) {
            listPest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View container, int position, long id) {
                    Pest item = (Pest) adapterView.getItemAtPosition(position);
                    // Hides the soft keyboard using the tapped row's window token before the sheet
                    // opens.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

                    ((SearchPestActivity) mContext).pestDetailBottomSheetBehavior.show(((SearchPestActivity) mContext).cropCode, item.getCode());
                }
            });
        } else {
            // Picker mode: the tapped pest's code goes back under the extra "pestCode" with
            // RESULT_OK, and the activity finishes.
            listPest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Pest item = (Pest) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("pestCode", item.getCode());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

            // A long press shows details instead of choosing; returning true consumes the event,
            // so no click follows.
            listPest.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View container, int position, long id) {
                    Pest item = (Pest) adapterView.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    // Logs the analytics event with an empty parameter bundle.
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.LONG_PRESS_PEST_INFO, bundle);
                    ((SearchPestActivity) mContext).pestDetailBottomSheetBehavior.show(((SearchPestActivity) mContext).cropCode, item.getCode());
                    return true;
                }
            });
        }
    }
}
