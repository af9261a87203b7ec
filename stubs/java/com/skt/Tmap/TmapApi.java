/*
 * checkApiKey answers synchronously, before returning; getReverseLabel never calls back.
 */
package com.skt.Tmap;

/**
 * Stand-in for the SK Tmap Open API calls MapView makes (the map SDK is served by no registry).
 * The API-key check is a licence check: this stand-in refuses every key, so Projection.apiKeyValid
 * stays false and MapView draws no tiles. Without an accepted key the reverse-label service gives
 * no label either.
 */
public class TmapApi {

    public interface ApiKeyCallback {
        void onResult(String result);
    }

    public interface ReverseLabelCallback {
        void onReverseLabel(ReverseLabel label);
    }

    public static void checkApiKey(ApiKeyCallback callback) {
        callback.onResult("INVALID_API_KEY");
    }

    public static void getReverseLabel(GeoPoint point, int zoom, ReverseLabelCallback callback) {
    }
}
