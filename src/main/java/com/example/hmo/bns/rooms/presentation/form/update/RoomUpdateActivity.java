/*
 * Loads one room by the id from the intent, fills the name field and the public/private choice,
 * and on save sends the trimmed name and chosen mode to the server. Two AsyncTasks on the thread
 * pool do the work. TaskGetRoomData keeps the save button disabled until the room has arrived.
 * TaskUpdateRoom disables it while the request runs and closes the screen once the server returns
 * the updated room.
 */
package com.example.hmo.bns.rooms.presentation.form.update;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.util.ViewUtils;

/**
 * The admin edits the room's name and whether it is public or private; saved on the server.
 */
public class RoomUpdateActivity extends MyAppCompatActivity {
    private static final String KEY_ROOM_ID = "Room ID";
    private int roomId;
    private EditText editTextRoomName;
    private RadioGroup radioGroupRoomMode;
    private Button buttonSave;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_edit);
        // -1 when the intent lacks the extra; the load still runs with that id.
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        Toolbar toolbar = findViewById(R.id.toolbarRoomUpdate);
        editTextRoomName = findViewById(R.id.editTextRoomName);
        radioGroupRoomMode = findViewById(R.id.radioGroupRoomMode);
        buttonSave = findViewById(R.id.buttonSave);
        progressBar = findViewById(R.id.progressBar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        buttonSave.setOnClickListener(v -> {
            // Trimmed before the check, so a name of only spaces counts as empty: the field shows
            // the error and nothing is sent.
            String title = editTextRoomName.getText().toString().trim();
            if (title.isEmpty()) {
                editTextRoomName.setError(getString(R.string.text_room_error_edit));
            } else {
                // Only the private button's id gives PRIVATE; the public button, or no selection
                // at all, saves PUBLIC.
                GroupStatus status = radioGroupRoomMode.getCheckedRadioButtonId() == R.id.radioButtonPrivate
                        ? GroupStatus.PRIVATE : GroupStatus.PUBLIC;
                new TaskUpdateRoom(title, status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Started after every view field is assigned, because executeOnExecutor runs onPreExecute
        // at once on this thread, and onPreExecute touches buttonSave and progressBar.
        new TaskGetRoomData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskGetRoomData extends AsyncTask<Void, Void, Group> {
        @Override
        protected void onPreExecute() {
            // Save stays off until the room arrives, so a save can never send an unfilled form
            // over the room's real data.
            buttonSave.setEnabled(false);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected Group doInBackground(Void... voids) {
            return RoomClient.getRoomById(roomId);
        }

        @Override
        protected void onPostExecute(Group group) {
            ViewUtils.hideView(progressBar);
            // On failure the button stays disabled, so the admin can only go back.
            if (group == null) {
                Toast.makeText(RoomUpdateActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                return;
            }
            buttonSave.setEnabled(true);
            editTextRoomName.setText(group.getTitle());
            // Any status other than PRIVATE selects the public button.
            radioGroupRoomMode.check(group.getGroupStatus() == GroupStatus.PRIVATE ? R.id.radioButtonPrivate : R.id.radioButtonPublic);
        }
    }

    private class TaskUpdateRoom extends AsyncTask<Void, Void, Group> {
        private final String title;
        private final GroupStatus status;

        TaskUpdateRoom(String title, GroupStatus status) {
            this.title = title;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            buttonSave.setEnabled(false);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected Group doInBackground(Void... voids) {
            // A null group is the failure signal that onPostExecute reads.
            return RoomClient.updateRoom(RoomUpdateActivity.this, roomId, title, status);
        }

        @Override
        protected void onPostExecute(Group group) {
            ViewUtils.hideView(progressBar);
            // Re-enabled in both outcomes so that a failed save can be retried.
            buttonSave.setEnabled(true);
            if (group == null) {
                Toast.makeText(RoomUpdateActivity.this, R.string.text_room_error_edit, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RoomUpdateActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();
                // Closes only after a successful save, returning to the previous screen.
                finish();
            }
        }
    }
}
