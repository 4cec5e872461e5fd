package com.calculator.privacy.vault.view.touch;

/**
 * Drag contract between AlbumTouchHelperCallback and the album adapter.
 */
public final class AlbumSelection {

    private AlbumSelection() {
    }

    /**
     * The adapter side: moves an album in the list, or drops it.
     */
    public interface AlbumSelectionAware {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }
}
