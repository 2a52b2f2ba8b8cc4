/*
 * Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter), not
 * served here: an adapter that lays its sections one after another, each as its header row (if it
 * has one) followed by its item rows, inflating each section's own layouts.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Here addSection returns nothing, while the library's returns the tag it generates for the
 * section. Sections here have no footer, state or visibility, so every header and item always
 * takes a row. The library skips hidden sections and shows a state's layout instead of items.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // A view type is the section's index times 2, plus 0 for its header or 1 for its items.
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int row = position;
        for (int index = 0; index < sections.size(); index++) {
            Section section = sections.get(index);
            int size = section.getSectionItemsTotal();
            if (row < size) {
                boolean header = section.hasHeader() && row == 0;
                return index * 2 + (header ? TYPE_HEADER : TYPE_ITEM);
            }
            row -= size;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == TYPE_HEADER;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = position;
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (row < size) {
                if (section.hasHeader()) {
                    if (row == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    row--;
                }
                section.onBindItemViewHolder(holder, row);
                return;
            }
            row -= size;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }
}
