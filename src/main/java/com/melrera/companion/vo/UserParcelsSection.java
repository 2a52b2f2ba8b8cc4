/*
 * Shows the user's parcels as one titled section in a sectioned RecyclerView adapter: a header row
 * with the title, then one row per parcel. Each row shows the parcel name and an info line built
 * from the crop and seed names found through CropService and the sowing date. A badge appears when
 * the parcel was sent to Vigiculture. When a weekly program crop code is given, rows for other
 * crops are dimmed. Item holders record their default text colors when created, so every bind
 * first restores them before optionally dimming, because rows are recycled.
 */
package com.melrera.companion.vo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.HeaderViewHolder;
import com.melrera.companion.utils.ItemViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class UserParcelsSection extends Section {
    private final String title;
    private final List<UserParcel> list;
    private final ClickListener clickListener;
    private final UserService userService;
    /**
     * Null disables dimming entirely; otherwise only parcels whose crop code equals it keep normal
     * styling.
     */
    private String weeklyProgramCropCode;
    private final Context mContext;
    private CropService cropService;
    /**
     * Default colors from the most recently created item holder; all holders come from the same
     * item layout. They are used to undo dimming left on a recycled row.
     */
    private ColorStateList itemTextColors;
    private ColorStateList infoTextColors;

    public UserParcelsSection(Context pContext, String title, List<UserParcel> list, UserService pUserService, String pWeeklyProgramCropCode, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.section_parcels_item)
                .headerResourceId(R.layout.section_parcels_header)
                .build());

        mContext = pContext;

        this.title = title;
        this.list = list;
        this.clickListener = clickListener;
        this.userService = pUserService;
        this.weeklyProgramCropCode = pWeeklyProgramCropCode;
        cropService = CropService.getInstance(mContext);
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Colors are captured here, before any bind changes them, so they hold the layout's
        // defaults.
        ItemViewHolder itemHolder = new ItemViewHolder(view);
        itemTextColors = itemHolder.tvItem.getTextColors();
        infoTextColors = itemHolder.tvInfoItem.getTextColors();
        return itemHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final UserParcel item = list.get(position);
        itemHolder.tvItem.setText(item.getName());
        // Parts are appended only when found, e.g. crop "Wheat", seed "A1" and a sowing date give
        // "Wheat - A1 - <sowing label> : <date>". An unknown crop with a known seed leaves a
        // leading " - ".
        String sInfoParcello = "";
        if (item.getCropCode()!= null) {
            Crop crop = cropService.findByCode(item.getCropCode());
            if (crop != null) {
                sInfoParcello += crop.getName();
            }
        }
        if (item.getSeedId() != null) {
            CropSeed seed = cropService.findSeedById(item.getSeedId());
            if (seed != null) {
                sInfoParcello += " - " + seed.getName();
            }
        }
        if (item.getSowingDate() != null) {
            sInfoParcello += " - " + mContext.getResources().getString(R.string.official_report_header_sowing) + " : " + DateUtils.dateToStringDDMMYYYY(item.getSowingDate());
        }
        itemHolder.tvInfoItem.setText(sInfoParcello);
        if (item.isSentToVigiculture()) {
            // Non-premium users get the info background on the badge; for premium users the badge
            // keeps whatever background the view already has.
            if (!userService.isUserPremium()) {
                itemHolder.bsvIndicator.setBackgroundResource(R.drawable.rounded_corners_toast_info_background);
            }
            itemHolder.bsvIndicator.setVisibility(View.VISIBLE);
        } else {
            itemHolder.bsvIndicator.setVisibility(View.GONE);
        }
        // Reset all styling touched by dimming, since a recycled row may still carry a dimmed look
        // from an earlier parcel.
        itemHolder.tvInfoItem.setTextColor(infoTextColors);
        itemHolder.tvItem.setTextColor(itemTextColors);
        itemHolder.itemView.findViewById(R.id.imageChevron).setVisibility(View.VISIBLE);
        itemHolder.bsvIndicator.setAlpha(1f);
        // parcels whose crop differs from the weekly program crop are shown dimmed
        if (weeklyProgramCropCode != null) {
            boolean darkened = false;
            // A parcel with no crop counts as different from the program crop, so it is dimmed as
            // well.
            if (item.getCropCode() == null || !item.getCropCode().equals(weeklyProgramCropCode)) {
                darkened = true;
            }
            if (darkened) {
                // Alpha 70 of 255 gives black text at about 27% opacity, matching the badge alpha
                // of 0.27.
                itemHolder.tvInfoItem.setTextColor(Color.argb(70, 0, 0, 0));
                itemHolder.tvItem.setTextColor(Color.argb(70, 0, 0, 0));
                itemHolder.itemView.findViewById(R.id.imageChevron).setVisibility(View.INVISIBLE);
                itemHolder.bsvIndicator.setAlpha((float) 0.27);
            }
        }
        // The listener is attached on every bind so it captures the current parcel; dimmed rows
        // stay clickable.
        itemHolder.rootView.setOnClickListener(v -> clickListener.onItemClick(item));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.tvTitle.setText(title);
    }

    /**
     * Callback for the parcel behind a tapped row, supplied by the code that builds the section.
     */
    public interface ClickListener {
        void onItemClick (UserParcel item);
    }
}
