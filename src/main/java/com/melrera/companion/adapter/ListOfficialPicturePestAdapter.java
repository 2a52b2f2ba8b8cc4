/*
 * Shows one row per observation, each with a pest name and a round picture slot, for adding or
 * removing observation photos. The name comes from PestService by the observation's pest code, or
 * is the raw code when no pest is found. A row with a photo path loads the photo, gets a border
 * and a delete icon, and reports delete taps. A row without a photo shows an add-picture
 * placeholder, and a tap on it reports the observation and its current adapter position.
 * updateDataset swaps the list without calling any notify method, so the caller must notify the
 * RecyclerView itself.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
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
import com.melrera.companion.service.PestService;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListOfficialPicturePestAdapter extends RecyclerView.Adapter<ListOfficialPicturePestAdapter.ViewHolder> {

    /**
     * Must be an Activity, because bind casts it to read the display metrics for the border width.
     */
    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<ObservationDTO> dataset;
    private OnItemClickListener listener;
    private OnItemDeletePictureClickListener deletePictureListener;
    private PestService pestService;

    public ListOfficialPicturePestAdapter(Context context, List<ObservationDTO> dataset, OnItemClickListener listener, OnItemDeletePictureClickListener deletePictureListener) {
        this.context = context;
        this.dataset = dataset;
        this.listener = listener;
        this.deletePictureListener = deletePictureListener;
        // One PestService instance is fetched here and reused by every bind to turn pest codes
        // into names.
        this.pestService = PestService.getInstance(context);
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_official_add_picture_pest, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Indexes the list directly, so the list must still hold as many items as getItemCount
        // last reported.
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    /**
     * Each bind sets visibility, border and both click listeners in both branches, so a recycled
     * holder keeps nothing from its previous observation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civ;
        private TextView tv;
        private RelativeLayout rl;
        private ImageView iv;

        public ViewHolder(View view) {
            super(view);

            rl = (RelativeLayout) view.findViewById(R.id.container);
            civ = (CircleImageView) view.findViewById(R.id.item_picture);
            tv = (TextView) view.findViewById(R.id.item_name);
            iv = (ImageView) view.findViewById(R.id.delete_picto);
        }

        public void bind(final ObservationDTO observationDTO) {
            Pest pest = pestService.findByCode(observationDTO.getPestCode());
            // A null pest from the lookup falls back to showing the pest code itself.
            tv.setText(pest != null ? pest.getName() : observationDTO.getPestCode());
            if (observationDTO.getPhotoPath() != null) {
                boolean isLocal = observationDTO.getPhotoPath().contains("/");
                Picasso.get().load((isLocal? "file://":ApplicationContext.BASE_URL + "/Upload/Observations" + "/") + observationDTO.getPhotoPath()).fit().centerInside().noFade().into(civ);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Turns 3 dp into pixels, with the cast truncating: density 2.0 gives 6 px and
                // density 1.5 gives 4.5, stored as 4.
                int borderWidth = (int) (3f * metrics.density);
                civ.setBorderWidth(borderWidth);
                iv.setVisibility(View.VISIBLE);
                // Drops any add-picture handler left from an earlier binding, so a row with a
                // photo is acted on only through the delete icon.
                rl.setOnClickListener(null);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        deletePictureListener.onItemDeletePictureClick(view, observationDTO);
                    }
                });
            } else {
                // Cancels any photo load still pending for this recycled view, so a late image
                // cannot replace the placeholder.
                Picasso.get().cancelRequest(civ);
                civ.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.circle_add_picture_background));
                civ.setBorderWidth(0);
                iv.setVisibility(View.GONE);
                iv.setOnClickListener(null);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is read when the tap happens rather than at bind time, so
                        // it follows later moves. It is RecyclerView.NO_POSITION (-1) if the row
                        // is no longer laid out.
                        listener.onItemClick(v, observationDTO, getAdapterPosition());
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ObservationDTO observationDTO, int position);
    }

    public interface OnItemDeletePictureClickListener{
        void onItemDeletePictureClick(View view, ObservationDTO observationDTO);
    }

    /**
     * Replaces the list reference only; the rows on screen change after the caller notifies the
     * adapter.
     */
    public void updateDataset(List<ObservationDTO> data) {
        dataset = data;
    }


}
