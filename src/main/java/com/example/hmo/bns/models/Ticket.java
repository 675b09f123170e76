/*
 * Keeps a serializable support-ticket record whose state and type are plain int codes. The clicked
 * flag and user are set by callers. No method here changes state or checks the codes.
 */
package com.example.hmo.bns.models;

import java.io.Serializable;

/** A support ticket. state: 0 pending, 1 updated, 2 closed; type 1 is a message, others an alert. */
public class Ticket implements Serializable {
    private int id;
    /**
     * state is not range-checked. Any int passed to setState is kept as is, so values outside 0 to
     * 2 pass through untouched.
     */
    private int state;
    private int type;
    private String textticket = "";
    private String temps = "";
    /**
     * clicked starts false for every new ticket until a caller sets it.
     */
    private boolean clicked;
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTextticket() {
        return textticket;
    }

    public void setTextticket(String textticket) {
        this.textticket = textticket;
    }

    public String getTemps() {
        return temps;
    }

    public void setTemps(String temps) {
        this.temps = temps;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
