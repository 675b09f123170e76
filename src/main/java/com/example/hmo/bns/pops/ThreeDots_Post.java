/*
 * Builds a bottom-anchored list of options for one post and hands it to OptionPostAdapter along
 * with the post, the feed adapter, its list and this dialog. init must be called before the dialog
 * is shown, because options() reads me and content, and onCreateDialog passes the other fields on.
 * The list differs for the author and for other viewers, and both end with a Cancel row.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters.OptionPostAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.OptionPost;
import com.example.hmo.bns.models.UserContent;

import java.util.ArrayList;

/**
 * The options of a user post. The author gets edit, history, approval, notifications and delete;
 * others get notifications, show/hide users' posts, block and report. OptionPostAdapter relabels
 * the toggles (3, 7, 11) and runs each option.
 */
public class ThreeDots_Post extends DialogFragment {

    private boolean me;
    private News news;
    private UserContent content;
    private ArrayList<News> newsList;
    private NewsAdapter adapter;
    private boolean isFromNewsList;

    /**
     * Takes the post, whether the viewer is its author, the optional user content, and the feed
     * adapter and list the post sits in. me is a Boolean unboxed into the boolean field, so
     * passing null throws here.
     */
    public void init(Boolean me, News news, UserContent content, ArrayList<News> newsList, NewsAdapter adapter, boolean isFromNewsList) {
        this.me = me;
        this.news = news;
        this.content = content;
        this.newsList = newsList;
        this.adapter = adapter;
        this.isFromNewsList = isFromNewsList;
    }

    /**
     * Resolves string resource ids to text through the activity, so it only works once the
     * fragment is attached. A description of 0 means none and yields an empty string, as the
     * Cancel row uses. The id is passed twice, as the option id and as the last argument.
     */
    private OptionPost option(int id, int icon, int title, int description) {
        return new OptionPost(id, icon, getActivity().getString(title), description == 0 ? "" : getActivity().getString(description), id);
    }

    private ArrayList<OptionPost> options() {
        ArrayList<OptionPost> list = new ArrayList<>();
        // Order matters for display. The author gets 5, 6, then 11 only when content is non-null,
        // then 7 and 1: four or five rows plus Cancel. Every other viewer always gets 7, 3, 2, 4
        // plus Cancel.
        if (me) {
            list.add(option(5, R.drawable.ic_edit, R.string.edit_post, R.string.edit_post_desc));
            list.add(option(6, R.drawable.ic_history_post, R.string.post_history, R.string.post_history_desc));
            if (content != null) {
                list.add(option(11, R.drawable.ic_approved, R.string.approve_comments_first, R.string.approve_comments_first_desc));
            }
            list.add(option(7, R.drawable.notif_disabled, R.string.disable_notif, R.string.disable_notif_desc));
            list.add(option(1, R.drawable.ic_delete, R.string.delete_post, R.string.delete_post_desc));
        } else {
            list.add(option(7, R.drawable.notif_disabled, R.string.disable_notif, R.string.disable_notif_desc));
            list.add(option(3, R.drawable.ic_hide, R.string.hide_all_users_posts, R.string.hide_posts_desc));
            list.add(option(2, R.drawable.ic_blocked_user, R.string.block_author, R.string.block_author_desc));
            list.add(option(4, R.drawable.ic_report_post, R.string.report_post, R.string.report_post_desc));
        }
        list.add(option(0, R.drawable.ic_close, R.string.cancel, 0));
        return list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_option);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Full width, wrapped height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        RecyclerView optionsList = dialog.findViewById(R.id.optionsList);
        optionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // options() is built here rather than in init, because option() needs getActivity(), which
        // is only set once the fragment is attached.
        optionsList.setAdapter(new OptionPostAdapter(options(), getActivity(), this, news, adapter, newsList, isFromNewsList));
        return dialog;
    }
}
