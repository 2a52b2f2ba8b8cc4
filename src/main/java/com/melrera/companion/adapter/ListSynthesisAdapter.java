/*
 * Shows a ranked list of crop and pest pairs. Each row shows its rank, pest name, crop name and,
 * when the row layout has one, a pest picture. Position 0 is inflated from a separate layout,
 * which works because every position is reported as its own view type. The picture path is
 * resolved through PestService from the crop code, pest code and country code, then loaded by
 * Picasso. Row taps go to an optional listener set through setListener.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.SynthesisCropPestDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListSynthesisAdapter extends RecyclerView.Adapter<ListSynthesisAdapter.ViewHolder> {

    private List<SynthesisCropPestDTO> dataset;
    private Context mContext;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SynthesisCropPestDTO synthesisCropPestDTO);
    }

    /**
     * Leaves the dataset null, which counts as an empty list until setDataset is called.
     */
    public ListSynthesisAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public ListSynthesisAdapter(Context mContext, List<SynthesisCropPestDTO> dataset) {
        this.mContext = mContext;
        this.dataset = dataset;
    }

    public List<SynthesisCropPestDTO> getDataset() {
        return dataset;
    }

    /**
     * Only swaps the reference. No change notification is issued here.
     */
    public void setDataset(List<SynthesisCropPestDTO> dataset) {
        this.dataset = dataset;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView rank;
        private TextView pestName;
        private TextView cropName;
        private ImageView topPestPicture;

        public ViewHolder(View view) {

            super(view);

            rank = view.findViewById(R.id.rank);
            pestName = view.findViewById(R.id.pest);
            cropName = view.findViewById(R.id.crop);
            topPestPicture = view.findViewById(R.id.top_pest_picture);
        }

        public void bind(final SynthesisCropPestDTO item) {

             rank.setText(String.valueOf(item.getOrder()));
             pestName.setText(item.getPestName());
             cropName.setText(item.getCropName());

            // Row layouts without a view of that id skip the lookups and the image load.
            if(topPestPicture != null) {
                final PestService pestService = PestService.getInstance(mContext);
                // The result is used without a null check, so the pair must exist for the current
                // country code.
                PestCrop pestCrop = pestService.findPestCrop(item.getCropCode(),
                        item.getPestCode(), ApplicationContext.COUNTRY_CODE);
                Pest pest = pestService.findByCode(pestCrop.getPest().getCode());
                String picturePath = DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getIcon(), pest);
                Picasso.get().load(picturePath)
                        .fit()
                        .centerCrop()
                        .into(topPestPicture);
            }

            // Rows bound while no listener is set get no click handler. A listener set later
            // reaches such a row only when the row is bound again.
            if(listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. Holders are therefore only
        // reused for the same position, and onCreateViewHolder can recognise position 0 by a
        // viewType of 0.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.list_item_synthesis_first : R.layout.list_item_synthesis, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }
}
