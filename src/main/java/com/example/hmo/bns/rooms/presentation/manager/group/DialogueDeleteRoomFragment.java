/*
 * Confirmation dialog for deleting one room. newInstance keeps the id in the arguments bundle, so
 * it survives the fragment being recreated. Delete starts TaskDeleteRoom, which swaps the buttons
 * for a progress bar and calls RoomClient.deleteRoom off the main thread. On success it opens the
 * rooms home, finishes the host activity and closes the dialog; on failure it brings the buttons
 * back and shows a connection error toast.
 */
package com.example.hmo.bns.rooms.presentation.manager.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.util.ViewUtils;

/**
 * Asks the admin to confirm, deletes the room on the server, then goes back to the rooms home.
 */
public class DialogueDeleteRoomFragment extends DialogFragment {
    private static final String KEY_ROOM_ID = "Room ID";
    private View viewButtons, progressBar;

    public static DialogueDeleteRoomFragment newInstance(int roomId) {
        DialogueDeleteRoomFragment fragment = new DialogueDeleteRoomFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rooms_fragment_dialogue_delete_room, container, false);
        viewButtons = view.findViewById(R.id.viewButtons);
        progressBar = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.buttonDelete).setOnClickListener(v ->
                new TaskDeleteRoom(requireArguments().getInt(KEY_ROOM_ID, -1)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        return view;
    }

    private class TaskDeleteRoom extends AsyncTask<Void, Void, Boolean> {
        private final int roomId;

        TaskDeleteRoom(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            // Hiding the buttons also keeps Delete from being tapped again while the request runs.
            ViewUtils.hideView(viewButtons);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return RoomClient.deleteRoom(getActivity(), roomId);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // If the fragment has left its activity by the time the result arrives, nothing on
            // screen is touched, because the toast, startActivity and finish all need the
            // activity.
            if (getActivity() == null) return;
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(viewButtons);
            // Boolean.TRUE.equals treats a null result as a failure.
            if (Boolean.TRUE.equals(deleted)) {
                Intent intent = new Intent(getActivity(), ManageGroupsActivity.class);
                // CLEAR_TOP removes the screens above an existing rooms home, so Back cannot
                // return to the deleted room.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The host is finished too, which removes it even when the rooms home is not below
                // it in the stack.
                getActivity().finish();
                dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
