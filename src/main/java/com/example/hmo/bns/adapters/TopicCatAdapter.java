/*
 * Lays out topic categories as rows, each holding its own nested grid of topics driven by a
 * TopicAdapter. The nested adapters receive a reference back to this one and can call
 * updateSelectedTopics. That method recounts the followed topics and rewrites an external label
 * with the total.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.TopicCat;

import java.util.ArrayList;

public class TopicCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TopicCat> mDataset;
    private Context context;
    /**
     * Label outside the list that shows the followed-topic count; it must be non-null whenever
     * updateSelectedTopics runs.
     */
    private TextView totalSelectedItems;
    private int totalItems=0;

    public TopicCatAdapter(ArrayList<TopicCat> myDataset, Context context, TextView totalSelectedItems) {
        mDataset = myDataset;
        this.context = context;
        this.totalSelectedItems = totalSelectedItems;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {

        RecyclerView sectionsList;

        public myViewHolder(View itemView) {
            super(itemView);
            sectionsList = itemView.findViewById(R.id.sectionsNewsList);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_topic_cat, parent, false);

        return new myViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderpost, int position) {

        final TopicCat cat =  mDataset.get(position);

        myViewHolder holder = (myViewHolder) holderpost;
        RecyclerView sectionsList =  holder.sectionsList;
        // Each bind builds a fresh three-column vertical staggered grid and a new TopicAdapter for
        // the category's topics. It passes this so that topic rows can refresh the count.
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        sectionsList.setLayoutManager(mStaggeredLayoutManager);
        TopicAdapter adapter = new TopicAdapter(cat.getTopics(), context,this);
        sectionsList.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Recounts followed topics from storage, then applies the add offset and clamps the result at
     * zero. With 4 stored and add 1, the label reads 5 followed, using the plural string; a total
     * of 1 uses the single-topic string, and 0 the none-yet string.
     */
    public void updateSelectedTopics(int add){
        nbrOfSelectedTopics();
        totalItems = totalItems + add;

        String text;

        if(totalItems<0){totalItems = 0;}

        if(totalItems!=0){
            if(totalItems==1) {
                text = context.getString(R.string.one_Topic_followed);
            }else{
                text = totalItems+" "+context.getString(R.string.x_Topics_followed);
            }
        }else{
            text = context.getString(R.string.No_topics_followed_yet);
        }

        totalSelectedItems.setText(text);
    }

    /**
     * Overwrites totalItems with the stored count, which discards any offset from earlier
     * updateSelectedTopics calls.
     */
    public int nbrOfSelectedTopics(){
        totalItems = Topic.getFollowedTopics(context,true,0).size();
        return totalItems;
    }

}
