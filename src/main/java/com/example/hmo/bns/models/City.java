/*
 * Serializable city with a numeric id and a name; the empty constructor leaves id 0 and name "",
 * the other sets both.
 */
package com.example.hmo.bns.models;

import java.io.Serializable;

public class City implements Serializable {
    private int id;
    private String name = "";

    public City() {
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name;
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
}
