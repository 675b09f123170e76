/*
 * Binds a list of TabsNavigation items to RecyclerView rows in three forms, chosen by each item's
 * type: a title tab, a button that opens the tab preferences screen, and a large row with hide and
 * show toggles. A title click hands the tab, this adapter and the shared list back to the hosting
 * DashboardActivity's tabClick. Large rows read their hidden state from DBS when bound and write
 * it back through DBS.updateDisplaytab when toggled. Their two buttons are kept mutually
 * exclusive.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.TabPreferencesActvity;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.TabsNavigation;

import java.util.ArrayList;

public class TabsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by reference with DashboardActivity.tabClick, which receives it on every title click.
     * Each element's type picks the row layout, and its isactive flag picks the underline and
     * title color.
     */
    private ArrayList<TabsNavigation> mDataset;

    /**
     * Must be a DashboardActivity, because title clicks cast it to one; it also supplies the
     * active and inactive title colors.
     */
    private Context context;

    public TabsAdapter(ArrayList<TabsNavigation> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;

    }

    /**
     * Holder for ordinary tab rows (types 0 and 3): the title text, the div underline that is
     * shown only for the active tab, and the row container.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView titletab;
        public View div;
        public View cview;

        public myViewHolder(View v) {
            super(v);
            cview= v.findViewById(R.id.cview);
            titletab = (TextView) v.findViewById(R.id.titletab);
            div = v.findViewById(R.id.div);

        }
    }

    /**
     * Holder for the single button that opens the tab preferences screen (type 1).
     */
    public static class moreViewHolder extends RecyclerView.ViewHolder{
        public ImageButton ic_more_tabs;
        public moreViewHolder(View v) {
            super(v);
            ic_more_tabs = v.findViewById(R.id.ic_more_tabs);

        }
    }
    /**
     * Holder for the large row, whose hide and show buttons are mutually exclusive and reflect the
     * stored display flag.
     */
    public static class largetabViewHolder extends RecyclerView.ViewHolder{
        public ImageButton ic_hide,ic_show;
        public TextView titletab;

        public largetabViewHolder(View v) {
            super(v);
            titletab = (TextView) v.findViewById(R.id.titletab);
            ic_hide = v.findViewById(R.id.ic_hide);
            ic_show = v.findViewById(R.id.ic_show);

        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // Types 0 and 3 share one layout and holder, and 1 is the more button. Any other value,
        // such as 2, falls through to the large tab row.
        if (viewType == 0) {
            v = inflater.inflate(R.layout.row_tab_item, parent, false);
            return new myViewHolder(v);
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.row_tab_more, parent, false);
            return new moreViewHolder(v);
        }else if(viewType == 3){
            v = inflater.inflate(R.layout.row_tab_item, parent, false);
            return new myViewHolder(v);
        }else {
            v = inflater.inflate(R.layout.row_large_tab, parent, false);
            return new largetabViewHolder(v);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type drives the layout, so onBindViewHolder must branch on the same
        // numbers. Any failure, such as an index outside the list, falls back to type 0.
        try{
            return mDataset.get(position).getType();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holdertab, int position) {
        // Any exception during binding is swallowed, which leaves the row as it was last bound.
        try{
            final TabsNavigation tab =  mDataset.get(position);
            if (holdertab != null) {
                if(tab.getType()==0||tab.getType()==3) {
                    myViewHolder holder = (myViewHolder) holdertab;

                    holder.titletab.setText(tab.getTitle());
                    holder.cview.setVisibility(View.VISIBLE);
                    holder.titletab.setVisibility(View.VISIBLE);
                    if (tab.isIsactive()) {
                        holder.div.setVisibility(View.VISIBLE);
                        holder.titletab.setTextColor(context.getResources().getColor(R.color.color_text_black_not_clear));
                    } else {
                        holder.div.setVisibility(View.GONE);
                        holder.titletab.setTextColor(context.getResources().getColor(R.color.color_text_black_not_clear_tab));
                    }
                    // Listeners are set on every bind because holders are recycled, and each click
                    // must capture the tab currently shown.
                    holder.titletab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Topic tabs pass their id unchanged with true. Other tabs pass the
                            // negated id with false, so id 7 arrives as -7.
                            if (tab.isIstopic()) {
                                ((DashboardActivity) context).tabClick(tab.getId(), thisadapter(), tab,mDataset,true);
                            }else{
                                ((DashboardActivity) context).tabClick(tab.getId()*-1, thisadapter(), tab,mDataset,false);
                            }

                        }
                    });

                } else if(tab.getType() ==1){
                    moreViewHolder holder = (moreViewHolder) holdertab;
                    holder.ic_more_tabs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                Intent intent = new Intent(context, TabPreferencesActvity.class);
                                context.startActivity(intent);
                            }catch (Exception e){
                            }
                        }
                    });
                }  else{
                    largetabViewHolder holder = (largetabViewHolder) holdertab;
                    holder.titletab.setText(tab.getTitle());
                    // The tab with id 1 gets neither button, so it cannot be hidden from this
                    // screen. Other tabs start in the state that DBS.istabhide reports.
                    if(tab.getId() == 1){
                        holder.ic_hide.setVisibility(View.GONE);
                        holder.ic_show.setVisibility(View.GONE);
                    }else{
                        if(DBS.istabhide(tab)){
                            hideui(holder);
                        }else{
                            showui(holder);
                        }
                    }
                    holder.ic_hide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hidetab(holder,tab);
                        }
                    });
                    holder.ic_show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showtab(holder,tab);
                        }
                    });
                }

            }
        }catch (Exception e){
        }
    }

    /**
     * Updates the buttons first and then stores the hidden flag as 1; showtab mirrors this and
     * stores 0.
     */
    private void hidetab(largetabViewHolder holder,TabsNavigation tab){
        hideui(holder);
        DBS.updateDisplaytab(tab,1);
    }

    private void hideui(largetabViewHolder holder){
        holder.ic_hide.setVisibility(View.GONE);
        holder.ic_show.setVisibility(View.VISIBLE);
    }

    private void showtab(largetabViewHolder holder,TabsNavigation tab){
        showui(holder);
        DBS.updateDisplaytab(tab,0);
    }

    private void showui(largetabViewHolder holder){
        holder.ic_hide.setVisibility(View.VISIBLE);
        holder.ic_show.setVisibility(View.GONE);
    }

    /**
     * Gives the anonymous listeners the adapter, since this inside them would name the listener.
     */
    private TabsAdapter thisadapter(){
        return this;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
