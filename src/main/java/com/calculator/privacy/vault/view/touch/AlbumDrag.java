/*
 * A holder that cannot be instantiated for the adapter interface; AlbumTouchHelperCallback passes
 * moves and dismissals through it as adapter positions.
 */
package com.calculator.privacy.vault.view.touch;

/**
 * Drag contract between AlbumTouchHelperCallback and the album adapter.
 */
public final class AlbumDrag {

    private AlbumDrag() {
    }

    /**
     * The adapter side: moves an album in the list, or drops it.
     */
    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }
}
