/*
 * Shows an offer's progress in a RecyclerView, reading the offer from
 * OfferDetailActivity.getOffer(). REGULAR offers get a two-column grid of products. Other types
 * get a vertical list of level and scan history, with an empty state when there are no entries.
 * refreshProductProgress re-reads the offer and either rebuilds the grid or animates the new
 * history entries into the existing list one by one.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.activity.OfferDetailActivity;
import com.melrera.companion.adapter.ListOfferLevelProductsAdapter;
import com.melrera.companion.adapter.ListOfferProductsAdapter;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.OfferLevelHistoDTO;

import java.util.Date;

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

public class OfferDetailProgressFragment extends Fragment {

    Context mContext;

    RecyclerView offerProducts;

    RelativeLayout noScanEmptyState;

    OfferDTO offer;

    void init(){
        mContext = getActivity();
        offer = OfferDetailActivity.getOffer();
        fillRecyclerView();
    }

    private void fillRecyclerView() {

        offerProducts.setHasFixedSize(true);
        offerProducts.setItemViewCacheSize(20);
        offerProducts.setDrawingCacheEnabled(true);
        offerProducts.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        if("REGULAR".equals(offer.getType())){
            offerProducts.setLayoutManager(new GridLayoutManager(mContext, 2));
            ListOfferProductsAdapter.OnItemClickListener onItemClickListener = null;
            // Tapping a product opens the scanner only while the offer is below 100% complete and
            // its end date lies in the future; otherwise the adapter gets a null listener.
            if (offer.getCompletionPercentage() < 100 && offer.getEndDate().compareTo(new Date()) > 0){
                onItemClickListener = new ListOfferProductsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick() {
                        ((OfferDetailActivity)mContext).goToScanner();
                    }
                };
            }
            ListOfferProductsAdapter offerProductsAdapter = new ListOfferProductsAdapter(mContext, offer.getProducts(), onItemClickListener);
            offerProducts.setAdapter(offerProductsAdapter);
            noScanEmptyState.setVisibility(View.GONE);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            offerProducts.setLayoutManager(linearLayoutManager);
            ListOfferLevelProductsAdapter offerLevelAdapter = new ListOfferLevelProductsAdapter(mContext, offer.getLevelAndScanHisto());
            offerProducts.setAdapter(offerLevelAdapter);
            offerProducts.setItemAnimator(new SlideInRightAnimator());
            offerProducts.getItemAnimator().setAddDuration(500);
            // A null or empty history hides the list and shows the no-scan empty state instead.
            boolean hasEntries = offer.getLevelAndScanHisto() != null && offer.getLevelAndScanHisto().size() > 0;
            offerProducts.setVisibility(hasEntries ? View.VISIBLE : View.GONE);
            noScanEmptyState.setVisibility(hasEntries ? View.GONE : View.VISIBLE);
        }

    }

    public void refreshProductProgress(){
        offer = OfferDetailActivity.getOffer();
        if("REGULAR".equals(offer.getType())){
            fillRecyclerView();
        } else {
            // Entries are taken as newest first, so the ones not yet shown sit at indices 0 to
            // activePointer. For example, 5 history entries with 3 displayed give activePointer 1,
            // while 5 with 5 displayed give -1 and nothing is inserted.
            int activePointer = offer.getLevelAndScanHisto().size() - ((ListOfferLevelProductsAdapter)offerProducts.getAdapter()).getItemCount() -1;
            if(activePointer >= 0 && ((ListOfferLevelProductsAdapter)offerProducts.getAdapter()).getItemCount() == 0){
                offerProducts.setVisibility(View.VISIBLE);
                noScanEmptyState.setVisibility(View.GONE);
            }
            final DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The no-argument Handler uses the calling thread's Looper, so this method must run on
            // a thread that has one, normally the main thread.
            Handler handler = new Handler();
            // Insert the new entries one at a time, 500 ms apart to match the add animation duration
            for (int i = 0; i <= activePointer; i++){
                // Posting in reverse index order inserts the oldest new entry first. With
                // activePointer 1, index 1 is inserted at 0 ms and index 0 at 500 ms.
                final int delayedIndex = activePointer - i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by now: its next creation lists the whole history.
                        if (offerProducts == null) return;
                        OfferLevelHistoDTO histo = offer.getLevelAndScanHisto().get(delayedIndex);
                        int mult = "SCAN".equals(histo.getType()) ? 54 : 78;
                        // Converts dp to pixels: at density 2.0 a SCAN entry scrolls 108 px and
                        // any other entry 156 px, toward the top because the offset is negative.
                        int dpToPx = (int) (mult * metrics.density);
                        ((ListOfferLevelProductsAdapter) offerProducts.getAdapter()).insertItem(histo);
                        offerProducts.smoothScrollBy(0, -dpToPx);
                    }
                }, i * 500);
            }
            // If the newest entry is a level, the popup is scheduled 200 ms after the last
            // insertion; with activePointer 1 that is 2 * 500 + 200 = 1200 ms.
            if (activePointer >= 0 && "LEVEL".equals(offer.getLevelAndScanHisto().get(0).getType())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the popup when the fragment is no longer attached to an activity
                        // at the time the task fires.
                        if (getActivity() == null) return;
                        ((OfferDetailActivity)getActivity()).showLevelReachedPopup();
                    }
                }, (activePointer + 1) * 500 + 200);
            }
        }
    }

}
