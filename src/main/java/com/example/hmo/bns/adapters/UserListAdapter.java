/*
 * Shows each user of a list as a photo row in a RecyclerView and opens that user's profile on tap.
 * The adapter keeps the caller's list and the context, using the context both to inflate rows and
 * to start ProfileActivity. Only users and context are stored; the listener, type and options
 * arguments are accepted but never read.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;

import java.util.ArrayList;

/** A strip of user photos (commenters, users watching now); a tap opens the user's profile. */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.Holder> {
    /**
     * Kept by reference and read directly by getItemCount and onBindViewHolder, so its size and
     * order define the rows.
     */
    private final ArrayList<User> users;
    private final Context context;

    /** type 1 is the photo strip; the other arguments are options of other lists, unused by it. */
    public UserListAdapter(ArrayList<User> users, Context context, Object listener, int type, Object... options) {
        this.users = users;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView photo;

        Holder(View v) {
            super(v);
            photo = v.findViewById(R.id.userphoto);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_user_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        User user = users.get(position);
        user.putPhoto(context, holder.photo, true);
        // Set again on every bind because holders are reused; the lambda captures this bind's
        // user, so a recycled holder opens the new user's profile rather than the old one.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
