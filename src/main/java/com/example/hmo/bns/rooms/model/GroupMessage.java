/*
 * Room chat message, either built on the device by the create factories or parsed from the server
 * by from. Messages built on the device carry the sender id, a time in seconds, the type and an
 * optional replied-to message. toJson sends only idUser, the text, the media, the type and the
 * replied-to id, so id, user and the link fields come only from the server's copy.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A room message. Messages built here and not yet stored by the server have id -1.
 */
public class GroupMessage implements Serializable {
    /**
     * id -1 means not yet stored; from also uses -1 when the server leaves the id out.
     */
    private int id = -1, idUser;
    private long time; // unix seconds
    private User user;
    private String textMessage, mediaMessage, linkImage, linkDomain;
    private MessageType messageType;
    private GroupMessage replay;

    /**
     * Setup shared by the three factories. With a reply the reply variant of the type is used:
     * createMessage with a non-null replay gets REPLAY_MESSAGE, and with null it gets MESSAGE.
     */
    private static GroupMessage create(int userId, MessageType type, MessageType replayType, GroupMessage replay) {
        GroupMessage m = new GroupMessage();
        m.idUser = userId;
        m.replay = replay;
        m.messageType = replay == null ? type : replayType;
        // Milliseconds divided by 1000 give whole seconds; for example 12345678 ms becomes 12345.
        m.time = System.currentTimeMillis() / 1000;
        return m;
    }

    public static GroupMessage createMessage(int userId, String text, GroupMessage replay) {
        GroupMessage m = create(userId, MessageType.MESSAGE, MessageType.REPLAY_MESSAGE, replay);
        m.textMessage = text;
        return m;
    }

    /**
     * Only the text is set here; linkImage and linkDomain stay null and are filled only when
     * parsing a server message.
     */
    public static GroupMessage createLink(int userId, String text, GroupMessage replay) {
        GroupMessage m = create(userId, MessageType.LINK, MessageType.REPLAY_LINK, replay);
        m.textMessage = text;
        return m;
    }

    public static GroupMessage createMediaMessage(int userId, String url, GroupMessage replay) {
        GroupMessage m = create(userId, MessageType.PHOTO, MessageType.REPLAY_PHOTO, replay);
        m.mediaMessage = url;
        return m;
    }

    public static GroupMessage from(JSONObject o) {
        GroupMessage m = new GroupMessage();
        m.id = o.optInt("id", -1);
        m.idUser = o.optInt("idUser");
        m.time = o.optLong("time");
        m.user = RoomClient.user(o.optJSONObject("user"));
        // The null fallback keeps absent text, media and link fields null rather than empty
        // strings.
        m.textMessage = o.optString("textMessage", null);
        m.mediaMessage = o.optString("mediaMessage", null);
        m.linkImage = o.optString("linkImage", null);
        m.linkDomain = o.optString("linkDomain", null);
        // A missing type defaults to MESSAGE; an unknown name makes valueOf throw, and the parse
        // fails.
        m.messageType = MessageType.valueOf(o.optString("messageType", "MESSAGE"));
        JSONObject r = o.optJSONObject("replay");
        // The quoted message is parsed by the same method, so it goes as deep as the server's
        // nesting.
        m.replay = r == null ? null : from(r);
        return m;
    }

    public JSONObject toJson() throws JSONException {
        // The reply is sent as its id alone, or 0 when there is none; a reply to a message not yet
        // stored sends -1.
        return new JSONObject().put("idUser", idUser).put("textMessage", textMessage)
                .put("mediaMessage", mediaMessage).put("messageType", messageType.name())
                .put("replay", replay == null ? 0 : replay.id);
    }

    public int getId() {
        return id;
    }

    public int getIdUser() {
        return idUser;
    }

    public long getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getMediaMessage() {
        return mediaMessage;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public String getLinkDomain() {
        return linkDomain;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public GroupMessage getReplay() {
        return replay;
    }
}
