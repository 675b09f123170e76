/*
 * Lists rooms for the room management screen and reports taps on a row to the caller. load
 * replaces the whole list, while append adds a page and notifies only the inserted range. Each row
 * binds the room's title, member count, status label, unread-message badge and photo. The click
 * handler is reattached on every bind, so a tap always reports the Group currently shown in that
 * row.
 */
package com.example.hmo.bns.rooms.presentation.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomsManageAdapter extends RecyclerView.Adapter<RoomsManageAdapter.ViewHolder> {

    private final OnClickListener onClickListener;
    private final List<Group> rooms = new ArrayList<>();
    private final Context context;

    public RoomsManageAdapter(OnClickListener onClickListener, Context context) {
        this.onClickListener = onClickListener;
        this.context = context;
    }

    /**
     * lastPos is read before addAll, so appending 5 rooms to 10 notifies an insert at position 10
     * with count 5.
     */
    public void append(List<Group> rooms) {
        int lastPos = this.rooms.size();
        this.rooms.addAll(rooms);
        notifyItemRangeInserted(lastPos, rooms.size());
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Returns the backing list itself. Changes made through it bypass the adapter's notifications.
     */
    public List<Group> getRooms() {
        return rooms;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(rooms.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewRoom = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_room_joined, parent, false);
        return new ViewHolder(viewRoom);
    }

    public void load(List<Group> rooms) {
        this.rooms.clear();
        this.rooms.addAll(rooms);
        this.notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageViewRoomImg;
        private final TextView textViewRoomName;
        private final TextView textViewRoomInfo;
        private final TextView textViewRoomMode;
        private final TextView textViewRoomUnreadMessages;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageViewRoomImg = itemView.findViewById(R.id.imageViewRoom);
            this.textViewRoomName = itemView.findViewById(R.id.textViewRoomName);
            this.textViewRoomInfo = itemView.findViewById(R.id.textViewRoomInfo);
            this.textViewRoomMode = itemView.findViewById(R.id.textViewRoomMode);
            this.textViewRoomUnreadMessages = itemView.findViewById(R.id.textViewRoomUnreadMessages);
        }

        public void bind(Group room) {
            this.textViewRoomName.setText(room.getTitle());
            // The member total is formatted by Utils.showNumber using the context.
            this.textViewRoomInfo.setText(Utils.showNumber(context, room.getMembersTotal()));
            // The status label gets a trailing " - " separator.
            this.textViewRoomMode.setText(String.format("%s - ", room.getGroupStatus().toString(context)));
            int unreadMessages = room.getUnreadMessages();
            // Zero hides the badge explicitly, since a recycled row may still show an earlier
            // count.
            if (unreadMessages == 0) {
                ViewUtils.hideView(this.textViewRoomUnreadMessages);
            } else {
                ViewUtils.showView(this.textViewRoomUnreadMessages);
                // The badge is capped, so 99 or more shows "99+": 150 and 99 give "99+", while 98
                // gives "98".
                if (unreadMessages >= 99) {
                    this.textViewRoomUnreadMessages.setText("99+");
                } else {
                    this.textViewRoomUnreadMessages.setText(unreadMessages + "");
                }
            }

            // No error drawable is set; on a load failure Glide's default applies.
            Glide.with(context)
                    .load(room.getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_svg_group)
                    .into(this.imageViewRoomImg);

            // The lambda captures this bind's room, so a tap reports the Group currently shown
            // rather than one from an earlier bind.
            this.itemView.setOnClickListener(v -> {
                onClickListener.onClick(room);
            });
        }
    }

    /**
     * Implemented by the screen that owns the adapter, which receives the tapped room.
     */
    public interface OnClickListener {
        void onClick(Group room);
    }
}
