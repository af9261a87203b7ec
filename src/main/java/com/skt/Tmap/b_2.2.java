package com.skt.Tmap;

/**
 * Tile source settings; B_2.a_2 implements it, with c building the URL for x, y and zoom.
 */
public interface b_2 {

    String c(int x, int y, int zoom);

    int d();

    int e();

    int b();

    void f(int minZoom);

    int g();

    String h();

    e_2 a();
}
