/*
 * Swipe-only ItemTouchHelper callback for the activity list. onMove always refuses, so drag
 * directions passed in never reorder items. Every draw, select and clear hook acts on the holder's
 * cardContainer rather than the whole item view, so only that card moves under the finger. While a
 * swipe is in progress the SwipeRefreshLayout is disabled, and each completed swipe is handed to
 * the listener with the adapter position. Every holder must be a ListActivitiesAdapter.ViewHolder,
 * otherwise the casts throw ClassCastException.
 */
package com.melrera.companion.utils;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.companion.adapter.ListActivitiesAdapter;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * Receives each completed swipe; must be non-null because onSwiped calls it without a check.
     */
    private RecyclerItemTouchHelperListener listener;
    /**
     * Toggled on every selection change, so it must be non-null.
     */
    private SwipeRefreshLayout refreshLayout;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener, SwipeRefreshLayout swipeRefreshLayout) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
        this.refreshLayout = swipeRefreshLayout;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects every move, which keeps drag-and-drop from changing the list
        // order.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper passes a null holder when selection returns to idle, so the cast is only
        // done for a real holder.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((ListActivitiesAdapter.ViewHolder) viewHolder).cardContainer;
            getDefaultUIUtil().onSelected(foregroundView);
        }
        // Any state other than swipe, including idle after the swipe ends, turns pull-to-refresh
        // back on.
        boolean disableRefresh = actionState == ItemTouchHelper.ACTION_STATE_SWIPE;
        refreshLayout.setEnabled(!disableRefresh);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((ListActivitiesAdapter.ViewHolder) viewHolder).cardContainer;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((ListActivitiesAdapter.ViewHolder) viewHolder).cardContainer;
        // Resets the card's translation so a recycled holder is not reused while still offset.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((ListActivitiesAdapter.ViewHolder) viewHolder).cardContainer;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION if the item left the adapter before
        // the callback, so listeners should check it.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    public interface RecyclerItemTouchHelperListener{
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
