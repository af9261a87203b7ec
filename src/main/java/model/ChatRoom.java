/*
 * A Gson-mapped chat room: fields are filled by their serialized names, status is a nested object
 * holding one text, and sentenceBundles is a list of string lists.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One chat room as the messenger REST API describes it (room info and the room list).
 */
public class ChatRoom {
    /** The room's id: the opponent's chat id, e.g. "Operator". */
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    /** The last message's text. */
    @SerializedName("last")
    public String last;

    @SerializedName("timeLabel")
    public String timestamp;

    /** Unread count as text; null or empty when none. */
    @SerializedName("unread")
    public String unread;

    @SerializedName("notice")
    public String notice;

    /** Phone number to call from the room. */
    @SerializedName("contact")
    public String contact;

    /** The opponent's name colour, "#RRGGBB". */
    @SerializedName("color")
    public String color;

    /**
     * A missing key leaves this false, the primitive default.
     */
    @SerializedName("isActive")
    public boolean isActive;

    /**
     * Package-private with no setter, so Gson sets it by reflection and other packages read it
     * through isSystemRoom.
     */
    @SerializedName("isSystem")
    boolean isSystem;

    /** Pages of preset sentences. */
    @SerializedName("sentenceBundles")
    public ArrayList<ArrayList<String>> sentenceBundles;

    @SerializedName("status")
    public Status status;

    public static class Status {
        @SerializedName("text")
        public String text;
    }

    /** The company's own room (the operator), as opposed to a customer's. */
    public boolean isSystemRoom() {
        return isSystem;
    }
}
