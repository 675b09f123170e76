/*
 * Runs one chat room screen: it loads the room header, then the member bar and the message list,
 * sends text, link and media messages, and polls the server every 3 seconds while the screen is
 * visible. onCreate runs init, setupViews, setupListeners, setupRecyclerView and load in that
 * order, because the later steps use the views and ids the earlier ones set. load starts
 * TaskGetRoomData, whose success chains TaskGetRoomMembers and TaskGetRoomMessages, and the
 * messages result starts the polling timer. All member and message requests share two comma-joined
 * id strings that grow as pages arrive. Polling is gated by two flags: stopUpdates, and
 * isUpdateFinish, which is cleared while a poll is in flight.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

import static com.example.hmo.bns.util.ViewUtils.hideKeyBoard;
import static com.example.hmo.bns.util.ViewUtils.hideView;
import static com.example.hmo.bns.util.ViewUtils.showView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.model.BnEmoji;
import com.example.hmo.bns.rooms.model.EmojiType;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupChatRealTime;
import com.example.hmo.bns.rooms.model.GroupChatTyper;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MessageType;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatGifChooserAdapter;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMembersAdapter;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessageSwipeController;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessagesAdapter;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ApplicationUtil;
import com.example.hmo.bns.util.CustomLinkify;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each background call is an inner AsyncTask that reads and writes this activity's fields, so its
 * onPostExecute runs on the main thread against the current views and adapters.
 */
public class RoomChatActivity extends MyAppCompatActivity {

    /**
     * KEY_ROOM_ID is the Intent extra name used both to read this room's id and to pass it on to
     * the requests and invite screens.
     */
    private static final String KEY_ROOM_ID = "Room ID", TAG = "##RoomChatActivity";

    private RoomChatMembersAdapter adapterMembers;
    /**
     * Rebuilt on every tap of the GIF, emoji or sticker tab, so TaskGetEmojis and TaskSearchEmojis
     * fill whichever chooser adapter was created last.
     */
    private RoomChatGifChooserAdapter adapterChatGifChooserAdapter;
    /**
     * Holds the loaded messages; its last message is the cursor sent with each real-time poll and
     * the id saved as last seen.
     */
    private RoomChatMessagesAdapter adapterMessages;

    private ImageView imageViewGroupPic, imageViewBack, imageViewCloseBigEmojis,
            imageViewCloseStickers, imageViewCloseGifs, imageViewBigEmojis,
            imageViewStickers, imageViewGifs, imageViewEmojisChooser,
            imageViewLike, imageViewSend, lastMessageUserImage;

    private View viewChatMessageInput, viewGoToBottom, viewCloseReplay, viewReload, layoutToolbar, layoutState,
            layoutGifs, layoutStickers, layoutBigEmojis, layoutLastMessage,
            viewEmojisChooser, layoutParentEmojis, layoutRoomChatMembers, layoutRoomChatMassages,
            viewMessageReplay, viewInvite, viewNotification;

    private EditText inputEditTextChatMassage;

    private RecyclerView recyclerViewUsers, recyclerViewChat, rvChatMessageGifs,
            rvChatMessageBigEmojis, rvChatMessageStickers;

    private TextInputEditText editTextGifsSearch;
    private TextView textViewPendingRequests, textViewStatusGifs, lastMessageUserText,
            textViewGroupName, textViewGroupInfo;
    private ProgressBar progressBarChat, progressBarChatEmojis, progressBarChatStickers, progressBarChatMessageGifs;

    /**
     * Comma-joined ids already received, e.g. "12,15,20", sent with every members or messages
     * request; load() replaces both builders with empty ones so a reload starts from nothing.
     */
    private StringBuilder lastLoadedMembersIds = new StringBuilder(),
            lastLoadedMessagesIds = new StringBuilder();

    private TimerTask timerTaskMessagesUpdate;
    private Timer timerMessagesUpdate;

    private ImageView viewMenu;

    /**
     * stopUpdates makes timer ticks do nothing; isUpdateFinish is false from the moment a poll is
     * started until its result has been applied.
     */
    private boolean stopUpdates = false, isUpdateFinish = true;

    /**
     * currentRoomId is -1 when the starting Intent carries no room id extra.
     */
    private int currentUserId, currentRoomId;

    private TaskGetChatRealTimeUpdates taskGetChatRealTimeUpdates;
    private ViewGroup rootLayout;

    // Hides the members bar while the soft keyboard is open
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> {
        // Measures the visible window area to infer the soft keyboard height as the gap below it;
        // e.g. root height 2000 and visible bottom 1200 give a keypad height of 800.
        final Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        final int screenHeight = rootLayout.getRootView().getHeight();
        final int keypadHeight = screenHeight - r.bottom;

        // A gap above 15% of the root height counts as an open keyboard: with height 2000 the
        // limit is 300, so 800 hides the member bar and a gap of 100 does not.
        if (keypadHeight > screenHeight * 0.15) {
            hideView(layoutRoomChatMembers);
        } else if (viewEmojisChooser.getVisibility() != View.VISIBLE) {
            showView(layoutRoomChatMembers);
        }

    };
    /**
     * Guards against adding the layout listener twice and tells onDestroy whether there is one to
     * remove.
     */
    private boolean keyboardListenersAttached = false;
    /**
     * The message being replied to; it is passed into every message the user creates, and null
     * means the new message is not a reply.
     */
    private GroupMessage replayToMsg = null;

    /**
     * Appends the ids of every message now in the adapter to lastLoadedMessagesIds; e.g. "5,6"
     * with adapter messages 7 and 8 becomes "5,6,7,8". Called just before each load-more request.
     */
    private void addIds() {
        List<GroupMessage> messages = this.adapterMessages.getMessages();
        StringBuilder idsListMessages = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            GroupMessage item = messages.get(i);
            idsListMessages.append(item.getId());

            if (i < messages.size() - 1) {
                idsListMessages.append(",");
            }
        }

