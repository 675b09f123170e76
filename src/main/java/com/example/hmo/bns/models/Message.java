/*
 * Immutable line of a conversation notification: text, sender and photo are fixed at construction.
 */
package com.example.hmo.bns.models;

/** One line of a message notification conversation, stamped when created. */
public class Message {
    private final CharSequence text;
    private final CharSequence sender;
    private final String photo;
    private final long timestamp;

    public Message(CharSequence text, CharSequence sender, String photo) {
        this.text = text;
        this.sender = sender;
        this.photo = photo;
        // Stamped with the wall clock in milliseconds when the object is built, not when the
        // message was sent, and never updated.
        this.timestamp = System.currentTimeMillis();
    }

    public CharSequence getText() {
        return text;
    }

    public CharSequence getSender() {
        return sender;
    }

    public String getPhoto() {
        return photo;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
