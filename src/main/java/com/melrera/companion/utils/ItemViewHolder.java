/*
 * Looks up the child views of one favourite-parcel row once, at construction, so that binding the
 * row later needs no further lookups.
 */
package com.melrera.companion.utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

/**
 * Ligne d'une parcelle favorite dans la liste par commune (layout section_parcels_item).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The whole row view, the same object as the inherited itemView.
     */
    public final View rootView;
    public final TextView tvItem;
    public final TextView tvInfoItem;
    public final View bsvIndicator;

    public ItemViewHolder(View view) {
        super(view);
        rootView = view;
        tvItem = view.findViewById(R.id.tvItem);
        tvInfoItem = view.findViewById(R.id.tvInfoItem);
        bsvIndicator = view.findViewById(R.id.bsvIndicator);
    }
}
