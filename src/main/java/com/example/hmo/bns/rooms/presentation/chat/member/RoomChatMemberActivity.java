/*
 * Runs a group chat screen for a room member. onCreate reads the room id from the intent, binds
 * the views, wires the listeners, builds the member and message adapters, then fetches the room.
 * The member strip and the first message page are requested only after the room loads. The first
 * page starts a Timer that polls every three seconds for new messages, deleted ids and people
 * typing. Member and message pages are requested with comma-separated lists of ids already loaded,
 * and the page tasks extend those lists when they finish. Text, links, likes and picker media all
 * go through the messages adapter, with an optional reply target. Polling pauses in onStop and
 * while the adapter runs an action, and resumes in onResume.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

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
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ApplicationUtil;
import com.example.hmo.bns.util.CustomLinkify;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The two public static methods near the end are the entry points the text watchers use to reach
 * this instance. Most network work runs in inner AsyncTask subclasses that read and write this
 * activity's fields directly.
 */
public class RoomChatMemberActivity extends MyAppCompatActivity {

    /**
     * Intent extra key for the room id. init reads it with a default of -1, and the invite button
     * passes it on to InviteFriendsActivity under the same key.
     */
    private static final String KEY_ROOM_ID = "Room ID";

    private TextInputEditText editTextGifsSearch;
    private EditText inputEditTextChatMassage;
    private ImageView imageViewBack, viewMenu, lastMessageUserImage;
    private ImageView imageViewEmojisChooser, imageViewGifs, imageViewLike, imageViewSend;
    private ImageView imageViewCloseGifs, imageViewCloseStickers, imageViewCloseBigEmojis, imageViewGroupPic;
    private ImageView imageViewBigEmojis, imageViewStickers;
    private TextView textViewGroupName, textViewGroupInfo, lastMessageUserText, textViewStatusGifs;
    private View layoutLastMessage, layoutRoomChatMembers, layoutState;
    private ProgressBar progressBarChat;
    private View layoutRoomChatMassages, viewChatMessageInput, layoutToolbar, viewReload, viewInvite;
    private View viewEmojisChooser, layoutGifs, layoutStickers, viewCloseReplay, viewMessageReplay, layoutBigEmojis, viewGoToBottom, layoutParentEmojis;
    private RecyclerView recyclerViewUsers, recyclerViewChat, rvChatMessageGifs, rvChatMessageStickers, rvChatMessageBigEmojis;
    private ProgressBar progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers;
    /**
     * currentUserId stays 0 when the stored user cannot be read or its id does not parse as an
     * int. currentRoomId is -1 when the intent carries no room id.
     */
    private int currentUserId, currentRoomId;
    private ViewGroup rootLayout;


    private RoomChatMembersAdapter adapterMembers;
    private RoomChatMessagesAdapter adapterMessages;
    private RoomChatGifChooserAdapter adapterChatGifChooserAdapter;
    /**
     * Each list holds the ids already loaded, joined by commas, for example "12,15,20". It is sent
     * with every page request. load() replaces both lists with empty builders, and each page task
     * appends the ids it receives.
     */
    private StringBuilder lastLoadedMembersIds = new StringBuilder();
    private StringBuilder lastLoadedMessagesIds = new StringBuilder();

    /**
     * Polling state. stopUpdates makes any timer tick that is already queued do nothing.
     * isUpdateFinish lets a tick start a poll only when no earlier poll is still running.
     * keyboardListenersAttached stops the layout listener from being added twice and tells
     * onDestroy whether to remove it.
     */
    private TimerTask timerTaskMessagesUpdate;
    private Timer timerMessagesUpdate;
    private TaskGetChatRealTimeUpdates taskGetChatRealTimeUpdates;
    private boolean stopUpdates = false, isUpdateFinish = true, keyboardListenersAttached;


    /**
     * The system creates activities through this no-argument constructor. The defaults here mean
     * nothing is polling and no adapter exists until onCreate runs.
     */
    public RoomChatMemberActivity() {
        // Required empty public constructor
        currentUserId = 0;
        adapterMembers = null;
        adapterMessages = null;
        stopUpdates = false;
        isUpdateFinish = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Obtains the DBS singleton with this context before any task starts.
        DBS.getInstance(this);
        setContentView(R.layout.rooms_activity_room_chat_member);
        // The order matters. init sets currentRoomId, which the messages adapter and every task
        // need. setupViews must fill the view fields before the listeners and recycler views use
        // them. load goes last because its tasks write into the adapters.
        init();
        setupViews();
        setupListeners();
        setupRecyclerView();
        load();
    }

