/*
 * Supplies the rows of the invite list, one per RoomFriendInvite, and lets the user send or
 * withdraw a room invite from each row. The activity fills the list through load, which replaces
 * it, and append, which adds a page at the end. Each bound row shows either the send or the
 * withdraw button according to the item's sent flag. A click starts a background RoomClient call
 * carrying the room id and the current user's private key. When the call returns, the row is found
 * again by user id, its sent flag updated and the row rebound, which swaps the buttons.
 */
package com.example.hmo.bns.rooms.presentation.manager.invites;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.FriendInvite;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.rooms.model.RoomInviteRequest;
import com.example.hmo.bns.rooms.model.RoomInviteStatus;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsInviteAdapter extends RecyclerView.Adapter<UserFriendsInviteAdapter.ViewHolder> {

    /**
     * Backing list for all rows; changed only from UI-thread code: load, append and the task
     * callbacks.
     */
    private final List<RoomFriendInvite> friends = new ArrayList<>();
    private final int roomId;
    private final String currentUserPrivateKey;

    public UserFriendsInviteAdapter(Context context, int roomId) {
        this.roomId = roomId;
        // Read once at construction and sent with every invite and withdrawal made from this
        // adapter.
        currentUserPrivateKey = User.getUser(context, true).getPrivatekey();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_user_friend_invite));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(friends.get(position), position);
    }

    /**
     * Linear search returning the first row whose user id equals id, or -1 when none does; used
     * instead of the bound position because rows may have been reloaded or appended while a
     * request was running.
     */
    private int findByUserId(List<RoomFriendInvite> friends, String id) {
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUser().getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void append(List<RoomFriendInvite> users) {
        int oldSize = this.friends.size();
        this.friends.addAll(users);
        // Only the new range is announced, so existing rows are not rebound.
        notifyItemRangeInserted(oldSize, users.size());
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public void load(List<RoomFriendInvite> users) {
        // The change is announced for the emptied list before the new items are added and then
        // inserted from position 0.
        friends.clear();
        notifyDataSetChanged();
        this.friends.addAll(users);
        notifyItemRangeInserted(0, this.friends.size());
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final TextView textViewUserName;
        private final ImageView imageViewUser;
        private final Button buttonSend;
        private final Button buttonUnSend;
        private final ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            context = itemView.getContext();
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUser = itemView.findViewById(R.id.imageViewUser);
            buttonSend = itemView.findViewById(R.id.buttonSendInvite);
            buttonUnSend = itemView.findViewById(R.id.buttonUnSendInvite);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        public void bind(RoomFriendInvite invite, int position) {

            // Both branches set visibility and enabled state, since a recycled holder may still
            // show the other state from its previous row.
            if (invite.isSent()) {
                buttonUnSend.setEnabled(true);
                buttonSend.setEnabled(false);
                ViewUtils.hideView(buttonSend);
                ViewUtils.showView(buttonUnSend);
            } else {
                buttonUnSend.setEnabled(false);
                buttonSend.setEnabled(true);
                ViewUtils.hideView(buttonUnSend);
                ViewUtils.showView(buttonSend);
            }

            // Listeners are replaced on every bind so they capture this row's invite rather than
            // one from a recycled row.
            buttonUnSend.setOnClickListener(view -> {
                // Withdrawing needs the invite's owner id, which sending does not.
                RoomInviteRequest roomInviteRequest = new RoomInviteRequest(
                        roomId, invite.getOwnerId(), currentUserPrivateKey, invite.getUser().getPublickey());
                new TaskRemoveRoomInvite(invite.getUser()).execute(roomInviteRequest);
            });

            buttonSend.setOnClickListener(view -> {
                FriendInvite friendInvite = new FriendInvite(roomId, currentUserPrivateKey, invite.getUser().getPublickey());
                new TaskSendFriendInvite(invite.getUser(), friendInvite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });

            textViewUserName.setText(invite.getUser().getName());

            Glide.with(context)
                    .load(invite.getUser().getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_pic_placeholder)
                    .into(imageViewUser);
        }


        private class TaskRemoveRoomInvite extends AsyncTask<RoomInviteRequest, Void, Boolean> {
            private final User user;

            public TaskRemoveRoomInvite(User user) {
                this.user = user;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons are hidden during the request so neither can be clicked again.
                ViewUtils.hideView(buttonSend, buttonUnSend);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected Boolean doInBackground(RoomInviteRequest... roomInviteRequests) {
                return RoomClient.unSendFriendInvite(roomInviteRequests[0]);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                ViewUtils.hideView(progressBar);
                // On success the item's flag is cleared and notifyItemChanged rebinds it, which
                // shows the send button; on failure only the withdraw button comes back.
                int index = findByUserId(friends, user.getId());
                if (aBoolean && index != -1) {
                    RoomFriendInvite item = friends.get(index);
                    item.setSent(false);
                    friends.set(index, item);
                    notifyItemChanged(index);
                } else {
                    ViewUtils.showView(buttonUnSend);
                }
            }
        }

        private class TaskSendFriendInvite extends AsyncTask<Void, Void, InviteRequest> {
            private final User user;
            private final FriendInvite friendInvite;

            public TaskSendFriendInvite(User user, FriendInvite friendInvite) {
                this.user = user;
                this.friendInvite = friendInvite;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the send button is hidden here, since bind already hid the withdraw button
                // for an unsent row.
                ViewUtils.hideView(buttonSend);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected InviteRequest doInBackground(Void... voids) {
                return RoomClient.sendFriendInvite(friendInvite);
            }

            @Override
            protected void onPostExecute(InviteRequest inviteRequest) {
                super.onPostExecute(inviteRequest);
                ViewUtils.hideView(progressBar);
                // Only a PENDING reply marks the item as sent; a null reply or a user no longer in
                // the list brings the send button back.
                int index = findByUserId(friends, user.getId());
                if (inviteRequest != null && index != -1) {
                    if (inviteRequest.getStatus() == RoomInviteStatus.PENDING) {
                        RoomFriendInvite item = friends.get(index);
                        item.setSent(true);
                        friends.set(index, item);
                        notifyItemChanged(index);
                    }
                } else {
                    ViewUtils.showView(buttonSend);
                }
            }
        }
    }
}
