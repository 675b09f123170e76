/*
 * Shows a support ticket's text, state and age with a list of its replies, and lets the user add a
 * reply. The ticket from the intent is drawn at once; a background task then fetches its replies
 * and, if that works, replaces the list and draws again. show() refreshes the header from the
 * ticket and redraws the whole list, so both sending and loading end with it.
 */
package com.example.hmo.bns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.Messaging;
import com.example.hmo.bns.models.Ticket;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

/**
 * A support ticket (extra "ticket", loaded again from the server by id) with its replies; the
 * user's reply is sent with DAOG2.updateTicket (add 1) and shown at once.
 */
public class DetailsTicketActivity extends MyAppCompatActivity {

    private Ticket ticket;
    private final ArrayList<Messaging> replies = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView message, state, timeago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_ticket);
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        findViewById(R.id.backbtn).setOnClickListener(v -> finish());
        message = findViewById(R.id.message);
        state = findViewById(R.id.txt_state);
        timeago = findViewById(R.id.timeago);
        RecyclerView list = findViewById(R.id.replies_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // The user's own messages use view type 1 and row_message_ticket; the other side's
                // replies use row_reply_message_ticket.
                return replies.get(position).getIsme() ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        viewType == 1 ? R.layout.row_message_ticket : R.layout.row_reply_message_ticket, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Messaging m = replies.get(position);
                ((TextView) holder.itemView.findViewById(R.id.message)).setText(m.getMessage());
                // getAgo holds a number as text, epoch seconds in the entries this screen adds. If
                // it does not parse, the time keeps whatever the layout shows.
                try {
                    ((TextView) holder.itemView.findViewById(R.id.timeago)).setText(TimeUtils.ago(Long.parseLong(m.getAgo()), DetailsTicketActivity.this, false));
                } catch (Exception ex) {
                }
            }

            @Override
            public int getItemCount() {
                return replies.size();
            }
        };
        list.setAdapter(adapter);
        EditText text = findViewById(R.id.messagetext);
        findViewById(R.id.btnsend).setOnClickListener(v -> {
            String t = text.getText().toString().trim();
            // Input that is blank after trimming sends nothing.
            if (t.isEmpty()) return;
            text.setText("");
            Ticket reply = new Ticket();
            reply.setId(ticket.getId());
            reply.setTextticket(t);
            // The reply carries only the ticket id and the text. The list shows the message
            // straight away from the local copy built below.
            DAOG2.updateTicket(reply, 1, 0);
            Messaging m = new Messaging();
            m.setIsme(true);
            m.setMessage(t);
            // Stored as epoch seconds in text, the same form the rows parse back with
            // Long.parseLong.
            m.setAgo(String.valueOf(System.currentTimeMillis() / 1000));
            replies.add(m);
            // State 0 displays as pending.
            ticket.setState(0);
            show();
        });
        show();
        new loadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void show() {
        message.setText(ticket.getTextticket());
        int s = ticket.getState();
        // State 2 shows as closed, 1 as updated and any other value as pending, for both the label
        // and its background colour.
        state.setText(s == 2 ? R.string.closed : s == 1 ? R.string.updated : R.string.pending);
        state.setBackgroundResource(s == 2 ? R.color.colosed_color : s == 1 ? R.color.updated_color : R.color.pending_color);
        try {
            timeago.setText(TimeUtils.ago(Long.parseLong(ticket.getTemps()), this, false));
        } catch (Exception ex) {
        }
        // Redrawing the whole list covers both a single added reply and a full reload.
        adapter.notifyDataSetChanged();
    }

    private class loadTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Messaging> loaded;

        @Override
        protected String doInBackground(String... params) {
            try {
                loaded = DAOG2.getTicketReplies(DetailsTicketActivity.this, ticket);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On failure loaded stays null, and the replies already shown, including ones just
            // sent, are kept.
            if (loaded == null) return;
            replies.clear();
            replies.addAll(loaded);
            show();
        }
    }
}
