/*
 * Shows the current user's pending room invites in a RecyclerView, one row per invite, with Accept
 * and Decline buttons. Each button starts a background task on the thread pool that calls
 * RoomClient; its result comes back on the main thread, and on success the row is dropped from the
 * shared requests list and the adapter is notified. A successful accept opens the room's member
 * chat screen. A successful decline that empties the list leaves the screen through onBackPressed.
 * Rows appear only after load supplies them, and the current user's private key is read once in
 * the constructor for private-room join requests.
 */
package com.example.hmo.bns.rooms.presentation.invites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserJoinInviteAdapter extends RecyclerView.Adapter<UserJoinInviteAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Backing list for every row. It is replaced by load and only shrunk by the tasks'
     * onPostExecute callbacks, so it is touched only on the main thread.
     */
    private final List<InviteRequest> requests = new ArrayList<>();
    /**
     * Intent extra name under which the room id reaches RoomChatMemberActivity; the receiving
     * screen must read the same key.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    /**
     * Stays null when User.getUser returns null or throws, and then a private join request is
     * built with a null key.
     */
    private String currentUserPrivateKey;

    @NonNull
    @Override
    public UserJoinInviteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserJoinInviteAdapter.ViewHolder(Utils.getView(parent, R.layout.item_room_invite));
    }

    public UserJoinInviteAdapter(Activity activity) {
        this.activity = activity;
        // Any failure reading the user is swallowed, so the adapter is still built, without a key.
        try {
            User user = User.getUser(activity, true);
            if (user != null) {
                this.currentUserPrivateKey = user.getPrivatekey();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UserJoinInviteAdapter.ViewHolder holder, int position) {
        holder.bind(requests.get(position));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Removes the invite with this id from where it is now; nothing if it has left the list.
     */
    private void removeInvite(int id) {
        // Searches by invite id rather than using a stored position. For example, with ids [4, 7,
        // 9], removing 7 deletes index 1 and notifies position 1. An id not found leaves the list
        // and the view unchanged.
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getId() == id) {
                requests.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Replaces the whole content and forces a full rebind, so no per-item animations run.
     */
    public void load(List<InviteRequest> inviteRequestList) {
        requests.clear();
        requests.addAll(inviteRequestList);
        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final ImageView imageViewUserPic;
        private final TextView textViewUserName;
        private final TextView textViewInfo;
        private final Button buttonAccept;
        private final Button buttonDecline;
        private final ProgressBar progressBar;
        private final View viewButtons;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.textViewUserName = itemView.findViewById(R.id.textViewUserName);
            this.imageViewUserPic = itemView.findViewById(R.id.imageViewUserImg);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.buttonAccept = itemView.findViewById(R.id.buttonAccept);
            this.buttonDecline = itemView.findViewById(R.id.buttonDecline);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.viewButtons = itemView.findViewById(R.id.viewButtons);
        }

        /**
         * Resets the buttons to visible and the progress bar to hidden first, because a recycled
         * holder may still show the state left by an earlier task.
         */
        public void bind(InviteRequest inviteRequest) {
            ViewUtils.showView(this.buttonAccept, this.buttonDecline, this.viewButtons);
            ViewUtils.hideView(this.progressBar);
            // The title string is formatted with the sender's name followed by the room title.
            this.textViewUserName.setText(context.getString(R.string.user_invite_title, inviteRequest.getUserSender().getName(), inviteRequest.getGroup().getTitle()));
            this.textViewInfo.setText(TimeUtils.ago(inviteRequest.getTimeReq(), activity, true));
            // Image loading errors are swallowed; the placeholder is also used as the error
            // drawable.
            try {
                Glide.with(context)
                        .load(inviteRequest.getUserSender().getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .error(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(this.imageViewUserPic);

            } catch (Exception ignored) {
            }
            this.buttonAccept.setOnClickListener(v -> {
                // Private rooms: an invite from the admin is accepted directly, otherwise a join request is sent to the admin
                if (inviteRequest.getGroup().getGroupStatus() == GroupStatus.PRIVATE) {
                    // The sender id is a string and the admin is converted with String.valueOf, so
                    // admin 42 matches sender id "42". Only then is the invite accepted directly.
                    if (Objects.equals(inviteRequest.getUserSender().getId(), String.valueOf(inviteRequest.getGroup().getAdmin()))) {
                        new TaskAcceptInvite(inviteRequest.getId(), inviteRequest.getUserSender().getPublickey(), inviteRequest.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Addressed to the room admin and carrying the current user's private key
                        // read in the constructor.
                        RoomJoinRequest roomJoinRequest = new RoomJoinRequest(inviteRequest.getGroup().getId(), inviteRequest.getGroup().getAdmin(), currentUserPrivateKey, 1);
                        new TaskAcceptJoinPrivateRequest(roomJoinRequest, inviteRequest.getGroup().getTitle()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    new TaskAcceptInvite(inviteRequest.getId(), inviteRequest.getUserSender().getPublickey(), inviteRequest.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            this.buttonDecline.setOnClickListener(v -> {
                // Decline always goes through the public-room decline call, whatever the room's
                // status.
                new TaskDeclineInvite(inviteRequest.getId(), inviteRequest.getUserSender().getPublickey(), inviteRequest.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });
        }

        /**
         * Hides the buttons and shows progress before the network call. On success it removes the
         * row by id and opens the room chat; on failure it restores the buttons so the user can
         * retry.
         */
        private class TaskAcceptInvite extends AsyncTask<Void, Void, Boolean> {

            private final int reqId;
            private final String sender;
            private final int roomId;

            public TaskAcceptInvite(int reqId, String sender, int roomId) {
                this.reqId = reqId;
                this.sender = sender;
                this.roomId = roomId;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs off the main thread. It serves both public rooms and private-room invites
                // sent by the admin.
                return RoomClient.acceptPublicRoomInvite(activity, reqId, sender, roomId);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                ViewUtils.hideView(progressBar);
                // A null result counts as failure, the same as false.
                if (Boolean.TRUE.equals(aBoolean)) {
                    removeInvite(reqId);
                    // The room id goes in as an int extra, so the receiver must read it as an int.
                    Intent intent = new Intent(activity, RoomChatMemberActivity.class);
                    intent.putExtra(KEY_ROOM_ID, roomId);
                    activity.startActivity(intent);
                } else {
                    ViewUtils.showView(viewButtons);
                }
            }
        }

        /**
         * Same show/hide flow as accepting, but success only removes the row and leaves the screen
         * once nothing is left.
         */
        private class TaskDeclineInvite extends AsyncTask<Void, Void, Boolean> {
            private final int reqId;
            private final String sender;
            private final int room;

            public TaskDeclineInvite(int reqId, String sender, int room) {
                this.reqId = reqId;
                this.sender = sender;
                this.room = room;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Argument order differs from the accept call: the request id comes first, then
                // the activity.
                return RoomClient.declinePublicRoomInvite(reqId, activity, sender, room);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                ViewUtils.hideView(progressBar);
                if (Boolean.TRUE.equals(aBoolean)) {
                    removeInvite(reqId);
                    // Declining the last remaining invite closes the screen.
                    if (getItemCount() == 0) {
                        activity.onBackPressed();
                    }
                } else {
                    ViewUtils.showView(viewButtons);
                }
            }
        }

        /**
         * Sends a join request to a private room's admin. The buttons stay visible while it runs;
         * only the progress bar is toggled.
         */
        private class TaskAcceptJoinPrivateRequest extends AsyncTask<Void, Void, RoomJoinResponse> {

            private final RoomJoinRequest groupJoinRequest;
            private final String groupName;

            TaskAcceptJoinPrivateRequest(RoomJoinRequest roomJoinRequest, String roomName) {
                this.groupJoinRequest = roomJoinRequest;
                this.groupName = roomName;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.showView(progressBar);
            }

            @Override
            protected RoomJoinResponse doInBackground(Void... voids) {
                // A null response means failure: the row stays and no message is shown.
                return RoomClient.createJoinRequest(groupJoinRequest);
            }

            @Override
            protected void onPostExecute(RoomJoinResponse roomJoinResponse) {
                super.onPostExecute(roomJoinResponse);
                ViewUtils.hideView(progressBar);
                if (roomJoinResponse != null) {
                    Toast.makeText(activity, activity.getString(R.string.label_toast_accept_private_invite, groupName), Toast.LENGTH_SHORT).show();
                    // Removes by the holder's current adapter position, because the join request
                    // carries no invite id to search by.
                    int pos = getAdapterPosition();
                    requests.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        }

        /**
         * Mirrors TaskDeclineInvite step for step, but calls the private-room decline endpoint.
         */
        private class TaskDeclinePrivateInvite extends AsyncTask<Void, Void, Boolean> {
            private final int reqId;
            private final String sender;
            private final int room;

            public TaskDeclinePrivateInvite(int reqId, String sender, int room) {
                this.reqId = reqId;
                this.sender = sender;
                this.room = room;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return RoomClient.declinePrivateRoomInvite(reqId, activity, sender, room);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                ViewUtils.hideView(progressBar);
                // As with the other tasks, a null result counts as failure and brings the buttons
                // back.
                if (Boolean.TRUE.equals(aBoolean)) {
                    removeInvite(reqId);
                    if (getItemCount() == 0) {
                        activity.onBackPressed();
                    }
                } else {
                    ViewUtils.showView(viewButtons);
                }
            }
        }
    }
}
