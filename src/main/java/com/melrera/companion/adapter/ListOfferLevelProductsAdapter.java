/*
 * Lists the history of an offer, mixing scanned-product entries and reached-level entries in one
 * RecyclerView. getItemViewType sends entries typed "SCAN" to view type 0 and all others to 1, and
 * onCreateViewHolder inflates the matching layout. The ViewHolder then picks which views to look
 * up from the inflated root's tag. Level rows load a reward picture and draw a connecting line
 * only when the row above is also a level. They open the level's URL in a browser on click.
 * insertItem and insertItems prepend entries to the shared list and notify RecyclerView of the
 * inserted range.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.OfferLevelHistoDTO;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListOfferLevelProductsAdapter extends RecyclerView.Adapter<ListOfferLevelProductsAdapter.ViewHolder> {

    private Context mContext;

    private List<OfferLevelHistoDTO> dataset;

    public ListOfferLevelProductsAdapter(Context context, List<OfferLevelHistoDTO> dataset) {
        this.mContext = context;
        this.dataset = dataset;
    }

    public List<OfferLevelHistoDTO> getDataset() {
        return this.dataset;
    }

    public void setDataset(List<OfferLevelHistoDTO> dataset) {
        this.dataset = dataset;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "SCAN", including null, gets the level layout.
        String type = this.dataset.get(position).getType();
        if ("SCAN".equals(type)) {
            return 0;
        } else return 1;
    }

    @Override
    public ListOfferLevelProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.list_item_offer_level_scans;
        if (viewType != 0) layout = R.layout.list_item_offer_level_levels;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ListOfferLevelProductsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListOfferLevelProductsAdapter.ViewHolder holder, int position) {
        holder.bind(this.dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return this.dataset != null ? this.dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView rewardPicto;

        ImageView rewardLink;

        TextView rewardName;

        TextView quantity;

        TextView productName;

        View fullLine;

        public ViewHolder(View v) {
            super(v);
            // The branch follows the root view's tag, not the view type, so the scans layout's
            // root must carry the tag "SCAN" for quantity and productName to be found; any other
            // tag looks up only the level fields.
            if("SCAN".equals(v.getTag())) {
                quantity = (TextView) v.findViewById(R.id.quantity);
                productName = (TextView) v.findViewById(R.id.productName);
            } else {
                rewardPicto = (CircleImageView) v.findViewById(R.id.rewardPicto);
                rewardName = (TextView) v.findViewById(R.id.rewardName);
                rewardLink = (ImageView) v.findViewById(R.id.rewardLink);
                fullLine = v.findViewById(R.id.fullLine);
            }
        }

        public void bind(final OfferLevelHistoDTO item) {
            if ("SCAN".equals(item.getType())) {
                // Builds a plus sign, the scanned quantity and the unit, e.g. 5 and "kg" give "+
                // 5kg"; %1$d needs an integer quantity.
                quantity.setText(String.format("+ %1$d%2$s", item.getProduct().getScannedQuantity(), item.getProduct().getUnit()));
                productName.setText(item.getProduct().getName());
            } else {
                // Set to the star first so a recycled holder does not keep a previous reward
                // picture when this level has no image URL; the star also covers loading and load
                // failures.
                rewardPicto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star));
                if (item.getLevel().getImgURL() != null) {
                    Picasso.get().load(item.getLevel().getImgURL())
                            .fit()
                            .centerCrop()
                            .noFade()
                            .placeholder(R.drawable.ic_star)
                            .error(R.drawable.ic_star)
                            .into(rewardPicto);
                }
                rewardName.setText(item.getLevel().getReward());

                // indexOf returns the first equal entry. At position 0 the line is hidden.
                // Otherwise the line shows only when the previous entry is also a
                // "LEVEL".
                int position = dataset.indexOf(item);
                if(position > 0) {
                    OfferLevelHistoDTO previous = dataset.get(position - 1);
                    fullLine.setVisibility(previous != null && "LEVEL".equals(previous.getType()) ? View.VISIBLE : View.GONE);
                } else {
                    fullLine.setVisibility(View.GONE);
                }

                if (item.getLevel().getUrl() != null) {
                    rewardLink.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLevel().getUrl()));
                            mContext.startActivity(browserIntent);
                        }
                    });
                } else {
                    rewardLink.setVisibility(View.GONE);
                    // Cleared so a recycled row does not keep the link of a previous level.
                    itemView.setOnClickListener(null);
                }
            }



        }
    }


    /**
     * Prepends to the same list object passed to the constructor or setDataset, so the caller's
     * list changes too.
     */
    public void insertItem(OfferLevelHistoDTO newItem) {
        dataset.add(0, newItem);
        notifyItemInserted(0);
    }

    public void insertItems(List<OfferLevelHistoDTO> newItems) {
        if (newItems != null && newItems.size() > 0) {
            // Works from the size difference alone: with 3 current entries and 5 new ones, newSize
            // is 2 and newItems 0 and 1 are inserted at positions 0 and 1. Entries are not
            // compared, and a new list no longer than the current one inserts nothing.
            int newSize = newItems.size() - this.dataset.size();
            if (newSize > 0) {
                for (int i = 0; i < newSize; i++) {
                    this.dataset.add(i, newItems.get(i));
                }
                notifyItemRangeInserted(0, newSize);
            }
        }
    }
}
