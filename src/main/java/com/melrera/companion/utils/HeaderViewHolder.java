package com.melrera.companion.utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;

/**
 * En-tête d'une commune dans la liste des parcelles favorites (layout section_parcels_header).
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvTitle;

    public HeaderViewHolder(View view) {
        super(view);
        tvTitle = view.findViewById(R.id.tvTitle);
    }
}
