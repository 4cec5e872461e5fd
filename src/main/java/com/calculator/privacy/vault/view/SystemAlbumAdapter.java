/*
 * RecyclerView adapter with one view type. onCreateViewHolder inflates a row, onBindViewHolder
 * fills it from the FileGroup at that position, and each holder passes its clicks to the adapter's
 * listener with the row position. One ImageLoader is shared by all rows for thumbnails.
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
import com.calculator.privacy.vault.model.hidefile.FileGroup;
import com.calculator.privacy.vault.util.image.FileThumbnailAction;
import com.calculator.privacy.vault.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Shows each FileGroup as one row with a thumbnail of its file, its key as the folder name and its
 * count. Row clicks go to listener only if one is set.
 */
final public class SystemAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible and read directly by getItemCount and onBindViewHolder, so the adapter must
     * be notified after its contents change or rows go stale.
     */
    ArrayList<FileGroup> albums = new ArrayList<>();
    OnItemClickListener listener;

    /**
     * Used only to inflate rows, and kept for as long as the adapter lives.
     */
    private Context context;
    private ImageLoader imageLoader;

    public SystemAlbumAdapter(Context context) {
        imageLoader = new ImageLoader();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the row's layout parameters.
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.system_ablum_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so a position past the end of the list throws whatever the
        // holder type.
        FileGroup item = albums.get(position);
        // Holders of any other type are left unbound.
        if(holder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = (AlbumViewHolder)holder;

            // A recycled holder gets a new load request for its new file on each bind.
            imageLoader.load(new FileThumbnailAction(viewHolder.imageView, item.file));
            viewHolder.folderNameView.setText(item.key);
            // Building a String keeps setText from treating a numeric count as a string resource
            // id.
            viewHolder.countView.setText(item.count+"");
        }
    }

    final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView folderNameView;
        TextView countView;

        public AlbumViewHolder(View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.image);
            folderNameView = (TextView)view.findViewById(R.id.folder);
            countView = (TextView)view.findViewById(R.id.count);

            // The listener is read at click time, so it can be set or replaced after holders
            // exist.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or the data is changing, so listeners should check for it.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * index is the adapter position in albums.
         */
        void onItemClick(int index);
    }
}
