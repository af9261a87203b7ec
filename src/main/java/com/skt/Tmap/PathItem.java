package com.skt.Tmap;

/**
 * A path shown by the POI layer, reported to the click listeners.
 */
public class PathItem {
}
