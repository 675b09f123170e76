package com.example.hmo.bns.models;

/** One row of the message options dialog: the same fields as a post option. */
public class Optionchat extends OptionPost {

    public Optionchat(int id, int icon, String title, String description, int type) {
        super(id, icon, title, description, type);
    }
}
