package com.example.hmo.bns.models;

import java.io.Serializable;

/** One conversation in the messages list, shown through its last message. */
public class NotifMessage implements Serializable {
    private int id;
    private Messaging messaging;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Messaging getMessaging() {
        return messaging;
    }

    public void setMessaging(Messaging messaging) {
        this.messaging = messaging;
    }
}
