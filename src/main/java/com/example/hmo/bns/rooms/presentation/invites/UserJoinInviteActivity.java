/*
 * Shows the current user's pending room invites, fetched by TaskGetUserInvites from
 * RoomClient.geUserInvites and handed to UserJoinInviteAdapter. Loading runs on every onResume
 * rather than in onCreate, so the list is fetched again each time the screen comes back into view,
 * and swipe refresh runs the same task. Each run shows progressBar first, then either the list or
 * textViewState with a connection-error or no-pending-requests message.
 */
package com.example.hmo.bns.rooms.presentation.invites;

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
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class UserJoinInviteActivity extends MyAppCompatActivity {

    private RecyclerView recyclerViewRequests;
    private UserJoinInviteAdapter invitesAdapter;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipe;
    private TextView textViewState;

    private Activity getActivity() {
        return this;
    }

    private void load() {
        new TaskGetUserInvites().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setUpListeners() {
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The spinner stops at once; the task's progressBar marks the load instead.
        swipe.setOnRefreshListener(() -> {
            load();
            swipe.setRefreshing(false);
        });
    }

    private void setUpRecyclerView() {
        invitesAdapter = new UserJoinInviteAdapter(this);
        recyclerViewRequests.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRequests.setAdapter(invitesAdapter);
        // onChanged fires on a whole data-set change; if that leaves the adapter with no items,
        // the list is hidden.
        invitesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (invitesAdapter.getItemCount() == 0) {
                    ViewUtils.hideView(recyclerViewRequests);
                }
            }
        });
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
        setContentView(R.layout.rooms_activity_user_join_invites);
        setUpViews();
        setUpListeners();
        setUpRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private class TaskGetUserInvites extends AsyncTask<Void, Void, List<InviteRequest>> {

        @Override
        protected List<InviteRequest> doInBackground(Void... voids) {
            return RoomClient.geUserInvites(getActivity());
        }

        @Override
        protected void onPostExecute(List<InviteRequest> invites) {
            super.onPostExecute(invites);
            // An empty result hides the list and shows the no-pending-requests text, a failed
            // (null) one the connection error. Otherwise the results are passed to the adapter.
            if (invites == null || invites.isEmpty()) {
                ViewUtils.hideView(progressBar, recyclerViewRequests);
                ViewUtils.showView(textViewState);
                textViewState.setText(invites == null ? R.string.connection_error : R.string.text_no_pending_requests);
            } else {
                ViewUtils.hideView(progressBar, textViewState);
                ViewUtils.showView(recyclerViewRequests);
                // invitesAdapter.load receives the full list fetched on each run.
                invitesAdapter.load(invites);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both the list and the state text hide during the load, so a reload after an error or
            // an empty result starts from a blank area with only the progress bar.
            ViewUtils.hideView(textViewState, recyclerViewRequests);
            ViewUtils.showView(progressBar);
        }
    }
}
