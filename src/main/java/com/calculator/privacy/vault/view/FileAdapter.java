/*
 * Shows a grid or list of local files, each with a thumbnail, a video badge and a selected or
 * unselected icon, and keeps a separate list of the files the user has marked. Binding reads
 * selection by list membership, so a row's icons depend on whether its item is in selectedItems.
 * Tapping a row's mark view toggles that membership and flips the icons in place, without a
 * rebind. Both mark and row taps are then forwarded to the listener with the tapped view and
 * adapter position. selectAll reconciles the selection against the current items before filling
 * it.
 */
package com.calculator.privacy.vault.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.image.FileThumbnailAction;
import com.calculator.privacy.vault.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for positions; the adapter never refreshes itself when this list is replaced or
     * changed.
     */
    ArrayList<LocalFile> items = new ArrayList<>();
    // 选中的条目
    ArrayList<LocalFile> selectedItems = new ArrayList<>();

    /**
     * Optional; when null, taps still toggle selection but nothing else is told.
     */
    OnFileActionListener listener;

    private Context context;
    private ImageLoader imageLoader;

    public FileAdapter(Context context) {
        // One loader per adapter, shared by every bound row.
        imageLoader = new ImageLoader();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent but not attached, as RecyclerView requires.
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.system_file_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalFile item = items.get(position);
        if(holder instanceof FileViewHolder) {
            FileViewHolder viewHolder = (FileViewHolder)holder;

            // Both icons are set on every bind, because recycled holders keep the visibility from
            // their previous item.
            boolean selected = isSelected(item);
            if (selected) {
                viewHolder.selectedIconView.setVisibility(View.VISIBLE);
                viewHolder.unselectedIconView.setVisibility(View.GONE);
            } else {
                viewHolder.selectedIconView.setVisibility(View.GONE);
                viewHolder.unselectedIconView.setVisibility(View.VISIBLE);
            }

            if (item.isVideo) {
                viewHolder.videoPlayView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoPlayView.setVisibility(View.GONE);
            }

            // Thumbnail loading is handed to the loader as an action tied to this ImageView and
            // item.
            imageLoader.load(new FileThumbnailAction(viewHolder.imageView, item));
        }
    }

    final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        View markView;
        View videoPlayView;
        ImageView selectedIconView;
        ImageView unselectedIconView;

        public FileViewHolder(View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.file);
            markView = view.findViewById(R.id.mark);
            videoPlayView = view.findViewById(R.id.video_play);
            selectedIconView = (ImageView)view.findViewById(R.id.selected_icon);
            unselectedIconView = (ImageView)view.findViewById(R.id.unselected_icon);

            // The holder listens to both the mark and the whole row; onClick tells them apart by
            // view id.
            markView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder being removed or not yet laid out has no position, and indexing items with
            // it would fail.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (view.getId() == R.id.mark) {
                LocalFile item = items.get(getAdapterPosition());
                if (isSelected(item)) {
                    // Removes the first matching entry, decided by the same contains check as
                    // isSelected.
                    selectedItems.remove(item);

                    selectedIconView.setVisibility(View.GONE);
                    unselectedIconView.setVisibility(View.VISIBLE);
                } else {
                    selectedItems.add(item);

                    selectedIconView.setVisibility(View.VISIBLE);
                    unselectedIconView.setVisibility(View.GONE);
                }
            }

            // Runs for both mark and row taps, after any selection change, so the listener sees
            // the updated selection.
            if (listener != null) {
                listener.onItemAction(view, getAdapterPosition());
            }
        }
    }

    protected boolean isSelected(LocalFile item) {
        // Membership uses the list's contains, so it follows LocalFile's equality and costs a
        // linear scan.
        return selectedItems.contains(item);
    }

    // drops selections no longer listed, then selects every item if any is unselected
    public void selectAll() {
        Collection<LocalFile> current = items;
        // Only pruning against the current items makes the size comparison below meaningful.
        if(current != null) {
            for (Iterator<LocalFile> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                LocalFile value = iterator.next();
                if (!current.contains(value)) {
                    iterator.remove();
                }
            }
            // For example, with 5 items and a selection of 2 where 1 is no longer listed, pruning
            // leaves 1, 1 differs from 5, so all 5 are selected and every row is rebound; if all 5
            // were already selected nothing changes.
            if (selectedItems.size() != items.size()) {
                selectedItems.clear();
                selectedItems.addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The index is the adapter position at the time of the tap.
     */
    public interface OnFileActionListener {
        void onItemAction(View view, int index);
    }

}
