/*
 * Shows PestCropNota entries as a single-choice list, marking the row whose nota code matches the
 * current selection. The selection starts as the first default id when that id is non-null.
 * Tapping a row stores that row's code and rebinds every row so the indicator moves. Callers read
 * the chosen code through getSelectedItemId, which returns null when no default was given and
 * nothing has been tapped.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.entity.PestCropNota;

import java.util.List;

public class ListOfficialBoxedAdapter extends RecyclerView.Adapter<ListOfficialBoxedAdapter.ViewHolder> {

    private Context context;
    private List<PestCropNota> dataset;
    private List<String> defaultValues;
    /**
     * Code of the chosen entry, compared against each entry's nota code during bind.
     */
    private String selectedItemId;

    public ListOfficialBoxedAdapter(Context context, List<PestCropNota> dataset, List<String> defaultIds) {
        this.context = context;
        this.dataset = dataset;
        this.defaultValues = defaultIds;
        // Only the first default id is used, and only when the list exists, is non-empty and
        // starts with a non-null value.
        if (this.defaultValues != null && !this.defaultValues.isEmpty() && this.defaultValues.get(0) != null)
            this.selectedItemId = this.defaultValues.get(0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView notaName;
        private TextView notaCode;
        private ImageView selectedIndicator;
        private ImageView lastSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            notaName = itemView.findViewById(R.id.notaName);
            notaCode = itemView.findViewById(R.id.notaCode);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
        }

        public void bind(PestCropNota serverData) {
            notaName.setText(serverData.getNota().getName());
            notaCode.setText(serverData.getNota().getCode());
            // Selection is matched by code, so every entry sharing the selected code is marked.
            if (serverData.getNota().getCode().equals(selectedItemId)) {
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedIndicator.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the code from the tapped row's own text view, which bind filled with
                    // that entry's code.
                    TextView notaCode = v.findViewById(R.id.notaCode);
                    selectedItemId = notaCode.getText().toString();
                    // Rebinding every row is what hides the indicator on the previously selected
                    // row and shows it on the new one.
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_official_boxed, parent, false);
        ViewHolder viewHolder =
                new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListOfficialBoxedAdapter.ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public String getSelectedItemId() {
        return selectedItemId;
    }

}
