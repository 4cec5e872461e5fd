/*
 * Shows hidden files in a grid, with a thumbnail and layered overlays for each item. Binding first
 * sets the foreground shade for video or plain files, then the selection shade, then the
 * upload-status marks. The upload marks appear only when the user had a real PIN when the adapter
 * was built. Selection is kept in selectedItems, matched by equals, and changed from outside
 * through toggleSelection or clearSelection. The view holders only pass the tapped position to the
 * listener and never change adapter state.
 */
package com.calculator.privacy.vault.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.image.FileImageAction;
import com.calculator.privacy.vault.util.image.ImageLoader;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;

import java.util.ArrayList;

public final class FileListAdapter extends RecyclerView.Adapter {

    ImageLoader imageLoader;
    /**
     * Position drawn in the uploading state when its item has no fileId; -1 matches no position.
     */
    private int highlightPos = -1;
    /**
     * Used once: after one bind at this position, it is reset to -1.
     */
    private int pendingPos = -1; // 再次进入上传成功
    /**
     * Fixed at construction, so later PIN changes take effect only in a new adapter.
     */
    private boolean showUploadMarks = true;

    private Context context;
    private final OnFileClickListener listener;
    /**
     * setItems copies into this list, so the caller's list is never kept.
     */
    public final ArrayList<HideFileBean> items = new ArrayList<>();
    final ArrayList<HideFileBean> selectedItems = new ArrayList<>();

    public FileListAdapter(OnFileClickListener listener, ImageLoader imageLoader) {
        this.listener = listener;
        this.imageLoader = imageLoader;

        showUploadMarks = AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName());
    }

    private HideFileBean getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent, so context stays null until the first view holder is created.
        context = parent.getContext();

        View itemView = LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
        return new FileViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        FileViewHolder holder = (FileViewHolder) holder2;
        HideFileBean bean = items.get(position);
        // Video items show the tag and an empty time text, and get the thirty_black base shade.
        if (bean.isVideo) {
            holder.videoTag.setVisibility(View.VISIBLE);
            holder.videoTime.setVisibility(View.VISIBLE);
            holder.videoTime.setText("");
            holder.foreground.setBackgroundResource(R.color.thirty_black);
        } else {
            holder.foreground.setBackgroundResource(R.color.transparent_black);
            holder.videoTag.setVisibility(View.GONE);
            holder.videoTime.setVisibility(View.GONE);
        }

        // A selected item's shade replaces the base shade set above.
        if (selectedItems.contains(bean)) {
            holder.foreground.setBackgroundResource(R.color.seventy_black);
            holder.markView.setVisibility(View.VISIBLE);
        } else {
            holder.markView.setVisibility(View.GONE);
        }

        if (showUploadMarks) {
            new StringBuilder("onBindViewHolder() position = ").append(position).append(" bean.getFileId()").append(bean.fileId);
            // An item with a fileId hides the pending marks. At pendingPos, uploadEndView is left
            // as it was and pendingPos is then cleared; at any other position, uploadEndView is
            // hidden too.
            if (bean.fileId != null) {
                if (position == pendingPos) {
                    holder.unUploadView.setVisibility(View.GONE);
                    holder.uploadingView.setVisibility(View.GONE);
                    pendingPos = -1;
                } else {
                    holder.unUploadView.setVisibility(View.GONE);
                    holder.uploadingView.setVisibility(View.GONE);
                    holder.uploadEndView.setVisibility(View.GONE);
                }
            } else {
                // Without a fileId, the highlighted position shows the uploading state and darkens
                // the foreground over any selection shade; any other shows the not-uploaded mark.
                if (position == highlightPos) {
                    // 正在上传
                    holder.unUploadView.setVisibility(View.GONE);
                    holder.uploadEndView.setVisibility(View.GONE);
                    holder.foreground.setBackgroundResource(R.color.fifty_black);

                } else {
                    // 没有上传
                    holder.unUploadView.setVisibility(View.VISIBLE);
                    holder.uploadEndView.setVisibility(View.GONE);
                    holder.uploadingView.setVisibility(View.GONE);
                }
            }
        }

        // Clears the recycled view's old thumbnail so it does not show while the new one loads.
        holder.thumbView.setImageBitmap(null);
        imageLoader.load(new FileImageAction(holder.thumbView, bean));

    }

    /**
     * list must be non-null, since addAll throws NullPointerException on null. Every row is
     * redrawn afterwards.
     */
    public void setItems(ArrayList<HideFileBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Always redraws every row, even when nothing was selected.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the item at this position by equals and redraws only that row.
     */
    public void toggleSelection(int position) {
        HideFileBean item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyItemChanged(position);
    }

    public static interface OnFileClickListener {

        void onItemClick(int index);

        void onItemLongClick(int index);

    }

    /**
     * Static, so it holds no adapter reference; it gets the listener through its constructor.
     */
    public static final class FileViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView thumbView;
        private View videoTag;
        private TextView videoTime;
        private View markView;
        private View foreground;
        private View uploadingView;
        private View unUploadView;
        private View uploadEndView;

        public FileViewHolder(View view, final OnFileClickListener listener) {
            super(view);
            root = view;
            // The layout's image view must be an AnimatorPhotoView, or this cast throws
            // ClassCastException.
            thumbView = (AnimatorPhotoView) view.findViewById(R.id.image);
            videoTag = view.findViewById(R.id.video_tag);
            videoTime = view.findViewById(R.id.video_time);
            markView = view.findViewById(R.id.mark);
            foreground = view.findViewById(R.id.foreground);

            uploadingView = view.findViewById(R.id.uploading);
            unUploadView = view.findViewById(R.id.un_upload);
            uploadEndView = view.findViewById(R.id.upload_end);

            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    view.findViewById(R.id.image);
                    // The listener is called without a null check, so the adapter must be given a
                    // non-null one.
                    listener.onItemClick(getAdapterPosition());
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(getAdapterPosition());
                    // Consumes the long press so no tap is delivered with it.
                    return true;
                }
            });
        }

    }

}
