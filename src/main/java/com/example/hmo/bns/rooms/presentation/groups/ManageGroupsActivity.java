/*
 * Lists the user's rooms from RoomClient.getUserRooms and loads them again in onResume and on each
 * swipe. A null result shows a connection error, an empty one shows the no-room text, and anything
 * else goes to the adapter. A tap opens the admin chat when the room's admin equals the current
 * user's id and the member chat otherwise. The room id travels as an intent extra.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import android.content.Intent;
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
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteActivity;
import com.example.hmo.bns.rooms.presentation.manager.adapter.RoomsManageAdapter;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

/**
 * The rooms home: the rooms I run or joined, with their unread counts (reloaded on each return),
 * and the ways to the room search and to my pending invites.
 */
public class ManageGroupsActivity extends MyAppCompatActivity {
    /**
     * Extra name under which the tapped room's id is passed to the chat screen.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private RoomsManageAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewState;
    private String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_groups_manage);
        // Read once here; each tap compares it as text with the room's admin.
        currentUserId = User.getUser(this, true).getId();
        Toolbar toolbar = findViewById(R.id.toolbarManageRooms);
        recyclerView = findViewById(R.id.rvRooms);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        SwipeRefreshLayout swipe = findViewById(R.id.swipe);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        swipe.setOnRefreshListener(() -> {
            load();
            // The swipe spinner stops as soon as the load starts; from then on progressBar shows
            // the progress.
            swipe.setRefreshing(false);
        });
        findViewById(R.id.viewSearchRooms).setOnClickListener(v -> startActivity(new Intent(this, RoomsSearchActivity.class)));
        findViewById(R.id.viewInvites).setOnClickListener(v -> startActivity(new Intent(this, UserJoinInviteActivity.class)));
        adapter = new RoomsManageAdapter(room -> {
            // String.valueOf makes a numeric or null admin comparable with the id: a null admin
            // becomes "null" and opens the member chat, as does a null current id.
            Intent intent = new Intent(this, String.valueOf(room.getAdmin()).equals(currentUserId)
                    ? RoomChatActivity.class : RoomChatMemberActivity.class);
            intent.putExtra(KEY_ROOM_ID, room.getId());
            startActivity(intent);
        }, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here, and returning
        // from a chat refreshes the unread counts.
        load();
    }

    private void load() {
        // Each call starts a separate task, so a resume and a swipe can overlap, and the list
        // shows whichever result arrives last.
        new TaskGetUserRooms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskGetUserRooms extends AsyncTask<Void, Void, List<Group>> {
        @Override
        protected void onPreExecute() {
            ViewUtils.showView(progressBar);
        }

        @Override
        protected List<Group> doInBackground(Void... voids) {
            return RoomClient.getUserRooms(ManageGroupsActivity.this);
        }

        @Override
        protected void onPostExecute(List<Group> rooms) {
            ViewUtils.hideView(progressBar);
            if (rooms == null || rooms.isEmpty()) {
                ViewUtils.hideView(recyclerView);
                ViewUtils.showView(textViewState);
                // null from the client means the request failed; an empty list means the user has
                // no rooms.
                textViewState.setText(rooms == null ? R.string.connection_error : R.string.text_no_room_found);
            } else {
                ViewUtils.hideView(textViewState);
                ViewUtils.showView(recyclerView);
                adapter.load(rooms);
            }
        }
    }
}
