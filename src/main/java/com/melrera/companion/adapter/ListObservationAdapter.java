/*
 * Shows a list of crop observations in a RecyclerView, one row per ObservationDTO, with a risk
 * pictogram, a picture, pest, crop and growth stage labels and the observation's age. The caller
 * supplies the list through setDataset and may call setMostRecentReportInDataset to capture the
 * date of the entry at index 0. Each later bind compares its row's date with that captured date to
 * choose a highlight background. bind picks pictograms from the risk level and whether an official
 * notation exists, and loads the photo from a local file or the server. When there is no photo, it
 * shows a greyscale pest picture found through PestService. A row click reaches the registered
 * OnItemClickListener with the bound item.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class ListObservationAdapter extends RecyclerView.Adapter<ListObservationAdapter.ViewHolder> {

    private List<ObservationDTO> dataset;

    private OnItemClickListener listener;

    private Boolean isHistory = false;

    private Boolean isFromProfile = false;

    private Context mContext;

    private PestService pestService;

    private UserService userService;

    /**
     * Date captured by setMostRecentReportInDataset; while it is null, no row gets the
     * new-observation highlight.
     */
    private Date mostRecentReportInDataset;

    public ListObservationAdapter(Context context){
        this.mContext = context;
        pestService = PestService.getInstance(context);
        userService = UserService.getInstance(context);
    }

    /**
     * Reads the date of the entry at index 0 rather than searching for the latest one, so the
     * captured value is the newest only when the list is ordered newest first; a null or empty
     * list leaves the field null. If the list is later replaced through setDataset without calling
     * this again, rows of the new list dated after the old index-0 entry are highlighted in bind.
     */
    public void setMostRecentReportInDataset(){
        this.mostRecentReportInDataset = this.dataset != null && this.dataset.size() > 0 ? this.dataset.get(0).getObservationDate() : null;
    }

    public void setIsHistory(boolean isHistory){
        this.isHistory = isHistory;
    }

    public void setIsFromProfile(Boolean isFromProfile){this.isFromProfile = isFromProfile;}

    public void setDataset(List<ObservationDTO> dataset){
        this.dataset = dataset;
    }

    public List<ObservationDTO> getDataset(){
        return this.dataset;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public ListObservationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_observation, parent, false);
        return new ListObservationAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListObservationAdapter.ViewHolder holder, int position) {
        // Relies on a non-null dataset; getItemCount reports 0 for a null list, so no row is bound
        // then.
        holder.bind(this.dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return this.dataset != null ? this.dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView pictureImageView;

        public ImageView notationPictoImageView;

        public TextView pestTextView;

        public TextView cropTextView;

        public TextView growthstageTextView;

        public TextView ageTextView;

        public RelativeLayout container;

        public TextView expertReportTextView;

        public ViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container);
            pictureImageView = (CircleImageView) v.findViewById(R.id.report_picture);
            notationPictoImageView = (ImageView) v.findViewById(R.id.report_notation_picto);
            pestTextView = (TextView) v.findViewById(R.id.report_pest);
            ageTextView = (TextView) v.findViewById(R.id.report_age);
            expertReportTextView = (TextView) v.findViewById(R.id.expert_report_view);
            cropTextView = (TextView) v.findViewById(R.id.report_crop);
            growthstageTextView = (TextView) v.findViewById(R.id.report_growthstage);
        }

        public void bind(final ObservationDTO item) {
            // Reset to visible first because holders are recycled; a row without an official
            // notation hides it again below.
            expertReportTextView.setVisibility(View.VISIBLE);
            // Strictly later only: a row dated exactly at the captured date, such as the index-0
            // entry itself, keeps the white background.
            if (mostRecentReportInDataset != null && item.getObservationDate().compareTo(mostRecentReportInDataset) > 0) {
                container.setBackgroundColor(mContext.getResources().getColor(R.color.colorNewObservationHighlight));
            } else {
                container.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackgroundWhite));
            }

            // Without an official notation the plain pictograms are used, and a row lacking a pest
            // code or risk level shows the tout_va_bien picto; with one, the _official variants
            // are used and the fallback is the official level-0 picto.
            if (item.getOfficialNota() == null) {

                expertReportTextView.setVisibility(View.INVISIBLE);
                if (item.getPestCode() != null && item.getRiskLevel() != null) {
                    // Risk levels 1, 2 and 3 each get their own picto and border colour; any other
                    // value, such as 0 or 4, falls to the level-0 picto and the lv0 border.
                    if (item.getRiskLevel().equals(1L)) {
                        Picasso.get().load(R.drawable.pression_nv1).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv1));
                    } else if (item.getRiskLevel().equals(2L)) {
                        Picasso.get().load(R.drawable.pression_nv2).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv2));
                    } else if (item.getRiskLevel().equals(3L)) {
                        Picasso.get().load(R.drawable.pression_nv3).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv3));
                    } else {
                        Picasso.get().load(R.drawable.pression_nv0).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv0));
                    }
                } else {
                    Picasso.get().load(R.drawable.tout_va_bien).into(notationPictoImageView);
                    pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv0));
                }


            } else {

                if(item.getPestCode() != null && item.getRiskLevel() != null){
                    if (item.getRiskLevel().equals(1L)) {
                        Picasso.get().load(R.drawable.pression_nv1_official).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv1));
                    } else if (item.getRiskLevel().equals(2L)) {
                        Picasso.get().load(R.drawable.pression_nv2_official).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv2));
                    } else if (item.getRiskLevel().equals(3L)) {
                        Picasso.get().load(R.drawable.pression_nv3_official).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv3));
                    } else {
                        Picasso.get().load(R.drawable.pression_nv0_official).into(notationPictoImageView);
                        pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv0));
                    }
                }else{
                    Picasso.get().load(R.drawable.pression_nv0_official).into(notationPictoImageView);
                    pictureImageView.setBorderColor(mContext.getResources().getColor(R.color.lv0));
                }
            }

            // A path that is blank after trimming counts as no photo.
            if (item.getPhotoPath() != null && item.getPhotoPath().trim().length() > 0) {
                // Clears any greyscale filter that a recycled holder kept from a row without a
                // photo.
                pictureImageView.setColorFilter(null);
                if(item.getId() != null && item.getId() < 0){
                    Picasso.get().load("file://" + item.getPhotoPath())
                            .fit()
                            .centerCrop()
                            .noFade()
                            .placeholder(R.drawable.no_photo).into(pictureImageView);
                }else{
                    Picasso.get().load(ApplicationContext.BASE_URL + "/Upload/Observations/" + item.getPhotoPath())
                            .fit()
                            .centerCrop()
                            .noFade()
                            .placeholder(R.drawable.no_photo).into(pictureImageView);
                }

            } else {
                // Saturation 0 renders the fallback picture in greyscale.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                pictureImageView.setColorFilter(filter);
                if(item.getPestCode() != null) {
                    // The pest picture takes two lookups: the PestCrop for this crop, pest and
                    // country supplies the icon, and the Pest found by that PestCrop's pest code
                    // is passed with it to DefaultImageUtils to build the image path.
                    PestCrop pestCrop = pestService.findPestCrop(item.getCropCode(), item.getPestCode(), item.getCountryCode());
                    Pest pest = pestService.findByCode(pestCrop.getPest().getCode());
                    String finalImageUrl = DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getIcon(), pest);

                    Picasso.get().load(finalImageUrl)
                            .fit()
                            .noFade()
                            .into(pictureImageView);
                }else{
                    // With no pest code, the tout_va_bien drawable takes the picture's place.
                    Picasso.get().load(R.drawable.tout_va_bien)
                            .fit()
                            .noFade()
                            .into(pictureImageView);
                }
            }

            // Each label falls back to a string resource when its code is null, even if a name is
            // set.
            pestTextView.setText(item.getPestCode() != null ? item.getPestName() : mContext.getString(R.string.report_pest_default_value));
            growthstageTextView.setText(item.getGrowthstageCode() != null ? item.getGrowthstageName() : mContext.getString(R.string.report_default_crop_growth_stage));

            cropTextView.setText(item.getCropCode() != null ? item.getCropName() : mContext.getString(R.string.report_default_value));
            // Passes the milliseconds elapsed between now and the observation date to TimeUtils
            // for the short age text.
            ageTextView.setText(TimeUtils.fromTimeToAgeLite(mContext, new Date().getTime() - item.getObservationDate().getTime()));

            // The anonymous listener captures this row's item, so each bind replaces the click
            // target left by the holder's previous row.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }

    /**
     * Callback receiving the ObservationDTO of the tapped row.
     */
    public interface OnItemClickListener {

        void onItemClick(ObservationDTO observation);

    }
}
