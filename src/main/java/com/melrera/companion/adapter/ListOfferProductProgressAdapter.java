/*
 * Shows an offer's products after a scan, with a large progress gauge for the scanned product and
 * small gauges for the rest. The constructor sorts the products by remaining quantity and moves
 * the product whose code matches the scan result to the top. It also keeps the scan result for
 * binding. getItemViewType returns the position itself, so only the first row gets the big layout
 * and its extra fields, and bind receives the position as its view type. Each bind sizes the gauge
 * views from scanned and required quantities. Every row click goes to the single no-argument
 * OnItemClickListener callback.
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
import com.melrera.companion.dto.OfferRegularProductScanDTO;
import com.melrera.companion.dto.ProductDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListOfferProductProgressAdapter extends RecyclerView.Adapter<ListOfferProductProgressAdapter.ViewHolder> {

    private Context mContext;

    private List<ProductDTO> dataset;

    private OnItemClickListener listener;

    /**
     * Scan result: its product code picks the top row and its scanned quantity drives the big
     * gauge.
     */
    private OfferRegularProductScanDTO verifierResult;

    public ListOfferProductProgressAdapter(Context context, OfferRegularProductScanDTO verifierResult, List<ProductDTO> products, OnItemClickListener listener) {
        this.mContext = context;
        List<ProductDTO> dataset = new ArrayList<>();
        // 1 - Order products by remaining quantities
        Collections.sort(products, new Comparator<ProductDTO>() {
            @Override
            public int compare(ProductDTO o1, ProductDTO o2) {
                int quantityO1 = o1.getRequiredQuantity() - o1.getScannedQuantity();
                int quantityO2 = o2.getRequiredQuantity() - o2.getScannedQuantity();
                if(quantityO1 > quantityO2) {
                    return -1;
                } else if(quantityO1 < quantityO2) return 1;
                return 0;
            }
        });

        // 2 - Place scanned product always in first position
        for(ProductDTO product : products) {
            // Every product matching the scanned code is prepended, so with several matches the
            // last one ends at index 0, while the others keep their sorted order.
            if(product.getCode().equals(verifierResult.getProductCode())) {
                dataset.add(0, product);
            } else {
                dataset.add(product);
            }
        }
        this.dataset = dataset;
        this.verifierResult = verifierResult;
        this.listener = listener;
    }

    @Override
    public ListOfferProductProgressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.list_item_offer_product_progress_big : R.layout.list_item_offer_product_progress_tiny;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ListOfferProductProgressAdapter.ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ListOfferProductProgressAdapter.ViewHolder holder, int position) {
        holder.bind(this.dataset.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.dataset != null ? this.dataset.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Since each position is its own view type, RecyclerView reuses a holder only at the same
        // position, and position 0 alone maps to the big layout.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout canScanned, canEmpty;
        TextView totalScannedQuantity, otherProducts, quantityToScan, customQuantity, productName;
        RelativeLayout progressionGaugeFullContainer;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // canScanned and otherProducts exist only in the big layout and stay null on other
            // rows.
            if(viewType == 0) {
                canScanned = (FrameLayout) itemView.findViewById(R.id.can_scanned);
                otherProducts = (TextView) itemView.findViewById(R.id.other_products);
            }
            canEmpty = (FrameLayout) itemView.findViewById(R.id.can_empty);
            quantityToScan = (TextView) itemView.findViewById(R.id.quantity_to_scan);
            totalScannedQuantity = (TextView) itemView.findViewById(R.id.total_scanned_quantity);
            progressionGaugeFullContainer = (RelativeLayout) itemView.findViewById(R.id.progression_gauge_full_container);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            customQuantity = (TextView) itemView.findViewById(R.id.custom_quantity);
        }

        public void bind(final ProductDTO item, int viewType) {
            // Required quantity and unit on two lines.
            quantityToScan.setText(String.format(Locale.getDefault(),"%1$s\n%2$s", item.getRequiredQuantity(), item.getUnit()));
            productName.setText(item.getName());

            RelativeLayout.LayoutParams paramsEmpty = (RelativeLayout.LayoutParams)canEmpty.getLayoutParams();
            // Share of the requirement already recorded on the product; with a required quantity
            // of 0 the float division yields infinity or NaN instead of throwing.
            float percent = ((float)item.getScannedQuantity() / (float)item.getRequiredQuantity());
            int totalHeight, totalScannedHeight;

            if(viewType == 0) {
                // Span between the empty and full gauge dimensions; heights move from the empty
                // value toward the full value as the ratio grows.
                int completeGaugeHeightDiff = (int)(mContext.getResources().getDimension(R.dimen.my_offers_big_product_empty) - mContext.getResources().getDimension(R.dimen.my_offers_big_product_full));
                // Caps the scan result's quantity at the requirement, so the ratio below cannot
                // exceed 1 for a positive requirement.
                int quantityScanned = verifierResult.getScannedQuantity() > item.getRequiredQuantity() ? item.getRequiredQuantity() : verifierResult.getScannedQuantity();
                totalScannedQuantity.setText(String.format(Locale.getDefault(), "%1$d", quantityScanned));
                RelativeLayout.LayoutParams paramsScanned = (RelativeLayout.LayoutParams)canScanned.getLayoutParams();
                float percentClean = ((float) quantityScanned / (float) item.getRequiredQuantity());

                // Worked case: empty 100 and full 20 give a span of 80. With required 10, product
                // scanned 2 and scan result 6, percent is 0.2 and percentClean 0.6, so canScanned
                // becomes 100 - 16 = 84 and canEmpty 100 - 48 = 52. A capped ratio of exactly 1
                // sets both to the full dimension and shows the full-gauge container instead of
                // the count.
                if(percentClean == 1.0f) {
                    progressionGaugeFullContainer.setVisibility(View.VISIBLE);
                    totalScannedQuantity.setVisibility(View.INVISIBLE);
                    totalHeight = (int) mContext.getResources().getDimension(R.dimen.my_offers_big_product_full);
                    totalScannedHeight = (int) mContext.getResources().getDimension(R.dimen.my_offers_big_product_full);
                } else {
                    progressionGaugeFullContainer.setVisibility(View.INVISIBLE);
                    totalScannedQuantity.setVisibility(View.VISIBLE);
                    totalHeight = (int) (mContext.getResources().getDimension(R.dimen.my_offers_big_product_empty) - (percent * completeGaugeHeightDiff));
                    totalScannedHeight = (int) (mContext.getResources().getDimension(R.dimen.my_offers_big_product_empty) - (percentClean * completeGaugeHeightDiff));
                }
                paramsScanned.height = totalHeight;
                canScanned.setLayoutParams(paramsScanned);
                // The empty gauge reflects the quantity including the current scan
                totalHeight = totalScannedHeight;

                // Difference between the scan result and the product's recorded quantity, e.g. 6 -
                // 2 gives "+4" followed by the unit.
                customQuantity.setText(String.format(Locale.getDefault(),"+%1$s%2$s", verifierResult.getScannedQuantity() - item.getScannedQuantity(), item.getUnit()));

                // Hides the other-products label when the scanned product is the only row.
                if(getItemCount() == 1) otherProducts.setVisibility(View.GONE);
            } else {
                int completeGaugeHeightDiff = (int)(mContext.getResources().getDimension(R.dimen.my_offers_product_empty) - mContext.getResources().getDimension(R.dimen.my_offers_product_full));
                totalScannedQuantity.setText(String.format(Locale.getDefault(),"%1$s", item.getScannedQuantity()));
                // Only an exact ratio of 1 selects the full state; a scanned quantity above the
                // requirement takes the other branch, giving a height beyond the full dimension.
                if(percent == 1.0f){
                    progressionGaugeFullContainer.setVisibility(View.VISIBLE);
                    totalScannedQuantity.setVisibility(View.INVISIBLE);
                    totalHeight = (int) mContext.getResources().getDimension(R.dimen.my_offers_product_full);
                } else {
                    progressionGaugeFullContainer.setVisibility(View.INVISIBLE);
                    totalScannedQuantity.setVisibility(View.VISIBLE);
                    totalHeight = (int) (mContext.getResources().getDimension(R.dimen.my_offers_product_empty) - (percent*completeGaugeHeightDiff));
                }
                // Fills the remaining-quantity string resource with required minus scanned and the
                // unit.
                customQuantity.setText(String.format(mContext.getString(R.string.scan_product_success_remaining), item.getRequiredQuantity() - item.getScannedQuantity(), item.getUnit()));
            }

            // canEmpty gets the scan-inclusive height on the big row and the product's own height
            // on small rows.
            paramsEmpty.height = totalHeight;
            canEmpty.setLayoutParams(paramsEmpty);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick();
                }
            });
        }
    }

    /**
     * Callback with no arguments, so every row triggers the same call.
     */
    public interface OnItemClickListener {

        void onItemClick();

    }
}
