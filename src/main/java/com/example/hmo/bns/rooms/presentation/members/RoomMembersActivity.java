/*
 * Lists a room's members with a search field, paging on scroll and pull-to-refresh, and offers
 * toolbar actions to delete or edit the room. A refresh first fetches the room, and only if that
 * succeeds does it run a member search for the current query. Each search or load-more result adds
 * its member ids to lastLoadedMembersIds, a comma-joined string sent with the next load-more
 * request, while a new search resets that string and replaces the list. latestQuery is shared by
 * all tasks, and a result whose keyword no longer matches it is dropped. loadingMore keeps a
 * single load-more running at a time.
 */
package com.example.hmo.bns.rooms.presentation.members;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.rooms.presentation.manager.group.DialogueDeleteRoomFragment;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

/**
 * Presents room members with search, and lets the room be deleted or updated
 */
public class RoomMembersActivity extends AppCompatActivity {

    /**
     * Intent extra key for the room id, also used to hand the id to RoomUpdateActivity.
     */
    private static final String KEY_ROOM_ID = "Room ID";

    private int roomId;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View layoutState;
    private TextView textViewState;
    private RoomSearchMembersAdapter adapter;
    private TextInputEditText editTextSearch;
    private SwipeRefreshLayout swipe;
    /**
     * Trimmed text of the search field; it starts empty, so the first load searches with an empty
     * keyword.
     */
    private String latestQuery = "";
    /**
     * Comma-joined ids of the members loaded for the current query, such as 3,5,8; emptied by load
     * and by each TaskGetMembers constructor.
     */
    private StringBuilder lastLoadedMembersIds = new StringBuilder();
    /**
     * True while a load-more page is on its way, so a second one does not ask for the same page.
     */
    private boolean loadingMore = false;

    /**
     * Static entry point with the parameters of a TextWatcher callback; the text is the only
     * argument searchMembers uses.
     */
    public static void onSearchTextChanged(RoomMembersActivity roomMembersActivity, CharSequence s, int start, int before, int newCount) {
        roomMembersActivity.searchMembers(s, start, before, newCount);
    }

    private void searchMembers(CharSequence s, int start, int before, int newCount) {
        // Every text change starts its own search task, and onPostExecute filters out stale ones
        // by comparing their keyword with this value.
        latestQuery = s.toString().trim();
        new TaskGetMembers(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Activity getActivity() {
        return this;
    }

    private void load() {
        // Cleared before the room is fetched, so a refresh starts paging from scratch.
        lastLoadedMembersIds = new StringBuilder();
        // Uses plain execute, which runs on AsyncTask's serial executor, unlike the member tasks,
        // which go to the thread pool.
        new TaskGetRoomData().execute(roomId);
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Toolbar menu actions
        toolbar.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            // Delete opens a confirmation dialog fragment for this room id, and update opens the
            // edit screen with the id under the same key; returning true marks the item as
            // handled, and any other item returns false.
            if (menuItem.getItemId() == R.id.action_delete_room) {
                DialogueDeleteRoomFragment
                        .newInstance(roomId)
                        .show(getSupportFragmentManager(), "DialogueDeleteRoomFragment");
                return true;
            } else if (id == R.id.action_update_room) {
                Intent intent = new Intent(this, RoomUpdateActivity.class);
                intent.putExtra(KEY_ROOM_ID, roomId);
                startActivity(intent);
                return true;
            }
            return false;
        });

        // Retrieve room members
        swipe.setOnRefreshListener(() -> {
            load();
            // The swipe spinner stops at once; the member search shows its own progress bar later,
            // through TaskGetMembers.onPreExecute.
            swipe.setRefreshing(false);
        });

        // Search members
        editTextSearch.addTextChangedListener(new RoomSearchTextWatcher(this));
    }

    private void setViews() {
        toolbar = findViewById(R.id.toolbarRoomManager);
        recyclerView = findViewById(R.id.recyclerViewMembers);
        progressBar = findViewById(R.id.progressBarMembers);
        layoutState = findViewById(R.id.layoutState);
        textViewState = findViewById(R.id.textViewState);
        editTextSearch = findViewById(R.id.editTextSearchFriends);
        swipe = findViewById(R.id.swipe);
    }

