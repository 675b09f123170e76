/*
 * Shows the friends the current user can invite to one room, with search and paging. On each
 * resume the room is fetched by the id from the intent. Once it arrives, its title goes on the
 * toolbar and a first-page search starts with the last typed query. Each change to the search
 * field starts another first-page search, and scrolling to the end of the list asks for the next
 * page of the same query. Both kinds of search share lastLoadedIds, the comma-separated ids
 * already shown; a first-page search resets it and each accepted page extends it, while
 * lastSearchedQuery lets late results of an outdated query be dropped.
 */
package com.example.hmo.bns.rooms.presentation.manager.invites;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class InviteFriendsActivity extends AppCompatActivity {

    /**
     * Room whose friends are listed; -1 when the intent has no "Room ID" extra, and that value is
     * still passed to the adapter and to RoomClient.
     */
    private int roomId;
    private static final String KEY_ROOM_ID = "Room ID";
    private Toolbar toolbar;
    private UserFriendsInviteAdapter adapterFriendsInvites;
    private RecyclerView recyclerViewInvites;
    private TextView textViewStateFriendsInvites;
    private ProgressBar progressBarFriendsInvites;

    private TextInputEditText editTextSearchFriends;
    private View layoutState;
    /**
     * Trimmed text of the latest search. Results whose keyword differs from it are ignored, and
     * both the room reload and load-more reuse it so they stay on the current query.
     */
    private String lastSearchedQuery = "";
    /**
     * Comma-separated ids of users already listed for the current query, sent with each search
     * request as its last argument; emptied whenever a first-page search task is created.
     */
    private StringBuilder lastLoadedIds = new StringBuilder();
    // True while a load-more page is on its way, so a second one does not ask for the same page.
    private boolean loadingMore = false;
    private TextView textViewState;
    private SwipeRefreshLayout swipe;


    /**
     * Gives the inner tasks this activity as the Context for their RoomClient calls.
     */
    public Activity getActivity() {
        return InviteFriendsActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_invite_friends);
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        setViews();
        setListeners();
        setupRecyclerViewInvites();
        // The spinner is hidden only once a first-page search result is shown.
        ViewUtils.showView(progressBarFriendsInvites);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume re-reads the room and rebuilds the list from its first page
        // each time the screen comes back.
        load();
    }

    /**
     * Called on every keystroke; the other TextWatcher arguments are not used. Trimming makes "ann
     * " and "ann" the same query, and recording it before the task starts lets results of earlier
     * keystrokes be discarded.
     */
    private void searchFriends(CharSequence s, int start, int before, int count) {
        String query = s.toString().trim();
        lastSearchedQuery = query;
        new TaskSearchUserFriendsInvites(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void load() {
        // Runs on AsyncTask's default serial executor, unlike the searches, which go to the thread
        // pool.
        new TaskGetRoomData().execute(roomId);
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        // The refresh indicator is stopped at once rather than when the reload finishes.
        swipe.setOnRefreshListener(() -> {
            load();
            swipe.setRefreshing(false);
        });

        editTextSearchFriends.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchFriends(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setViews() {
        toolbar = findViewById(R.id.toolbarRoomManager);
        recyclerViewInvites = findViewById(R.id.recyclerViewInvites);
        textViewStateFriendsInvites = findViewById(R.id.textViewState);
        progressBarFriendsInvites = findViewById(R.id.progressBar);
        editTextSearchFriends = findViewById(R.id.editTextSearchFriends);
        layoutState = findViewById(R.id.layoutState);
        swipe = findViewById(R.id.swipe);
    }

    private void setupRecyclerViewInvites() {
        // The adapter needs the room id to build the invite requests of each row.
        adapterFriendsInvites = new UserFriendsInviteAdapter(this, roomId);
        recyclerViewInvites.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewInvites.setAdapter(adapterFriendsInvites);

        recyclerViewInvites.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Fires when scrolling stops with the last row of a non-empty list visible and
                    // no other page on its way.
                    if (!loadingMore && adapterFriendsInvites.getItemCount() > 0 && layoutManager != null
                            && layoutManager.findLastVisibleItemPosition() == adapterFriendsInvites.getItemCount() - 1) {
                        // Set before the task starts so further idle events at the bottom are
                        // ignored until its onPostExecute clears the flag.
                        loadingMore = true;
                        new TaskSearchUserFriendsInvitesLoadMore(lastSearchedQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    private class TaskSearchUserFriendsInvitesLoadMore extends AsyncTask<Void, Void, List<RoomFriendInvite>> {

        private final String keyword;

        public TaskSearchUserFriendsInvitesLoadMore(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected List<RoomFriendInvite> doInBackground(Void... voids) {
            // Same call as the first-page search, made with the cursor that earlier pages have
            // filled.
            return RoomClient.searchUserFriendsInvites(
                    getActivity(), roomId, keyword, lastLoadedIds.toString());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<RoomFriendInvite> users) {
            super.onPostExecute(users);
            // Cleared whatever the result, including a failed or empty page, so a later scroll can
            // try again.
            loadingMore = false;

            // A page of a query the user has since changed is dropped.
            if (users != null && !users.isEmpty() && keyword.equals(lastSearchedQuery)) {

                // Joins this page's ids with commas, e.g. users 4 and 7 give "4,7".
                StringBuilder lastIds = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    lastIds.append(users.get(i).getUser().getId());
                    if (i < users.size() - 1) {
                        lastIds.append(",");
                    }
                }
                // A comma goes between old and new ids only when some were already stored: with
                // "4,7" and a new page holding 9 the cursor becomes "4,7,9", while an empty cursor
                // just becomes "9".
                if (!lastLoadedIds.toString().isEmpty() && !users.isEmpty()) {
                    lastLoadedIds.append(",");
                }
                lastLoadedIds.append(lastIds);
                // Adds the rows after the existing ones instead of replacing the list.
                adapterFriendsInvites.append(users);
            }
        }
    }

    /**
     * Fetches the room by id; only a non-null room leads on to the friend search, so a failed
     * lookup leaves the screen as it was.
     */
    private class TaskGetRoomData extends AsyncTask<Integer, Void, Group> {
        @Override
        protected Group doInBackground(Integer... integers) {
            return RoomClient.getRoomById(integers[0]);
        }

        @Override
        protected void onPostExecute(Group room) {
            super.onPostExecute(room);

            if (room != null) {
                toolbar.setTitle(getString(R.string.pl_invite_friends_title, room.getTitle()));
                // Searches with the last query, so a reload keeps whatever the user had typed.
                new TaskSearchUserFriendsInvites(lastSearchedQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class TaskSearchUserFriendsInvites extends AsyncTask<Void, Void, List<RoomFriendInvite>> {

        private final String keyword;

        public TaskSearchUserFriendsInvites(String keyword) {
            // Resetting here, on the UI thread when the task is created, makes the request start
            // from the first page and drops the cursor of any earlier query.
            lastLoadedIds = new StringBuilder();
            this.keyword = keyword;
        }

        @Override
        protected List<RoomFriendInvite> doInBackground(Void... voids) {
            return RoomClient.searchUserFriendsInvites(getActivity(), roomId, keyword, lastLoadedIds.toString());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<RoomFriendInvite> users) {
            super.onPostExecute(users);
            // An older search finishing after a newer one is dropped.
            if (!keyword.equals(lastSearchedQuery)) {
                return;
            }

            // An empty first page shows the state text instead of the list, a failed (null) one
            // the connection error.
            if (users == null || users.isEmpty()) {
                ViewUtils.hideView(recyclerViewInvites, progressBarFriendsInvites);
                ViewUtils.showView(textViewStateFriendsInvites);
                textViewStateFriendsInvites.setText(users == null ? R.string.connection_error : R.string.text_no_friend_to_invite);
            } else {
                ViewUtils.hideView(textViewStateFriendsInvites, progressBarFriendsInvites);
                ViewUtils.showView(recyclerViewInvites);

                // Builds the cursor the same way as load-more, so the next scroll continues after
                // this page.
                StringBuilder lastIds = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    lastIds.append(users.get(i).getUser().getId());
                    if (i < users.size() - 1) {
                        lastIds.append(",");
                    }
                }
                if (!lastLoadedIds.toString().isEmpty() && !users.isEmpty()) {
                    lastLoadedIds.append(",");
                }
                lastLoadedIds.append(lastIds);
                // Replaces the whole list, unlike append in load-more.
                adapterFriendsInvites.load(users);
            }
        }
    }
}
