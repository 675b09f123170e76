/*
 * Shows share channels as icons, in the order of the list given to load, and reports each tap to
 * the OnShareClick listener with the tapped channel.
 */
package com.example.hmo.bns.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;

import java.util.ArrayList;
import java.util.List;

/**
 * The share channels, most used first: 1 Facebook, 2 Twitter, 3 Telegram, 4 WhatsApp,
 * 5 Instagram, 6 Messenger, 7 other apps (the chooser).
 */
public class ShareIconsAdapter extends RecyclerView.Adapter<ShareIconsAdapter.Holder> {
    /**
     * Indexed by channel id minus one, so the order must match the ids in the class comment.
     */
    private static final int[] ICONS = {R.drawable.ic_share_fb, R.drawable.ic_share_tw, R.drawable.ic_share_telegram,
            R.drawable.ic_share_whatsapp, R.drawable.ic_share_instagram, R.drawable.ic_share_messenger, R.drawable.ic_share_more};

    public interface OnShareClick {
        void onClick(DBS.ShareChannel item);
    }

    private final OnShareClick listener;
    private final List<DBS.ShareChannel> items = new ArrayList<>();

    public ShareIconsAdapter(OnShareClick listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list with the items of channels and redraws every row.
     */
    public void load(List<DBS.ShareChannel> channels) {
        items.clear();
        items.addAll(channels);
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;

        Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DBS.ShareChannel item = items.get(position);
        // The id is clamped to 1..7 before indexing, so out-of-range ids never overflow the array:
        // id 0 shows the Facebook icon, and id 9 becomes 7 and shows the chooser icon.
        holder.icon.setImageResource(ICONS[Math.min(Math.max(item.getId(), 1), ICONS.length) - 1]);
        // Taps go to the listener; the adapter starts no share itself.
        holder.itemView.setOnClickListener(v -> listener.onClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
