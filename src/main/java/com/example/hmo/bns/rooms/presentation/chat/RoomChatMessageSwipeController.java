/*
 * An ItemTouchHelper callback for the chat list that allows only a swipe to the right, and only on
 * rows holding a stored message. onSwiped redraws the row in place, vibrates, and passes the
 * position to the listener. No row is ever moved or removed here.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.util.ApplicationUtil;

/**
 * Swiping a chat message to the right replies to it: the row springs back and the listener gets
 * its position. The typing row and messages not yet stored can't be swiped.
 */
public class RoomChatMessageSwipeController extends ItemTouchHelper.Callback {
    private final Context context;
    private OnActionListener onActionListener;

    public interface OnActionListener {
        void onAction(int position);
    }

    public RoomChatMessageSwipeController(Context context) {
        this.context = context;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = viewHolder.getAdapterPosition();
        // A row qualifies only if the adapter is a RoomChatMessagesAdapter, the position lies
        // inside its messages, and the message id is not -1, which marks a message still being
        // sent. The typing row sits one past the end, so with 5 messages it is at position 5 and
        // fails the size test.
        boolean message = adapter instanceof RoomChatMessagesAdapter && position >= 0
                && position < ((RoomChatMessagesAdapter) adapter).getMessages().size()
                && ((RoomChatMessagesAdapter) adapter).getMessages().get(position).getId() != -1;
        return makeMovementFlags(0, message ? ItemTouchHelper.RIGHT : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Rebinding the swiped row brings it back into view instead of leaving it swiped off.
        if (viewHolder.getBindingAdapter() != null) viewHolder.getBindingAdapter().notifyItemChanged(position);
        ApplicationUtil.vibrate(context);
        // With no listener set, only the vibration happens.
        if (onActionListener != null) onActionListener.onAction(position);
    }
}
