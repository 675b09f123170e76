/*
 * Shared helpers for the dashboard tests. open starts the BackendServer on port 8765, writes the
 * edition and the country "ma" to preferences, builds DashboardActivity and returns once its
 * loading view is GONE. The other helpers bind rows, page the feed, create and sign in a new
 * account, and wait for a dialog fragment. Rows from row are new holders created and bound by the
 * adapter, not the views the list is showing.
 */
package com.example.hmo.bns.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the Dashboard as the start does (country and edition chosen), and reads its rows. */
final class Dash {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<DashboardActivity> open(int edition) {
        // Called on every open; the preferences are written before setup so they are already in
        // place when the activity is created.
        backend.BackendServer.start(8765);
        Tools.prefs(ctx()).edit().putInt(Tools.K_EDITION, edition).putString(Tools.K_COUNTRY, "ma").apply();
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(ctx(), DashboardActivity.class)).setup();
        // Callers get the activity only after its first load has finished and the loading view is
        // gone.
        Wait.until(() -> c.get().findViewById(R.id.loading).getVisibility() == View.GONE);
        return c;
    }

    static RecyclerView feed(Activity a) {
        return a.findViewById(R.id.newsListRecyclerView);
    }

    /** Row p of the list, created and bound by its adapter. */
    static RecyclerView.ViewHolder row(RecyclerView rv, int p) {
        RecyclerView.Adapter ad = rv.getAdapter();
        // The holder is created for the view type at p, so a caller's cast to a holder class only
        // works when p holds a type that maps to it.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(p));
        ad.bindViewHolder(h, p);
        return h;
    }

    /** Position of the first row of this view type. */
    static int find(RecyclerView rv, int viewType) {
        // Scans from position 0 and returns the first match; the AssertionError for a missing type
        // is what reach catches to load another page.
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++)
            if (rv.getAdapter().getItemViewType(p) == viewType) return p;
        throw new AssertionError("no row " + viewType);
    }

    /** Pages the feed on (scrolling to its end) until a row of this view type is there; its position. */
    static int reach(RecyclerView rv, int viewType) {
        // Up to 10 pages are tried: each miss scrolls to the last row and waits until the count
        // passes n, e.g. from 9 rows to more than 9; after the loop a last find throws if the type
        // never came.
        for (int tries = 0; tries < 10; tries++) {
            try {
                return find(rv, viewType);
            } catch (AssertionError e) {
                int n = rv.getAdapter().getItemCount();
                rv.scrollToPosition(n - 1);
                Wait.until(() -> rv.getAdapter().getItemCount() > n);
            }
        }
        return find(rv, viewType);
    }

    static User signIn(String name) throws Exception {
        // The nanoTime stamp makes every email new, so each call creates a separate account, e.g.
        // "follower" followed by digits.
        JSONObject b = new JSONObject().put("email", name.toLowerCase() + System.nanoTime() + "@example.com").put("name", name);
        User u = DAOG2.toUser(DAOG2.post(ctx(), "account", b).getJSONObject("user"));
        // Stores the new account as the signed-in user, so later screens act as it.
        User.updateUserAccount(u, ctx());
        return u;
    }

    static <T extends Fragment> T shown(Activity a, Class<T> type) {
        // The one-element array lets the lambda hand back the fragment. Pending transactions run
        // first so a dialog just committed is in the list, and the last added fragment of the type
        // wins.
        Object[] f = new Object[1];
        Wait.until(() -> {
            a.getFragmentManager().executePendingTransactions();
            for (Fragment x : a.getFragmentManager().getFragments()) if (type.isInstance(x) && x.isAdded()) f[0] = x;
            return f[0] != null;
        });
        return type.cast(f[0]);
    }
}