        // A separating comma is added only when the string already has content and there are ids
        // to add, so an empty adapter leaves the string unchanged.
        if (!lastLoadedMessagesIds.toString().isEmpty() && messages.size() > 0) {
            lastLoadedMessagesIds.append(",");
        }

        lastLoadedMessagesIds.append(idsListMessages);
    }

    private void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }


    /**
     * Ends reply mode: clears the target, hides the reply preview and empties the message input.
     */
    private void disableReplay() {
        replayToMsg = null;
        hideView(viewMessageReplay);
        inputEditTextChatMassage.setText("");
    }

    /**
     * Enters reply mode and fills the preview with the author name and message text, then picks an
     * image or text preview from the message type.
     */
    private void enableReplay(GroupMessage message) {
        replayToMsg = message;

        showView(viewMessageReplay);

        TextView textViewUserNameReplayTo = viewMessageReplay.findViewById(R.id.textViewUserNameReplayTo),
                textViewMessageReplayTo = viewMessageReplay.findViewById(R.id.textViewMessageReplayTo);
        ImageView imageViewReplayImage = viewMessageReplay.findViewById(R.id.viewReplayImage),
                imageViewReplayGif = viewMessageReplay.findViewById(R.id.viewReplayImageGif);

        textViewUserNameReplayTo.setText(message.getUser().getName());
        textViewMessageReplayTo.setText(message.getTextMessage());

        // A message with no type keeps only the name and text just set; the image views stay as
        // the previous reply left them.
        if (message.getMessageType() != null) {
            switch (message.getMessageType()) {
                case REPLAY_LINK:
                    try {
                        // A link preview image is loaded only when the message has one and its
                        // link domain matches one fixed domain; any other link falls back to the
                        // text.
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                            showView(imageViewReplayImage);
                            Glide.with(this)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(imageViewReplayImage);
                        } else {
                            hideView(imageViewReplayImage, imageViewReplayGif);
                            showView(textViewMessageReplayTo);
                        }
                    } catch (Exception e) {
                        hideView(imageViewReplayImage, imageViewReplayGif);
                        showView(textViewMessageReplayTo);
                    }

                    break;

                // Unlike REPLAY_LINK, the no-image branch here hides only the link image and
                // leaves the text and media views as they were.
                case LINK:
                    try {
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                            showView(imageViewReplayImage);
                            Glide.with(this)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(imageViewReplayImage);
                        } else {
                            hideView(imageViewReplayImage);
                        }
                    } catch (Exception e) {
                        hideView(imageViewReplayImage, imageViewReplayGif);
                        showView(textViewMessageReplayTo);
                    }

                    break;

                // Photos replace the text with the media view, loaded from the message's media
                // address.
                case REPLAY_PHOTO:
                case PHOTO:
                    hideView(textViewMessageReplayTo, imageViewReplayImage);
                    showView(imageViewReplayGif);
                    try {
                        Glide.with(this)
                                .load(message.getMediaMessage())
                                .into(imageViewReplayGif);
                    } catch (Exception e) {
                        hideView(imageViewReplayImage, imageViewReplayGif);
                        showView(textViewMessageReplayTo);
                    }

                    break;

                // Every other type shows the text preview only.
                default:
                    hideView(imageViewReplayImage, imageViewReplayGif);
                    showView(textViewMessageReplayTo);
                    break;
            }
        }
    }

    /**
     * Returns the input to its idle look: no padding, send button hidden, emoji and like buttons
     * shown; showSend is its inverse.
     */
    private void hideSend() {
        inputEditTextChatMassage.setPadding(0, 0, 0, 0);
        hideView(imageViewSend);
        showView(imageViewEmojisChooser, imageViewLike);
    }

    /**
     * Public static entry points that forward text changes to the private handlers; the text
     * watchers registered in setupListeners are given this activity to call through.
     */
    public static void handleMessageTextChanged(RoomChatActivity activity,
                                                CharSequence s,
                                                int start, int before, int count) {
        activity.onMessageTextChanged(s, start, before, count);
    }

    public static void handleGifSearchTextChanged(RoomChatActivity activity,
                                                  CharSequence s,
                                                  int start, int before, int count) {
        activity.onGifSearchTextChanged(s, start, before, count);
    }

    /**
     * Reads the signed-in user and the room id, then marks this room as last visited and clears
     * its pending notification. The user id is parsed as an int, so a non-numeric id throws
     * NumberFormatException.
     */
    private void init() {
        User currentUser = User.getUser(this, true);
        currentUserId = Integer.parseInt(currentUser.getId());
        currentRoomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);

        RoomsPreference.getInstance(this).saveLastVisitedRoom(currentRoomId);
        ApplicationUtil.cancelNotification(this, currentRoomId);
        // Boxed so the room id is removed as an element rather than used as a position.
        MyFirebaseMessagingService.currentGroupConversations.remove(Integer.valueOf(currentRoomId));
    }

    /**
     * Non-empty input shows the send button and reports the full current text as typing, one new
     * task per change; cleared input withdraws the typing status and restores the idle buttons.
     */
    private void onMessageTextChanged(CharSequence s,
                                      @SuppressWarnings("unused") int start,
                                      @SuppressWarnings("unused") int before,
                                      @SuppressWarnings("unused") int count) {

        if (s.length() > 0) {
            showSend();
            new TaskAddUserToTypingMembers(currentRoomId, currentUserId, s.toString())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            removeUserFromIsTyping();
            hideSend();
        }
    }

    /**
     * Each change starts a GIF search with the whole query; plain execute() runs AsyncTasks one at
     * a time, so searches finish in the order they were typed.
     */
    private void onGifSearchTextChanged(CharSequence s,
                                        @SuppressWarnings("unused") int start,
                                        @SuppressWarnings("unused") int before,
                                        @SuppressWarnings("unused") int count) {

        new TaskSearchEmojis(EmojiType.GIF).execute(s.toString());
    }

    /**
     * Full reload, also used by the reload button: forgets every loaded id so the next pages start
     * from the beginning, then fetches the room.
     */
    private void load() {
        lastLoadedMembersIds = new StringBuilder();
        lastLoadedMessagesIds = new StringBuilder();
        loadGroup();
    }

    private void loadGroup() {
        new TaskGetRoomData(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGroupChat() {
        new TaskGetRoomMessages(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGroupChatEmojis(EmojiType emojiType) {
        new TaskGetEmojis(emojiType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadMembers() {
        new TaskGetRoomMembers(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeUserFromIsTyping() {
        new TaskRemoveUserFromTypingMembers(currentRoomId, currentUserId)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Skipped when the adapter has no last message; TaskSaveLastSeenMessage also skips a last
     * message whose id is -1.
     */
    private void saveLastMessageId() {
        if (this.adapterMessages.getLastMessage() != null) {
            new TaskSaveLastSeenMessage(currentUserId, currentRoomId)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Scrolls to the row, waits 50 ms for the list to bind it, then shows it pressed for 1500 ms
     * as a highlight. If the row is still not laid out by then, there is no highlight.
     */
    private void scrollAndSelect(final int position) {
        recyclerViewChat.scrollToPosition(position);
        recyclerViewChat.postDelayed(() -> {
            RecyclerView.ViewHolder viewHolder = recyclerViewChat.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                final View view = viewHolder.itemView;
                view.postOnAnimationDelayed(() -> {
                    view.setPressed(true);
                    view.postOnAnimationDelayed(() -> view.setPressed(false), 1500);
                }, 0L);
            }
        }, 50);

        // The target is usually above the newest message, so the jump-to-bottom button is shown.
        showView(viewGoToBottom);
    }

    /**
     * Wires every button, the input and the emoji panels; the handlers read adapterMessages only
     * when they fire, after setupRecyclerView has created it.
     */
    private void setupListeners() {
        this.attachKeyboardListeners();

        this.imageViewSend.setOnClickListener(v -> {
            String msg = RoomChatActivity.this.inputEditTextChatMassage.getText().toString();

            // Text holding exactly one link becomes a link message; text with no links or with two
            // or more is sent as a plain message.
            if (CustomLinkify.getLinks(msg).size() == 1) {
                adapterMessages.createMessage(GroupMessage.createLink(currentUserId, msg, replayToMsg));
            } else {
                adapterMessages.createMessage(GroupMessage.createMessage(currentUserId, msg, replayToMsg));
            }

            // Clearing reply mode also empties the input for the next message.
            disableReplay();
        });

        this.imageViewBack.setOnClickListener(v -> onBackPressed());

        // Opens the chat menu dialog for this room.
        this.viewMenu.setOnClickListener(v -> DialogueChatMenuFragment.newInstance(currentRoomId).show(getSupportFragmentManager(), "DialogueChatMenuFragment"));

        // Opens the pending join requests screen for this room.
        this.viewNotification.setOnClickListener(v -> {
            Intent intent = new Intent(RoomChatActivity.this, RoomRequestsActivity.class);
            intent.putExtra(KEY_ROOM_ID, currentRoomId);
            startActivity(intent);
        });

        // Jumps to the newest message, the last adapter position.
        this.viewGoToBottom.setOnClickListener(v -> recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1));

        this.viewCloseReplay.setOnClickListener(v -> {
            replayToMsg = null;
            hideView(viewMessageReplay);
        });

        this.viewReload.setOnClickListener(v -> load());

        // Closing the reply preview clears the reply target and the typed text together.
        this.viewCloseReplay.setOnClickListener(v -> disableReplay());

        inputEditTextChatMassage.addTextChangedListener(new MessageInputTextWatcher(RoomChatActivity.this));

        inputEditTextChatMassage.setOnClickListener(v -> hideView(viewEmojisChooser));

        // Focus on the input closes the emoji chooser; losing focus withdraws the typing status.
        inputEditTextChatMassage.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideView(viewEmojisChooser);
            } else {
                removeUserFromIsTyping();
            }
        });

        // Sends one fixed image address as a media message, as a reply when reply mode is on, then
        // clears the input and reply mode.
        this.imageViewLike.setOnClickListener(v -> {
            String msg = "https://blogger.googleusercontent.com/img/a/AVvXsEia5a22naM0r73haX-PLbs-eXg0xl_v1_pLpYmtqw8DY1Mj2uG6_9p2mhkYNod6HiXrOQoBK4rR-I2FI6j-YAV-Ep1YHDKd3GBxn0MyZQa7P1xpK6ACGZROZIu_ldxngIkLAolAcTpsgY27Vjf9QMpkwaY50LDpgiV-Z9JhyRxC5d_twoi36o23CLlT_A=s16000";
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, msg, replayToMsg));
            inputEditTextChatMassage.setText("");
            disableReplay();
        });

        this.imageViewEmojisChooser.setOnClickListener(v -> {
            hideKeyBoard(RoomChatActivity.this);
            showEmojisChooser();
        });

        // The GIF panel is the one shown before any tab is tapped.
        showView(layoutParentEmojis, layoutGifs);
        // The GIF tab swaps in the GIF panel, registers the search watcher, builds a fresh chooser
        // adapter whose picks are sent as media messages, and then loads the GIF list into it.
        this.imageViewGifs.setOnClickListener(v -> {
            hideKeyBoard(RoomChatActivity.this);
            hideView(layoutBigEmojis, layoutStickers);
            showView(layoutParentEmojis, layoutGifs);
            hideView(layoutRoomChatMembers);

            this.editTextGifsSearch.addTextChangedListener(new GifSearchTextWatcher(RoomChatActivity.this));
            adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(emoji -> {
                String msg = emoji.getUrl();

                // An empty address is ignored, so nothing is sent.
                if (!msg.isEmpty()) {
                    adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, msg, replayToMsg));
                    // showEmojisChooser toggles the chooser, so a pick made while it is open
                    // closes it.
                    showEmojisChooser();
                    disableReplay();
                }
            });

            this.rvChatMessageGifs.setLayoutManager(new LinearLayoutManager(RoomChatActivity.this, LinearLayoutManager.HORIZONTAL, false));
            this.rvChatMessageGifs.setAdapter(this.adapterChatGifChooserAdapter);

            loadGroupChatEmojis(EmojiType.GIF);
        });

        // Same flow as the GIF tab for big emojis, loading type EMOJI into its own list.
        this.imageViewBigEmojis.setOnClickListener(v -> {
            hideKeyBoard(RoomChatActivity.this);
            hideView(layoutGifs, layoutStickers);
            showView(layoutParentEmojis, layoutBigEmojis);
            hideView(layoutRoomChatMembers);

            adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(emoji -> {
                String msg = emoji.getUrl();

                if (!msg.isEmpty()) {
                    adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, msg, replayToMsg));
                    showEmojisChooser();
                    disableReplay();
                }
            });

            this.rvChatMessageBigEmojis.setLayoutManager(new LinearLayoutManager(RoomChatActivity.this, LinearLayoutManager.HORIZONTAL, false));
            this.rvChatMessageBigEmojis.setAdapter(this.adapterChatGifChooserAdapter);

            loadGroupChatEmojis(EmojiType.EMOJI);
        });

        // Same flow as the GIF tab for stickers, loading type STICKER.
        this.imageViewStickers.setOnClickListener(v -> {
            hideKeyBoard(RoomChatActivity.this);
            hideView(layoutGifs, layoutBigEmojis);
            showView(layoutParentEmojis, layoutStickers);
            hideView(layoutRoomChatMembers);

            adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(emoji -> {
                String msg = emoji.getUrl();

                if (!msg.isEmpty()) {
                    adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, msg, replayToMsg));
                    showEmojisChooser();
                    disableReplay();
                }
            });

            this.rvChatMessageStickers.setLayoutManager(new LinearLayoutManager(RoomChatActivity.this, LinearLayoutManager.HORIZONTAL, false));
            this.rvChatMessageStickers.setAdapter(this.adapterChatGifChooserAdapter);

            loadGroupChatEmojis(EmojiType.STICKER);
        });

        // Each close button hides the whole emoji panel, whichever tab is open.
        this.imageViewCloseGifs.setOnClickListener(v -> hideView(layoutParentEmojis));
        this.imageViewCloseBigEmojis.setOnClickListener(v -> hideView(layoutParentEmojis));
        this.imageViewCloseStickers.setOnClickListener(v -> hideView(layoutParentEmojis));

        // Tapping the new-message banner jumps to the newest message.
        this.layoutLastMessage.setOnClickListener(v -> recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1));

        // Opens the invite screen for this room.
        this.viewInvite.setOnClickListener(v -> {
            Intent intent = new Intent(RoomChatActivity.this, InviteFriendsActivity.class);
            intent.putExtra(KEY_ROOM_ID, currentRoomId);
            startActivity(intent);
        });


    }

    /**
     * Sets up the horizontal member bar with paging, the message list that is paged from the top,
     * the adapter callbacks and swipe-to-reply.
     */
    private void setupRecyclerView() {
        this.recyclerViewUsers.setLayoutManager(new LinearLayoutManager(RoomChatActivity.this, LinearLayoutManager.HORIZONTAL, false));

        adapterMembers = new RoomChatMembersAdapter();
        this.recyclerViewUsers.setAdapter(adapterMembers);



        this.recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {


                // More members are requested only when scrolling stops with the last item visible;
                // e.g. with 20 members, last visible index 19 starts a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {


                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (llm.findLastVisibleItemPosition() == adapterMembers.getItemCount() - 1) {

                        // The load also requires the last entry in the adapter to be non-null.
                        if (adapterMembers.getUsers().get(adapterMembers.getItemCount() - 1) != null) {
                            new TaskGetRoomMembersLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                }
            }
        });

        LinearLayoutManager llmChatMessages = new LinearLayoutManager(RoomChatActivity.this);
        // Stacking from the end keeps a short chat next to the input instead of at the top.
        llmChatMessages.setStackFromEnd(true);

        adapterMessages = new RoomChatMessagesAdapter(RoomChatActivity.this, recyclerViewChat, currentRoomId,
                Tools.getTextsSize(Tools.getTextsSize(14, getActivity()), RoomChatActivity.this),
                true
        );

        this.recyclerViewChat.setLayoutManager(llmChatMessages);

        this.recyclerViewChat.setAdapter(adapterMessages);

        // The adapter reports its own actions: polling pauses when one starts and restarts when it
        // is done.
        this.adapterMessages.setOnActionListener(new RoomChatMessagesAdapter.OnActionListener() {

            @Override
            public void onActionDone() {
                startRealTimeUpdate();
            }

            @Override
            public void onActionReplay(GroupMessage message) {
                RoomChatActivity.this.enableReplay(message);
            }

            @Override
            public void onActionScrollTo(GroupMessage message) {
                int position = adapterMessages.getMessagePositionInAdapter(message.getId());

                // A message already loaded is scrolled to and highlighted; otherwise older pages
                // are fetched until it appears.
                if (position > 0) {
                    scrollAndSelect(position);
                } else {
                    new TaskGetRoomMessagesLoadMoreFind(currentRoomId, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onActionStart() {
                stopRealTimeUpdate();
            }
        });

        // At the bottom, both the jump button and the new-message banner are hidden; scrolling up
        // (dy of -1 or less) shows the jump button unless the banner is already on screen.
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {

                if (!recyclerView.canScrollVertically(1)) {
                    hideView(viewGoToBottom, layoutLastMessage);
                } else {
                    if (dy <= -1) {

                        showView(viewGoToBottom);

                        if (layoutLastMessage.getVisibility() == View.VISIBLE) {
                            hideView(viewGoToBottom);
                        }
                    }
                }
            }
        });

        // When scrolling stops with the first row fully visible, the user is at the top of what is
        // loaded, so older messages are requested.
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            new TaskGetRoomMessagesLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });

        // Swiping a row puts that message into reply mode through its adapter position.
        RoomChatMessageSwipeController swipeController = new RoomChatMessageSwipeController(RoomChatActivity.this);

        swipeController.setOnActionListener(position -> enableReplay(adapterMessages.getMessages().get(position)));

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);

        itemTouchhelper.attachToRecyclerView(recyclerViewChat);
    }

    /**
     * Binds every view field; this must run before setupListeners and setupRecyclerView, which
     * call methods on these fields.
     */
    private void setupViews() {
        this.textViewGroupInfo = this.findViewById(R.id.textViewGroupInfo);
        this.textViewGroupName = this.findViewById(R.id.textViewGroupName);
        this.imageViewGroupPic = this.findViewById(R.id.imageViewGroupPic);
        this.rootLayout = this.findViewById(R.id.rootLayout);
        this.imageViewBack = this.findViewById(R.id.imageViewBack);
        this.viewMenu = this.findViewById(R.id.viewMenu);
        this.layoutGifs = this.findViewById(R.id.layoutGifs);
        this.layoutStickers = this.findViewById(R.id.layoutStickers);
        this.layoutBigEmojis = this.findViewById(R.id.layoutBigEmojis);
        this.recyclerViewUsers = this.findViewById(R.id.rvRoomMembers);
        this.recyclerViewChat = this.findViewById(R.id.rvRoomChat);
        this.viewNotification = this.findViewById(R.id.imageViewPendingRequests);
        this.imageViewEmojisChooser = this.findViewById(R.id.imageViewEmojis);
        this.imageViewGifs = this.findViewById(R.id.imageViewGifs);
        this.imageViewLike = this.findViewById(R.id.imageViewLike);
        this.imageViewSend = this.findViewById(R.id.imageViewSend);
        // The message input is the edit text inside the TextInputLayout, not a view with its own
        // id.
        this.inputEditTextChatMassage = ((TextInputLayout) this.findViewById(R.id.inputLayoutChatMessage)).getEditText();
        this.viewEmojisChooser = this.findViewById(R.id.viewChatMessageEmojis);
        this.rvChatMessageGifs = this.findViewById(R.id.rvChatMessageGifs);
        this.rvChatMessageBigEmojis = this.findViewById(R.id.rvChatMessageBigEmojis);
        this.rvChatMessageStickers = this.findViewById(R.id.rvChatMessageStickers);
        this.progressBarChatMessageGifs = this.findViewById(R.id.progressBarChatMessageGifs);
        this.progressBarChatEmojis = this.findViewById(R.id.progressBarChatEmojis);
        this.progressBarChatStickers = this.findViewById(R.id.progressBarChatStickers);
        this.progressBarChat = this.findViewById(R.id.progressBarChat);
        this.imageViewCloseGifs = this.findViewById(R.id.imageViewCloseGifs);
        this.layoutParentEmojis = this.findViewById(R.id.layoutParentEmojis);
        this.imageViewBigEmojis = this.findViewById(R.id.imageViewBigEmojis);
        this.imageViewStickers = this.findViewById(R.id.imageViewStickers);
        this.imageViewCloseStickers = this.findViewById(R.id.imageViewCloseStickers);
        this.imageViewCloseBigEmojis = this.findViewById(R.id.imageViewCloseBigEmojis);
        this.layoutRoomChatMembers = this.findViewById(R.id.layoutRoomChatMembers);
        this.viewGoToBottom = this.findViewById(R.id.viewGoToBottom);
        this.lastMessageUserText = this.findViewById(R.id.lastMessageUserText);
        this.lastMessageUserImage = this.findViewById(R.id.lastMessageUserImage);
        this.layoutLastMessage = this.findViewById(R.id.layoutLastMessage);
        this.textViewPendingRequests = this.findViewById(R.id.textViewPendingRequests);
        this.layoutRoomChatMembers = this.findViewById(R.id.layoutRoomChatMembers);
        this.editTextGifsSearch = this.findViewById(R.id.editTextGifsSearch);
        this.textViewStatusGifs = this.findViewById(R.id.textViewStatusGifs);
        this.viewChatMessageInput = this.findViewById(R.id.viewChatMessageInput);
        this.layoutToolbar = this.findViewById(R.id.layoutToolbar);
        this.layoutRoomChatMassages = this.findViewById(R.id.layoutRoomChatMassages);
        this.layoutState = this.findViewById(R.id.layoutState);
        this.viewReload = this.findViewById(R.id.viewReload);
        this.viewMessageReplay = this.findViewById(R.id.viewMessageReplay);
        this.viewCloseReplay = this.findViewById(R.id.viewCloseReplay);
        this.viewInvite = this.findViewById(R.id.viewInvite);
    }

    /**
     * Toggles the chooser; opening it hides the member bar and shows the GIF panel, closing it
     * hides both.
     */
    private void showEmojisChooser() {
        if (viewEmojisChooser.getVisibility() == View.VISIBLE) {
            hideView(layoutGifs);
            hideView(viewEmojisChooser);
        } else {
            hideView(layoutRoomChatMembers);
            showView(viewEmojisChooser);
            showView(layoutGifs);
        }
    }

    /**
     * Fills the new-message banner with the author photo and text, and hides the jump button. Any
     * non-plain message shows a fixed emoji instead of text. A message without a user changes
     * nothing.
     */
    private void showLastMessageWhenScrolling(GroupMessage message) {
        User user = message.getUser();

        if (user != null) {
            showView(layoutLastMessage);
            hideView(viewGoToBottom);

            if (!message.getMessageType().equals(MessageType.MESSAGE)) {
                lastMessageUserText.setText("👽");
            } else {
                lastMessageUserText.setText(message.getTextMessage());
            }
            // Image load failures are ignored; the banner keeps its text.
            try {
                Glide.with(lastMessageUserImage.getContext())
                        .load(user.getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(lastMessageUserImage);
            } catch (Exception ignored) {
            }
        }
    }

    private void showSend() {
        inputEditTextChatMassage.setPadding(24, 0, 16, 0);
        hideView(imageViewEmojisChooser, imageViewLike);
        showView(imageViewSend);
    }


    /**
     * Creates a new Timer on each call, cancelling the one before. The first tick fires at once,
     * then every 3000 ms on the timer's own thread. A tick starts a poll only when polling is not
     * stopped and the previous poll has finished. A call once the screen has stopped (a page or
     * an action finishing late) starts nothing: onResume starts polling again.
     */
    private void startRealTimeUpdate() {
        // Polling runs only while the screen is at least started.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        this.stopUpdates = false;

        // Cancels any poll in flight and marks polling idle, so the first tick of the new timer
        // can start a poll at once.
        if (this.taskGetChatRealTimeUpdates != null) {
            this.taskGetChatRealTimeUpdates.cancel(true);
        }
        isUpdateFinish = true;
        if (this.timerMessagesUpdate != null) {
            this.timerMessagesUpdate.cancel();
        }
        // A cancelled Timer cannot schedule again, so each start needs a new one.
        this.timerMessagesUpdate = new Timer();

        this.timerTaskMessagesUpdate = new TimerTask() {
            @Override
            public void run() {
                if (!stopUpdates && isUpdateFinish) {
                    try {
                        taskGetChatRealTimeUpdates = new TaskGetChatRealTimeUpdates();
                        // Set before execute(), so the next tick sees a poll in flight and does
                        // nothing, and a poll finishing at once is not overwritten.
                        isUpdateFinish = false;
                        taskGetChatRealTimeUpdates.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        isUpdateFinish = true;
                        if (taskGetChatRealTimeUpdates != null && !taskGetChatRealTimeUpdates.isCancelled()) {
                            taskGetChatRealTimeUpdates.cancel(true);
                        }
                    }
                }
            }
        };

        this.timerMessagesUpdate.schedule(this.timerTaskMessagesUpdate, 0, 3000);

    }

    /**
     * Sets stopUpdates so ticks already queued do nothing, then cancels the timer and any poll in
     * flight. isUpdateFinish is left true because a cancelled AsyncTask calls onCancelled instead
     * of onPostExecute, and would never reset it.
     */
    private void stopRealTimeUpdate() {
        isUpdateFinish = true;
        stopUpdates = true;

        if (this.timerMessagesUpdate != null && this.timerTaskMessagesUpdate != null) {
            this.timerMessagesUpdate.cancel();
            this.timerTaskMessagesUpdate.cancel();
        }

        if (this.taskGetChatRealTimeUpdates != null) {
            this.taskGetChatRealTimeUpdates.cancel(true);
        }

        isUpdateFinish = true;
    }


    /**
     * Returns this activity for the inner tasks and helper calls that need an Activity or Context.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Back first closes the emoji chooser and restores the member bar; only a second press leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.viewEmojisChooser.getVisibility() == View.VISIBLE) {
            hideView(viewEmojisChooser);
            showView(layoutRoomChatMembers);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);

        setContentView(R.layout.rooms_activity_room_chat);

        init();
        setupViews();
        setupListeners();
        setupRecyclerView();
        load();
    }

    /**
     * Removes the keyboard layout listener only when one was added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Clears the room notification again, since messages may have arrived while the screen was
     * hidden, then resets both flags and restarts polling.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ApplicationUtil.cancelNotification(this, currentRoomId);
        this.stopUpdates = false;
        this.isUpdateFinish = true;

        startRealTimeUpdate();
    }

    /**
     * On leaving the screen it saves the last seen message, withdraws the typing status and stops
     * polling.
     */
    @Override
    protected void onStop() {
        super.onStop();

        this.stopUpdates = true;

        saveLastMessageId();
        removeUserFromIsTyping();

        stopRealTimeUpdate();
    }

    /**
     * One poll: asks the server for changes since the adapter's last message and applies new and
     * deleted messages, the typing list and the join request count.
     */
    private class TaskGetChatRealTimeUpdates extends AsyncTask<Void, Void, GroupChatRealTime> {
        protected GroupChatRealTime doInBackground(Void... args) {
            return RoomClient.getRoomChatRealTimeUpdates(getActivity(), currentRoomId, adapterMessages.getLastMessage());
        }

        protected void onPostExecute(GroupChatRealTime groupChatRealTime) {
            super.onPostExecute(groupChatRealTime);

            hideView(progressBarChat);

            // All changes, including the isUpdateFinish reset, apply only to a non-null result.
            if (groupChatRealTime != null) {
                List<GroupMessage> newMessages = groupChatRealTime.getNewMessages();
                List<Integer> deletedMessages = groupChatRealTime.getDeletedMessages();
                List<GroupChatTyper> typers = groupChatRealTime.getTypers();
                long numberOfJoinRequests = groupChatRealTime.getNumberOfJoinRequests();

                // The badge is hidden at zero or below; above 99 it shows the count followed by
                // "+", e.g. 150 shows "150+", and 42 shows "42".
                if (numberOfJoinRequests <= 0) {
                    hideView(textViewPendingRequests, viewNotification);
                } else {
                    showView(textViewPendingRequests, viewNotification);
                    textViewPendingRequests.setText(numberOfJoinRequests > 99 ? numberOfJoinRequests + "+" : String.valueOf(numberOfJoinRequests));
                }

                if (newMessages != null && newMessages.size() > 0) {
                    adapterMessages.append(newMessages);
                    saveLastMessageId();

                    // If the list was already at the bottom it follows the new messages; otherwise
                    // the newest one is shown in the banner, unless the current user sent it.
                    if (!recyclerViewChat.canScrollVertically(1)) {
                        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
                    } else {
                        GroupMessage message = newMessages.get(newMessages.size() - 1);

                        if (message.getIdUser() != currentUserId) {
                            showLastMessageWhenScrolling(message);
                            showView(layoutLastMessage);
                        }
                    }
                }

                if (deletedMessages != null && !deletedMessages.isEmpty()) {
                    for (Integer deletedMessageId : deletedMessages) {
                        adapterMessages.deleteMessageLocalById(deletedMessageId);
                    }
                }

                // A non-empty typer list updates the typing row when it is shown and creates it
                // when it is not; an empty or missing list removes it.
                if (typers != null && typers.size() > 0) {

                    if (adapterMessages.isTypingShowing()) {
                        adapterMessages.updateIsTyping(typers);
                    } else {
                        adapterMessages.showIsTyping(typers);
                    }

                } else {
                    adapterMessages.removeIsTyping();
                }

                isUpdateFinish = true;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Fetches the room itself; onPreExecute hides all content behind the spinner until the result
     * arrives.
     */
    private class TaskGetRoomData extends AsyncTask<Void, Void, Group> {
        private final int roomId;

        protected Group doInBackground(Void... args) {
            return RoomClient.getRoomById(roomId);
        }

        protected void onPostExecute(Group group) {
            super.onPostExecute(group);

            // A result that arrives after the activity began finishing is dropped.
            if (!getActivity().isFinishing()) {

                hideView(progressBarChat);
                showView(layoutToolbar);

                if (group != null) {

                    // Only a found room reveals the chat and starts the members and messages
                    // loads.
                    showView(layoutRoomChatMassages, viewChatMessageInput, viewMenu);
                    loadMembers();
                    loadGroupChat();

                    try {
                        Glide.with(getActivity())
                                .load(group.getPhoto())
                                .circleCrop()
                                .placeholder(R.drawable.ic_svg_group)
                                .error(R.drawable.ic_svg_group)
                                .into(imageViewGroupPic);
                    } catch (Exception ignored) {
                    }

                    textViewGroupName.setText(group.getTitle());

                    // Info line as "status - member count", with the count formatted by
                    // Utils.showNumber.
                    textViewGroupInfo.setText(String.format("%s - %s",
                            group.getGroupStatus().toString(getActivity()),
                            Utils.showNumber(getActivity(), group.getMembersTotal())
                    ));


                } else {
                    // On failure the state layout with the reload button is shown together with a
                    // connection error toast.
                    hideView(viewMenu);
                    showView(layoutState);
                    Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            hideView(viewChatMessageInput, layoutToolbar, layoutRoomChatMassages, layoutState);
            showView(progressBarChat);
        }

        public TaskGetRoomData(int roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * First page of members, sent with the ids already loaded; the result replaces the adapter
     * contents.
     */
    private class TaskGetRoomMembers extends AsyncTask<Void, Void, List<User>> {
        private final int roomId;

        protected List<User> doInBackground(Void... args) {
            return RoomClient.getRoomMembers(getActivity(), roomId, lastLoadedMembersIds.toString());
        }

        protected void onPostExecute(List<User> users) {
            super.onPostExecute(users);

            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < users.size(); i++) {
                User item = users.get(i);
                ids.append(item.getId());

                if (i < users.size() - 1) {
                    ids.append(",");
                }
            }

            // Same comma rule as for messages; e.g. "" with users 3 and 4 becomes "3,4", then a
            // page with 7 gives "3,4,7".
            if (!lastLoadedMembersIds.toString().isEmpty() && users.size() > 0) {
                lastLoadedMembersIds.append(",");
            }

            lastLoadedMembersIds.append(ids);
            adapterMembers.load(users);
        }

        public TaskGetRoomMembers(int roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * First page of messages; the result replaces the adapter contents, records the ids, restarts
     * polling from the new last message, saves it as last seen and scrolls to the bottom.
     */
    private class TaskGetRoomMessages extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;

        protected List<GroupMessage> doInBackground(Void... args) {
            return RoomClient.getRoomChatMessages(roomId, lastLoadedMessagesIds.toString());
        }

        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);

            hideView(progressBarChat);
            showView(recyclerViewChat);

            if (messages != null) {

                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < messages.size(); i++) {
                    GroupMessage item = messages.get(i);
                    ids.append(item.getId());

                    if (i < messages.size() - 1) {
                        ids.append(",");
                    }
                }

                if (!lastLoadedMessagesIds.toString().isEmpty() && messages.size() > 0) {
                    lastLoadedMessagesIds.append(",");
                }

                lastLoadedMessagesIds.append(ids);

                adapterMessages.loadAll(messages);

                startRealTimeUpdate();
                saveLastMessageId();

                recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            showView(progressBarChat);
            hideView(recyclerViewChat);
        }

        public TaskGetRoomMessages(int roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * Loads the full list of one emoji type by its int code; all three panel spinners are shown
     * and hidden together.
     */
    private class TaskGetEmojis extends AsyncTask<Void, Void, List<BnEmoji>> {
        private final EmojiType emojiType;

        protected List<BnEmoji> doInBackground(Void... args) {
            return RoomClient.getEmojisByType(emojiType.toInt());
        }

        protected void onPostExecute(List<BnEmoji> emojis) {
            super.onPostExecute(emojis);

            hideView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);

            // An empty list leaves the chooser adapter as it was.
            if (!emojis.isEmpty()) {
                adapterChatGifChooserAdapter.load(emojis);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            showView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);
        }

        public TaskGetEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }
    }

    /**
     * Withdraws the current user's typing status in the room; the result is not used.
     */
    private class TaskRemoveUserFromTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int userId;
        private final int roomId;

        protected Integer doInBackground(Void... args) {
            return RoomClient.removeUserFromTypingMembers(getActivity(), roomId);
        }

        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        public TaskRemoveUserFromTypingMembers(int roomId, int userId) {
            this.roomId = roomId;
            this.userId = userId;
        }
    }

    /**
     * Saves the adapter's last message id as last seen; an id of -1 is not sent and returns false.
     */
    private class TaskSaveLastSeenMessage extends AsyncTask<Void, Void, Boolean> {
        private final int userId, roomId;

        protected Boolean doInBackground(Void... args) {
            if (adapterMessages.getLastMessage().getId() == -1) {
                return false;
            } else {
                return RoomClient.saveLastSeenMessage(getActivity(), roomId, adapterMessages.getLastMessage().getId());
            }
        }

        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        public TaskSaveLastSeenMessage(int userId, int roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }
    }

    /**
     * Searches one emoji type using the query passed to execute.
     */
    private class TaskSearchEmojis extends AsyncTask<String, Void, List<BnEmoji>> {
        private final EmojiType emojiType;

        protected List<BnEmoji> doInBackground(String... args) {
            return RoomClient.searchEmoji(emojiType.toInt(), args[0]);
        }

        protected void onPostExecute(List<BnEmoji> emojis) {
            super.onPostExecute(emojis);

            // With matches the list replaces the status text; with none the status text replaces
            // the list and the adapter keeps its old items.
            if (!emojis.isEmpty()) {
                hideView(textViewStatusGifs);
                showView(rvChatMessageGifs);

                adapterChatGifChooserAdapter.load(emojis);
            } else {
                showView(textViewStatusGifs);
                hideView(rvChatMessageGifs);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        public TaskSearchEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }
    }

    /**
     * Sends the current input text as the user's typing status in the room.
     */
    private class TaskAddUserToTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int userId;
        private final int roomId;
        private final String text;

        protected Integer doInBackground(Void... args) {
            return RoomClient.addUserToTypingMembers(getActivity(), roomId, text);
        }

        protected void onPostExecute(Integer userIdTyper) {
            super.onPostExecute(userIdTyper);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        public TaskAddUserToTypingMembers(int roomId, int userId, String text) {
            this.roomId = roomId;
            this.userId = userId;
            this.text = text;
        }
    }

    /**
     * Loads older pages until a given message is present, then scrolls to and highlights it.
     * Example: the target is two pages back, so the first run adds a page, finds no position and
     * starts another run, which finds it and calls scrollAndSelect.
     */
    private class TaskGetRoomMessagesLoadMoreFind extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;
        private final GroupMessage groupMessage;

        protected List<GroupMessage> doInBackground(Void... args) {
            // The ids of everything now in the adapter are appended before the request.
            addIds();

            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());
        }

        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);

            hideView(progressBarChat);

            if (messages != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < messages.size(); i++) {
                    GroupMessage item = messages.get(i);
                    ids.append(item.getId());

                    if (i < messages.size() - 1) {
                        ids.append(",");
                    }
                }

                if (!lastLoadedMessagesIds.toString().isEmpty() && messages.size() > 0) {
                    lastLoadedMessagesIds.append(",");
                }

                lastLoadedMessagesIds.append(ids);

                // push adds the older page to the adapter, after which the target's position is
                // looked up again.
                adapterMessages.push(messages);

                int position = adapterMessages.getMessagePositionInAdapter(groupMessage.getId());

                // A non-empty page that still lacks the target chains another run; an empty page
                // ends the search with no scroll.
                if (!messages.isEmpty() && position < 0) {
                    new TaskGetRoomMessagesLoadMoreFind(roomId, groupMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (position > 0) {
                    scrollAndSelect(position);
                }
            }
        }


        public TaskGetRoomMessagesLoadMoreFind(int roomId, GroupMessage groupMessage) {
            this.roomId = roomId;
            this.groupMessage = groupMessage;
        }
    }

    /**
     * Loads one older page when the user reaches the top of the list, with the same id bookkeeping
     * as the search task, and adds it through push.
     */
    private class TaskGetRoomMessagesLoadMore extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;

        protected List<GroupMessage> doInBackground(Void... args) {
            addIds();

            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());
        }

        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);

            hideView(progressBarChat);

            if (messages != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < messages.size(); i++) {
                    GroupMessage item = messages.get(i);
                    ids.append(item.getId());

                    if (i < messages.size() - 1) {
                        ids.append(",");
                    }
                }

                if (!lastLoadedMessagesIds.toString().isEmpty() && messages.size() > 0) {
                    lastLoadedMessagesIds.append(",");
                }

                lastLoadedMessagesIds.append(ids);

                adapterMessages.push(messages);
            }
        }


        public TaskGetRoomMessagesLoadMore(int roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * Next page of members when the member bar is scrolled to its end; unlike TaskGetRoomMembers
     * it appends to the adapter instead of replacing its contents.
     */
    private class TaskGetRoomMembersLoadMore extends AsyncTask<Void, Void, List<User>> {
        private final int roomId;

        protected List<User> doInBackground(Void... args) {
            return RoomClient.getRoomMembers(getActivity(), roomId, lastLoadedMembersIds.toString());
        }

        protected void onPostExecute(List<User> users) {
            super.onPostExecute(users);

            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < users.size(); i++) {
                User item = users.get(i);
                ids.append(item.getId());

                if (i < users.size() - 1) {
                    ids.append(",");
                }
            }

            if (!lastLoadedMembersIds.toString().isEmpty() && users.size() > 0) {
                lastLoadedMembersIds.append(",");
            }

            lastLoadedMembersIds.append(ids);

            adapterMembers.append(users);
        }

        public TaskGetRoomMembersLoadMore(int roomId) {
            this.roomId = roomId;
        }
    }
}
