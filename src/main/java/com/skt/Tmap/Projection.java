/*
 * Converts between longitude/latitude and fractional tile coordinates at a zoom level, each pair
 * of methods being the other's inverse, and keeps a process-wide key and flags. The wrap and clamp
 * helpers ignore their zoom argument.
 */
package com.skt.Tmap;

import android.content.Context;

/**
 * Tile maths of the map (Web Mercator): fractional tile coordinates at a zoom level, x growing east
 * and y growing south, so TmapTiles gives direction 1. Also holds the map state shared by every
 * MapView: the API key and whether it was accepted.
 */
public class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    /** Set once the key check answers "OK"; MapView draws nothing before that. */
    public static boolean apiKeyValid = false;
    public static String apiKey;
    public static boolean logoVisible = true;
    private static String tileName;

    /** Nothing to prepare: the maths needs no device data. */
    public static void init(Context context) {
    }

    public static void setTileName(String name) {
        tileName = name;
    }

    /** Wraps a longitude into [-180, 180); the same at every zoom. */
    public static double adjustLongitude(int zoom, double longitude) {
        // Example: 190 gives 370 % 360 = 10, then -170; -190 gives -10, moved up to 350, then 170;
        // 180 itself becomes -180.
        double wrapped = (longitude + 180.0) % 360.0;
        if (wrapped < 0) {
            wrapped += 360.0;
        }
        return wrapped - 180.0;
    }

    /** Clamps a latitude to the band the square Mercator world covers; the same at every zoom. */
    public static double adjustLatitude(int zoom, double latitude) {
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }

    public double toTileX(int zoom, double longitude, double latitude) {
        // 1 << zoom is an int, so zoom must stay between 0 and 30. At zoom 1, longitude 0 gives
        // 180 / 360 × 2 = 1, the middle of a two-tile world.
        return (longitude + 180.0) / 360.0 * (1 << zoom);
    }

    public double toTileY(int zoom, double longitude, double latitude) {
        double radians = Math.toRadians(adjustLatitude(zoom, latitude));
        // Latitude 0 gives log(0 + 1) = 0, so y is half the tile count; clamping first keeps tan
        // finite near the poles.
        double mercator = Math.log(Math.tan(radians) + 1.0 / Math.cos(radians));
        return (1.0 - mercator / Math.PI) / 2.0 * (1 << zoom);
    }

    public double toLongitude(int zoom, double tileX, double tileY) {
        return tileX / (1 << zoom) * 360.0 - 180.0;
    }

    public double toLatitude(int zoom, double tileX, double tileY) {
        double n = Math.PI * (1.0 - 2.0 * tileY / (1 << zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
