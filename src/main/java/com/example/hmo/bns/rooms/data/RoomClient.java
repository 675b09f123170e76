package com.example.hmo.bns.rooms.data;

import android.content.Context;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.model.BnEmoji;
import com.example.hmo.bns.rooms.model.FriendInvite;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupChatRealTime;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.GroupPendingJoinRequest;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.rooms.model.RoomInviteRequest;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.presentation.groups.RoomManage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Rooms calls to the server ("rooms/ACTION", a JSON body, the answer in "data"). Every call is
 * synchronous and returns null when it fails. "ids" are the comma-separated ids already loaded,
 * which the server leaves out of the next page. Every call sends the current user, known from the
 * Context given, or for a call without one the last Context given here or to RoomsPreference (the
 * room screens give theirs when they open).
 */
public class RoomClient {

    private interface Call {
        Object run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T orNull(Call call) {
        try {
            return (T) call.run();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts the body with the current user's id ("user") and returns the answer's "data". */
    private static Object data(Context context, String action, JSONObject body) throws Exception {
        if (context != null) {
            RoomsPreference.getInstance(context);
        }
        Context c = context != null ? context : RoomsPreference.app();
        User user = c == null ? null : User.getUser(c, false);
        if (user != null) {
            body.put("user", user.getId());
        }
        return DAOG2.post(c, "rooms/" + action, body).get("data");
    }

    private static JSONObject body(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    public static <T> List<T> list(JSONArray array, Function<JSONObject, T> parser) {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parser.apply(array.optJSONObject(i)));
        }
        return list;
    }

    private static <T> List<T> list(Context context, String action, JSONObject body, Function<JSONObject, T> parser) throws Exception {
        return list((JSONArray) data(context, action, body), parser);
    }

    /** A user sent by the rooms server, or null. */
    public static User user(JSONObject o) {
        return o == null ? null : DAOG2.toUser(o);
    }

    public static Group getRoomById(int roomId) {
        return orNull(() -> Group.from((JSONObject) data(null, "room", body("room", roomId))));
    }

    /** The rooms the current user runs or joined. */
    public static List<Group> getUserRooms(Context context) {
        return orNull(() -> list(context, "rooms", body(), Group::from));
    }

    /** Saves the room's title and status (admin only); returns the room as saved. */
    public static Group updateRoom(Context context, int roomId, String title, GroupStatus status) {
        return orNull(() -> Group.from((JSONObject) data(context, "update",
                body("room", roomId, "title", title, "status", status.name()))));
    }

    /** Deletes the room (admin only). */
    public static Boolean deleteRoom(Context context, int roomId) {
        return orNull(() -> data(context, "deleteRoom", body("room", roomId)));
    }

    public static List<User> getRoomMembers(Context context, int roomId, String ids) {
        return orNull(() -> list(context, "members", body("room", roomId, "q", "", "ids", ids), RoomClient::user));
    }

    public static List<User> searchRoomMembers(Context context, int roomId, String keyword, String ids) {
        return orNull(() -> list(context, "members", body("room", roomId, "q", keyword, "ids", ids), RoomClient::user));
    }

    public static List<GroupMessage> getRoomChatMessages(int roomId, String ids) {
        return orNull(() -> list(null, "messages", body("room", roomId, "ids", ids), GroupMessage::from));
    }

    public static List<GroupMessage> getRoomChatMessagesLoadMore(int roomId, String ids) {
        return getRoomChatMessages(roomId, ids);
    }

    /** New messages after last (all when null), deleted ids, others typing, pending join requests. */
    public static GroupChatRealTime getRoomChatRealTimeUpdates(Context context, int roomId, GroupMessage last) {
        return orNull(() -> GroupChatRealTime.from((JSONObject) data(context, "updates",
                body("room", roomId, "last", last == null ? 0 : last.getId()))));
    }

    /** Stores the message; returns it as stored, with its id, user and time. */
    public static GroupMessage sendMessage(Context context, int roomId, GroupMessage message) {
        return orNull(() -> GroupMessage.from((JSONObject) data(context, "send",
                body("room", roomId, "message", message.toJson()))));
    }

    public static Boolean deleteMessage(Context context, int roomId, int messageId) {
        return orNull(() -> data(context, "delete", body("room", roomId, "id", messageId)));
    }

    public static List<BnEmoji> getEmojisByType(int type) {
        return searchEmoji(type, "");
    }

    public static List<BnEmoji> searchEmoji(int type, String keyword) {
        return orNull(() -> list(null, "emojis", body("type", type, "q", keyword), BnEmoji::from));
    }

    /** Returns the id of the user now typing. */
    public static Integer addUserToTypingMembers(Context context, int roomId, String text) {
        return orNull(() -> data(context, "typing", body("room", roomId, "text", text)));
    }

    public static Integer removeUserFromTypingMembers(Context context, int roomId) {
        return orNull(() -> data(context, "stopTyping", body("room", roomId)));
    }

    public static Boolean saveLastSeenMessage(Context context, int roomId, int messageId) {
        return orNull(() -> data(context, "seen", body("room", roomId, "id", messageId)));
    }

    public static List<RoomManage> searchRooms(Context context, String keyword, String excludedIds) {
        return orNull(() -> list(context, "search", body("q", keyword, "ids", excludedIds), RoomManage::from));
    }

    public static List<GroupPendingJoinRequest> getRoomJoinRequests(Context context, int roomId) {
        return orNull(() -> list(context, "requests", body("room", roomId), GroupPendingJoinRequest::from));
    }

    /** Accepts the join request reqId of the user with publicKey: they become a member. */
    public static Boolean acceptJoinRequest(int reqId, Context context, String publicKey, int roomId) {
        return orNull(() -> data(context, "acceptRequest", body("id", reqId, "key", publicKey, "room", roomId)));
    }

    public static Boolean declineJoinRequest(Context context, int reqId, String publicKey, int roomId) {
        return orNull(() -> data(context, "declineRequest", body("id", reqId, "key", publicKey, "room", roomId)));
    }

    public static RoomJoinResponse createJoinRequest(RoomJoinRequest request) {
        return orNull(() -> RoomJoinResponse.from((JSONObject) data(null, "join", request.toJson())));
    }

    /** The current user's friends not in the room, each marked if already invited. */
    public static List<RoomFriendInvite> searchUserFriendsInvites(Context context, int roomId, String keyword, String ids) {
        return orNull(() -> list(context, "friends", body("room", roomId, "q", keyword, "ids", ids), RoomFriendInvite::from));
    }

    public static InviteRequest sendFriendInvite(FriendInvite invite) {
        return orNull(() -> InviteRequest.from((JSONObject) data(null, "invite", invite.toJson())));
    }

    public static Boolean unSendFriendInvite(RoomInviteRequest request) {
        return orNull(() -> data(null, "unInvite", request.toJson()));
    }

    /** The current user's pending invites. */
    public static List<InviteRequest> geUserInvites(Context context) {
        return orNull(() -> list(context, "invites", body(), InviteRequest::from));
    }

    /** Accepts invite reqId sent by the user with publicKey: the current user joins the room. */
    public static Boolean acceptPublicRoomInvite(Context context, int reqId, String publicKey, int roomId) {
        return orNull(() -> data(context, "acceptInvite", body("id", reqId, "key", publicKey, "room", roomId)));
    }

    public static Boolean declinePublicRoomInvite(int reqId, Context context, String publicKey, int roomId) {
        return orNull(() -> data(context, "declineInvite", body("id", reqId, "key", publicKey, "room", roomId)));
    }

    public static Boolean declinePrivateRoomInvite(int reqId, Context context, String publicKey, int roomId) {
        return declinePublicRoomInvite(reqId, context, publicKey, roomId);
    }
}
