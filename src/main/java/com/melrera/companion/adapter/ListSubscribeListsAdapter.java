/*
 * Shows a list of subscribe-list items as cards with a name, a description that can be expanded or
 * collapsed, and a subscribe or unsubscribe button. Each bind resets the card to a two-line
 * description, styles the button from the item's subscription flag, and sends button taps to the
 * listener given at construction. After layout, a posted check decides whether the see-more toggle
 * is needed. The toggle then switches the description between two lines and its full line count.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.SubscribeListDTO;

import java.util.List;

public class ListSubscribeListsAdapter extends RecyclerView.Adapter<ListSubscribeListsAdapter.ViewHolder> {

    /**
     * Held by reference. onBindViewHolder reads it by position, and a null list is reported as
     * zero items.
     */
    private List<SubscribeListDTO> dataset;
    private Context mContext;
    /**
     * Receives every subscribe button tap. It is called without a null check, so it must be
     * non-null whenever a card's button is tapped.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onSubscribeButtonClick(SubscribeListDTO subscribeListDTO);
    }

    public ListSubscribeListsAdapter(Context mContext, List<SubscribeListDTO> dataset, OnItemClickListener listener) {
        this.mContext = mContext;
        this.dataset = dataset;
        this.listener = listener;
    }

    public List<SubscribeListDTO> getDataset() {
        return dataset;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout cardContainer;
        TextView slName;
        TextView slDescription;
        TextView slSubscribeBtn;
        TextView slSeeMoreOrLess;
        ImageView slSeeMoreOrLessArrow;
        LinearLayout seeMoreOrLessLayout;

        public ViewHolder(View view) {

            super(view);

            cardContainer = view.findViewById(R.id.container_invitations);
            slName = view.findViewById(R.id.subscribe_list_name);
            slDescription = view.findViewById(R.id.subscribe_list_description);
            slSubscribeBtn = view.findViewById(R.id.subscribe_btn);
            slSeeMoreOrLess = view.findViewById(R.id.see_more_or_less_text);
            slSeeMoreOrLessArrow = view.findViewById(R.id.see_more_or_less_arrow);
            seeMoreOrLessLayout = view.findViewById(R.id.layout_see_more_or_less);
        }

        /**
         * Runs on every bind, including when the holder is reused for another item, so every view
         * state it touches is set again here rather than carried over.
         */
        public void bind(final SubscribeListDTO item) {

            slName.setText(item.getName());
            slDescription.setText(item.getDescription());

            // A recycled holder may still be expanded, so every bind starts collapsed.
            slDescription.setMaxLines(2);
            slSeeMoreOrLess.setText(mContext.getResources().getString(R.string.see_more));
            slSeeMoreOrLessArrow.setBackground(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_blue_24dp));

            // Items already subscribed get the unsubscribe text on the blue background, and the
            // others get the subscribe text on the orange background.
            if(item.getHasSubscribed()) {
                slSubscribeBtn.setText(mContext.getResources().getString(R.string.do_unsubscribe));
                slSubscribeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.subscribe_blue_background));
            } else {
                slSubscribeBtn.setText(mContext.getResources().getString(R.string.do_subscribe));
                slSubscribeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.subscribe_orange_background));
            }

            slSubscribeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands back the item captured at this bind, not one looked up by position at
                    // click time.
                    listener.onSubscribeButtonClick(item);
                }
            });

            seeMoreOrLessLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cap of exactly 2 counts as collapsed, and any other cap counts as
                    // expanded. For example, a 5-line description collapsed to 2 expands to a cap
                    // of 5, and the next tap returns it to 2.
                    if (slDescription.getMaxLines() == 2) {
                        // Expand the description to its full length
                        slSeeMoreOrLess.setText(mContext.getResources().getString(R.string.see_less));
                        slSeeMoreOrLessArrow.setBackground(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_blue_24dp));
                        slDescription.setMaxLines(slDescription.getLineCount());

                    } else {
                        // Collapse the description back to two lines
                        slSeeMoreOrLess.setText(mContext.getResources().getString(R.string.see_more));
                        slSeeMoreOrLessArrow.setBackground(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_blue_24dp));
                        slDescription.setMaxLines(2);
                    }
                }
            });

            // Line counts are only known once the text has been laid out, so the toggle decision
            // waits until the view's message queue runs this.
            slDescription.post(new Runnable() {
                @Override
                public void run() {
                    // If the holder was rebound to another item before this runs, its text no
                    // longer matches this item's description and the check is skipped.
                    if (slDescription.getText().toString().equals(item.getDescription())) {
                        // When the laid-out line count is no greater than the current cap, the
                        // toggle is hidden. For example, 2 lines against a cap of 2 hides it.
                        if (slDescription.getLineCount() <= slDescription.getMaxLines()) {
                            seeMoreOrLessLayout.setVisibility(View.GONE);
                        } else {
                            seeMoreOrLessLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_subscr_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        // A null dataset yields zero rows, so onBindViewHolder is never reached with it.
        return dataset != null ? dataset.size() : 0;
    }
}