    /**
     * Infers whether the soft keyboard is open from how much of the root view lies below the
     * visible window frame. Example: root height 2000 and r.bottom 1200 give 800, which is more
     * than 300 (15% of 2000), so the member strip is hidden. A 100-pixel navigation bar alone
     * gives 100, which is below the threshold, so the keyboard counts as closed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> {
        final Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        final int screenHeight = rootLayout.getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        final int keypadHeight = screenHeight - r.bottom;

        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
            ViewUtils.hideView(layoutRoomChatMembers);
        } else {
            // keyboard is closed
            if (viewEmojisChooser.getVisibility() != View.VISIBLE) {
                ViewUtils.showView(layoutRoomChatMembers);
            }
        }
    };


    /**
     * Runs once from setupListeners. The flag makes repeat calls return without registering a
     * second copy of the listener.
     */
    private void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }


    /**
     * Loads the signed-in user's id and the room id, and records the room as the last one visited.
     * It also clears this room's notification and removes the room from the messaging service's
     * collection. A user that cannot be read or parsed is ignored, so currentUserId stays 0.
     */
    private void init() {
        try {
            User user = User.getUser(this, true);
            currentUserId = Integer.parseInt(user.getId());
        } catch (Exception e) {
        }
        currentRoomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        RoomsPreference.getInstance(this).saveLastVisitedRoom(currentRoomId);
        ApplicationUtil.cancelNotification(this, currentRoomId);
        // The boxed Integer makes remove work by value. On a List, a bare int would pick the
        // remove-by-index overload instead.
        MyFirebaseMessagingService.currentGroupConversations.remove(Integer.valueOf(currentRoomId));
    }

    /**
     * Fetches every emoji of one type on the thread pool. The result loads into whichever picker
     * adapter adapterChatGifChooserAdapter holds when the task finishes.
     */
    private void loadGroupChatEmojis(EmojiType emojiType) {
        new TaskGetEmojis(emojiType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also serves as the reload action. Clearing both id lists makes the next member and message
     * requests start from the first page, not after what was loaded before.
     */
    private void load() {
        // Reset context
        lastLoadedMembersIds = new StringBuilder();
        lastLoadedMessagesIds = new StringBuilder();

        // Load
        loadGroup();
    }

    /**
     * First step of loading. TaskGetRoomData calls loadMembers and loadGroupChat only when the
     * room comes back non-null.
     */
    private void loadGroup() {
        new TaskGetRoomData(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGroupChat() {
        new TaskGetRoomMessages(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadMembers() {
        new TaskGetRoomMembers(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeUserFromIsTyping() {
        new TaskRemoveUserFromTypingMembers(currentRoomId, currentUserId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing while the adapter has no messages. The task reads the adapter's last message
     * again on its background thread, so it saves whatever message is last when it runs.
     */
    private void saveLastMessageId() {
        if (adapterMessages.getLastMessage() != null) {
            new TaskSaveLastSeenMessage(currentUserId, currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setupListeners() {

        attachKeyboardListeners();

        // A message is sent as a link message only when CustomLinkify finds exactly one link in
        // the text. No link or two or more links send plain text. For example, "see a.com and
        // b.com" has two links, so it goes as text. disableReplay then clears the reply target and
        // the input.
        imageViewSend.setOnClickListener(view -> {
            GroupMessage message = null;
            String msg = inputEditTextChatMassage.getText().toString();
            if (CustomLinkify.getLinks(msg).size() != 1)
                message = GroupMessage.createMessage(currentUserId, msg, replayToMsg);
            else
                message = GroupMessage.createLink(currentUserId, msg, replayToMsg);
            adapterMessages.createMessage(message);
            disableReplay();
        });

        imageViewBack.setOnClickListener(v -> {
            onBackPressed();
        });

        viewMenu.setOnClickListener(v -> {
            // Opens the member menu dialog for this room, tagged with the fragment's simple class
            // name.
            DialogueChatMemberMenuFragment.newInstance(currentRoomId).show(getSupportFragmentManager(), DialogueChatMemberMenuFragment.class.getSimpleName());
        });

        viewGoToBottom.setOnClickListener(v -> {
            // Jumps to the newest message. This is the last adapter position because the list is
            // stacked from the end.
            recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
        });

        // When Close Replay
        viewCloseReplay.setOnClickListener(v -> {
            replayToMsg = null;
            ViewUtils.hideView(viewMessageReplay);
        });

        // Reload
        viewReload.setOnClickListener(view -> {
            load();
        });

        // Close Replay
        viewCloseReplay.setOnClickListener(view -> {
            disableReplay();
        });

        // Input Message Changed
        inputEditTextChatMassage.addTextChangedListener(new MessageTextWatcher(this));

        // Input Message Clicked
        inputEditTextChatMassage.setOnClickListener(view -> {
            // Hide Chooser
            ViewUtils.hideView(viewEmojisChooser);
        });

        // Gaining focus closes the emoji chooser so the keyboard can take its place. Losing focus
        // tells the server this user has stopped typing.
        inputEditTextChatMassage.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                ViewUtils.hideView(viewEmojisChooser);
            } else {
                removeUserFromIsTyping();
            }
        });

        // Like Image
        imageViewLike.setOnClickListener(view -> {
            // The like button sends a fixed image URL as a media message, with the current reply
            // target if there is one. It then clears the input and the reply.
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, "https://blogger.googleusercontent.com/img/a/AVvXsEia5a22naM0r73haX-PLbs-eXg0xl_v1_pLpYmtqw8DY1Mj2uG6_9p2mhkYNod6HiXrOQoBK4rR-I2FI6j-YAV-Ep1YHDKd3GBxn0MyZQa7P1xpK6ACGZROZIu_ldxngIkLAolAcTpsgY27Vjf9QMpkwaY50LDpgiV-Z9JhyRxC5d_twoi36o23CLlT_A=s16000", replayToMsg));
            inputEditTextChatMassage.setText("");
            disableReplay();
        });

        // Change Image
        imageViewEmojisChooser.setOnClickListener(view -> {

            // The keyboard is hidden first, because while it is open the layout listener keeps the
            // member strip hidden. showEmojisChooser then toggles the chooser.
            ViewUtils.hideKeyBoard(getActivity());
            showEmojisChooser();

        });

        // GIF Image
        imageViewGifs.setOnClickListener(view -> {
            // Hides the other two picker panels and the member strip, then shows the parent picker
            // container with the GIF panel. The search box feeds TaskSearchEmojis, which writes
            // into the GIF list.
            ViewUtils.hideKeyBoard(getActivity());
            ViewUtils.hideView(layoutBigEmojis);
            ViewUtils.hideView(layoutStickers);
            ViewUtils.showView(layoutParentEmojis);
            ViewUtils.showView(layoutGifs);
            ViewUtils.hideView(layoutRoomChatMembers);
            editTextGifsSearch.addTextChangedListener(new GifsSearchTextWatcher(this));
            // The shared picker adapter field is replaced on every open. A pick is sent only when
            // its URL is non-empty, together with the reply target, and showEmojisChooser then
            // toggles the chooser.
            adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(emoji -> {
                if (!emoji.getUrl().isEmpty()) {
                    adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, emoji.getUrl(), replayToMsg));
                    showEmojisChooser();
                    disableReplay();
                }
            });
            rvChatMessageGifs.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            rvChatMessageGifs.setAdapter(adapterChatGifChooserAdapter);
            // Fills the GIF list through TaskGetEmojis, which loads into the adapter created just
            // above.
            loadGroupChatEmojis(EmojiType.GIF);
        });

        // Big Emojis Image
        imageViewBigEmojis.setOnClickListener(view -> {
            // Same flow as the GIF button for big emojis. It shows only the big-emoji panel,
            // builds a fresh shared adapter and loads the EMOJI type.
            ViewUtils.hideKeyBoard(getActivity());
            ViewUtils.hideView(layoutGifs);
            ViewUtils.hideView(layoutStickers);
            ViewUtils.showView(layoutParentEmojis);
            ViewUtils.showView(layoutBigEmojis);
            ViewUtils.hideView(layoutRoomChatMembers);

            adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(emoji -> {
                if (!emoji.getUrl().isEmpty()) {
                    adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, emoji.getUrl(), replayToMsg));
                    showEmojisChooser();
                    disableReplay();
                }
            });
            rvChatMessageBigEmojis.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            rvChatMessageBigEmojis.setAdapter(adapterChatGifChooserAdapter);
            loadGroupChatEmojis(EmojiType.EMOJI);
        });

        imageViewStickers.setOnClickListener(view -> {
            // Same flow for stickers. It hides the GIF and big-emoji panels, replaces the shared
            // adapter and loads the STICKER type.
            ViewUtils.hideKeyBoard(getActivity());
            ViewUtils.hideView(layoutGifs);
            ViewUtils.hideView(layoutBigEmojis);
            ViewUtils.showView(layoutParentEmojis);
            ViewUtils.showView(layoutStickers);
            ViewUtils.hideView(layoutRoomChatMembers);

            adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(emoji -> {
                if (!emoji.getUrl().isEmpty()) {
                    adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, emoji.getUrl(), replayToMsg));
                    showEmojisChooser();
                    disableReplay();
                }
            });
            rvChatMessageStickers.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            rvChatMessageStickers.setAdapter(adapterChatGifChooserAdapter);
            loadGroupChatEmojis(EmojiType.STICKER);
        });

        // Close GIF Layout
        imageViewCloseGifs.setOnClickListener(view -> {
            // Only the parent container is hidden. Child panel visibility is left alone, and the
            // next picker button hides the siblings it does not need.
            ViewUtils.hideView(layoutParentEmojis);
        });
        imageViewCloseBigEmojis.setOnClickListener(view -> {
            ViewUtils.hideView(layoutParentEmojis);
        });

        imageViewCloseStickers.setOnClickListener(view -> {
            ViewUtils.hideView(layoutParentEmojis);
        });

        layoutLastMessage.setOnClickListener(view -> {
            // Tapping the new-message banner jumps to the bottom. The scroll listener then hides
            // the banner and the go-to-bottom button once the bottom is reached.
            recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
        });

        viewInvite.setOnClickListener(view -> {
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            intent.putExtra(KEY_ROOM_ID, currentRoomId);
            startActivity(intent);
        });
    }

    /**
     * The message being replied to, or null when not replying. Every send path passes it to the
     * GroupMessage factory. enableReplay sets it, and disableReplay and the close-reply button
     * clear it.
     */
    private GroupMessage replayToMsg = null;

    /**
     * Ends reply mode and also empties the input, so every send path calls this after sending.
     */
    private void disableReplay() {
        replayToMsg = null;
        ViewUtils.hideView(viewMessageReplay);
        inputEditTextChatMassage.setText("");
    }

    /**
     * Stores the reply target and fills the reply preview from it. Photos show in the GIF image
     * view through Glide. A link shows a thumbnail only when it has an image and its domain equals
     * one fixed value. Everything else shows the text. When a Glide call throws, the preview falls
     * back to text.
     */
    private void enableReplay(GroupMessage message) {
        replayToMsg = message;
        ViewUtils.showView(viewMessageReplay);

        // Views
        TextView viewUserName = viewMessageReplay.findViewById(R.id.textViewUserNameReplayTo);
        TextView viewMessage = viewMessageReplay.findViewById(R.id.textViewMessageReplayTo);
        ImageView viewImage = viewMessageReplay.findViewById(R.id.viewReplayImage);
        ImageView viewImageGif = viewMessageReplay.findViewById(R.id.viewReplayImageGif);

        // Data fill
        viewUserName.setText(message.getUser().getName());
        viewMessage.setText(message.getTextMessage());

        // With a null message type no branch runs, so the preview keeps the visibility its views
        // had before.
        if (message.getMessageType() != null) {
            switch (message.getMessageType()) {
                case REPLAY_PHOTO:
                case PHOTO:
                    ViewUtils.hideView(viewMessage);
                    ViewUtils.hideView(viewImage);
                    ViewUtils.showView(viewImageGif);
                    try {
                        // Image
                        Glide.with(this).load(message.getMediaMessage()).into(viewImageGif);
                    } catch (Exception e) {
                        ViewUtils.hideView(viewImage);
                        ViewUtils.hideView(viewImageGif);
                        ViewUtils.showView(viewMessage);
                    }
                    break;

                case LINK:
                    try {
                        if (message.getLinkImage() != null) {
                            // Objects.equals compares without throwing when the link domain is
                            // null; a null domain simply does not match.
                            if (Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                                ViewUtils.showView(viewImage);
                                Glide.with(this).load(message.getLinkImage()).centerCrop().placeholder(R.drawable.ic_link_default).into(viewImage);
                            } else {
                                ViewUtils.hideView(viewImage);
                            }
                        } else {
                            ViewUtils.hideView(viewImage);
                        }
                    } catch (Exception e) {
                        ViewUtils.hideView(viewImage);
                        ViewUtils.hideView(viewImageGif);
                        ViewUtils.showView(viewMessage);
                    }

                    break;

                case REPLAY_LINK:
                    try {
                        // Unlike LINK, the fallback here also hides the GIF view and shows the
                        // text view, so a reply-to-link never keeps an earlier photo preview.
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                            ViewUtils.showView(viewImage);
                            Glide.with(this).load(message.getLinkImage()).centerCrop().placeholder(R.drawable.ic_link_default).into(viewImage);
                        } else {
                            ViewUtils.hideView(viewImage);
                            ViewUtils.hideView(viewImageGif);
                            ViewUtils.showView(viewMessage);
                        }
                    } catch (Exception e) {
                        ViewUtils.hideView(viewImage);
                        ViewUtils.hideView(viewImageGif);
                        ViewUtils.showView(viewMessage);
                    }

                    break;
                // Placing default before MESSAGE sends every other message type to the text
                // layout.
                default:
                case MESSAGE:
                    // Text
                    ViewUtils.hideView(viewImage);
                    ViewUtils.hideView(viewImageGif);
                    ViewUtils.showView(viewMessage);
                    break;
            }
        }
    }


    /**
     * Only looks up views and stores them in fields; nothing is wired here. It must run before
     * setupListeners and setupRecyclerView, because they dereference these fields.
     */
    private void setupViews() {

        // Color Bar
        textViewGroupInfo = findViewById(R.id.textViewGroupInfo);
        textViewGroupName = findViewById(R.id.textViewGroupName);
        imageViewGroupPic = findViewById(R.id.imageViewGroupPic);
        rootLayout = findViewById(R.id.rootLayout);

        // ToolBar
        imageViewBack = findViewById(R.id.imageViewBack);
        viewMenu = findViewById(R.id.viewMenu);

        // Emojis Chooser
        layoutGifs = findViewById(R.id.layoutGifs);
        layoutStickers = findViewById(R.id.layoutStickers);
        layoutBigEmojis = findViewById(R.id.layoutBigEmojis);

        // Chat
        recyclerViewUsers = findViewById(R.id.rvRoomMembers);
        recyclerViewChat = findViewById(R.id.rvRoomChat);

        // Chat Massage Input
        imageViewEmojisChooser = findViewById(R.id.imageViewEmojis);
        imageViewGifs = findViewById(R.id.imageViewGifs);
        imageViewLike = findViewById(R.id.imageViewLike);
        imageViewSend = findViewById(R.id.imageViewSend);
        // The chat input is the EditText inside the TextInputLayout, not a view looked up by its
        // own id.
        inputEditTextChatMassage = (((TextInputLayout) findViewById(R.id.inputLayoutChatMessage)).getEditText());

        // Chat Emojis Chooser
        viewEmojisChooser = findViewById(R.id.viewChatMessageEmojis);

        // Rv
        rvChatMessageGifs = findViewById(R.id.rvChatMessageGifs);
        rvChatMessageBigEmojis = findViewById(R.id.rvChatMessageBigEmojis);
        rvChatMessageStickers = findViewById(R.id.rvChatMessageStickers);

        // Pb
        progressBarChatMessageGifs = findViewById(R.id.progressBarChatMessageGifs);
        progressBarChatEmojis = findViewById(R.id.progressBarChatEmojis);
        progressBarChatStickers = findViewById(R.id.progressBarChatStickers);

        // Progress bar chat
        progressBarChat = findViewById(R.id.progressBarChat);

        // Close Gifs
        imageViewCloseGifs = findViewById(R.id.imageViewCloseGifs);

        // Parent Layout Emojis
        layoutParentEmojis = findViewById(R.id.layoutParentEmojis);
        imageViewBigEmojis = findViewById(R.id.imageViewBigEmojis);
        imageViewStickers = findViewById(R.id.imageViewStickers);
        imageViewCloseStickers = findViewById(R.id.imageViewCloseStickers);
        imageViewCloseBigEmojis = findViewById(R.id.imageViewCloseBigEmojis);

        // Bottom Chat User Card
        layoutRoomChatMembers = findViewById(R.id.layoutRoomChatMembers);
        viewGoToBottom = findViewById(R.id.viewGoToBottom);
        lastMessageUserText = findViewById(R.id.lastMessageUserText);
        lastMessageUserImage = findViewById(R.id.lastMessageUserImage);

        // Layouts
        layoutLastMessage = findViewById(R.id.layoutLastMessage);
        layoutRoomChatMembers = findViewById(R.id.layoutRoomChatMembers);

        // Search Gifs
        editTextGifsSearch = findViewById(R.id.editTextGifsSearch);
        textViewStatusGifs = findViewById(R.id.textViewStatusGifs);

        // Message Input
        viewChatMessageInput = findViewById(R.id.viewChatMessageInput);

        // Tool Bar
        layoutToolbar = findViewById(R.id.layoutToolbar);

        layoutRoomChatMassages = findViewById(R.id.layoutRoomChatMassages);
        layoutState = findViewById(R.id.layoutState);
        viewReload = findViewById(R.id.viewReload);

        // Replay
        viewMessageReplay = findViewById(R.id.viewMessageReplay);
        viewCloseReplay = findViewById(R.id.viewCloseReplay);

        viewInvite = findViewById(R.id.viewInvite);
    }

    /**
     * Sets up three things: the horizontal member strip with load-more at its end, the
     * bottom-anchored message list with its action callbacks and two scroll listeners, and
     * swipe-to-reply.
     */
    private void setupRecyclerView() {
        // Members
        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        adapterMembers = new RoomChatMembersAdapter();
        recyclerViewUsers.setAdapter(adapterMembers);
        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops on the last member, more members are requested. A null
                // entry at the end of the user list suppresses the request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition == adapterMembers.getItemCount() - 1) {
                        if (adapterMembers.getUsers().get(adapterMembers.getItemCount() - 1) != null) {
                            new TaskGetRoomMembersLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Chat
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation against the bottom edge, where the
        // newest message sits.
        layoutManager.setStackFromEnd(true);
        // The text size passed to the adapter starts at 14 and goes through Tools.getTextsSize
        // twice.
        adapterMessages = new RoomChatMessagesAdapter(this, recyclerViewChat, currentRoomId, Tools.getTextsSize(Tools.getTextsSize(14, getActivity()), getActivity()), false);
        recyclerViewChat.setLayoutManager(layoutManager);
        recyclerViewChat.setAdapter(adapterMessages);
        adapterMessages.setOnActionListener(new RoomChatMessagesAdapter.OnActionListener() {
            // A tap on reply in a message row enters reply mode for that message.
            @Override
            public void onActionReplay(GroupMessage message) {
                enableReplay(message);
            }

            @Override
            public void onActionScrollTo(GroupMessage message) {
                int pos = adapterMessages.getMessagePositionInAdapter(message.getId());
                if (pos > 0) {
                    scrollAndSelect(pos);
                } else {
                    new TaskGetRoomMessagesLoadMoreFind(currentRoomId, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }

            // The adapter reports the start and end of an action. Polling is stopped for that span
            // and started again afterwards.
            @Override
            public void onActionStart() {
                stopRealTimeUpdate();
            }

            @Override
            public void onActionDone() {
                startRealTimeUpdate();
            }
        });

        // When Scrolling Hide Go To Bottom Layout
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, so both the go-to-bottom button
                // and the banner are hidden. When scrolling up (dy negative), the button appears
                // unless the new-message banner is showing, which takes its place.
                if (!recyclerView.canScrollVertically(1)) {
                    // Bottom reached
                    ViewUtils.hideView(viewGoToBottom, layoutLastMessage);
                } else if (dy <= -1) {
                    // Scrolling up
                    ViewUtils.showView(viewGoToBottom);
                    if (layoutLastMessage.getVisibility() == View.VISIBLE)
                        ViewUtils.hideView(viewGoToBottom);

                }
            }
        });


        // Pagination
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops with item 0 fully visible, an older page is requested. Each
                // stop at the top sends another request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    if (layoutManager != null) {
                        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (firstVisibleItemPosition == 0) {
                            // REACHED THE TOP
                            new TaskGetRoomMessagesLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Swipe to replay Enabled
        RoomChatMessageSwipeController swipeController = new RoomChatMessageSwipeController(this);
        // A swipe turns the message at the swiped adapter position into the reply target.
        // Positions index the adapter's message list directly.
        swipeController.setOnActionListener(position -> {
            enableReplay(adapterMessages.getMessages().get(position));
        });
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerViewChat);
    }


    /**
     * Appends the ids of every message now in the adapter to lastLoadedMessagesIds. A comma joins
     * the old and new parts only when both are non-empty. Example: "3,4" plus an adapter holding
     * [7] gives "3,4,7", and "" plus [] stays "".
     */
    private void addIds() {
        List<GroupMessage> list = adapterMessages.getMessages();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ids.append(list.get(i).getId());
            if (i < list.size() - 1) ids.append(",");
        }
        if (!(lastLoadedMessagesIds.toString().isEmpty()) && !list.isEmpty()) {
            lastLoadedMessagesIds.append(",");
        }
        lastLoadedMessagesIds.append(ids);
    }


    /**
     * Searches emojis of one type with the query in strings[0]. It always writes into the GIF
     * panel: results replace the status text with the list, and an empty result shows the status
     * text instead.
     */
    private class TaskSearchEmojis extends AsyncTask<String, Void, List<BnEmoji>> {

        private final EmojiType emojiType;

        public TaskSearchEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<BnEmoji> doInBackground(String... strings) {
            // The enum is sent as its int form from EmojiType.toInt.
            return RoomClient.searchEmoji(emojiType.toInt(), strings[0]);
        }

        @Override
        protected void onPostExecute(@NonNull List<BnEmoji> bnEmojis) {
            super.onPostExecute(bnEmojis);

            if (!bnEmojis.isEmpty()) {
                ViewUtils.hideView(textViewStatusGifs);
                ViewUtils.showView(rvChatMessageGifs);
                adapterChatGifChooserAdapter.load(bnEmojis);
            } else {
                ViewUtils.showView(textViewStatusGifs);
                ViewUtils.hideView(rvChatMessageGifs);
            }
        }
    }


    /**
     * Shows all three picker progress bars, fetches every emoji of the given type, then hides
     * them. An empty result leaves the current adapter contents as they are.
     */
    private class TaskGetEmojis extends AsyncTask<Void, Void, List<BnEmoji>> {

        private final EmojiType emojiType;

        public TaskGetEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);
        }

        @Override
        protected List<BnEmoji> doInBackground(Void... voids) {
            return RoomClient.getEmojisByType(emojiType.toInt());

        }

        @Override
        protected void onPostExecute(@NonNull List<BnEmoji> bnEmojis) {
            super.onPostExecute(bnEmojis);
            ViewUtils.hideView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);
            if (!bnEmojis.isEmpty()) {
                adapterChatGifChooserAdapter.load(bnEmojis);
            }
        }
    }

    /**
     * Toggles the chooser. Closing it hides both the chooser and the GIF panel. Opening it hides
     * the member strip and shows both, so the keyboard listener does not show the strip again
     * while the chooser is up.
     */
    private void showEmojisChooser() {
        if (viewEmojisChooser.getVisibility() == View.VISIBLE) {
            ViewUtils.hideView(layoutGifs);
            ViewUtils.hideView(viewEmojisChooser);
        } else {
            ViewUtils.hideView(layoutRoomChatMembers);
            ViewUtils.showView(viewEmojisChooser);
            ViewUtils.showView(layoutGifs);
        }
    }

    /**
     * Fetches the room itself. While it runs, everything but the spinner is hidden. On success it
     * shows the chat and the input, starts the member and message loads, and fills the toolbar. On
     * failure it shows the state layout and a connection-error toast.
     */
    private class TaskGetRoomData extends AsyncTask<Void, Void, Group> {

        private final int roomId;

        public TaskGetRoomData(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // hide Message Input
            ViewUtils.hideView(viewChatMessageInput);
            ViewUtils.hideView(layoutToolbar);
            ViewUtils.hideView(layoutRoomChatMassages);
            ViewUtils.hideView(layoutState);
            ViewUtils.showView(progressBarChat);
        }

        @Override
        protected Group doInBackground(Void... voids) {
            return RoomClient.getRoomById(roomId);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            // Skips all view work when the activity is already finishing by the time the response
            // arrives.
            if (!getActivity().isFinishing()) {
                // Hide Loading
                ViewUtils.hideView(progressBarChat);
                ViewUtils.showView(layoutToolbar);

                if (group != null) {
                    // Show Views
                    ViewUtils.showView(layoutRoomChatMassages);
                    ViewUtils.showView(viewChatMessageInput);
                    ViewUtils.showView(viewMenu);

                    // Load RoomMembers
                    loadMembers();

                    // Load Data
                    loadGroupChat();
                    try {
                        // Glide uses the group placeholder while loading and on error. Any
                        // exception from the call is ignored, so the title and info are still set.
                        Glide.with(getActivity()).load(group.getPhoto()).circleCrop().placeholder(R.drawable.ic_svg_group).error(R.drawable.ic_svg_group).into(imageViewGroupPic);
                    } catch (Exception e) {
                    }
                    textViewGroupName.setText(group.getTitle());
                    // The info line is the group status text and the member total, formatted by
                    // Utils.showNumber and joined by " - ".
                    textViewGroupInfo.setText(String.format("%s - %s", group.getGroupStatus().toString(getActivity()), Utils.showNumber(getActivity(), group.getMembersTotal())));
                } else {
                    ViewUtils.hideView(viewMenu);
                    ViewUtils.showView(layoutState);
                    Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Fetches the first member page, sending the ids already loaded. The returned ids go into
     * lastLoadedMembersIds with the same comma rule as addIds. The users are passed to the
     * adapter's load, while the load-more task uses append.
     */
    private class TaskGetRoomMembers extends AsyncTask<Void, Void, List<User>> {

        private final int roomId;

        public TaskGetRoomMembers(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.getRoomMembers(getActivity(), roomId, lastLoadedMembersIds.toString());

        }

        @Override
        protected void onPostExecute(@NonNull List<User> users) {
            super.onPostExecute(users);

            // AddIds
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < users.size(); i++) {
                ids.append(users.get(i).getId());
                if (i < users.size() - 1) ids.append(",");
            }
            if (!(lastLoadedMembersIds.toString().isEmpty()) && !users.isEmpty()) {
                lastLoadedMembersIds.append(",");
            }
            lastLoadedMembersIds.append(ids);

            adapterMembers.load(users);


        }
    }


    /**
     * Fetches the first message page, hiding the list behind the spinner. A non-null result
     * records its ids and loads the adapter. It also starts polling, saves the last seen id and
     * jumps to the newest message. A null result only reveals the list.
     */
    private class TaskGetRoomMessages extends AsyncTask<Void, Void, List<GroupMessage>> {

        private final int roomId;

        public TaskGetRoomMessages(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBarChat);
            ViewUtils.hideView(recyclerViewChat);
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            return RoomClient.getRoomChatMessages(roomId, lastLoadedMessagesIds.toString());

        }

        @Override
        protected void onPostExecute(List<GroupMessage> groupMessageList) {
            super.onPostExecute(groupMessageList);

            // Hide Loading
            ViewUtils.hideView(progressBarChat);
            ViewUtils.showView(recyclerViewChat);

            if (groupMessageList != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < groupMessageList.size(); i++) {
                    ids.append(groupMessageList.get(i).getId());
                    if (i < groupMessageList.size() - 1) ids.append(",");
                }
                if (!(lastLoadedMessagesIds.toString().isEmpty()) && !groupMessageList.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(ids);
                adapterMessages.loadAll(groupMessageList);
                // Polling starts only after the first page is in the adapter, because each poll
                // sends the adapter's last message.
                startRealTimeUpdate();

                // save Last SeenId
                saveLastMessageId();

                recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
            }

        }
    }


    /**
     * Fetches an older message page. addIds first adds everything in the adapter to the id list
     * that is sent. The returned ids are appended and the messages are handed to the adapter's
     * push.
     */
    private class TaskGetRoomMessagesLoadMore extends AsyncTask<Void, Void, List<GroupMessage>> {

        private final int roomId;

        public TaskGetRoomMessagesLoadMore(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            addIds();
            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());

        }

        @Override
        protected void onPostExecute(List<GroupMessage> groupMessageList) {
            super.onPostExecute(groupMessageList);
            ViewUtils.hideView(progressBarChat);
            if (groupMessageList != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < groupMessageList.size(); i++) {
                    ids.append(groupMessageList.get(i).getId());
                    if (i < groupMessageList.size() - 1) ids.append(",");
                }
                if (!(lastLoadedMessagesIds.toString().isEmpty()) && !groupMessageList.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(ids);
                adapterMessages.push(groupMessageList);

            }

        }
    }


    /**
     * Same request as the load-more task, but it keeps searching for one message. After each page
     * it looks up the message's position. A non-empty page with the message still missing starts
     * another task. A match above position 0 scrolls to it.
     */
    private class TaskGetRoomMessagesLoadMoreFind extends AsyncTask<Void, Void, List<GroupMessage>> {

        private final int roomId;
        private final GroupMessage groupMessage;

        public TaskGetRoomMessagesLoadMoreFind(int roomId, GroupMessage groupMessage) {
            this.roomId = roomId;
            this.groupMessage = groupMessage;
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            addIds();
            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());

        }

        @Override
        protected void onPostExecute(List<GroupMessage> groupMessageList) {
            super.onPostExecute(groupMessageList);
            ViewUtils.hideView(progressBarChat);
            if (groupMessageList != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < groupMessageList.size(); i++) {
                    ids.append(groupMessageList.get(i).getId());
                    if (i < groupMessageList.size() - 1) ids.append(",");
                }
                if (!(lastLoadedMessagesIds.toString().isEmpty()) && !groupMessageList.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(ids);
                adapterMessages.push(groupMessageList);

                // Keep loading older pages until the message is found
                int pos = adapterMessages.getMessagePositionInAdapter(groupMessage.getId());
                // Example: the message is missing and a page of 20 arrives, so another page is
                // requested. If the next page is empty, the search stops even when the message was
                // never found.
                if (!groupMessageList.isEmpty() && pos < 0) {
                    new TaskGetRoomMessagesLoadMoreFind(roomId, groupMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (pos > 0) {
                    scrollAndSelect(pos);
                }
            }
        }
    }

    /**
     * Next member page for the strip's infinite scroll. It sends the ids already loaded, records
     * the new ones, and appends the users to the adapter.
     */
    private class TaskGetRoomMembersLoadMore extends AsyncTask<Void, Void, List<User>> {

        private final int roomId;

        public TaskGetRoomMembersLoadMore(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.getRoomMembers(getActivity(), roomId, lastLoadedMembersIds.toString());

        }

        @Override
        protected void onPostExecute(@NonNull List<User> users) {
            super.onPostExecute(users);

            // AddIds
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < users.size(); i++) {
                ids.append(users.get(i).getId());
                if (i < users.size() - 1) ids.append(",");
            }
            if (!(lastLoadedMembersIds.toString().isEmpty()) && !users.isEmpty()) {
                lastLoadedMembersIds.append(",");
            }
            lastLoadedMembersIds.append(ids);

            adapterMembers.append(users);


        }
    }


    /**
     * Scrolls to a position, then 50 ms later looks up its view holder. If the row has not been
     * laid out yet, it is not highlighted. Otherwise the row is shown pressed for 1500 ms. The
     * go-to-bottom button is shown because the list is now away from the bottom.
     */
    private void scrollAndSelect(int position) {
        recyclerViewChat.scrollToPosition(position);
        recyclerViewChat.postDelayed(() -> {
            // select item
            RecyclerView.ViewHolder viewHolder = recyclerViewChat.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) return;
            View view = viewHolder.itemView;
            view.postOnAnimationDelayed(() -> {
                // then press it
                view.setPressed(true);
                // and after 1500ms de select the view
                view.postOnAnimationDelayed(() -> view.setPressed(false), 1500);
            }, 0);

        }, 50);


        ViewUtils.showView(viewGoToBottom);

    }


    /**
     * Sends the id of the adapter's last message to the server as the last one seen. An id of -1
     * is not sent, and the task returns false.
     */
    private class TaskSaveLastSeenMessage extends AsyncTask<Void, Void, Boolean> {

        private final int userId;
        private final int roomId;

        public TaskSaveLastSeenMessage(int userId, int roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (adapterMessages.getLastMessage().getId() == -1)
                return false;
            return RoomClient.saveLastSeenMessage(getActivity(), roomId, adapterMessages.getLastMessage().getId());

        }


        @Override
        protected void onPostExecute(Boolean extra) {
            super.onPostExecute(extra);

        }
    }


    /**
     * Started on every change to non-empty input text. It sends the room id and the current text
     * so the server can list this user as typing.
     */
    private class TaskAddUserToTypingMembers extends AsyncTask<Void, Void, Integer> {

        private final int roomId;
        private final int userId;
        private final String text;

        public TaskAddUserToTypingMembers(int roomId, int userId, String text) {
            this.roomId = roomId;
            this.userId = userId;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return RoomClient.addUserToTypingMembers(getActivity(), roomId, text);

        }


        @Override
        protected void onPostExecute(Integer extra) {
            super.onPostExecute(extra);

        }
    }


    /**
     * Tells the server this user is no longer typing in the room. It runs on input cleared, focus
     * lost and onStop.
     */
    private class TaskRemoveUserFromTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int roomId;
        private final int userId;

        public TaskRemoveUserFromTypingMembers(int roomId, int userId) {
            this.roomId = roomId;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return RoomClient.removeUserFromTypingMembers(getActivity(), roomId);

        }


        @Override
        protected void onPostExecute(Integer extra) {
            super.onPostExecute(extra);

        }
    }

    /**
     * This is called from onResume, after the first message page loads, and when an adapter action
     * reports done. Any in-flight poll and the Timer before are cancelled first, then a fresh Timer
     * is created. A call once the screen has stopped (a page or an action finishing late) starts
     * nothing: onResume starts polling again.
     */
    private void startRealTimeUpdate() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;
        stopUpdates = false;
        if (taskGetChatRealTimeUpdates != null)
            taskGetChatRealTimeUpdates.cancel(true);
        isUpdateFinish = true;
        if (timerMessagesUpdate != null)
            timerMessagesUpdate.cancel();
        timerMessagesUpdate = new Timer();
        timerTaskMessagesUpdate = new TimerTask() {
            @Override
            public void run() {
                if (!stopUpdates) {
                    // isUpdateFinish is set false just before execute(), so a poll finishing at
                    // once is not overwritten, and only onPostExecute or stopRealTimeUpdate sets it
                    // back to true. If either reset is removed, polling stops for good after the
                    // first tick.
                    if (isUpdateFinish) {
                        try {
                            taskGetChatRealTimeUpdates = new TaskGetChatRealTimeUpdates();
                            isUpdateFinish = false;
                            // execute() runs on AsyncTask's serial executor, unlike the
                            // thread-pool tasks above. Polls therefore queue behind GIF searches,
                            // which also use execute().
                            taskGetChatRealTimeUpdates.execute();
                        } catch (Exception e) {
                            // If execute throws, the flag is reset so the next tick can try again,
                            // and the task object is cancelled.
                            e.printStackTrace();
                            isUpdateFinish = true;
                            if (taskGetChatRealTimeUpdates != null) {
                                if (!taskGetChatRealTimeUpdates.isCancelled()) {
                                    taskGetChatRealTimeUpdates.cancel(true);
                                }
                            }
                        }
                    }
                }

            }
        };
        // The first tick fires at once, then every 3000 ms. A tick starts nothing while a poll is
        // still running.
        timerMessagesUpdate.schedule(timerTaskMessagesUpdate, 0, 3000);
    }


    /**
     * One poll. It sends the room id and the adapter's last message, then applies three lists from
     * the response: new messages, deleted message ids and current typers. A null response changes
     * nothing but still frees the next tick.
     */
    private class TaskGetChatRealTimeUpdates extends AsyncTask<Void, Void, GroupChatRealTime> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GroupChatRealTime doInBackground(Void... voids) {

            return RoomClient.getRoomChatRealTimeUpdates(getActivity(), currentRoomId, adapterMessages.getLastMessage());
        }

        @Override
        protected void onPostExecute(GroupChatRealTime groupChatRealTime) {
            super.onPostExecute(groupChatRealTime);
            ViewUtils.hideView(progressBarChat);
            if (groupChatRealTime != null) {

                List<GroupMessage> newMessages = groupChatRealTime.getNewMessages();
                List<Integer> deleteMesages = groupChatRealTime.getDeletedMessages();
                List<GroupChatTyper> groupChatTypers = groupChatRealTime.getTypers();

                // Messages
                if (newMessages != null && !newMessages.isEmpty()) {
                    adapterMessages.append(newMessages);
                    // save Last SeenId
                    saveLastMessageId();
                    // If the user is at the bottom, the list follows the new messages. If they
                    // have scrolled up, a banner previews the newest message, but only when
                    // someone else sent it.
                    if (!recyclerViewChat.canScrollVertically(1)) {
                        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
                    } else {
                        GroupMessage groupMessage = newMessages.get(newMessages.size() - 1);
                        if (groupMessage.getIdUser() != currentUserId) {
                            showLastMessageWhenScrolling(groupMessage);
                            ViewUtils.showView(layoutLastMessage);
                        }
                    }
                }

                // Deleted Messages
                if (deleteMesages != null && !deleteMesages.isEmpty()) {
                    for (Integer deleteMessageId : deleteMesages) {
                        // Each deleted id is removed from the adapter only; the server is not
                        // called.
                        adapterMessages.deleteMessageLocalById(deleteMessageId);
                    }
                }

                // Type
                if (groupChatTypers != null && !groupChatTypers.isEmpty()) {
                    // An indicator already on screen is updated in place, otherwise it is added.
                    // An empty or missing typer list removes it.
                    if (adapterMessages.isTypingShowing()) {
                        adapterMessages.updateIsTyping(groupChatTypers);
                    } else {
                        adapterMessages.showIsTyping(groupChatTypers);
                    }

                } else {
                    adapterMessages.removeIsTyping();
                }

            }
            isUpdateFinish = true;

        }
    }

    /**
     * Sets stopUpdates so a tick that has already fired does nothing, and cancels the timer and
     * the running poll. A cancelled AsyncTask does not get onPostExecute, which would normally
     * reset isUpdateFinish, so the flag is reset here.
     */
    private void stopRealTimeUpdate() {
        isUpdateFinish = true;
        stopUpdates = true;
        if (timerMessagesUpdate != null && timerTaskMessagesUpdate != null) {
            timerMessagesUpdate.cancel();
            timerTaskMessagesUpdate.cancel();
        }

        if (taskGetChatRealTimeUpdates != null)
            taskGetChatRealTimeUpdates.cancel(true);

        isUpdateFinish = true;
    }


    /**
     * Fills the new-message banner and shows it in place of the go-to-bottom button. Plain text
     * messages show their text, and any other type shows a fixed placeholder character. Nothing
     * changes when the message has no user.
     */
    private void showLastMessageWhenScrolling(GroupMessage groupMessage) {
        User user = groupMessage.getUser();
        if (user != null) {
            ViewUtils.showView(layoutLastMessage);
            ViewUtils.hideView(viewGoToBottom);
            if (groupMessage.getMessageType().equals(MessageType.MESSAGE))
                lastMessageUserText.setText(groupMessage.getTextMessage());
            else
                lastMessageUserText.setText("\uD83D\uDC7D");

            try {
                Glide.with(lastMessageUserImage.getContext()).load(user.getPhoto()).placeholder(R.drawable.ic_pic_placeholder).circleCrop().into(lastMessageUserImage);
            } catch (Exception e) {
            }

        }
    }


    /**
     * Clears this room's notification again when returning to the screen, then restarts polling.
     * startRealTimeUpdate proceeds here because the lifecycle is at least STARTED.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ApplicationUtil.cancelNotification(this, currentRoomId);
        stopUpdates = false;
        isUpdateFinish = true;
        startRealTimeUpdate();
    }


    /**
     * By this point the lifecycle is below STARTED, so a late startRealTimeUpdate call returns
     * early. The last seen id is saved and the typing flag cleared while the adapter still holds
     * the messages.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopUpdates = true;
        saveLastMessageId();
        removeUserFromIsTyping();
        stopRealTimeUpdate();
    }

    /**
     * Empty input: the send button is replaced by the emoji and like buttons, and the input
     * padding is set to zero.
     */
    private void hideSend() {
        inputEditTextChatMassage.setPadding(0, 0, 0, 0);
        ViewUtils.hideView(imageViewSend);
        ViewUtils.showView(imageViewEmojisChooser);
        ViewUtils.showView(imageViewLike);

    }

    /**
     * Non-empty input: only the send button is shown. setPadding takes pixels, so 24 and 16 are
     * not scaled for screen density.
     */
    private void showSend() {
        inputEditTextChatMassage.setPadding(24, 0, 16, 0);
        ViewUtils.hideView(imageViewEmojisChooser);
        ViewUtils.hideView(imageViewLike);
        ViewUtils.showView(imageViewSend);
    }

    /**
     * Static entry so the text watcher can reach the activity. Any text shows the send button and
     * reports the full text as typing on every change. Empty text hides the button and clears the
     * typing flag.
     */
    public static void onMessageTextChanged(RoomChatMemberActivity activity, CharSequence s, int start, int before, int count) {

        if (s.length() > 0) {
            activity.showSend();
            activity.new TaskAddUserToTypingMembers(activity.currentRoomId, activity.currentUserId, s.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            activity.removeUserFromIsTyping();
            activity.hideSend();
        }
    }


    /**
     * Returns this activity for the context and Glide calls made inside the inner tasks and
     * listeners.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * The first back press closes an open emoji chooser and brings back the member strip. Only a
     * later press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (viewEmojisChooser.getVisibility() == View.VISIBLE) {
            ViewUtils.hideView(viewEmojisChooser);
            ViewUtils.showView(layoutRoomChatMembers);
        } else super.onBackPressed();
    }

    /**
     * Each call starts a GIF search for the whole current text. The serial executor runs searches
     * in the order they were started.
     */
    public static void searchGifs(RoomChatMemberActivity activity, CharSequence s, int start, int before, int count) {
        activity.new TaskSearchEmojis(EmojiType.GIF).execute(s.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            // Removes the keyboard layout listener only if attachKeyboardListeners added it.
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }
}
