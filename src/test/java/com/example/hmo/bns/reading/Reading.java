/*
 * Shared helpers for the reading tests. They open a NewsVideoActivity subclass with the same
 * "news" extra a feed row uses, and create accounts and comments on the backend through DAOG2.
 * They also find views, bound rows and shown fragments on the opened screen. open returns only
 * after both the comment list and the related list have adapters, so callers can assert on them
 * straight away.
 */
package com.example.hmo.bns.reading;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the reading screens as the app does, and makes fresh data on the backend stand-in. */
final class Reading {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen for news id, opened like a feed row (extra "news") plus extras (name, value ...). */
    static <T extends NewsVideoActivity> ActivityController<T> open(Class<T> type, int id, String... extras) {
        // Only the id is set; every other field the tests assert must be filled by the activity
        // itself.
        News news = new News();
        news.setId(id);
        return open(type, news, extras);
    }

    static <T extends NewsVideoActivity> ActivityController<T> open(Class<T> type, News news, String... extras) {
        Intent i = new Intent(ctx(), type).putExtra("news", news);
        // Extras are read as name/value pairs, and an odd trailing name is skipped:
        // ("notification", "ok", "x") adds only notification=ok.
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        // setup() takes the activity through resume, but the lists are attached later, so this
        // waits until both RecyclerViews have adapters.
        Wait.until(() -> adapter(c.get(), R.id.commentsList) != null && adapter(c.get(), R.id.relatedNewsList) != null);
        return c;
    }

    static RecyclerView.Adapter adapter(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter();
    }

    /** Row p of a list, bound by its adapter. */
    static android.view.View row(Activity a, int list, int p) {
        RecyclerView rv = a.findViewById(list);
        RecyclerView.Adapter ad = rv.getAdapter();
        // The holder is created and bound by hand, so no layout pass is needed and position p does
        // not have to be on screen.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(p));
        ad.bindViewHolder(h, p);
        return h.itemView;
    }

    static String text(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /** A user account on the server (not signed in). */
    static User user(String name) throws Exception {
        // The nanoTime suffix makes each e-mail new, so several users with the same name never
        // collide on the server.
        JSONObject b = new JSONObject().put("email", name.toLowerCase() + System.nanoTime() + "@example.com").put("name", name);
        return DAOG2.toUser(DAOG2.post(ctx(), "account", b).getJSONObject("user"));
    }

    static User signIn(String name) throws Exception {
        User u = user(name);
        User.updateUserAccount(u, ctx());
        return u;
    }

    static int comment(String uid, int news, int sub, String text) throws Exception {
        JSONObject b = new JSONObject().put("uid", uid).put("news", news).put("subcomment", sub).put("text", text);
        return DAOG2.post(ctx(), "addcomment", b).getJSONObject("comment").getInt("id");
    }

    static <T extends Fragment> T shown(Activity a, Class<T> type) {
        // The one-slot array lets the lambda keep its match. Pending transactions are run on every
        // check, so a fragment that was only just committed is found. When several fragments
        // match, the last one in the list wins.
        Object[] f = new Object[1];
        Wait.until(() -> {
            a.getFragmentManager().executePendingTransactions();
            for (Fragment x : a.getFragmentManager().getFragments()) if (type.isInstance(x)) f[0] = x;
            return f[0] != null;
        });
        return type.cast(f[0]);
    }
}
