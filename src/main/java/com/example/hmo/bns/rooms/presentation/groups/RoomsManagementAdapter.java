/*
 * Shows search results held in the adapter's own list. load replaces every entry and redraws all
 * rows, while append adds a page at the end and notifies only the new range. Each bind fills the
 * name, the mode, the member count and a label picked from the entry's type, hides the unread
 * badge and wires the tap to the listener.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms found by the search: name, picture, mode and member count, and where the user stands
 * (admin, member, or not yet in it). A tap hands the room and where the user stands to the listener.
 */
public class RoomsManagementAdapter extends RecyclerView.Adapter<RoomsManagementAdapter.ViewHolder> {
    private final Context context;
    private final OnRoomClickListener listener;
    /**
     * Owned by the adapter: load and append copy the entries in, so later changes to the caller's
     * list do not reach it.
     */
    private final List<RoomManage> rooms = new ArrayList<>();

    public interface OnRoomClickListener {
        void onClick(Group group, RoomManageType type);
    }

    public RoomsManagementAdapter(Context context, OnRoomClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load(List<RoomManage> list) {
        rooms.clear();
        rooms.addAll(list);
        // Redraws every row, because the whole content may have changed.
        notifyDataSetChanged();
    }

    public void append(List<RoomManage> list) {
        // Size taken before addAll, so the notified range starts at the first new row: 20 rooms
        // plus a page of 10 gives notifyItemRangeInserted(20, 10).
        int old = rooms.size();
        rooms.addAll(list);
        notifyItemRangeInserted(old, list.size());
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_user_room_joined));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RoomManage room = rooms.get(position);
        Group group = room.getGroup();
        holder.textViewRoomName.setText(group.getTitle());
        holder.textViewRoomMode.setText(String.format("%s - ", group.getGroupStatus().toString(context)));
        // Member count formatted by Utils.showNumber, then the label: MY gives admin, JOIN gives
        // member, and any other type, that is EXPLORE, gives the explore text.
        holder.textViewRoomInfo.setText(String.format("%s · %s", Utils.showNumber(context, group.getMembersTotal()),
                context.getString(room.getType() == RoomManageType.MY ? R.string.text_room_type_admin
                        : room.getType() == RoomManageType.JOIN ? R.string.text_room_type_member : R.string.text_room_type_explore)));
        // The shared row layout has an unread badge, but search entries carry no unread count, so
        // every bind hides it.
        holder.textViewRoomUnreadMessages.setVisibility(View.GONE);
        Glide.with(context).load(group.getPhoto()).circleCrop().placeholder(R.drawable.ic_svg_group).into(holder.imageViewRoom);
        // The lambda captures this position's group and type at bind time, so a recycled row
        // reports the entry it now shows.
        holder.itemView.setOnClickListener(v -> listener.onClick(group, room.getType()));
    }

    /**
     * Caches the row's views once per created row, so binding needs no further lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageViewRoom;
        final TextView textViewRoomName, textViewRoomInfo, textViewRoomMode, textViewRoomUnreadMessages;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewRoom = itemView.findViewById(R.id.imageViewRoom);
            textViewRoomName = itemView.findViewById(R.id.textViewRoomName);
            textViewRoomInfo = itemView.findViewById(R.id.textViewRoomInfo);
            textViewRoomMode = itemView.findViewById(R.id.textViewRoomMode);
            textViewRoomUnreadMessages = itemView.findViewById(R.id.textViewRoomUnreadMessages);
        }
    }
}
