/*
 * Lists album names from a fixed array as targets for a move. A tap passes the row's position to
 * the listener, and that position is also the index into the same array.
 */
package com.calculator.privacy.vault.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;

/**
 * 移动 到专辑比如adapter
 */

public final class MoveAlbumAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied, so the row count is always the array's length.
     */
    private final String[] albumNames;
    private Context context;
    /**
     * Public and set directly; while it is null, taps are ignored.
     */
    public OnAlbumSelectListener listener;

    public MoveAlbumAdapter(Context context, String[] albumNames) {
        this.context = context;
        this.albumNames = albumNames;
    }

    @Override
    public int getItemCount() {
        return albumNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.move_album_item, parent, false);
        AlbumNameViewHolder holder = new AlbumNameViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumNameViewHolder) {
            AlbumNameViewHolder nameHolder = (AlbumNameViewHolder) holder;
            nameHolder.nameView.setText(albumNames[position]);
        }
    }

    public interface OnAlbumSelectListener {
        public void onAlbumSelected(int index);

    }

    final class AlbumNameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        public AlbumNameViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.album_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The adapter position is also the index into albumNames, since the rows come
                // straight from that array.
                listener.onAlbumSelected(getAdapterPosition());
            }
        }
    }

}
