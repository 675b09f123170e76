/*
 * Reuses the card binding, then overrides the button: always visible, labelled invite, and, like
 * the whole card, opening a share chooser. The shared text is the item's text followed by the
 * app's store page address, built from the package name.
 */
package com.example.hmo.bns.adapters_helpers;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

/** Holder of the invite-a-friend card (type 77): its button shares the app's store link. */
public class inviteFriendViewHOlder extends GameviewHolder {

    public inviteFriendViewHOlder(View v) {
        super(v);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        GameviewHolder h = (GameviewHolder) holder;
        // Must run first; otherwise the base bind would hide the button for an empty URL and
        // replace these listeners with openUrl.
        GameviewHolder.bind(a, holder, news, position, viewtype);
        h.btn_go.setVisibility(View.VISIBLE);
        h.btn_go.setText(R.string.invite);
        View.OnClickListener invite = v -> {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    news.getText() + " https://play.google.com/store/apps/details?id=" + a.context.getPackageName());
            a.context.startActivity(Intent.createChooser(share, a.context.getString(R.string.invite)));
        };
        // A view keeps one click listener, so these replace the openUrl listeners set by the base
        // bind.
        h.btn_go.setOnClickListener(invite);
        h.itemView.setOnClickListener(invite);
    }
}
