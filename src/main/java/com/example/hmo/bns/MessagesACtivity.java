/*
 * Lists the user's conversations and support tickets in two RecyclerViews. Each onResume starts a
 * background task that fetches both lists; back on the main thread, each list is replaced only if
 * its own fetch returned something. The loading view is then hidden, and the empty view follows
 * the conversations list.
 */
package com.example.hmo.bns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NotifMessageAdapter;
import com.example.hmo.bns.adapters.TickeetsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.NotifMessage;
import com.example.hmo.bns.models.Ticket;

import java.util.ArrayList;

/**
 * The user's conversations (last message with each user) and, below them, the support inbox
 * (the user's tickets). Both lists are reloaded each time the screen comes back.
 */
public class MessagesACtivity extends MyAppCompatActivity {

    private final ArrayList<NotifMessage> conversations = new ArrayList<>();
    private final ArrayList<Ticket> tickets = new ArrayList<>();
    private NotifMessageAdapter adapter;
    private TickeetsAdapter ticketsAdapter;
    private View nonotifs, loadingdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        findViewById(R.id.backbtn).setOnClickListener(v -> finish());
        nonotifs = findViewById(R.id.nonotifs);
        loadingdata = findViewById(R.id.loadingdata);
        RecyclerView list = findViewById(R.id.messages_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotifMessageAdapter(conversations, this);
        list.setAdapter(adapter);
        RecyclerView ticketList = findViewById(R.id.tickets_list);
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketsAdapter = new TickeetsAdapter(tickets, this);
        ticketList.setAdapter(ticketsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting the load in onResume refreshes both lists every time the screen comes back into
        // view.
        new loadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class loadTask extends AsyncTask<String, Integer, String> {
        private ArrayList<NotifMessage> c;
        private ArrayList<Ticket> t;

        @Override
        protected String doInBackground(String... params) {
            try {
                c = DAOG2.getConversations(MessagesACtivity.this);
                // The tickets are fetched only after getConversations returns. If that call
                // throws, both results stay null and the lists already shown are kept.
                t = DAOG2.getTickets(MessagesACtivity.this);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loading view is hidden whether or not the fetch worked.
            loadingdata.setVisibility(View.GONE);
            if (c != null) {
                conversations.clear();
                conversations.addAll(c);
                adapter.notifyDataSetChanged();
            }
            if (t != null) {
                tickets.clear();
                tickets.addAll(t);
                ticketsAdapter.notifyDataSetChanged();
            }
            // Only the conversations decide the empty view; the tickets have no effect on it.
            nonotifs.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
