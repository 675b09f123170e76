/*
 * Feeds a RecyclerView with BnEmoji items. load replaces the whole list and redraws it, each row
 * loads the item's URL into an image with Glide, and a tap passes that item to the listener given
 * at construction.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.model.BnEmoji;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The GIFs, big emojis or stickers of the chat's chooser; a tap hands the item to the listener.
 */
public class RoomChatGifChooserAdapter extends RecyclerView.Adapter<RoomChatGifChooserAdapter.ViewHolder> {
    /**
     * The adapter's own list: load copies the caller's elements into it, so later changes to the
     * caller's list don't reach the adapter.
     */
    private final List<BnEmoji> emojis = new ArrayList<>();
    private final OnEmojiClickListener listener;

    public interface OnEmojiClickListener {
        void onClick(BnEmoji emoji);
    }

    public RoomChatGifChooserAdapter(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing first means repeated loads never pile up items; notifyDataSetChanged is used
     * because every position may change.
     */
    public void load(List<BnEmoji> list) {
        emojis.clear();
        emojis.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_gif));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BnEmoji emoji = emojis.get(position);
        Glide.with(holder.itemView.getContext()).load(emoji.getUrl()).into(holder.imageViewGif);
        // The click listener is set again on each bind because a recycled holder shows a different
        // item; the lambda captures this position's emoji.
        holder.itemView.setOnClickListener(v -> listener.onClick(emoji));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageViewGif;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewGif = itemView.findViewById(R.id.imageViewGif);
        }
    }
}
