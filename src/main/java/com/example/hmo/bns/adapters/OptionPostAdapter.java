/*
 * Binds a list of OptionPost entries to the rows of a RecyclerView shown inside a DialogFragment,
 * with every action aimed at one News item. onBindViewHolder fills each row from its option, then
 * replaces the icon and texts for ids 3, 7 and 11 so those rows show the current state: setting
 * 999, the post's notification flag in DBS, or the post's approve-first flag. It then attaches a
 * click listener that switches on the option id. Several actions edit the caller's newsList and
 * refresh the NewsAdapter passed in, and isfromnewslist decides whether a delete updates that list
 * or leaves the screen. The listener ends by dismissing the hosting dialog.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyPostsActivity;
import com.example.hmo.bns.PostsActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.OptionPost;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.pops.pop_edit_post;
import com.example.hmo.bns.pops.pop_history_post;
import com.example.hmo.bns.pops.pop_post_other_reason;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class OptionPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row per element; each element's getType is also reported as the view type, though
     * onCreateViewHolder inflates the same layout for every type.
     */
    private ArrayList<OptionPost> mDataset;
    private Context context;
    /**
     * Hosting dialog, closed by the click listener once an action has run.
     */
    private DialogFragment dialogFragment;
    private News news;
    /**
     * The caller's list and adapter; removing news from the list and then notifying the adapter
     * keeps the screen behind the dialog in step.
     */
    private ArrayList<News> newsList;
    private NewsAdapter adaper;
    /**
     * True when the dialog was opened over a list of posts: hide, delete and block then remove the
     * post from newsList in place, while false makes delete open PostsActivity instead.
     */
    private Boolean isfromnewslist=true;

    /**
     * Stores the caller's references directly, so later removals from newslist show up in the
     * caller's own screen.
     */
    public OptionPostAdapter(ArrayList<OptionPost> dataset, Context context, DialogFragment dialogFragment, News news, NewsAdapter adp, ArrayList<News> newslist,boolean isfronewsList) {
        mDataset = dataset;
        this.context=context;
        this.dialogFragment=dialogFragment;
        this.adaper=adp;
        this.newsList=newslist;
        this.news=news;
        isfromnewslist=isfronewsList;

    }

    /**
     * Opens PostsActivity and finishes the current screen; the cast needs an Activity context, and
     * any exception is swallowed.
     */
    private  static void goToPosts(Context context){
        try{
            Intent i=new Intent(context, PostsActivity.class);
            context.startActivity(i);
            ((Activity)context).finish();
        }catch (Exception e){

        }
    }

    /**
     * Caches the row views; cview (id bannsource) is the element that receives clicks.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public View cview;
        public ImageButton iconOption;
        public TextView titleOption;
        public TextView descriptionOption;

        public myViewHolder(View view) {
            super(view);
            cview = view.findViewById(R.id.bannsource);
            iconOption=view.findViewById(R.id.iconOpion);
            titleOption=view.findViewById(R.id.titleOption);
            descriptionOption=view.findViewById(R.id.descriptionOption);

        }

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all view types, so the value from getItemViewType only separates
        // recycling pools.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_optionscomment, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return  mDataset.size();
    }

    /**
     * Sets the default content from the option, overrides it for stateful ids, then wires the
     * click action; each step has its own catch so one failure does not stop the rest.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            final OptionPost option = mDataset.get(position);
            if (holder != null) {
                final myViewHolder mholder = (myViewHolder) holder;

                try {
                    mholder.iconOption.setImageResource(option.getIcon());
                    mholder.titleOption.setText(option.getTitle());
                    mholder.descriptionOption.setText(option.getDescription());
                } catch (Exception ex) {
                }

                // Row 3 reflects setting 999: when checkSetting reports it active the row offers
                // hiding, otherwise showing, and clicking flips the setting so the next bind shows
                // the opposite label.
                try {
                    if (option.getId() == 3) {
                        if (Setting.checkSetting(999, context, false)) {
                            mholder.iconOption.setImageResource(R.drawable.ic_hide);
                            mholder.titleOption.setText(context.getResources().getString(R.string.hide_all_users_posts));
                            mholder.descriptionOption.setText(context.getResources().getString(R.string.hide_posts_desc));
                        } else {
                            mholder.iconOption.setImageResource(R.drawable.ic_eyenews_pop);
                            mholder.titleOption.setText(context.getResources().getString(R.string.show_all_users_post));
                            mholder.descriptionOption.setText(context.getResources().getString(R.string.show_posts_desc));
                        }
                    }
                } catch (Exception e) {
                }


                // Row 7 offers to disable notifications while DBS reports them enabled for this
                // post's content, and to enable them otherwise.
                try {
                    if (option.getId() == 7) {

                        if (!DBS.isDisabledPostNotif(news.getContent())) {
                            mholder.iconOption.setImageResource(R.drawable.notif_disabled);
                            mholder.titleOption.setText(context.getResources().getString(R.string.disable_notif));
                            mholder.descriptionOption.setText(context.getResources().getString(R.string.disable_notif_desc));
                        } else {
                            mholder.iconOption.setImageResource(R.drawable.icon_b_bell);
                            mholder.titleOption.setText(context.getResources().getString(R.string.enable_notif));
                            mholder.descriptionOption.setText(context.getResources().getString(R.string.enable_notif_post));
                        }
                    }
                } catch (Exception ex) {
                }

                // This block has no catch of its own, so a failure here falls to the outer catch
                // and the click listener below is never set for this row.
                if (option.getId() == 11) {

                    if(news.getContent().isApproveFirst()){
                        mholder.iconOption.setImageResource(R.drawable.ic_not_approved);
                        mholder.titleOption.setText(context.getResources().getString(R.string.disable_approve_comments_first));
                        mholder.descriptionOption.setText(context.getResources().getString(R.string.approve_comments_first_desc));

                    }else {
                        mholder.iconOption.setImageResource(R.drawable.ic_approved);
                        mholder.titleOption.setText(context.getResources().getString(R.string.approve_comments_first));
                        mholder.descriptionOption.setText(context.getResources().getString(R.string.approve_comments_first_desc));

                    }


                }

                // Captures the option bound to this row; an id without a case only reaches the
                // dismiss at the end.
                mholder.cview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (option.getId()) {
                            case 0: {
                                dialogFragment.dismiss();
                                break;
                            }
                            // Flips setting 999; when it was active and the dialog came from a
                            // list, the current post is also taken out of newsList right away.
                            case 3: {
                                try {
                                    Setting setting = new Setting();
                                    setting.setId(999);
                                    if (Setting.checkSetting(999, context, false)) {
                                        setting.updateActive(false, context);
                                        if (isfromnewslist) {
                                            newsList.remove(news);
                                            adaper.notifyDataSetChanged();

                                        }

                                    } else {
                                        setting.updateActive(true, context);
                                    }
                                } catch (Exception e) {
                                }

                                break;
                            }
                            // Shows the post's history dialog; the Activity cast means a
                            // non-Activity context just skips it.
                            case 6: {
                                try {
                                    final pop_history_post dialog = new pop_history_post();
                                    dialog.news = news;
                                    dialog.show(((Activity) context).getFragmentManager(), "");

                                } catch (Exception e) {
                                }
                                break;
                            }
                            // Deleting from a list: the server call's errors are ignored, so the
                            // post is still removed locally even if deletePost throws.
                            case 1: {

                                if (isfromnewslist) {
                                    try {
                                        DAOG2.deletePost(news, context);
                                    } catch (Exception ex) {
                                    }

                                    newsList.remove(news);

                                    try {
                                        // An empty list asks MyPostsActivity to show its empty
                                        // block; any other host fails the cast and the error is
                                        // ignored.
                                        if (newsList.size() == 0) {
                                            ((MyPostsActivity) context).callErroBlock();
                                        }
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        adaper.notifyDataSetChanged();

                                    } catch (Exception ex) {
                                    }
                                } else {

                                    // Outside a list, the screen showing the post is left for
                                    // PostsActivity after the delete attempt.
                                    try {
                                        DAOG2.deletePost(news, context);
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        goToPosts(context);
                                    } catch (Exception ex) {
                                    }
                                }
                                break;
                            }
                            // Opens the other-reason dialog with the post, list and adapter so it
                            // can update them itself; it is not shown if the activity is
                            // finishing.
                            case 4: {
                                try {
                                    final pop_post_other_reason dialog = new pop_post_other_reason();
                                    dialog.news = news;
                                    dialog.newslist = newsList;
                                    dialog.newsadapter = adaper;
                                    if (!((Activity) context).isFinishing()) {
                                        dialog.show(((Activity) context).getFragmentManager(), "");
                                    }

                                } catch (Exception e) {
                                }
                                break;
                            }
                            // The edit dialog gets the adapter and the list flag so it can refresh
                            // whichever screen opened it.
                            case 5: {
                                try {
                                    final pop_edit_post dialog = new pop_edit_post();
                                    dialog.news = news;
                                    dialog.adapter = adaper;
                                    dialog.isFromNewsList=isfromnewslist;
                                    dialog.show(((Activity) context).getFragmentManager(), "");
                                } catch (Exception e) {
                                }
                                break;
                            }
                            // Toggles the per-post notification flag in DBS; the label set in
                            // onBindViewHolder reads the same flag.
                            case 7: {
                                try {
                                    if (!DBS.isDisabledPostNotif(news.getContent())) {
                                        DBS.disablePostNotification(news.getContent());
                                    } else {
                                        DBS.enablePostNotification(news.getContent());
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            }
                            // Blocks the post's author, removes the post from a list view, and
                            // shows a toast made from the author's name plus the has_been_blocked
                            // text.
                            case 2: {
                                try {
                                    news.getContent().getUser().blockUser(context);
                                    if (isfromnewslist) {
                                        newsList.remove(news);
                                        adaper.notifyDataSetChanged();

                                    }
                                    Tools.showToast(news.getContent().getUser().getName() + " " + context.getResources().getString(R.string.has_been_blocked), context);
                                } catch (Exception e) {
                                }

                                break;
                            }
                            // Same dialog and arguments as id 4.
                            case 12: {
                                try {
                                    final pop_post_other_reason dialog = new pop_post_other_reason();
                                    dialog.news = news;
                                    dialog.newslist = newsList;
                                    dialog.newsadapter = adaper;
                                    if (!((Activity) context).isFinishing()) {
                                        dialog.show(((Activity) context).getFragmentManager(), "");
                                    }

                                } catch (Exception e) {
                                }

                                break;
                            }
                            case 11:{

                               // Sends the opposite of the current flag: if it is true, 0 is sent,
                               // the local flag becomes false, and after the refresh the row
                               // offers approve comments first.
                               boolean isApprovedFirst= news.getContent().isApproveFirst();

                                try {
                                    if(isApprovedFirst){
                                        DAOG2.approvePostCommentsFirst(context,news.getContent(),0);
                                    }else {
                                        DAOG2.approvePostCommentsFirst(context,news.getContent(),1);
                                    }

                                }catch (Exception ex){

                                }


                                // The local flag is flipped even when the server call threw, so
                                // the row can differ from the stored value.
                                news.getContent().setApproveFirst(!news.getContent().isApproveFirst());

                                adaper.notifyDataSetChanged();
                                dialogFragment.dismiss();
                                break;
                            }

                        }
                        // Runs after each id that has a case, and after any id without one.
                        dialogFragment.dismiss();
                    }
                });
            }
        }catch (Exception ex){}
    }
}
