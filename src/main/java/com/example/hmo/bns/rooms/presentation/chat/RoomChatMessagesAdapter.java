/*
 * Backs the chat RecyclerView with one GroupMessage list, using one of two row layouts depending
 * on whether the sender is the current user. A trailing typing row exists exactly while typers is
 * non-null. loadAll replaces the list, append and push add deduplicated pages at either end, and
 * the send and delete tasks change the list on the main thread in onPostExecute. A counter of
 * running sends tells the listener when the first one starts and when the last one ends.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupChatTyper;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MessageType;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a room's chat, oldest first, and a last "is typing" row while others type.
 * Sending goes through createMessage: the message shows at once (id -1) and is replaced by the
 * stored one. A long press offers reply, copy and delete (own messages, or any for the admin).
 */
public class RoomChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * MINE and OTHER choose the layout of a message row; TYPING marks the extra last row.
     */
    private static final int MINE = 0, OTHER = 1, TYPING = 2;

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final int roomId, textSize;
    /**
     * Lets the menu offer delete on any message, not only on the user's own.
     */
    private final boolean isAdmin;
    /**
     * Compared as a string with each message's user id; it falls back to an empty string when
     * User.getUser returns null.
     */
    private final String currentUserId;
    private final List<GroupMessage> messages = new ArrayList<>();
    /**
     * Null while no typing row is shown; when non-null, one row is added after the last message.
     */
    private List<GroupChatTyper> typers;
    private OnActionListener onActionListener;
    /**
     * Number of sends still running; only its changes from 0 to 1 and from 1 to 0 reach the
     * listener.
     */
    private int actionsRunning = 0;

    public interface OnActionListener {
        void onActionStart();

        void onActionDone();

        void onActionReplay(GroupMessage message);

        void onActionScrollTo(GroupMessage message);
    }

    public RoomChatMessagesAdapter(Activity activity, RecyclerView recyclerView, int roomId, int textSize, boolean isAdmin) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.roomId = roomId;
        this.textSize = textSize;
        this.isAdmin = isAdmin;
        User user = User.getUser(activity, false);
        this.currentUserId = user == null ? "" : user.getId();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public List<GroupMessage> getMessages() {
        return messages;
    }

    public GroupMessage getLastMessage() {
        // Null for an empty chat.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The message's position, or -1 when it is not loaded. */
    public int getMessagePositionInAdapter(int id) {
        // A linear scan by id; append and push call it for each incoming message to skip ones
        // already shown.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == id) return i;
        }
        return -1;
    }

    public void loadAll(List<GroupMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** Newer messages, at the bottom. */
    public void append(List<GroupMessage> list) {
        // Messages already present by id are skipped, so the notified range counts only new ones.
        // For example, with 30 shown and a page of 10 of which 3 are known, 7 rows are notified
        // starting at position 30.
        int start = messages.size();
        for (GroupMessage m : list) {
            if (getMessagePositionInAdapter(m.getId()) < 0) messages.add(m);
        }
        notifyItemRangeInserted(start, messages.size() - start);
    }

    /** Older messages, at the top. */
    public void push(List<GroupMessage> list) {
        // New messages are collected first so they keep their order when inserted together at
        // index 0. For example, 4 new older messages become positions 0 to 3, and every existing
        // row shifts down by 4.
        List<GroupMessage> older = new ArrayList<>();
        for (GroupMessage m : list) {
            if (getMessagePositionInAdapter(m.getId()) < 0) older.add(m);
        }
        messages.addAll(0, older);
        notifyItemRangeInserted(0, older.size());
    }

    public void deleteMessageLocalById(Integer id) {
        // An id that is not loaded is ignored.
        int position = getMessagePositionInAdapter(id);
        if (position >= 0) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    public boolean isTypingShowing() {
        return typers != null;
    }

    public void showIsTyping(List<GroupChatTyper> typers) {
        this.typers = typers;
        // The typing row always sits at messages.size(), one past the last message.
        notifyItemInserted(messages.size());
    }

    public void updateIsTyping(List<GroupChatTyper> typers) {
        this.typers = typers;
        // Rebinds the existing typing row so it shows the new names.
        notifyItemChanged(messages.size());
    }

    public void removeIsTyping() {
        // The guard stops a second call from reporting the removal of a row that no longer exists.
        if (typers != null) {
            typers = null;
            notifyItemRemoved(messages.size());
        }
    }

    /** Shows the message at once and stores it on the server; polling pauses meanwhile. */
    public void createMessage(GroupMessage message) {
        // Counted before the task starts, so onActionStart fires before any result can arrive.
        actionStart();
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        // Uses getItemCount, so a shown typing row is included and the bottom stays in view.
        recyclerView.scrollToPosition(getItemCount() - 1);
        // The thread pool lets several sends run at once instead of queuing on AsyncTask's serial
        // default.
        new TaskSendMessage(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void actionStart() {
        // Post-increment: fires only when the count was 0 before this action.
        if (actionsRunning++ == 0 && onActionListener != null) onActionListener.onActionStart();
    }

    private void actionDone() {
        // Pre-decrement: fires only when this was the last running action.
        if (--actionsRunning == 0 && onActionListener != null) onActionListener.onActionDone();
    }

    private boolean isMine(GroupMessage message) {
        // The message's user id is turned into a string to match currentUserId.
        return String.valueOf(message.getIdUser()).equals(currentUserId);
    }

    private static boolean isMedia(GroupMessage message) {
        return message.getMessageType() == MessageType.PHOTO || message.getMessageType() == MessageType.REPLAY_PHOTO;
    }

    @Override
    public int getItemCount() {
        return messages.size() + (typers != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the messages is the typing row.
        if (position >= messages.size()) return TYPING;
        return isMine(messages.get(position)) ? MINE : OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPING) {
            // The typing row needs no holder fields, but ViewHolder is abstract, so an empty
            // anonymous subclass is used.
            return new RecyclerView.ViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_typing_img)) {
            };
        }
        return new MessageHolder(Utils.getView(parent, viewType == MINE
                ? R.layout.item_room_chat_user_msg_middle : R.layout.item_room_chat_member_msg_middle_first));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).bind(messages.get(position));
        } else {
            // Joins the names of typers that have a user with ", ". For example, three typers, one
            // without a user, give two names with one comma between them.
            StringBuilder names = new StringBuilder();
            for (GroupChatTyper typer : typers) {
                if (typer.getUser() == null) continue;
                if (names.length() > 0) names.append(", ");
                names.append(typer.getUser().getName());
            }
            ((TextView) holder.itemView.findViewById(R.id.textViewTyping))
                    .setText(activity.getString(R.string.text_room_is_typing, names));
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        private final TextView textViewMessage, textViewReplay, textViewTime, textViewUserName;
        private final ImageView imageViewMedia, imageViewUser;
        private final View layoutReplay;

        MessageHolder(@NonNull View itemView) {
            super(itemView);
            textViewMessage = itemView.findViewById(R.id.textViewMessage);
            textViewReplay = itemView.findViewById(R.id.textViewReplay);
            textViewTime = itemView.findViewById(R.id.textViewTime);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewMedia = itemView.findViewById(R.id.imageViewMedia);
            imageViewUser = itemView.findViewById(R.id.imageViewUserImg);
            layoutReplay = itemView.findViewById(R.id.layoutReplay);
        }

        void bind(GroupMessage message) {
            Context context = itemView.getContext();
            // Half alpha marks a message that is shown but not yet stored (id -1).
            itemView.setAlpha(message.getId() == -1 ? 0.5f : 1f);
            // Each branch shows one view and hides the other, because a recycled holder may still
            // carry the previous message's state.
            if (isMedia(message)) {
                ViewUtils.hideView(textViewMessage);
                ViewUtils.showView(imageViewMedia);
                Glide.with(context).load(message.getMediaMessage()).into(imageViewMedia);
            } else {
                ViewUtils.hideView(imageViewMedia);
                ViewUtils.showView(textViewMessage);
                textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textViewMessage.setText(message.getTextMessage());
            }
            GroupMessage replay = message.getReplay();
            if (replay == null) {
                ViewUtils.hideView(layoutReplay);
            } else {
                ViewUtils.showView(layoutReplay);
                // Reply preview: the sender's name (empty if unknown), then either the text or a
                // fixed emoji string for a media reply.
                textViewReplay.setText(String.format("%s: %s", replay.getUser() == null ? "" : replay.getUser().getName(),
                        isMedia(replay) ? "\uD83D\uDCF7" : replay.getTextMessage()));
                layoutReplay.setOnClickListener(v -> {
                    if (onActionListener != null) onActionListener.onActionScrollTo(replay);
                });
            }
            textViewTime.setText(TimeUtils.ago(message.getTime(), context, true));
            // Skipped when the layout has no name view or the message carries no user.
            if (textViewUserName != null && message.getUser() != null) {
                textViewUserName.setText(message.getUser().getName());
                Glide.with(context).load(message.getUser().getPhoto()).circleCrop()
                        .placeholder(R.drawable.ic_pic_placeholder).into(imageViewUser);
            }
            itemView.setOnLongClickListener(v -> {
                // Returns true even for an unsent message, so the long press is consumed without
                // opening a menu.
                if (message.getId() != -1) showMenu(message);
                return true;
            });
        }
    }

    private void showMenu(GroupMessage message) {
        List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.text_room_reply));
        // The items are added conditionally, so the click handler matches by label text; which
        // only indexes this built list.
        if (!isMedia(message)) items.add(activity.getString(R.string.text_room_copy));
        if (isAdmin || isMine(message)) items.add(activity.getString(R.string.text_delete));
        new AlertDialog.Builder(activity).setItems(items.toArray(new String[0]), (dialog, which) -> {
            String item = items.get(which);
            if (item.equals(activity.getString(R.string.text_room_reply))) {
                if (onActionListener != null) onActionListener.onActionReplay(message);
            } else if (item.equals(activity.getString(R.string.text_room_copy))) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getTextMessage()));
            } else {
                new TaskDeleteMessage(message.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).show();
    }

    private class TaskSendMessage extends AsyncTask<Void, Void, GroupMessage> {
        private final GroupMessage message;

        TaskSendMessage(GroupMessage message) {
            this.message = message;
        }

        @Override
        protected GroupMessage doInBackground(Void... voids) {
            return RoomClient.sendMessage(activity, roomId, message);
        }

        @Override
        protected void onPostExecute(GroupMessage sent) {
            // Looks the message up again because the list may have shifted while the send ran; if
            // it is gone, only the counter changes.
            int position = messages.indexOf(message);
            if (position >= 0) {
                // A failed send removes the pending row and shows a connection error.
                if (sent == null) {
                    messages.remove(position);
                    notifyItemRemoved(position);
                    Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    // On success the server's copy takes the row, with its stored id, so long
                    // press and swipe become available.
                    messages.set(position, sent);
                    notifyItemChanged(position);
                }
            }
            // Runs on every path, so the running count returns to zero.
            actionDone();
        }
    }

    private class TaskDeleteMessage extends AsyncTask<Void, Void, Boolean> {
        private final int id;

        TaskDeleteMessage(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return RoomClient.deleteMessage(activity, roomId, id);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // TRUE.equals treats a null result as a failure.
            if (Boolean.TRUE.equals(deleted)) {
                deleteMessageLocalById(id);
            } else {
                Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
