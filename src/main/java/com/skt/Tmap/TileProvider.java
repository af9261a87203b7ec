/*
 * Describes a tile source: URL building for x, y and zoom, tile size, zoom range, axis direction,
 * file extension and projection.
 */
package com.skt.Tmap;

/**
 * Tile source settings; TmapTiles.TileSource implements it, with getTileUrl building the URL for x, y
 * and zoom.
 */
public interface TileProvider {

    String getTileUrl(int x, int y, int zoom);

    int getTileSize();

    int getMinZoom();

    int getDirection();

    void setMinZoom(int minZoom);

    int getMaxZoom();

    String getFileExtension();

    Projection getProjection();
}
