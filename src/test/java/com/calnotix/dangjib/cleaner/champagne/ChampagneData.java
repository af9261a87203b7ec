/*
 * Backend and list helpers for the MO screen tests. The reservation helpers find a row by its
 * reservationId with a master-key query, change it, and return the earlier copy so restore can
 * write chosen fields back. call runs a cloud function with a user's session. rows and texts bind
 * every adapter position into a fresh view holder, so a test can read a RecyclerView's content
 * without scrolling or layout.
 */
package com.calnotix.dangjib.cleaner.champagne;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.TestBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Test support for the MO screens: the stub backend's MO rows (stubs/server/seed/champagne.js) put
 * into the state a test needs with the master key, and the cloud functions called as the app does.
 */
public final class ChampagneData {
    private ChampagneData() {}

    /** yyyyMMdd of today plus offset days, as the app and the server write dates. */
    public static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        // Uses the default time zone and locale. Calendar.add rolls the larger fields, so an
        // offset of -1 on the first of a month gives the last day of the previous month.
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    /** A cloud function's result, called with the session token. */
    public static JsonElement call(String function, String token, String params) throws IOException {
        JsonObject reply = TestBackend.parse("POST", "/functions/" + function, token, params);
        // parse turns an error status into null, which fails here with the function's name. The
        // function's value sits under result.
        if (reply == null) throw new AssertionError(function + " failed");
        return reply.get("result");
    }

    /** The stored Reservation row with this reservationId. */
    public static JsonObject reservation(String reservationId) throws IOException {
        // The where clause is URL-encoded JSON. get(0) throws IndexOutOfBoundsException when no
        // row matches, and with several matches the first one returned is used.
        String where = URLEncoder.encode("{\"reservationId\":\"" + reservationId + "\"}", "UTF-8");
        return TestBackend.master("GET", "/classes/Reservation?where=" + where, null)
                .getAsJsonArray("results").get(0).getAsJsonObject();
    }

    /** Sets fields (a JSON object) of the reservation; returns the row as it was before. */
    public static JsonObject updateReservation(String reservationId, String fields) throws IOException {
        JsonObject before = reservation(reservationId);
        // The REST path needs the row's objectId, taken from the lookup, not its reservationId.
        TestBackend.master("PUT", "/classes/Reservation/" + before.get("objectId").getAsString(), fields);
        return before;
    }

    /** Puts back the date, details and cancel flag of a row saved by updateReservation. */
    public static void restore(JsonObject before) throws IOException {
        JsonObject fields = new JsonObject();
        // Only these three fields are reverted. A key missing from the saved row adds a JSON null,
        // which then writes null to the row.
        for (String key : new String[]{"bookedDate", "details", "isCanceled"}) fields.add(key, before.get(key));
        TestBackend.master("PUT", "/classes/Reservation/" + before.get("objectId").getAsString(), fields.toString());
    }

    /** The rows a list's adapter makes for its items, each bound as on screen. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // The adapter, not the RecyclerView, creates the holders, so every item is bound even if
        // the list was never laid out. The returned views are detached copies, not the ones on
        // screen.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The text of each row's view with this id. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Every row must contain a TextView with this id; otherwise findViewById returns null and
        // the next call throws.
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }
}
