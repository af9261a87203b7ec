/*
 * A plain JUnit test, with no Android runner, of Projection's conversion between
 * longitude/latitude and tile coordinates at zoom 15. The integer part of each coordinate is the
 * tile index; going back through toLongitude and toLatitude must return the start point within
 * 1e-9.
 */
package com.skt.Tmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapProjectionTest {

    @Test
    public void tileCoordinatesRoundTripToTheSamePlace() {
        Projection projection = new Projection();
        double lon = 127.0276, lat = 37.4979;
        double x = projection.toTileX(15, lon, lat);
        double y = projection.toTileY(15, lon, lat);
        // Seoul (Gangnam) lies in tile (27946, 12697) at zoom 15; y grows southward.
        assertEquals(27946, (int) x);
        assertEquals(12697, (int) y);
        assertEquals(lon, projection.toLongitude(15, x, y), 1e-9);
        assertEquals(lat, projection.toLatitude(15, x, y), 1e-9);
        // A longitude of 181 lies past the antimeridian and is wrapped by 360 degrees to -179.
        assertEquals(-179.0, Projection.adjustLongitude(15, 181.0), 1e-9);
    }
}
