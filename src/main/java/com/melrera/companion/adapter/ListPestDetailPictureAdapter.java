/*
 * Shows a list of pest pictures, each loaded by Picasso from its path string and scaled to fit
 * inside its image view. A tap passes that same path to the listener from setListener, but only
 * for rows bound after the listener was set.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListPestDetailPictureAdapter extends RecyclerView.Adapter<ListPestDetailPictureAdapter.ViewHolder> {

    /**
     * A null list gives zero rows.
     */
    private List<String> dataset;
    private Context context;
    private OnItemClickListener listener;

    public ListPestDetailPictureAdapter(Context context, List<String> data) {
        dataset = data;
        this.context = context;
    }

    /**
     * Rows bound before this call keep whatever click handler they had.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pest_detail_pictures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;

        public ViewHolder(View view) {
            super(view);

            iv = (ImageView) view.findViewById(R.id.item_picture);
        }

        public void bind(final String picturePath) {
            // The string goes to Picasso unchanged, so it must already be a full URI or URL that
            // Picasso can load.
            Picasso.get().load(picturePath).fit().centerInside().noFade().into(iv);
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(picturePath);
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String path);
    }

}
