/*
 * Describes a serializable news publisher: display data, counters, a revenue-share flag and three
 * ad-unit strings. Following state is not kept on the object but in DBS. insertSource writes it
 * and isSourceFollowed reads it by this source's id. Both first call DBS.getInstance(context),
 * drop its result, and only then call a static DBS method, and they keep that order.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DBS;

import java.io.Serializable;

/** A news source (publisher), with its ad units when it shares revenue. */
public class Source implements Serializable {
    private int id;
    private String name = "";
    private String iconsource = "";
    private String url = "";
    private String description = "";
    private String bgcolor = "";
    /**
     * isverified is an int, not a boolean. The code here only stores and returns whatever value is
     * set.
     */
    private int isverified;
    /**
     * followers, totalnews and views are plain counters set from outside. insertSource does not
     * change followers when the user follows or unfollows.
     */
    private int followers;
    private int totalnews;
    private int views;
    private boolean fullcontent;
    private boolean revenuShare;
    /**
     * The ad-unit strings default to empty, not null. Nothing here ties them to revenuShare, so
     * either can be set without the other.
     */
    private String nativeadsadunit = "";
    private String nativeadsRelatedadunit = "";
    private String interstitialadunit = "";

    /** Follows (follow true) or unfollows the source, stored in DBS. */
    public static void insertSource(Context context, Source source, boolean follow) {
        // getInstance is called only for its effect, before the static insert, in the same order
        // that isSourceFollowed uses.
        DBS.getInstance(context);
        DBS.insertSource(source, follow);
    }

    public boolean isSourceFollowed(Context context, boolean fromDb) {
        // Any exception, including one from getInstance, gives false. A storage failure therefore
        // looks the same as not following the source.
        try {
            DBS.getInstance(context);
            return DBS.isSourceFollowed(id);
        } catch (Exception e) {
            return false;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconsource() {
        return iconsource;
    }

    public void setIconsource(String iconsource) {
        this.iconsource = iconsource;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public int getIsverified() {
        return isverified;
    }

    public void setIsverified(int isverified) {
        this.isverified = isverified;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getTotalnews() {
        return totalnews;
    }

    public void setTotalnews(int totalnews) {
        this.totalnews = totalnews;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setFullcontent(boolean fullcontent) {
        this.fullcontent = fullcontent;
    }

    public boolean isRevenuShare() {
        return revenuShare;
    }

    public void setRevenuShare(boolean revenuShare) {
        this.revenuShare = revenuShare;
    }

    public String getNativeadsadunit() {
        return nativeadsadunit;
    }

    public void setNativeadsadunit(String nativeadsadunit) {
        this.nativeadsadunit = nativeadsadunit;
    }

    public String getNativeadsRelatedadunit() {
        return nativeadsRelatedadunit;
    }

    public void setNativeadsRelatedadunit(String nativeadsRelatedadunit) {
        this.nativeadsRelatedadunit = nativeadsRelatedadunit;
    }

    public String getInterstitialadunit() {
        return interstitialadunit;
    }

    public void setInterstitialadunit(String interstitialadunit) {
        this.interstitialadunit = interstitialadunit;
    }
}
