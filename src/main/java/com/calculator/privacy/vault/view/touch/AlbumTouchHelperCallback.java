/*
 * Connects ItemTouchHelper to the album adapter: each time a dragged row passes another,
 * onItemMove receives the two adapter positions, and the end of each drag reaches the optional
 * dragEndListener through clearView. All four drag directions are allowed, which suits a grid,
 * while the swipe flags are zero.
 */
package com.calculator.privacy.vault.view.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for the album grid. Drags are started by DragStartListener, not by the helper's
 * own long press, and swiping is off.
 */
public final class AlbumTouchHelperCallback extends ItemTouchHelper.Callback {
    private final AlbumDrag.ItemTouchHelperAdapter adapter;
    /**
     * Public and optional; set it to be told when a drag finishes.
     */
    public DragEndListener dragEndListener;

    public AlbumTouchHelperCallback(AlbumDrag.ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so it goes on dragging from the
        // target's slot; the adapter must already have moved its item.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Called when the drag ends.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass call restores the row's view first, and the listener runs after it.
        // clearView also runs when a drag ends without any move.
        super.clearView(recyclerView, viewHolder);
        if (dragEndListener != null) {
            dragEndListener.onDragEnd();
        }
    }

    /**
     * The screen side: told when a drag has ended.
     */
    public interface DragEndListener {
        void onDragEnd();
    }
}
