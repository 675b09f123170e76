/*
 * Shows a room's pending join requests and fetches them again each time the screen resumes.
 * onCreate reads the room id from the intent, finds the views, wires the toolbar and
 * pull-to-refresh, and attaches a RoomRequestsAdapter; onResume then starts a background fetch.
 * That fetch moves the screen between three states: a progress bar while it runs, the filled list
 * on success, or a message for a failure or an empty result. Accepting or declining a single
 * request is handled inside the adapter.
 */
package com.example.hmo.bns.rooms.presentation.manager.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupPendingJoinRequest;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

/**
 * Presents requests to join the room, can accept/decline requests
 */
public class RoomRequestsActivity extends MyAppCompatActivity {


    /**
     * Intent extra key for the room id; RoomMembersActivity reads its id with the same string.
     */
    private static final String KEY_ROOM_ID = "Room ID";

    /**
     * Set once in onCreate, and -1 when the intent carries no id; that value is then passed to the
     * room client as it is.
     */
    private int roomId;

    private Toolbar toolbar;

    private RoomRequestsAdapter roomRequestsAdapter;

    private RecyclerView recyclerViewRequests;

    private ProgressBar progressBar;

    private TextView textViewState;

    private SwipeRefreshLayout swipe;

    private Activity getActivity() {
        return this;
    }

    private void load() {
        // Runs on the shared thread pool, so a refresh started while an earlier fetch is still
        // running overlaps with it, and whichever finishes last decides what the screen shows.
        new TaskGetGroupJoinRequests().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setUpListeners() {
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Reload join requests
        swipe.setOnRefreshListener(() -> {
            load();
            // The swipe spinner is stopped at once; progress is shown instead by the progress bar
            // that the task's onPreExecute reveals.
            swipe.setRefreshing(false);
        });
    }

    private void setUpRecyclerView() {
        roomRequestsAdapter = new RoomRequestsAdapter(this);
        recyclerViewRequests.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRequests.setAdapter(roomRequestsAdapter);
    }

    private void setUpViews() {
        toolbar = findViewById(R.id.toolbarRoomRequests);
        recyclerViewRequests = findViewById(R.id.rvRequests);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        swipe = findViewById(R.id.swipe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_requests);
        // Retrieve room id
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);

        // The layout must be set before setUpViews, since findViewById looks inside it, and
        // setUpListeners and setUpRecyclerView both need the fields setUpViews fills.
        setUpViews();
        setUpListeners();
        setUpRecyclerView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here, not in onCreate, also refreshes the list when the user comes back from
        // another screen.
        load();
    }

    private class TaskGetGroupJoinRequests extends AsyncTask<Void, Void, List<GroupPendingJoinRequest>> {

        @Override
        protected List<GroupPendingJoinRequest> doInBackground(Void... voids) {
            // Runs off the main thread; a null return is read by onPostExecute as a connection
            // failure, not as an empty list.
            return RoomClient.getRoomJoinRequests(getActivity(), roomId);
        }

        @Override
        protected void onPostExecute(List<GroupPendingJoinRequest> list) {
            super.onPostExecute(list);
            // An empty or failed (null) result hides the list, so rows from an earlier load are not
            // left visible.
            if (list == null || list.isEmpty()) {
                ViewUtils.hideView(progressBar, recyclerViewRequests);
                ViewUtils.showView(textViewState);
                // Example: a null result shows the connection error text, while an empty list
                // shows the no-pending-requests text.
                textViewState.setText(list == null ? R.string.connection_error : R.string.text_no_pending_requests);
            } else {
                ViewUtils.hideView(progressBar, textViewState);
                ViewUtils.showView(recyclerViewRequests);
                // Replaces every row the adapter holds with this result.
                roomRequestsAdapter.load(list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(textViewState, recyclerViewRequests);
            ViewUtils.showView(progressBar);
        }
    }


}
