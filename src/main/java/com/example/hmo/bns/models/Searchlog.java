/*
 * Keeps a serializable record of one past search: an id, the search text and its time string
 * temps, all starting empty or zero.
 */
package com.example.hmo.bns.models;

import java.io.Serializable;

/** One past search of the user. */
public class Searchlog implements Serializable {
    private int id;
    private String search = "";
    private String temps = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getTemps() {
        return temps;
    }

    public void setTemps(String temps) {
        this.temps = temps;
    }
}
