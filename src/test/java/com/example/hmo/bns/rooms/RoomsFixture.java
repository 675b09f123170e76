package com.example.hmo.bns.rooms;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;

import org.json.JSONObject;

/** Sign-in as a seeded user, direct calls to the rooms stand-in, and list rows. */
final class RoomsFixture {

    static void signIn(Context c, String id) {
        User u = new User();
        u.setId(id);
        u.setName("User " + id);
        User.updateUserAccount(u, c);
    }

    /** A rooms call as user (id), as another member's app would make it. */
    static JSONObject call(Context c, String action, Object... kv) throws Exception {
        JSONObject b = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) b.put((String) kv[i], kv[i + 1]);
        return DAOG2.post(c, "rooms/" + action, b);
    }

    static int count(View rv) {
        RecyclerView.Adapter<?> a = ((RecyclerView) rv).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    /** Row p of the list, laid out. */
    static View row(View list, int p) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    /** The row whose user name is name, once listed; else null. */
    static View row(View list, String name) {
        for (int i = 0; i < count(list); i++) {
            if (text(row(list, i), R.id.textViewUserName).equals(name)) return row(list, i);
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
