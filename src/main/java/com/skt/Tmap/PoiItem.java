/*
 * An immutable value object holding a single id string, set at construction.
 */
package com.skt.Tmap;

/**
 * A point of interest shown by the marker layer, kept by id.
 */
public class PoiItem {

    private final String id;

    public PoiItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
