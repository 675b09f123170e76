/*
 * Keeps two structures: items, the chips in display order, and selected, a map from a
 * type-prefixed id to the entry for every checked chip. load rebuilds items as every selected
 * entry followed by the new page, append adds only entries not already shown, and removeAndAppend
 * prunes unselected chips before appending. A chip's check change updates selected and then
 * notifies the listener, and the two getSelected methods read selected to save the choice.
 */
package com.example.hmo.bns.bnsingup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The follow screen's suggestions as chips. Selected entries stay pinned at the front of the list
 * whatever is loaded next; the first load selects what the user already follows (DBS).
 */
public class FollowTopicsAdapter extends RecyclerView.Adapter<FollowTopicsAdapter.ChipHolder> {

    public interface OnItemClickListener {
        void onClick(FollowData data);
    }

    private final OnItemClickListener listener;
    private final Context context;
    private final List<FollowData> items = new ArrayList<>();
    /**
     * Keyed by key(), so a topic and a city that share an id stay distinct. LinkedHashMap keeps
     * the order in which entries were selected, and load shows the pinned chips in that order.
     */
    private final Map<String, FollowData> selected = new LinkedHashMap<>();
    /**
     * Set on the first load so the followed topics and cities from DBS are copied into selected
     * only once; later loads keep the user's own checks and unchecks.
     */
    private boolean followedLoaded = false;

    public FollowTopicsAdapter(OnItemClickListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private static String key(FollowData d) {
        // For example, topic 7 gives "t7" and city 7 gives "c7".
        return d.getFollowType() == FollowType.TOPIC ? "t" + d.getTopic().getId() : "c" + d.getCity().getId();
    }

    private static String label(FollowData d) {
        return d.getFollowType() == FollowType.TOPIC ? d.getTopic().getTitle() : d.getCity().getName();
    }

    /**
     * Compares keys with every chip shown, so an entry already on screen, pinned or from an
     * earlier page, is not added twice.
     */
    private boolean isShown(FollowData d) {
        String k = key(d);
        for (FollowData x : items) if (key(x).equals(k)) return true;
        return false;
    }

    /** Shows these entries after the selected ones. */
    public void load(List<FollowData> list) {
        if (!followedLoaded) {
            followedLoaded = true;
            // Followed entries are keyed with the same "t"/"c" prefixes as key(), so a followed
            // topic that arrives in a page matches its pinned chip and is skipped.
            for (Topic t : DBS.getInstance(context).followedTopics()) selected.put("t" + t.getId(), new FollowData(t));
            for (City c : DBS.followedCities()) selected.put("c" + c.getId(), new FollowData(c));
        }
        // items is rebuilt from selected, so a pinned chip is shown even when the new list lacks
        // it; append then skips any entry of list that is already pinned.
        items.clear();
        items.addAll(selected.values());
        append(list);
        notifyDataSetChanged();
    }

    public void append(List<FollowData> list) {
        for (FollowData d : list) if (!isShown(d)) items.add(d);
        notifyDataSetChanged();
    }

    /** Drops the cities shown before and what no longer matches the keyword (selected entries stay), then appends. */
    public void removeAndAppend(List<FollowData> list, String keyword) {
        // A null keyword counts as no keyword, so no topic is dropped because of its label.
        String kw = keyword == null ? "" : keyword.toLowerCase();
        // Walks backwards so that removing index i does not shift the items still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            FollowData d = items.get(i);
            if (selected.containsKey(key(d))) continue;
            // Every unselected city is dropped whatever its name, and an unselected topic is kept
            // only if its lower-cased label contains the keyword. For example, keyword "Foot"
            // keeps "Football" and drops "Tennis". String.valueOf turns a null label into "null"
            // instead of throwing.
            if (d.getFollowType() == FollowType.CITY || !String.valueOf(label(d)).toLowerCase().contains(kw)) items.remove(i);
        }
        append(list);
    }

    public List<Topic> getSelectedTopics() {
        List<Topic> l = new ArrayList<>();
        for (FollowData d : selected.values()) if (d.getFollowType() == FollowType.TOPIC) l.add(d.getTopic());
        return l;
    }

    public List<City> getSelectedCities() {
        List<City> l = new ArrayList<>();
        for (FollowData d : selected.values()) if (d.getFollowType() == FollowType.CITY) l.add(d.getCity());
        return l;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of row_topic_to_follow must be a Chip, or this cast throws.
        return new ChipHolder((Chip) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topic_to_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        FollowData d = items.get(position);
        Chip chip = holder.chip;
        // The old listener is cleared before setChecked, so rebinding a recycled chip neither
        // fires the previous entry's callback nor changes selected.
        chip.setOnCheckedChangeListener(null);
        chip.setText(label(d));
        chip.setChipIconResource(d.getFollowType() == FollowType.CITY ? R.drawable.ic_chip_city : R.drawable.ic_chip_topic);
        chip.setChecked(selected.containsKey(key(d)));
        // d is captured at bind time, so the toggle always updates this row's entry. The listener
        // is told about both checking and unchecking.
        chip.setOnCheckedChangeListener((v, checked) -> {
            if (checked) selected.put(key(d), d);
            else selected.remove(key(d));
            listener.onClick(d);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final Chip chip;

        ChipHolder(Chip chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
