/*
 * Static helpers shared by the profile tests. Users and posts are created by posting JSON to
 * backend endpoints through DAOG2.post, and signIn also stores the new user as the local account.
 * call sends any endpoint a body built from name–value pairs. The view helpers read list sizes,
 * bind single rows, read text, find shown fragments and click one post option, so tests can check
 * screens without laying lists out.
 */
package com.example.hmo.bns.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.ThreeDots_Post;

import org.json.JSONObject;

/** Fresh users and posts on the backend stand-in, and the views the profile tests read. */
final class ProfileFixture {

    static User newUser(Context c, String name) throws Exception {
        // System.nanoTime in the email makes each account distinct, even when tests reuse a name
        // against the same running server.
        JSONObject b = new JSONObject().put("email", name.toLowerCase() + System.nanoTime() + "@example.com").put("name", name);
        return DAOG2.toUser(DAOG2.post(c, "account", b).getJSONObject("user"));
    }

    static User signIn(Context c, String name) throws Exception {
        User u = newUser(c, name);
        // Activities built after this call act as this user, which the tests rely on when they
        // open their own screens.
        User.updateUserAccount(u, c);
        return u;
    }

    static int addPost(Context c, User u, String text) throws Exception {
        JSONObject b = new JSONObject().put("uid", u.getId()).put("text", text);
        return DAOG2.post(c, "addpost", b).getJSONObject("content").getInt("id");
    }

    static JSONObject call(Context c, String endpoint, Object... kv) throws Exception {
        JSONObject b = new JSONObject();
        // kv alternates keys and values, so call(c, "post", "id", 7) sends {"id":7}; an odd length
        // throws on the last key when reading kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) b.put((String) kv[i], kv[i + 1]);
        return DAOG2.post(c, endpoint, b);
    }

    static int count(Activity a, int list) {
        RecyclerView.Adapter ad = ((RecyclerView) a.findViewById(list)).getAdapter();
        // A list with no adapter yet counts as empty, so waits on count can start before loading
        // sets one.
        return ad == null ? 0 : ad.getItemCount();
    }

    /** Row p of the list, bound by its adapter. */
    static View row(RecyclerView rv, int p) {
        RecyclerView.Adapter ad = rv.getAdapter();
        // Creating and binding a holder for p yields that row's view even when it is off screen;
        // the view is not attached to the list.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(p));
        ad.bindViewHolder(h, p);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T shown(Activity a, Class<T> type) {
        // A one-element array, because a lambda captures only effectively final locals; it carries
        // the fragment out of the wait.
        Object[] f = new Object[1];
        Wait.until(() -> {
            // Pending transactions run first so a dialog just shown counts as added; if several
            // fragments match, the last one in the list is kept.
            a.getFragmentManager().executePendingTransactions();
            for (Fragment x : a.getFragmentManager().getFragments()) if (type.isInstance(x) && x.isAdded()) f[0] = x;
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /** Clicks the option with this id in the post options that are shown. */
    static void option(Activity a, int id) {
        ThreeDots_Post d = shown(a, ThreeDots_Post.class);
        RecyclerView rv = d.getDialog().findViewById(R.id.optionsList);
        // Options are matched by view type, which is the id the tests pass; with no match an
        // AssertionError names the id.
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++)
            if (rv.getAdapter().getItemViewType(p) == id) {
                row(rv, p).performClick();
                // Running pending transactions here adds any dialog the option opens before the
                // caller looks for it.
                a.getFragmentManager().executePendingTransactions();
                return;
            }
        throw new AssertionError("no option " + id);
    }
}
