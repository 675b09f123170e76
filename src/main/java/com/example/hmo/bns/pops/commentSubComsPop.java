/*
 * Builds a full-screen view of one comment with its replies in a CommentAdapter, and registers
 * both itself and that adapter with the hosting NewsVideoActivity so the activity can reach the
 * open thread. The host must be NewsVideoActivity, because the cast is unguarded. The caller sets
 * comment, news and optionally pingedSubComment before showing. The reply button opens the
 * activity's add-comment flow for this thread.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;

/** A comment and its replies; reply to the thread from here. A pinged reply is marked and shown. */
public class commentSubComsPop extends DialogFragment {
    public Comment comment;
    public News news;
    /**
     * Id of the reply to highlight. The default of 0 highlights nothing unless a reply has id 0.
     */
    public int pingedSubComment = 0;
    public CommentAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_comment_sub_coms);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        NewsVideoActivity activity = (NewsVideoActivity) getActivity();
        // A missing user or a failing photo load is ignored, so the comment text below still
        // shows.
        try {
            comment.getUser().putPhoto(activity, (ImageView) dialog.findViewById(R.id.userPhoto), true);
            ((TextView) dialog.findViewById(R.id.commentUserName)).setText(comment.getUser().getName());
        } catch (Exception e) {
        }
        ((TextView) dialog.findViewById(R.id.commenttext)).setText(comment.getComment());

        RecyclerView list = dialog.findViewById(R.id.subComsList);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter built here replaces any adapter the caller put in this field.
        adapter = new CommentAdapter(comment.getSubComments(), activity, comment, false, this, null, null, false, false, news);
        list.setAdapter(adapter);
        // Every reply's format flag is reset on each build, and only the reply whose id equals
        // pingedSubComment is set. The list then scrolls to that reply's index; for example, a
        // match at index 4 scrolls to row 4.
        for (int i = 0; i < comment.getSubComments().size(); i++) {
            Comment reply = comment.getSubComments().get(i);
            reply.setFormatMessage(reply.getId() == pingedSubComment);
            if (reply.getId() == pingedSubComment)
                list.scrollToPosition(i);
        }
        activity.setSubCommentPop(this);
        activity.setSubComAdapter(adapter);

        dialog.findViewById(R.id.reply).setOnClickListener(v ->
                activity.gotopopaddcomment(comment.getId(), comment.getId(), comment.getComment(), comment.getUser()));
        dialog.findViewById(R.id.icclose).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
