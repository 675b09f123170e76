/*
 * Shows a searchable list of phone codes in a RecyclerView. load fills a master list and a visible
 * list with the same entries. The filter always reads from the master list and writes its matches
 * into the visible list, so binding and item counts reflect the current search while the master
 * stays intact. Each row click hands its PhoneCode to the listener given to the constructor.
 */
package com.example.hmo.bns.phones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.PhoneCode;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodesAdapter extends RecyclerView.Adapter<PhoneCodesAdapter.PhoneCodeViewHolder> implements Filterable {

    /**
     * Master list, changed only by load; every filter pass starts from here.
     */
    private final List<PhoneCode> codes = new ArrayList<>();
    
    /**
     * Entries currently shown; adapter positions index into this list, not into codes.
     */
    private final List<PhoneCode> codesSearch = new ArrayList<>();

    private final OnItemClickListener clickListener;

    public PhoneCodesAdapter(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public PhoneCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhoneCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_code, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneCodeViewHolder holder, int position) {
        holder.bind(codesSearch.get(position));
    }

    @Override
    public int getItemCount() {
        return codesSearch.size();
    }

    /**
     * Both lists get the same entries, so any earlier search result is discarded until the filter
     * runs again.
     */
    public void load(List<PhoneCode> list) {
        codes.clear();
        codesSearch.clear();
        codesSearch.addAll(list);
        codes.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Under Android's Filter contract, performFiltering runs on a worker thread and publishResults
     * on the UI thread, so only publishResults touches codesSearch.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<PhoneCode> globalList = new ArrayList<>();
            // A null or empty query restores the full master list.
            if (constraint == null || constraint.length() == 0) {
                globalList.addAll(codes);
            } else {
                // The query is lowercased and trimmed. Country names match on a substring, but ISO
                // codes match only exactly. For example, " FR " becomes "fr", which matches
                // "France" by substring and ISO "FR" by equality.
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (PhoneCode phoneCode : codes) {
                    if (phoneCode.getCountry().toLowerCase().contains(filterPattern) || phoneCode.getIso().toLowerCase().equals(filterPattern)) {
                        globalList.add(phoneCode);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = globalList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            codesSearch.clear();
            // results.values is always the ArrayList built in performFiltering, which is what this
            // cast relies on.
            codesSearch.addAll((ArrayList<PhoneCode>) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    protected class PhoneCodeViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        private final TextView textViewCode;

        private final TextView textViewCountry;

        private final ImageView imageViewFlag;

        public PhoneCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewCode = itemView.findViewById(R.id.textViewCode);
            textViewCountry = itemView.findViewById(R.id.textViewCountry);
            imageViewFlag = itemView.findViewById(R.id.imageViewFlag);
        }

        private void bind(PhoneCode phoneCode) {
            // The listener is set again on every bind because a recycled holder may now show a
            // different code.
            itemView.setOnClickListener(v -> clickListener.onClick(phoneCode));
            // Produces a label such as "France (FR)".
            textViewCountry.setText(phoneCode.getCountry() + " (" + phoneCode.getIso() + ")");
            textViewCode.setText(phoneCode.getCode());
            // Glide loads the flag image asynchronously into the view, center-cropped.
            Glide.with(context).load(phoneCode.getFlag()).centerCrop().into(imageViewFlag);
        }
    }

    public interface OnItemClickListener {
        void onClick(PhoneCode code);
    }
}
