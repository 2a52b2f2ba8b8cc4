/*
 * Renders each offer as a card with a circular completion chart and either a remaining-time
 * countdown or an ended notice. The card also shows up to three product names for offers of type
 * "REGULAR", or the next reward level for any other type. RecyclerView inflates a card in
 * onCreateViewHolder, and onBindViewHolder passes the offer at that position to ViewHolder.bind.
 * bind derives the days left from the end date and sets every part of the card from that and from
 * the completion figures. bind also changes the offer it is given: it caps the completion
 * percentage at 100 and, for regular offers, replaces the product list with a filtered copy. The
 * dataset is supplied at construction or through setDataset, and removeItem and insertItem edit it
 * in place and notify RecyclerView of the single change.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferDTO;
import com.melrera.companion.dto.ProductDTO;
import com.squareup.picasso.Picasso;
import com.txusballesteros.widgets.FitChart;
import com.txusballesteros.widgets.FitChartValue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ListOffersAdapter extends RecyclerView.Adapter<ListOffersAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(OfferDTO offer);
    }

    private Context mContext;
    private List<OfferDTO> dataset;
    /**
     * When null, bind attaches no click handler.
     */
    private OnItemClickListener listener;

    public ListOffersAdapter(Context context) {
        mContext = context;
    }

    public ListOffersAdapter(Context context, List<OfferDTO> dataset) {
        mContext = context;
        this.dataset = dataset;
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller has to trigger a refresh for
     * the new items to appear.
     */
    public void setDataset(List<OfferDTO> dataset) {
        this.dataset = dataset;
    }

    public List<OfferDTO> getDataset() {
        return dataset;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public FitChart completionPercentageChart;
        public TextView completionPercentageText;
        public ImageView completionPercentageComplete;
        public TextView offerName;
        public TextView remainingDaysCount;
        public TextView remainingDaysText;
        public LinearLayout offerRegularProductsLayout;
        public TextView product1;
        public TextView product2;
        public TextView product3;
        public LinearLayout offerLevelContainerLayout;
        public LinearLayout offerLevelRemainingBeforeNext;
        public TextView nextLevelScanQuantity;
        public LinearLayout offerLevelNextReward;
        public CircleImageView nextRewardPicto;
        public TextView offerGain;
        public TextView nextRewardName;
        public TextView finishedOfferMode;

        public ViewHolder(View itemView) {
            super(itemView);
            completionPercentageChart = itemView.findViewById(R.id.completion_percentage_chart);
            completionPercentageText = itemView.findViewById(R.id.completion_percentage_text);
            completionPercentageComplete = itemView.findViewById(R.id.completion_percentage_complete);
            offerName = itemView.findViewById(R.id.offer_name);
            remainingDaysCount = itemView.findViewById(R.id.daysCount);
            remainingDaysText = itemView.findViewById(R.id.remaining_days_text);
            finishedOfferMode = itemView.findViewById(R.id.finished_text);
            offerRegularProductsLayout = itemView.findViewById(R.id.offerRegularProductsLayout);
            product1 = itemView.findViewById(R.id.product1);
            product2 = itemView.findViewById(R.id.product2);
            product3 = itemView.findViewById(R.id.product3);
            offerLevelContainerLayout = itemView.findViewById(R.id.offerLevelContainerLayout);
            offerLevelRemainingBeforeNext = itemView.findViewById(R.id.offerLevelRemainingBeforeNext);
            nextLevelScanQuantity = itemView.findViewById(R.id.nextLevelScanQuantity);
            offerLevelNextReward = itemView.findViewById(R.id.offerLevelNextReward);
            nextRewardPicto = itemView.findViewById(R.id.nextRewardPicto);
            offerGain = itemView.findViewById(R.id.offerGain);
            nextRewardName = itemView.findViewById(R.id.nextRewardName);
        }

        public void bind(final OfferDTO item) {

            offerName.setText(item.getName());

            // Calcul de la date restante
            Date actualDate = new Date();
            // Whole days left, rounded up: 36 hours left gives ceil(1.5) = 2, while 12 hours past
            // the end gives ceil(-0.5) = 0, which the code below treats as ended.
            int remainingDays = (int) Math.ceil((item.getEndDate().getTime() - actualDate.getTime()) / (double) (1000 * 60 * 60 * 24));
            Log.d("TEST", "bind: " + remainingDays);
            // remainingDays / 30 is integer division, so the value is already whole before ceil:
            // 45 days gives 1 month and 62 days gives 2.
            int remainingMonths = (int) Math.ceil((remainingDays) / (30));
            Log.d("TEST", "bind: " + remainingMonths);
            // On arrondi à 100%
            if (item.getCompletionPercentage() > 100) item.setCompletionPercentage(100);

            // Caption such as "80%", built after the cap so it never exceeds 100%.
            String percentageCompletionText = item.getCompletionPercentage() + "%";
            String productUnit = "";

            // +++ Initialisation des zones de la carte

            // Il ne reste plus de jours
            if (remainingDays <= 0) {
                // On affiche la bonne notice selon le type de l'offre
                finishedOfferMode.setVisibility(View.VISIBLE);
                // Once no days remain, a regular offer that reached 100 reads as finished, and any
                // other offer, including every non-regular one, reads as expired.
                finishedOfferMode.setText("REGULAR".equals(item.getType()) && item.getCompletionPercentage() == 100 ? mContext.getString(R.string.offer_finished) : mContext.getString(R.string.offer_expired));
            } else if ("REGULAR".equals(item.getType()) && remainingDays > 0 && item.getCompletionPercentage() == 100) {
                // A regular offer completed before its end date is also shown as finished, with
                // the countdown left untouched.
                finishedOfferMode.setVisibility(View.VISIBLE);
                finishedOfferMode.setText(mContext.getString(R.string.offer_finished));
            } else {
                finishedOfferMode.setVisibility(View.GONE);

                // Countdown label: exactly one day uses the singular day text and 2 to 31 days the
                // plural one. Beyond 31 days the month texts apply, singular only when
                // remainingMonths is 1, that is for 32 to 59 days.
                if (remainingDays == 1) {
                    // Texte 1 jour restant
                    remainingDaysText.setText(mContext.getString(R.string.offer_remaining_time_1_day));
                } else if (remainingDays <= 31) {
                    // Texte X jours restants
                    remainingDaysText.setText(mContext.getString(R.string.offer_remaining_time_days));
                } else {
                    if (remainingMonths == 1) {
                        // Texte 1 mois restant
                        remainingDaysText.setText(mContext.getString(R.string.offer_remaining_time_month_singular));
                    } else {
                        // Texte X mois restants
                        remainingDaysText.setText(mContext.getString(R.string.offer_remaining_time_months));
                    }
                }

                // The number uses the same 31-day threshold as the label so figure and unit agree:
                // days in the accent colour, months in medium gray.
                if (remainingDays <= 31) {
                    // Nombre de jours restants
                    remainingDaysCount.setText("" + remainingDays);
                    remainingDaysCount.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                } else {
                    // Nombre de mois restants
                    remainingDaysCount.setText("" + remainingMonths);
                    remainingDaysCount.setTextColor(mContext.getResources().getColor(R.color.colorMediumGray));
                }
            }

            // On cale la jauge sur la progression de l'offre
            completionPercentageChart.setMinValue(0f);
            // A 0 to 100 scale lets percentage values be plotted directly.
            completionPercentageChart.setMaxValue(100f);
            // On met à jour le graphique de complétion
            if (item.getCompletionPercentage() <= 25) {
                // Lower progress draws fainter: 20 gives 0.5 opacity, 50 gives 0.75 and 90 full
                // opacity, applied to both chart and caption.
                completionPercentageChart.setAlpha(0.5f);
                completionPercentageText.setAlpha(0.5f);
            } else if (item.getCompletionPercentage() <= 75) {
                completionPercentageChart.setAlpha(0.75f);
                completionPercentageText.setAlpha(0.75f);
            } else {
                completionPercentageChart.setAlpha(1f);
                completionPercentageText.setAlpha(1f);
            }

            // Holds the single segment drawn on the chart; its colour depends on the offer type
            // and whether the offer is still running.
            Collection<FitChartValue> chartValues = new ArrayList<>();

            // Generate level chart values

            if ("REGULAR".equals(item.getType())) {
                // Regular offers plot and print the capped completion percentage itself.
                completionPercentageChart.setValue(item.getCompletionPercentage());
                completionPercentageText.setText(percentageCompletionText);
                if (remainingDays > 0 && item.getCompletionPercentage() < 100) {
                    // A running, incomplete offer draws its segment in one fixed colour; an ended
                    // or completed offer uses the same fixed colour as ended level offers.
                    chartValues.add(new FitChartValue(item.getCompletionPercentage(), 0xFF65AC1E));
                    completionPercentageText.setTextColor(mContext.getResources().getColor(R.color.lv0));
                } else {
                    chartValues.add(new FitChartValue(item.getCompletionPercentage(), 0xFF6D6D6D));
                    completionPercentageText.setTextColor(mContext.getResources().getColor(R.color.colorMediumGray));
                }
                completionPercentageChart.setValues(chartValues);
                completionPercentageComplete.setVisibility(item.getCompletionPercentage() == 100 ? View.VISIBLE : View.GONE);
                // At exactly 100 the completion badge is shown and turned grayscale by a
                // zero-saturation colour matrix.
                if (completionPercentageComplete.getVisibility() == View.VISIBLE) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    completionPercentageComplete.setColorFilter(filter);
                }

                // We remove products which has 0 as requierd quantity
                List<ProductDTO> tmpProductsList = new ArrayList<>();
                // The filtered list is written back into the offer, so products with a required
                // quantity of 0 stay removed for later binds and for any other holder of this
                // offer object.
                for (ProductDTO product : item.getProducts()) {
                    if (product.getRequiredQuantity() > 0) tmpProductsList.add(product);
                }
                item.setProducts(tmpProductsList);

                offerRegularProductsLayout.setVisibility(View.VISIBLE);
                // product1 is set unconditionally; the second and third names are shown only when
                // the filtered list has that many entries, and are hidden otherwise.
                product1.setText(item.getProducts().get(0).getName());
                if (item.getProducts().size() >= 2) {
                    product2.setVisibility(View.VISIBLE);
                    product2.setText(item.getProducts().get(1).getName());
                    if (item.getProducts().size() >= 3) {
                        product3.setVisibility(View.VISIBLE);
                        product3.setText(item.getProducts().get(2).getName());
                    } else product3.setVisibility(View.GONE);
                } else {
                    product2.setVisibility(View.GONE);
                    product3.setVisibility(View.GONE);
                }

                // Regular cards hide the level section, which a recycled holder may still show
                // from an earlier level offer.
                offerLevelContainerLayout.setVisibility(View.GONE);
                offerLevelNextReward.setVisibility(View.GONE);

            } else {
                // The unit shown next to quantities comes from the first product; without products
                // it stays empty.
                if (item.getProducts() != null && item.getProducts().size() > 0) {
                    productUnit = item.getProducts().get(0).getUnit() ;
                }

                // Level offers show the scanned total with its unit instead of a percentage: 12
                // and kg gives 12kg.
                percentageCompletionText = item.getLevelTotalQuantityScanned() + productUnit;
                completionPercentageText.setText(percentageCompletionText);

                if (remainingDays > 0) {
                    // The segment length is the current level's completion percentage converted
                    // with longValue, so a fractional 42.9 would plot as 42.
                    chartValues.add(new FitChartValue(item.getLevelCurrentCompletionPercentage().longValue(), mContext.getResources().getColor(R.color.colorOfferLevel)));
                    completionPercentageText.setTextColor(mContext.getResources().getColor(R.color.colorOfferLevel));
                    // While the offer is running, the card shows the quantity left before the next
                    // level; once it has ended, it shows the gain instead.
                    offerLevelRemainingBeforeNext.setVisibility(View.VISIBLE);
                    offerGain.setVisibility(View.GONE);
                } else {
                    chartValues.add(new FitChartValue(item.getLevelCurrentCompletionPercentage().longValue(), 0xFF6D6D6D));
                    completionPercentageText.setTextColor(mContext.getResources().getColor(R.color.colorMediumGray));
                    offerLevelRemainingBeforeNext.setVisibility(View.GONE);
                    offerGain.setVisibility(View.VISIBLE);
                }
                completionPercentageChart.setValues(chartValues);

                completionPercentageComplete.setVisibility(View.GONE);

                offerRegularProductsLayout.setVisibility(View.GONE);

                offerLevelContainerLayout.setVisibility(View.VISIBLE);

                offerLevelNextReward.setVisibility(View.VISIBLE);
                if (item.getNextLevel() != null) {
                    // Next level threshold with the same unit: quantity 50 and unit kg gives 50kg.
                    nextLevelScanQuantity.setText(String.format("%1$d%2$s", item.getNextLevel().getQuantity(), productUnit));
                    offerLevelNextReward.setVisibility(View.VISIBLE);

                    if (item.getNextLevel().getImgURL() != null) {
                        // Change picto color
                        if (remainingDays <= 0) {
                            // An ended offer's reward picture is drawn in grayscale; for a running
                            // one, any filter left from an earlier bind of this recycled holder is
                            // cleared.
                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(0);

                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            nextRewardPicto.setColorFilter(filter);
                        } else {
                            nextRewardPicto.clearColorFilter();
                        }
                        // Picasso fits and center-crops the image into the circle, showing the
                        // star drawable while it loads or if loading fails.
                        Picasso.get().load(item.getNextLevel().getImgURL()).fit().centerCrop().noFade().placeholder(R.drawable.ic_star).error(R.drawable.ic_star).into(nextRewardPicto);
                    } else {
                        // Cancelling any pending load for this view stops an earlier request from
                        // replacing the star set just below.
                        Picasso.get().cancelRequest(nextRewardPicto);
                        nextRewardPicto.clearColorFilter();
                        nextRewardPicto.setImageResource(R.drawable.ic_star);
                    }
                    nextRewardName.setText(item.getNextLevel().getReward());
                } else {
                    // With no next level, both the remaining-quantity and the reward sections are
                    // hidden.
                    offerLevelRemainingBeforeNext.setVisibility(View.GONE);
                    offerLevelNextReward.setVisibility(View.GONE);
                }
            }

            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the bound offer, already capped and filtered by this
                        // bind.
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }

    @Override
    public ListOffersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offers, parent, false);
        ListOffersAdapter.ViewHolder viewHolder =
                new ListOffersAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListOffersAdapter.ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    /**
     * Removes the item from the list and lets RecyclerView animate only that row; the list must be
     * non-null and allow removal.
     */
    public void removeItem(int position) {
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts at position, which may equal the current size to append, then animates only the new
     * row.
     */
    public void insertItem(OfferDTO item, int position) {
        dataset.add(position, item);
        notifyItemInserted(position);
    }

}
