package com.skt.Tmap;

/**
 * Tile source settings; TmapTiles.a_2 implements it, with c building the URL for x, y and zoom.
 */
public interface TileProvider {

    String c(int x, int y, int zoom);

    int getTileSize();

    int getMinZoom();

    int getDirection();

    void setMinZoom(int minZoom);

    int getMaxZoom();

    String h();

    Projection getTileCache();
}
