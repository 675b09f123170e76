/*
 * Holds the rows of the members screen, each showing a user's name and round-cropped photo and
 * passing a click on the row to a user action. The owning activity calls load to replace all rows
 * after a new search and append to add a later page at the end.
 */
package com.example.hmo.bns.rooms.presentation.members;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchMembersAdapter extends RecyclerView.Adapter<RoomSearchMembersAdapter.ViewHolder> {
    private final List<User> users = new ArrayList<>();

    private final int roomId;

    public RoomSearchMembersAdapter(int roomId) {
        this.roomId = roomId;
    }

    public void append(List<User> list) {
        // New rows are reported from the old size onward. Example: 20 rows plus a page of 10
        // report positions 20 to 29 as inserted.
        int old = users.size();
        this.users.addAll(list);
        notifyItemRangeInserted(old, list.size());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Replaces every row and redraws the whole list through notifyDataSetChanged.
     */
    public void load(List<User> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(users.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_subscriber_member));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewUserName;
        private final ImageView imageViewUserImg;
        private final ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewUserName = (TextView) itemView.findViewById(R.id.textViewUserName);
            imageViewUserImg = (ImageView) itemView.findViewById(R.id.imageViewUserImg);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }

        public void bind(User user, int position) {
            textViewUserName.setText(user.getName());
            // Glide shows the placeholder until the photo loads, and circleCrop crops the picture
            // to a circle.
            Glide.with(context)
                    .load(user.getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_pic_placeholder)
                    .into(imageViewUserImg);

            // The listener is set again on each bind, so it always refers to the user now shown;
            // it calls the Utils of the rooms package, not the util Utils used to inflate the row.
            itemView.setOnClickListener(v -> com.example.hmo.bns.rooms.Utils.onUserImageClick(user, context));
        }


    }

}
