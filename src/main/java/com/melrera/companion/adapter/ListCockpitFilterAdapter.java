/*
 * Shows a list of cockpit filters as clickable labels and highlights the one whose id or value
 * matches the current choice. The caller supplies the list at construction, sets the highlighted
 * choice through updateCurrentChoice and a click callback through setListener. Each bind reads
 * both of these fields, so a new choice only shows on rows bound after it was set. A tap hands the
 * tapped filter item back to the listener as it is.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CockpitFilterDTO;

import java.util.List;

public class ListCockpitFilterAdapter
        extends RecyclerView.Adapter<ListCockpitFilterAdapter.ViewHolder> {

    private Context mContext;
    private List<CockpitFilterDTO> dataset;
    private OnItemClickListener listener;
    /**
     * Id or value of the highlighted filter; null means no row is highlighted.
     */
    private Long currentChoice;

    public ListCockpitFilterAdapter(Context context, List<CockpitFilterDTO> cockpitFilterList) {
        this.mContext = context;
        this.dataset = cockpitFilterList;
    }

    @Override
    public ListCockpitFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cockpit_filter, parent, false);
        ListCockpitFilterAdapter.ViewHolder holder = new ListCockpitFilterAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ListCockpitFilterAdapter.ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    /**
     * Only stores the value; rows already on screen keep their background until the adapter binds
     * them again.
     */
    public void updateCurrentChoice(Long newChoice){
        this.currentChoice = newChoice;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView cockpitFilterName;

        public ViewHolder(View itemView) {
            super(itemView);

            cockpitFilterName = (TextView) itemView.findViewById(R.id.cockpit_filter_name);
        }

        public void bind(final CockpitFilterDTO item){
            cockpitFilterName.setText(item.getName());

            // A row is highlighted only when the choice is non-null and equal by value to the
            // item's id or value. Every other row gets the plain background, which also clears a
            // highlight left on a recycled view.
            if(currentChoice != null && item.getIdOrValue().equals(currentChoice)){
                cockpitFilterName.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background_orange));
            }
            else {
                cockpitFilterName.setBackground(mContext.getResources().getDrawable(R.drawable.filter_overview_item_background));
            }

            // The listener field is read when the tap happens, not at bind time, so setListener
            // can be called after rows are bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, item);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CockpitFilterDTO cockpitFilterDTO);
    };
}
