/*
 * Lists room members in a RecyclerView, with name and round photo per row. load replaces the list,
 * append adds a page at the end, and a tap passes the user and context to onUserImageClick.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's members strip at the top of the chat; a tap opens the member's profile.
 */
public class RoomChatMembersAdapter extends RecyclerView.Adapter<RoomChatMembersAdapter.ViewHolder> {
    private final List<User> users = new ArrayList<>();

    /**
     * Returns the live list, not a copy; changes made through it skip the notify calls, so the
     * view will not refresh.
     */
    public List<User> getUsers() {
        return users;
    }

    public void load(List<User> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    public void append(List<User> list) {
        // The size before adding is the first inserted position. For example, 20 users plus a page
        // of 10 notifies positions 20 to 29 and leaves the existing rows alone.
        int old = users.size();
        users.addAll(list);
        notifyItemRangeInserted(old, list.size());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_member));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        holder.textViewUserName.setText(user.getName());
        // The placeholder shows while the photo loads; circleCrop rounds the image.
        Glide.with(holder.itemView.getContext()).load(user.getPhoto()).circleCrop()
                .placeholder(R.drawable.ic_pic_placeholder).into(holder.imageViewUserImg);
        // Written with its full name because the imported util Utils already takes the simple
        // name.
        holder.itemView.setOnClickListener(v -> com.example.hmo.bns.rooms.Utils.onUserImageClick(user, v.getContext()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewUserName;
        final ImageView imageViewUserImg;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);
        }
    }
}
