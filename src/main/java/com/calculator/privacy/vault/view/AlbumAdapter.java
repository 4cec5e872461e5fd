/*
 * Shows albums in a RecyclerView grid, each with a name, a file count, a cover image and a
 * selection mark. Drag reordering shifts the entry in the list and writes a new sortNumber for
 * that album to the database, using each entry's duration field as the sort key. setAlbums swaps
 * in a new list only when its contents differ, and drops any selected albums that are no longer
 * present. In select mode a tap toggles the album in selectedAlbums. Outside select mode a long
 * press adds the album to the selection, and both gestures pass the adapter position to the
 * optional listener.
 */
package com.calculator.privacy.vault.view;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.image.AlbumDefaultRequest;
import com.calculator.privacy.vault.util.image.ImageLoader;
import com.calculator.privacy.vault.view.touch.AlbumDrag.ItemTouchHelperAdapter;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Album grid adapter that also takes drag and swipe events through ItemTouchHelperAdapter. Selected
 * albums are held as entries in selectedAlbums and matched with equals, not by position.
 */
public final class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Loads cover images asynchronously for albums that have a hideFileBean.
     */
    ImageLoader imageLoader;
    /**
     * Optional; each use in the view holder checks it for null first.
     */
    OnAlbumClickListener listener;
    // 选中的专辑
    ArrayList<HideFileEntry> selectedAlbums = new ArrayList<>();
    /**
     * setAlbums assigns the caller's list here without copying it, so drag and swipe reorder and
     * remove items in that same list.
     */
    List<HideFileEntry> albums = new ArrayList<>();
    private Context context;
    /**
     * Read and written only through the synchronized getter and setter.
     */
    private boolean selectMode;

    public AlbumAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an album's id changes whenever it moves.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_item_view, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry from the in-memory list only; this method makes no database change.
        albums.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // 更新ui show
        if (fromPosition < toPosition) {
            // Repeated adjacent swaps move the dragged entry to toPosition and shift the entries
            // between by one, keeping their order. For example, moving 0 to 2 in [A,B,C,D] gives
            // [B,A,C,D] and then [B,C,A,D].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(albums, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(albums, i, i - 1);
            }
        }

        // 更新 sortNumber
        long prevSortNumber = 0;
        // Neighbour sort keys are read after the swaps, so they belong to the entries now on
        // either side of the moved album.
        if (toPosition != 0) {
            prevSortNumber = albums.get(toPosition - 1).duration;
        }
        long nextSortNumber = 0;
        if (toPosition < albums.size() - 1) {
            nextSortNumber = albums.get(toPosition + 1).duration;
        }

        // At the head the key is the next key minus 60000, at the tail it is the previous key plus
        // 60000, and otherwise it is the integer midpoint. For example, neighbours 120000 and
        // 180000 give 150000.
        long newSortNumber = 0;
        if (toPosition == 0) {
            newSortNumber = albums.get(toPosition + 1).duration - 60000L;
        } else if (toPosition >= albums.size() - 1) {
            newSortNumber = albums.get(toPosition - 1).duration + 60000L;
        } else {
            newSortNumber = (prevSortNumber + nextSortNumber) / 2;
        }
        // The row is matched by the current account name together with the moved album's
        // originalName.
        HiddenFileDatabase database = HiddenFileDatabase.getInstance();
        String userName = AppPreferences.getInstance().getUserName();
        String albumName = albums.get(toPosition).originalName;
        ContentValues values = new ContentValues();
        values.put("sortNumber", newSortNumber);
        database.database.update("album", values, "accountName=? AND albumName=?", new String[]{userName, albumName});

        // Notifies only after both the list and the database have been updated.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HideFileEntry album = albums.get(position);
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            albumHolder.nameView.setText(album.originalName);
            // Fills the fl_detail_title format string with the entry's getBottom() and getRight()
            // values.
            albumHolder.countView.setText(context.getString(R.string.fl_detail_title, album.getBottom(), album.getRight()));
            // The mark shows only when select mode is on and the album is in selectedAlbums.
            // Otherwise it stays hidden, even for albums that are still selected.
            if (getSelectMode()) {
                boolean selected = isSelected(album);
                albumHolder.markView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            } else {
                albumHolder.markView.setVisibility(View.INVISIBLE);
            }
            // Only an AnimatorPhotoView cover gets the bean passed to setRotatable.
            if (albumHolder.coverView instanceof AnimatorPhotoView) {
                AnimatorPhotoView zoomView = (AnimatorPhotoView) albumHolder.coverView;
                zoomView.setRotatable(album.hideFileBean);
            }
            // Without a bean, the default drawable is set directly and no load request is made.
            if (album.hideFileBean != null) {
                AlbumDefaultRequest request = new AlbumDefaultRequest(albumHolder.coverView, album.hideFileBean);
                imageLoader.load(request);
            } else {
                albumHolder.coverView.setImageResource(R.drawable.album_default_pic);
            }
        }
    }

    /**
     * Skips the update when both lists are null, or when both have the same size and are pairwise
     * equal. For example, old [A,B] and new [A,B] change nothing, while new [A,C] replaces the
     * list, prunes the selection and redraws everything.
     */
    public void setAlbums(List<HideFileEntry> ablums) {
        List<HideFileEntry> oldAblums = this.albums;
        if (!(ablums == null && oldAblums == null) &&
                !(ablums != null && oldAblums != null && ablums.size() == oldAblums.size()
                        && !isItemChange(ablums, oldAblums))) {
            this.albums = ablums;
            if (this.albums == null) {
                clearSelection();
            } else {
                retainSelected(this.albums);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Indexes both lists with newList's bounds, so oldList must be at least as long; setAlbums
     * only calls it when the sizes match. Stops at the first unequal pair.
     */
    private boolean isItemChange(List<HideFileEntry> newList, List<HideFileEntry> oldList) {
        boolean changed = false;
        for (int i = 0; i < newList.size(); i++) {
            HideFileEntry newAlbum = newList.get(i);
            HideFileEntry oldAlbum = oldList.get(i);
            if (!newAlbum.equals(oldAlbum)) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    public synchronized void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Matches by equals through List.contains, not by identity or position.
     */
    protected boolean isSelected(HideFileEntry album) {
        return selectedAlbums.contains(album);
    }

    /**
     * Removes every selected entry that is not in the given collection and reports whether any
     * were removed. It removes through the iterator, which avoids a
     * ConcurrentModificationException during the loop.
     */
    boolean retainSelected(Collection<?> collection) {
        Iterator<HideFileEntry> each = selectedAlbums.iterator();
        boolean changed = false;
        while (each.hasNext()) {
            if (!collection.contains(each.next())) {
                each.remove();
                changed = true;
            }
        }

        return changed;
    }

    public synchronized boolean getSelectMode() {
        return selectMode;
    }

    /**
     * Returns without a redraw when nothing is selected.
     */
    public void clearSelection() {
        if (selectedAlbums.size() == 0) {
            return;
        }

        selectedAlbums.clear();
        notifyDataSetChanged();
    }

    public static interface OnAlbumClickListener {

        public void onItemClick(int index);

        public void onItemLongClick(int index);

    }

    /**
     * An inner class, so it reads and changes the adapter's albums, selectedAlbums and listener
     * directly.
     */
    final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView coverView;
        TextView nameView;
        TextView countView;
        View markView;

        public AlbumViewHolder(View v) {
            super(v);
            coverView = v.findViewById(R.id.cover);
            nameView = v.findViewById(R.id.name);
            countView = v.findViewById(R.id.file_count);
            markView = v.findViewById(R.id.mark);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // In select mode the tap toggles membership and sets this holder's mark directly,
            // without notifying the adapter. The listener then runs and sees the updated
            // selection.
            final int index = getAdapterPosition();
            HideFileEntry album = albums.get(index);
            if (getSelectMode()) {
                if (isSelected(album)) {
                    selectedAlbums.remove(album);
                    markView.setVisibility(View.INVISIBLE);
                } else {
                    selectedAlbums.add(album);
                    markView.setVisibility(View.VISIBLE);
                }
            }
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener is notified before the select-mode check, so the check below sees any
            // select mode the listener has turned on.
            if (listener != null) {
                listener.onItemLongClick(getAdapterPosition());
            }
            if (!getSelectMode()) {
                final int index = getAdapterPosition();
                HideFileEntry album = albums.get(index);
                selectedAlbums.add(album);
                markView.setVisibility(View.VISIBLE);
            }
            // Returning true consumes the long press, so no tap is delivered with it.
            return true;
        }
    }

}
