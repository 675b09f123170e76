/*
 * Static helpers the block holders call while binding. text and image accept a null view and show
 * a view only when its value is non-empty. child inflates a row into a list container. openUrl and
 * openProfile start WebPageLoader or ProfileActivity with the value as an extra. isMe compares a
 * user's id with the signed-in user's id.
 */
package com.example.hmo.bns.adapters_helpers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.WebPageLoader;

/** What the feed block holders share: texts, images, child rows, opening a profile or a link. */
class Rows {

    static void text(TextView v, String text) {
        if (v == null) return;
        v.setText(text);
        // The text is set first, then a null or empty value hides the view, so a blank title takes
        // no space.
        v.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    static void image(Context context, ImageView v, String url) {
        if (v == null) return;
        if (url == null || url.isEmpty()) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).into(v);
        }
    }

    /** Adds to list a row inflated from layout and returns it. */
    static View child(ViewGroup list, int layout) {
        // With attachToRoot false, inflate returns the row itself rather than the list; addView
        // then attaches it exactly once.
        View v = LayoutInflater.from(list.getContext()).inflate(layout, list, false);
        list.addView(v);
        return v;
    }

    static void openUrl(Context context, String url) {
        // A null or empty URL starts nothing, so cards without a link ignore taps.
        if (url == null || url.isEmpty()) return;
        context.startActivity(new Intent(context, WebPageLoader.class).putExtra("url", url));
    }

    static void openProfile(Context context, User user) {
        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", user));
    }

    /** Whether user is the signed-in user. */
    static boolean isMe(Context context, User user) {
        try {
            String me = User.getUser(context, false).getId();
            // A null or empty signed-in id never matches, so with no id every user counts as
            // someone else. Any exception, such as a null returned by getUser or a null user, also
            // gives false.
            return me != null && !me.isEmpty() && me.equals(user.getId());
        } catch (Exception e) {
            return false;
        }
    }
}
