/*
 * Turns the row's warning code into a warningBlock through warningBlock.getWarningBlock and paints
 * the row's title, description and background from it. The go button is routed by the block's id,
 * and the close button asks the adapter to remove this row.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.warningBlock;

/**
 * Holder of a warning block (type 2020) showing the row's warningBlock: 1 (missing infos) opens the
 * user's profile, 2 (sign in) the sign-in pop of the screen; the close button removes the row.
 */
public class warningBlockViewHolder extends RecyclerView.ViewHolder {
    public TextView title, description;
    public Button btn_go;
    public ImageButton btn_close;

    public warningBlockViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        description = v.findViewById(R.id.description);
        btn_go = v.findViewById(R.id.btn_go);
        btn_close = v.findViewById(R.id.btn_close);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        warningBlockViewHolder h = (warningBlockViewHolder) holder;
        warningBlock wb = warningBlock.getWarningBlock(news.getWarning(), a.context);
        // When the code resolves to no block, the method returns before any text, color or
        // listener is set.
        if (wb == null) return;
        h.title.setText(wb.getTitle());
        h.description.setText(wb.getDescription());
        h.itemView.setBackgroundColor(wb.getColor());
        h.btn_go.setOnClickListener(v -> {
            // Any id other than 1 goes to sign-in, and only when the adapter's context is a
            // LoginAppCompatActivity; on any other screen that click does nothing.
            if (wb.getId() == 1) {
                Rows.openProfile(a.context, User.getUser(a.context, false));
            } else if (a.context instanceof LoginAppCompatActivity) {
                ((LoginAppCompatActivity) a.context).startLogin();
            }
        });
        // The position is read when the click happens rather than taken from the bind argument, so
        // the current row is removed even if rows above it were inserted or removed since binding.
        h.btn_close.setOnClickListener(v -> a.removerow(h.getAdapterPosition()));
    }
}
