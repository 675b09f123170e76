/*
 * Mutable draft of a comment before it is posted, filled field by field through the setters. Its
 * strings start as empty strings and its ids at 0, so an untouched draft targets news 0 at top
 * level with no text or photo.
 */
package com.example.hmo.bns.models;

import java.io.Serializable;

/** The comment being written: target news, parent comment (0 = top level), text, photo and nickname. */
public class AddComment implements Serializable {
    private int newsId;
    private int subcomment;
    private String text = "";
    private String image = "";
    private String nickname = "";

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getSubcomment() {
        return subcomment;
    }

    public void setSubcomment(int subcomment) {
        this.subcomment = subcomment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNickname() {
        return nickname;
    }
}
