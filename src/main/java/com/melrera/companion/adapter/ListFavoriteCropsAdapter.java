/*
 * Shows crops as round pictures with names and marks those whose code is in the favorites list
 * with a thick border and a favorite icon. The data, the favorite codes and the click listener are
 * all fixed at construction and read on every bind. Each tap returns the shown crop to the
 * listener.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListFavoriteCropsAdapter extends RecyclerView.Adapter<ListFavoriteCropsAdapter.ViewHolder> {

    private Context context;
    private List<Crop> dataset;
    private List<String> favorites;
    private OnItemClickListener listener;

    public ListFavoriteCropsAdapter(Context context, List<Crop> items, List<String> favorites, OnItemClickListener listener){
        this.context = context;
        this.dataset = items;
        this.favorites = favorites;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_slider_choice_tiny_favorites, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView iv;
        private ImageView fiv;
        private TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);

            iv = (CircleImageView) itemView.findViewById(R.id.item_picture);
            fiv = (ImageView) itemView.findViewById(R.id.favorite_picto);
            tv = (TextView) itemView.findViewById(R.id.item_name);
        }

        public void bind(final Crop crop){
            Picasso.get()
                    .load(DefaultImageUtils.getCropPicturePath(context, crop.getPicture()))
                    .noFade()
                    .into(iv);

            // Display density is needed to turn the 3dp border into pixels.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Membership is checked by crop code, so an empty favorites list marks nothing. A
            // marked row gets a 3dp border, for example 6px at density 2.0. The else branch resets
            // both the width and the icon, so a recycled row loses a mark from its previous crop.
            if(favorites.size() > 0 && favorites.contains(crop.getCode())){
                iv.setBorderWidth((int) (3 * dm.density));
                fiv.setVisibility(View.VISIBLE);
            }
            else {
                iv.setBorderWidth(0);
                fiv.setVisibility(View.GONE);
            }

            tv.setText(crop.getName());

            // A new click handler replaces the previous one on every bind, so a tap always reports
            // the crop the row currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, crop);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Crop crop);
    }
}
