/*
 * Kinds of chat message: MESSAGE, LINK and PHOTO, each with a REPLAY_ variant.
 */
package com.example.hmo.bns.rooms.model;

public enum MessageType {
    MESSAGE, LINK, PHOTO, REPLAY_MESSAGE, REPLAY_LINK, REPLAY_PHOTO
}
