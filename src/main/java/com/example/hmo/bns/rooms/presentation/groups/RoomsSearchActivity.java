/*
 * Searches rooms by typed text and lists them in pages. Each text change, refresh or reload starts
 * TaskGetRooms, which clears oldRoomsIds, fetches a first page through RoomClient.searchRooms and
 * fills the adapter. Scrolling to the last item starts TaskGetRoomsLoadMore, which keeps
 * oldRoomsIds so the request skips rooms already shown, then appends the new page. Both tasks add
 * the ids of the rooms they list to oldRoomsIds, and loadingMore keeps to one load-more at a time.
 * Tapping a room opens the admin or member chat, or joins it through TaskJoinRoom.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Locale;

/**
 * Search screen for rooms. The list is paged by exclusion: every request carries the ids already
 * shown, which are held in oldRoomsIds.
 */
public class RoomsSearchActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the room id reaches both chat screens, both after a tap and
     * after joining a public room.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private RecyclerView recyclerView;
    private RoomsManagementAdapter adapter;
    private SwipeRefreshLayout swipeContent, swipeState;
    private ProgressBar progressBar;
    private View layoutState, reload;
    private Toolbar toolbar;
    private TextInputLayout textInputLayout;
    private TextView textViewState;
    /**
     * query holds the search text trimmed but in its typed case; first-page tasks send it
     * lower-cased and compare their keyword against it to spot stale results. currentUserId is set
     * in init and compared with each tapped room's admin.
     */
    private String query = "", currentUserId;
    // Comma-separated ids of the rooms already listed, sent along with each search request
    private StringBuilder oldRoomsIds = new StringBuilder();
    // True while a load-more page is on its way, so a second one does not ask for the same page.
    private boolean loadingMore = false;

    /**
     * Static hook with a text-change callback's parameters; searchRooms reads only the new text,
     * so start, before and count have no effect on the search.
     */
    public static void onQueryTextChanged(RoomsSearchActivity activity, CharSequence query, int start, int before, int count) {
        activity.searchRooms(query, start, before, count);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.rv);
        swipeContent = findViewById(R.id.swipeContent);
        swipeState = findViewById(R.id.swipeState);
        progressBar = findViewById(R.id.progressBar);
        layoutState = findViewById(R.id.layoutState);
        reload = findViewById(R.id.viewReload);
        toolbar = findViewById(R.id.toolbar);
        textInputLayout = findViewById(R.id.textInputLayoutSearch);
        textViewState = findViewById(R.id.textViewState);
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Must run before any tap on a room, since the click listener compares the room's admin with
     * currentUserId.
     */
    private void init() {
        oldRoomsIds = new StringBuilder();
        currentUserId = User.getUser(getActivity(), true).getId();
    }

    /**
     * Every text change starts its own search without cancelling older ones; onPostExecute drops
     * results whose keyword no longer matches query. E.g. typing "Ab" then "Abc" runs searches for
     * "ab" and "abc"; if "ab" returns last it is ignored.
     */
    private void searchRooms(CharSequence query, int start, int before, int count) {
        this.query = query.toString().trim();
        new TaskGetRooms(this.query.toLowerCase(Locale.ROOT)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reruns the first-page search for the current text; used on start, on both swipe refreshes,
     * on the reload view and after joining a public room.
     */
    private void load() {
        new TaskGetRooms(query.toLowerCase(Locale.ROOT)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setUpRecyclerView() {
        adapter = new RoomsManagementAdapter(this, (group, type) -> {
            Intent intent;
            // The room's admin opens the admin chat screen and a member the member screen; a room
            // the user is not in is joined first. The admin value is compared as a string with the
            // current user id.
            if (String.valueOf(group.getAdminGroup()).equals(currentUserId))
                intent = new Intent(this, RoomChatActivity.class);
            else if (type == RoomManageType.EXPLORE) {
                // Opening a chat is left to TaskJoinRoom, which opens one only for a public room
                // and only after the join call answers.
                new TaskJoinRoom(group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            } else
                intent = new Intent(this, RoomChatMemberActivity.class);
            intent.putExtra(KEY_ROOM_ID, group.getIdGroup());
            this.startActivity(intent);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checked only when scrolling stops, and only if the last adapter position is
                // visible, so more rooms are requested once the user reaches the end of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (!loadingMore && linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition()
                            == adapter.getItemCount() - 1) {
                        // Set before the task starts and cleared in its onPostExecute, so further
                        // idle events at the end are ignored until that page returns.
                        loadingMore = true;
                        new TaskGetRoomsLoadMore(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    private void setupListener() {
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The refresh spinner is turned off at once; TaskGetRooms shows progressBar instead and
        // hides both swipe layouts while it runs.
        swipeState.setOnRefreshListener(() -> {
            load();
            swipeState.setRefreshing(false);
        });
        swipeContent.setOnRefreshListener(() -> {
            load();
            swipeContent.setRefreshing(false);
        });
        reload.setOnClickListener(view -> load());
        textInputLayout.getEditText().addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_rooms_search);
        // Order matters: init sets currentUserId, and the views and adapter must exist before
        // load, because the task's onPreExecute and onPostExecute touch progressBar, the swipe
        // layouts and the adapter.
        init();
        findViews();
        setupListener();
        setUpRecyclerView();
        load();
    }

    /**
     * First-page search: the rooms it returns replace the list, and their ids become the whole of
     * oldRoomsIds.
     */
    private class TaskGetRooms extends AsyncTask<Void, Void, List<RoomManage>> {
        private final String keyword;

        private TaskGetRooms(String keyword) {
            // Clearing here, on the UI thread when the task is created, means the request carries
            // no excluded ids and paging restarts from the top.
            oldRoomsIds = new StringBuilder();
            this.keyword = keyword;
        }

        @Override
        protected List<RoomManage> doInBackground(Void... voids) {
            // The id list can end in a comma when the last result is of a type that adds no id; it
            // is trimmed so the request gets a plain list. E.g. "5,7," becomes "5,7".
            if (oldRoomsIds.length() > 1 && oldRoomsIds.charAt(oldRoomsIds.length() - 1) == ',')
                oldRoomsIds.deleteCharAt(oldRoomsIds.length() - 1);
            return RoomClient.searchRooms(getActivity(), keyword, oldRoomsIds.toString());
        }

        @Override
        protected void onPostExecute(List<RoomManage> roomManage) {
            super.onPostExecute(roomManage);
            // An older search finishing after a newer one is dropped, ids included.
            if (!keyword.equals(query.toLowerCase(Locale.ROOT))) {
                return;
            }
            ViewUtils.hideView(progressBar);
            // A null list means the request failed, an empty one that nothing matched; both swap
            // the list for the state layout with its message.
            if (roomManage == null) {
                ViewUtils.showView(swipeState, layoutState);
                ViewUtils.hideView(swipeContent, recyclerView);
                textViewState.setText(getString(R.string.connection_error));
            } else {
                if (!roomManage.isEmpty()) {
                    ViewUtils.showView(swipeContent, recyclerView);
                    ViewUtils.hideView(swipeState, layoutState);
                    // Only EXPLORE, MY and JOIN items add a room id. The comma check uses the
                    // position in the whole list, so items [MY 5, EXPLORE 7, another type] give
                    // "5,7,".
                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < roomManage.size(); i++) {
                        RoomManage item = roomManage.get(i);
                        if (item.getType() == RoomManageType.EXPLORE || item.getType() == RoomManageType.MY
                                || item.getType() == RoomManageType.JOIN) {
                            ids.append(item.getGroup().getIdGroup());
                            if (i < roomManage.size() - 1)
                                ids.append(",");
                        }
                    }
                    // A separator goes in only when both the old and the new ids are non-empty,
                    // e.g. "3,4" plus "5,7" gives "3,4,5,7".
                    if (!RoomsSearchActivity.this.oldRoomsIds.toString().isEmpty()
                            && !roomManage.isEmpty() && !ids.toString().isEmpty())
                        RoomsSearchActivity.this.oldRoomsIds.append(",");
                    RoomsSearchActivity.this.oldRoomsIds.append(ids);
                    // The first page goes through adapter.load, later pages through
                    // adapter.append.
                    adapter.load(roomManage);
                } else {
                    ViewUtils.showView(swipeState, layoutState);
                    ViewUtils.hideView(swipeContent, recyclerView);
                    textViewState.setText(getString(R.string.no_result));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both swipe layouts hide while loading; onPostExecute shows whichever fits the
            // result, unless the result is stale, in which case the newer search sets the views.
            ViewUtils.hideView(swipeContent, swipeState);
            ViewUtils.showView(progressBar);
        }
    }

    /**
     * Joins a room the user is not in: a public room takes the user at once, then its member chat
     * opens and the list is reloaded; a private room gets a join request for its admin.
     */
    private class TaskJoinRoom extends AsyncTask<Void, Void, RoomJoinResponse> {
        private final Group group;

        private TaskJoinRoom(Group group) {
            this.group = group;
        }

        @Override
        protected RoomJoinResponse doInBackground(Void... voids) {
            String privateKey = User.getUser(getActivity(), true).getPrivatekey();
            // Built from the room id, the room's admin and the current user's private key, read
            // here on the background thread.
            return RoomClient.createJoinRequest(new RoomJoinRequest(group.getIdGroup(), group.getAdminGroup(), privateKey, 0));
        }

        @Override
        protected void onPostExecute(RoomJoinResponse roomJoinResponse) {
            super.onPostExecute(roomJoinResponse);
            // A null response shows no message and opens nothing, so a failed join leaves the
            // screen as it was.
            if (roomJoinResponse != null) {
                if (group.getGroupStatus() == GroupStatus.PRIVATE) {
                    Toast.makeText(getActivity(), getString(R.string.label_toast_accept_private_invite, group.getTitle()), Toast.LENGTH_SHORT).show();
                } else {
                    // The list is fetched afresh from the first page for the current query before
                    // the member chat opens.
                    load();
                    Intent intent = new Intent(getActivity(), RoomChatMemberActivity.class);
                    intent.putExtra(KEY_ROOM_ID, group.getIdGroup());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Next-page search: it leaves oldRoomsIds in place so the request excludes every room already
     * listed, then appends what comes back.
     */
    private class TaskGetRoomsLoadMore extends AsyncTask<Void, Void, List<RoomManage>> {
        private final String keyword;

        private TaskGetRoomsLoadMore(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected List<RoomManage> doInBackground(Void... voids) {
            if (oldRoomsIds.length() > 1 && oldRoomsIds.charAt(oldRoomsIds.length() - 1) == ',')
                oldRoomsIds.deleteCharAt(oldRoomsIds.length() - 1);
            return RoomClient.searchRooms(getActivity(), keyword, oldRoomsIds.toString());
        }

        @Override
        protected void onPostExecute(List<RoomManage> roomManage) {
            super.onPostExecute(roomManage);
            // Cleared before the result is checked, so a failed or empty page still lets the next
            // idle scroll at the end try again; such pages change nothing on screen.
            loadingMore = false;
            if (roomManage != null && !roomManage.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < roomManage.size(); i++) {
                    RoomManage item = roomManage.get(i);
                    if (item.getType() == RoomManageType.EXPLORE || item.getType() == RoomManageType.MY
                            || item.getType() == RoomManageType.JOIN) {
                        ids.append(item.getGroup().getIdGroup());
                        if (i < roomManage.size() - 1)
                            ids.append(",");
                    }
                }
                if (!RoomsSearchActivity.this.oldRoomsIds.toString().isEmpty()
                        && !roomManage.isEmpty() && !ids.toString().isEmpty())
                    RoomsSearchActivity.this.oldRoomsIds.append(",");
                RoomsSearchActivity.this.oldRoomsIds.append(ids);
                adapter.append(roomManage);
            }
        }

        /**
         * No progress view is shown while further pages load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
