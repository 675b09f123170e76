/*
 * Emoji categories whose declaration order gives the int sent as type: GIF 0, EMOJI 1, STICKER 2.
 */
package com.example.hmo.bns.rooms.model;

public enum EmojiType {
    GIF, EMOJI, STICKER;

    /**
     * Reordering the constants would change the ints sent for each type.
     */
    public int toInt() {
        return ordinal();
    }
}
