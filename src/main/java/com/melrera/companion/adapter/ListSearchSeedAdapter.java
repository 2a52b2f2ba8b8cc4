/*
 * Backs a seed search list where each row shows a seed name. An icon is visible only on the first
 * historyCount rows, marking them as history entries placed ahead of other results. Views are
 * reused through a ViewHolder stored in the row's tag.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.entity.CropSeed;

import java.util.List;

public class ListSearchSeedAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Must be non-null, because getCount calls size on it directly.
     */
    public List<CropSeed> dataset;
    /**
     * Number of leading rows that show the icon; 0 by default, so no row shows it.
     */
    private int historyCount = 0;

    public ListSearchSeedAdapter(Context context, List<CropSeed> dataset) {
        this.mContext = context;
        this.dataset = dataset;
        this.inflater = LayoutInflater.from(context);
    }

    public ListSearchSeedAdapter(Context context, List<CropSeed> dataset, int historyCount) {
        this(context, dataset);
        this.historyCount = historyCount;
    }

    public List<CropSeed> getDataset() {
        return dataset;
    }

    public void setDataset(List<CropSeed> dataset) {
        // Replaces the reference only; the list refreshes after the caller notifies the adapter.
        this.dataset = dataset;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_search_seed, null);
            holder.itemPicture = (ImageView) convertView.findViewById(R.id.item_picture);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Guards against a position beyond the current list, leaving the recycled view as it was.
        if (holder != null && dataset.size() > position) {
            String name = dataset.get(position).getName();
            holder.itemName.setText(name);
            // INVISIBLE keeps the icon's space so names stay aligned: with historyCount 3,
            // positions 0 to 2 show the icon and position 3 onward hide it.
            holder.itemPicture.setVisibility(position < historyCount ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;

    }

    private class ViewHolder {
        ImageView itemPicture;
        TextView itemName;
    }

}
