/*
 * Binds each pending join request to a row with the user's name, photo and how long ago the
 * request was made, and lets the manager accept or decline it. A click starts a background task
 * from the row's holder. The task hides that row's buttons behind a progress bar and calls the
 * room client. It then either removes the request from the shared list by its id or brings the
 * buttons back. Once the last request is removed, the adapter closes the hosting activity through
 * onBackPressed. The list is filled from outside only through load.
 */
package com.example.hmo.bns.rooms.presentation.manager.requests;

import android.app.Activity;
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
import com.example.hmo.bns.rooms.model.GroupPendingJoinRequest;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomRequestsAdapter extends RecyclerView.Adapter<RoomRequestsAdapter.ViewHolder> {

    /**
     * Backing list for the rows; changed on the main thread only, by load and removeRequest, and
     * each change is followed by a matching notify call.
     */
    private final List<GroupPendingJoinRequest> requests = new ArrayList<>();
    private final Activity activity;

    public RoomRequestsAdapter(Activity activity) {
        this.activity = activity;
        currentId = User.getUser(activity, true).getId();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public void load(List<GroupPendingJoinRequest> groupPendingJoinRequests) {
        // The list is emptied and reported as changed before the new rows go in, so RecyclerView
        // first drops every old row and then inserts the new ones from position 0.
        requests.clear();
        notifyDataSetChanged();

        requests.addAll(groupPendingJoinRequests);
        // Example: loading three requests over five old ones clears all five, then reports
        // positions 0 to 2 as inserted.
        notifyItemRangeInserted(0, requests.size());
    }

    /**
     * Removes the request with this id from where it is now; nothing if it has left the list.
     */
    private void removeRequest(int reqId) {
        // Searches by id because positions shift as rows are removed. Example: with ids 10, 11 and
        // 12, removing 10 moves 11 to position 0, so a later removal of 11 finds it at 0 and not
        // at 1.
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getRequest().getIdReq() == reqId) {
                requests.remove(i);
                // Only the first match is removed, so a second row with the same id would stay.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(requests.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_request));
    }

    /**
     * Holder for one request row; its two task classes are inner classes, so they change this
     * holder's progress bar and button group directly.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewUserName;
        private final ImageView imageViewUserPic;
        private final TextView textViewInfo;
        private final Button buttonAccept, buttonDecline;
        private final ProgressBar progressBar;
        private final View viewButtons;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUserPic = itemView.findViewById(R.id.imageViewUserImg);
            textViewInfo = itemView.findViewById(R.id.textViewInfo);
            buttonAccept = itemView.findViewById(R.id.buttonAccept);
            buttonDecline = itemView.findViewById(R.id.buttonDecline);
            progressBar = itemView.findViewById(R.id.progressBar);
            viewButtons = itemView.findViewById(R.id.viewButtons);
        }

        public void bind(GroupPendingJoinRequest request) {
            // A recycled holder may come from a row whose buttons a task had hidden.
            ViewUtils.showView(viewButtons);
            ViewUtils.hideView(progressBar);
            textViewUserName.setText(request.getUser().getName());
            textViewInfo.setText(
                    TimeUtils.ago(request.getRequest().getTimeReq(), activity, true));
            try {
                // An exception while starting the photo load is swallowed so the rest of the row
                // still binds; Glide shows the placeholder until the photo arrives.
                Glide.with(context)
                        .load(request.getUser().getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(imageViewUserPic);
            } catch (Exception ignored) {
            }

            // Listeners are set again on every bind and capture this request's values, so a
            // recycled holder never acts on the request it showed before.
            buttonAccept.setOnClickListener(v -> new TaskAcceptJoinRequest(
                    request.getRequest().getIdReq(),
                    request.getUser().getPublickey(),
                    request.getRequest().getIdGroup())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));

            buttonDecline.setOnClickListener(v -> new TaskDeclineJoinRequest(
                    request.getRequest().getIdReq(),
                    request.getUser().getPublickey(),
                    request.getRequest().getIdGroup())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));

        }

        /**
         * Sends the accept for one request, using the request id, the user's public key and the
         * group id captured at click time.
         */
        private class TaskAcceptJoinRequest extends AsyncTask<Void, Void, Boolean> {

            private final int reqId;
            private final String sender;
            private final int room;

            public TaskAcceptJoinRequest(int reqId, String sender, int room) {
                this.reqId = reqId;
                this.sender = sender;
                this.room = room;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // This call takes the request id first and then the activity; declineJoinRequest
                // takes the activity first, so the two argument lists are not interchangeable.
                return RoomClient.acceptJoinRequest(reqId,
                        activity,
                        sender,
                        room);
            }

            @Override
            protected void onPostExecute(Boolean accepted) {
                super.onPostExecute(accepted);
                // progressBar and viewButtons are the fields of the holder that started the task,
                // and if that holder was rebound meanwhile they now belong to another request's
                // row.
                ViewUtils.hideView(progressBar);
                // Only a true result removes the row, found again by its id since the list may
                // have been reloaded or this holder rebound meanwhile. Otherwise the row stays and
                // its buttons come back.
                if (Boolean.TRUE.equals(accepted)) {
                    removeRequest(reqId);
                    if (getItemCount() == 0) {
                        // Once no request is left, the activity is closed as if the user had
                        // pressed back.
                        activity.onBackPressed();
                    }
                } else {
                    ViewUtils.showView(viewButtons);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The buttons stay hidden for the whole call, so this row cannot send a second
                // request while the first is pending.
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }

        /**
         * Follows the same flow as TaskAcceptJoinRequest, but for declining; its Integer
         * parameters are never read, because every value comes from the constructor.
         */
        private class TaskDeclineJoinRequest extends AsyncTask<Integer, Void, Boolean> {

            private final int reqId;
            private final String sender;
            private final int room;

            public TaskDeclineJoinRequest(int reqId, String sender, int room) {
                this.reqId = reqId;
                this.sender = sender;
                this.room = room;
            }

            @Override
            protected Boolean doInBackground(Integer... ints) {
                return RoomClient.declineJoinRequest(activity,
                        reqId,
                        sender, room);
            }

            @Override
            protected void onPostExecute(Boolean declined) {
                super.onPostExecute(declined);
                ViewUtils.hideView(progressBar);
                // A false or null result keeps the row and shows its buttons again, so the manager
                // can try once more.
                if (Boolean.TRUE.equals(declined)) {
                    removeRequest(reqId);
                    if (getItemCount() == 0) {
                        activity.onBackPressed();
                    }
                } else {
                    ViewUtils.showView(viewButtons);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }
    }

    private final String currentId;
}
