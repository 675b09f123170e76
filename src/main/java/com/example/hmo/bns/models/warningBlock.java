/*
 * Builds a fixed catalogue of two warning blocks (ids 1 and 2) from the app's string and color
 * resources, and looks one up by id. The tooltip check is a separate lookup that goes through DBS.
 * Both the catalogue getter and the id lookup rebuild the entries in one static list, which is
 * cleared and refilled on every call. As a result, a list returned earlier has its contents
 * replaced by any later call.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;

import java.util.ArrayList;

public class warningBlock {

    private int id;
    private int icon = 0;
    private int color = 0;
    private String title;
    private String description;
    private Class classGo = null;
    /**
     * Shared by every caller and rebuilt on each getwarningblocks call, so it is never a stable
     * snapshot.
     */
    private static ArrayList<warningBlock> warningblocks = new ArrayList<>();

    /**
     * Any exception thrown by the database lookup is swallowed and reported as false.
     */
    public static boolean checkTooltip(int id, Context context) {
        try {

            return DBS.getInstance(context).checkTooltip(id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the catalogue, then scans it linearly. Returns null for ids other than 1 or 2, so
     * for example id 3 yields null.
     */
    public static warningBlock getWarningBlock(int id, Context context) {
        warningBlock wb = null;
        for (warningBlock block : getwarningblocks(context)) {
            if (block.getId() == id) {
                wb = block;
                break;
            }
        }
        return wb;
    }

    public static ArrayList<warningBlock> getwarningblocks(Context context) {
        // Clearing first keeps the list at exactly two entries; without it, every call would
        // append two more duplicates.
        warningblocks.clear();
        warningBlock wb1 = new warningBlock();
        wb1.setId(1);
        wb1.setTitle(context.getResources().getString(R.string.missing_infos));
        wb1.setDescription(context.getResources().getString(R.string.complete_profile));
        // getColor resolves the resource id to an actual ARGB value, so the color field holds a
        // color, not a resource id. Icon and classGo keep their defaults of 0 and null.
        wb1.setColor(context.getResources().getColor(R.color.colorPrimary));
        warningblocks.add(wb1);

        warningBlock wb2 = new warningBlock();
        wb2.setId(2);
        wb2.setTitle(context.getResources().getString(R.string.signin));
        wb2.setDescription(context.getResources().getString(R.string.create_an_account_to_have_full_access));
        wb2.setColor(context.getResources().getColor(R.color.warning));
        warningblocks.add(wb2);

        return warningblocks;
    }

    public Class getClassGo() {
        return classGo;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setClassGo(Class classGo) {
        this.classGo = classGo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
