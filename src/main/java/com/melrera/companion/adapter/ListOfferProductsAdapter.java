/*
 * Shows each product of an offer as a row with a can-shaped gauge whose height tracks how much of
 * the required quantity has been scanned. The constructor sorts the supplied list in place by
 * required quantity. RecyclerView then calls onCreateViewHolder to inflate a row and
 * onBindViewHolder, which hands the product at that position to ViewHolder.bind. bind sets the
 * gauge height, swaps the full-gauge overlay and the scanned count, fills the texts and attaches
 * the click callback, which carries no item.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.ProductDTO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListOfferProductsAdapter extends RecyclerView.Adapter<ListOfferProductsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick();
    }

    private Context mContext;
    private List<ProductDTO> dataset;

    private OnItemClickListener listener;

    public ListOfferProductsAdapter(Context context, List<ProductDTO> dataset, OnItemClickListener listener) {
        mContext = context;
        this.dataset = dataset;
        // Sorts the caller's list itself, largest required quantity first; Collections.sort is
        // stable, so products with equal required quantities keep their given order.
        Collections.sort(this.dataset, new Comparator<ProductDTO>() {
            @Override
            public int compare(ProductDTO o1, ProductDTO o2) {
                if (o1.getRequiredQuantity() > o2.getRequiredQuantity()) {
                    return -1;
                } else if (o1.getRequiredQuantity() < o2.getRequiredQuantity()) {
                    return 1;
                }
                return 0;
            }
        });
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout canEmpty;
        TextView quantityToScan;
        TextView totalQuantityScanned;
        RelativeLayout progressionGaugeFullContainer;
        TextView productName;

        public ViewHolder(View itemView) {
            super(itemView);
            canEmpty = itemView.findViewById(R.id.can_empty);
            quantityToScan = itemView.findViewById(R.id.quantity_to_scan);
            totalQuantityScanned = itemView.findViewById(R.id.total_scanned_quantity);
            progressionGaugeFullContainer = itemView.findViewById(R.id.progression_gauge_full_container);
            productName = itemView.findViewById(R.id.product_name);
        }

        public void bind(final ProductDTO item) {
            RelativeLayout.LayoutParams canEmptyLayoutParams = (RelativeLayout.LayoutParams) canEmpty.getLayoutParams();
            // Ratio of scanned to required quantity; 3 scanned of 4 required gives 0.75.
            float actualPercentage = ((float) item.getScannedQuantity()) / ((float) item.getRequiredQuantity());
            // Pixel distance between the empty and full gauge heights; getDimension returns
            // pixels, so with 100 for empty and 20 for full the range is 80.
            int gaugeRange = (int)(mContext.getResources().getDimension(R.dimen.my_offers_product_empty) - mContext.getResources().getDimension(R.dimen.my_offers_product_full));
            int newHeight;

            // Scanned equal to or above required yields 1f or more and shows the full gauge.
            if (actualPercentage >= 1f) {
                progressionGaugeFullContainer.setVisibility(View.VISIBLE);
                totalQuantityScanned.setVisibility(View.INVISIBLE);
                newHeight = (int)(mContext.getResources().getDimension(R.dimen.my_offers_product_full));
            } else {
                progressionGaugeFullContainer.setVisibility(View.INVISIBLE);
                totalQuantityScanned.setVisibility(View.VISIBLE);
                // The gauge height moves linearly from the empty height toward the full one: with
                // the numbers above and a ratio of 0.75, the height is 100 - 80 × 0.75 = 40.
                newHeight = (int)(mContext.getResources().getDimension(R.dimen.my_offers_product_empty) - (gaugeRange * actualPercentage));
            }
            canEmptyLayoutParams.height = newHeight;

            // Reassigning the layout params makes the view lay out again with the new height;
            // changing the height field alone does not.
            canEmpty.setLayoutParams(canEmptyLayoutParams);

            // Required quantity and unit are shown on two lines of the same label.
            quantityToScan.setText(String.format(Locale.getDefault(), "%1$s\n%2$s", item.getRequiredQuantity(), item.getUnit()));
            totalQuantityScanned.setText(String.format(Locale.getDefault(), "%1$s", item.getScannedQuantity()));
            productName.setText(item.getName());

            // The click handler is attached only when a listener was given; the callback receives
            // no product, so the receiver cannot tell which row was tapped.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick();
                    }
                });
            }
        }
    }

    @Override
    public ListOfferProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offer_products, parent, false);
        ListOfferProductsAdapter.ViewHolder viewHolder =
                new ListOfferProductsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListOfferProductsAdapter.ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding is attempted.
        return dataset != null ? dataset.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView reuses a row only for the same
        // position and inflates fresh views for rows at other positions.
        return position;
    }

}