    private void setupRecyclerView() {
        adapter = new RoomSearchMembersAdapter(roomId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // load more
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // Example: with 20 rows, a load-more starts only when scrolling settles
                        // with row 19 visible and no load-more is running. On an empty list,
                        // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1), which
                        // also equals 0 - 1.
                        if (!loadingMore && lastVisibleItemPosition == adapter.getItemCount() - 1) {
                            // Set before the task starts and cleared only in its onPostExecute, so
                            // further idle scrolls at the bottom are ignored until the page
                            // arrives.
                            loadingMore = true;
                            new TaskGetMembersLoadMore(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_members);
        // Retrieve room id
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);

        // The views must be found before the listeners and the adapter are set up, and all three
        // come before load, whose tasks use them.
        setViews();
        setListeners();
        setupRecyclerView();

        load();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    private class TaskGetRoomData extends AsyncTask<Integer, Void, Group> {

        @Override
        protected Group doInBackground(Integer... ints) {
            return RoomClient.getRoomById(ints[0]);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            // A null group stops the chain: no member search runs, and the screen is left as it
            // was.
            if (group != null) {
                // Searches with the current query, so a refresh keeps the user's filter.
                new TaskGetMembers(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class TaskGetMembers extends AsyncTask<Void, Void, List<User>> {
        private final String keyword;

        private TaskGetMembers(String latestQuery) {
            // Runs on the main thread when the task is created, so the id string is empty before
            // this search's results are added to it.
            lastLoadedMembersIds = new StringBuilder();
            this.keyword = latestQuery;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            // An empty id string goes as the last argument, where a load-more sends the ids
            // already shown.
            return RoomClient.searchRoomMembers(
                    getActivity(),
                    roomId,
                    keyword,
                    "");
        }

        @Override
        protected void onPostExecute(List<User> list) {
            super.onPostExecute(list);
            // An older search finishing after a newer one is dropped.
            if (!keyword.equals(latestQuery)) {
                return;
            }
            ViewUtils.hideView(progressBar);
            if (list == null) {
                ViewUtils.hideView(recyclerView);
                ViewUtils.showView(layoutState);
                textViewState.setText(getString(R.string.connection_error));
            } else {
                if (!list.isEmpty()) {
                    ViewUtils.hideView(layoutState);
                    ViewUtils.showView(recyclerView);
                    // Example: members with ids 3, 5 and 8 give 3,5,8, and a leading comma is
                    // added only when ids are already stored.
                    StringBuilder ids = new StringBuilder();
                    for (int j = 0; j < list.size(); j++) {
                        ids.append(list.get(j).getId());
                        if (j < list.size() - 1) ids.append(",");
                    }

                    if (!lastLoadedMembersIds.toString().isEmpty() && !list.isEmpty())
                        lastLoadedMembersIds.append(",");

                    lastLoadedMembersIds.append(ids);
                    // Replaces the adapter's rows with this result, while load-more appends to
                    // them.
                    adapter.load(list);
                } else {
                    ViewUtils.hideView(recyclerView);
                    ViewUtils.showView(layoutState);
                    textViewState.setText(getString(R.string.no_result));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list and the state message are both hidden while the search runs, so the old
            // rows are not shown under a new query.
            ViewUtils.hideView(recyclerView, layoutState);
            ViewUtils.showView(progressBar);
        }
    }

    private class TaskGetMembersLoadMore extends AsyncTask<Void, Void, List<User>> {
        private final String keyword;

        private TaskGetMembersLoadMore(String latestQuery) {
            this.keyword = latestQuery;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            // The id string is read on the worker thread when the task runs, not when the task is
            // created.
            return RoomClient.searchRoomMembers(
                    getActivity(),
                    roomId,
                    keyword,
                    lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> list) {
            super.onPostExecute(list);
            // Cleared for every outcome, so after a failure the next idle scroll at the bottom can
            // try again.
            loadingMore = false;
            ViewUtils.hideView(progressBar, layoutState);
            // A page of a query the user has since changed is dropped.
            if (list != null && !list.isEmpty() && keyword.equals(latestQuery)) {
                StringBuilder ids = new StringBuilder();
                for (int j = 0; j < list.size(); j++) {
                    ids.append(list.get(j).getId());
                    if (j < list.size() - 1) ids.append(",");
                }

                if (!lastLoadedMembersIds.toString().isEmpty() && !list.isEmpty())
                    lastLoadedMembersIds.append(",");

                // Example: after 3,5,8, a page with ids 11 and 12 makes the string 3,5,8,11,12.
                lastLoadedMembersIds.append(ids);
                // Adds the page after the current rows; a null or empty page leaves both the list
                // and the id string unchanged.
                adapter.append(list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
