/*
 * A Gson-mapped chat message. getDate parses sentAt as UTC with milliseconds, and isSameAs
 * compares side, send time and text, ignoring opponent and the time label.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One chat message, parsed by Gson from the messenger REST API or built from a socket "sent" frame.
 */
public class ChatMessage {
    @SerializedName("text")
    public String text;

    @SerializedName("opponent")
    public String opponent;

    @SerializedName("isMine")
    public boolean isMine;

    /** ISO-8601 time the message was sent, e.g. 2024-03-01T09:30:00.000Z. */
    @SerializedName("sentAt")
    public String sentAt;

    /** The time label shown beside the message. */
    @SerializedName("timeLabel")
    public String timestamp;

    /**
     * No-argument constructor for Gson, which then fills the fields by their serialized names.
     */
    public ChatMessage() {
    }

    public ChatMessage(String text, String opponent, boolean isMine, String sentAt, String timestamp) {
        this.text = text;
        this.opponent = opponent;
        this.isMine = isMine;
        this.sentAt = sentAt;
        this.timestamp = timestamp;
    }

    /**
     * The send time; a missing or unreadable sentAt counts as now, so date dividers always have a day.
     */
    public Date getDate() {
        if (sentAt != null) {
            // Built on each call because SimpleDateFormat holds mutable parse state. The pattern
            // needs exactly three fraction digits and a literal Z: "2024-03-01T09:30:00Z" fails,
            // and the message dates as now.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(sentAt);
            } catch (ParseException e) {
            }
        }
        return new Date();
    }

    /**
     * Socket messages carry no id, so the same message is recognised by its time, text and side.
     */
    public boolean isSameAs(ChatMessage other) {
        // Two messages with null text and null sentAt on the same side count as the same.
        return other != null && isMine == other.isMine
                && (sentAt == null ? other.sentAt == null : sentAt.equals(other.sentAt))
                && (text == null ? other.text == null : text.equals(other.text));
    }
}
