/*
 * Shows a chat with the user passed in the intent: loads the message history once in the
 * background, and adds each sent message on screen once the send call returns an id. onCreate
 * wires the views and starts loadTask, which replaces the shared messages list and scrolls to its
 * end. sendTask runs from the send button, posts the text and inserts a bubble into that same
 * list. Every text change reports the box's content through DAOG2.typingContent, and both a send
 * and onPause clear it. Both tasks change messages only in onPostExecute, on the main thread, so
 * the adapter's list never changes from a background thread.
 */
package com.example.hmo.bns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.MessageingAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Messaging;
import com.example.hmo.bns.models.NotifMessage;
import com.example.hmo.bns.pops.popMessageOptions;
import com.example.hmo.bns.tools.Tools;

import com.example.hmo.bns.models.User;

import java.util.ArrayList;

/**
 * The conversation with the "user" extra: bubbles in MessageingAdapter, a text box that sends
 * with DAOG2.addMessage, and the options (delete the conversation, block or unblock).
 */
public class MessagingActivity extends MyAppCompatActivity {

    /**
     * The adapter holds this same instance, so the list is only changed in place (clear, addAll,
     * add) and never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private final ArrayList<Messaging> messages = new ArrayList<>();
    private MessageingAdapter adapter;
    private RecyclerView list;
    private EditText messagetext;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);
        setContentView(R.layout.activity_messaging);
        // The extra is required: the user is dereferenced right away for the name and photo.
        user = (User) getIntent().getSerializableExtra("user");
        // the conversation's notification is read once the chat is open
        MyFirebaseMessagingService.MESSAGES.clear();
        ((TextView) findViewById(R.id.username)).setText(user.getName());
        user.putPhoto(this, (ImageView) findViewById(R.id.notifPhoto), true);
        findViewById(R.id.backbtn).setOnClickListener(v -> finish());
        // The options get a NotifMessage wrapping a Messaging that carries only the user, so they
        // act on the whole conversation rather than on one message.
        findViewById(R.id.ic_more).setOnClickListener(v -> {
            popMessageOptions pop = new popMessageOptions();
            Messaging m = new Messaging();
            m.setUser(user);
            pop.notification = new NotifMessage();
            pop.notification.setMessaging(m);
            pop.show(getFragmentManager(), "");
        });
        list = findViewById(R.id.messages_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageingAdapter(messages, this);
        list.setAdapter(adapter);
        messagetext = findViewById(R.id.messagetext);
        messagetext.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Sends the full current text on every change, including the empty text left when the
            // send button clears the box.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DAOG2.typingContent(MessagingActivity.this, s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btnsend).setOnClickListener(v -> {
            // Whitespace-only input sends nothing. The box is emptied before the task runs, and
            // the text is not put back if the send fails; only a toast appears.
            String text = messagetext.getText().toString().trim();
            if (!text.isEmpty()) {
                messagetext.setText("");
                new sendTask(text).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        new loadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears the typing content that onTextChanged keeps setting.
        DAOG2.clearTypingContent(this);
    }

    private class loadTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Messaging> loaded;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception leaves loaded null, which onPostExecute treats as "keep the list
                // as it is".
                loaded = DAOG2.getMessages(MessagingActivity.this, user);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // After a failed load the list keeps its contents (empty on the first load) and no
            // message is shown.
            if (loaded == null) return;
            messages.clear();
            messages.addAll(loaded);
            adapter.notifyDataSetChanged();
            // Math.max covers the empty list, where size - 1 would be -1.
            list.scrollToPosition(Math.max(0, messages.size() - 1));
        }
    }

    private class sendTask extends AsyncTask<String, Integer, String> {
        private final String text;
        private int id;
        /**
         * Taken when the task is built, at the tap, in whole seconds: 12,345,678 ms gives 12,345.
         * The same value is sent and stored as the bubble's ago text.
         */
        private final int sendat = (int) (System.currentTimeMillis() / 1000);

        sendTask(String text) {
            this.text = text;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If addMessage throws, id stays 0 and clearTypingContent is skipped.
                id = DAOG2.addMessage(user, text, MessagingActivity.this, "", sendat);
                DAOG2.clearTypingContent(MessagingActivity.this);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // An id of 0 (default or exception) or below is treated as not sent.
            if (id <= 0) {
                Tools.showToast(getString(R.string.message_not_sent), MessagingActivity.this);
                return;
            }
            Messaging m = new Messaging();
            m.setId(id);
            m.setIsme(true);
            m.setSeen(true);
            m.setUser(user);
            m.setMessage(text);
            m.setAgo(String.valueOf(sendat));
            int at = messages.size();
            // If the last row is the typing indicator, the message goes just before it so the
            // indicator stays last: with 5 rows and the indicator at index 4, the message is
            // inserted at 4 and the indicator moves to 5.
            if (at > 0 && messages.get(at - 1).isIstypin()) at--;
            messages.add(at, m);
            adapter.notifyDataSetChanged();
            // The list has at least one row here, since a message was just added.
            list.scrollToPosition(messages.size() - 1);
        }
    }
}
