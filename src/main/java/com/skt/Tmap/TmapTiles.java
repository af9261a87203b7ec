/*
 * Builds TileSource settings for five map layers. Each factory joins the static base path with a
 * layer template when it is called, so setBaseUrl must run first, and each call returns a new
 * TileSource. TileSource stores its constructor arguments, turns the direction into 1 or -1, makes
 * its own Projection, fills the template's placeholders in getTileUrl, and compares by name alone.
 */
package com.skt.Tmap;

import java.text.MessageFormat;

/**
 * Factories for tile source settings; each joins the base path set by setBaseUrl with one layer template.
 */
public class TmapTiles {

    /**
     * Stays null until setBaseUrl runs, and string concatenation then makes every template start with the
     * text "null".
     */
    private static String baseUrl;

    /**
     * baseUrl is read now, so a later setBaseUrl does not change a source that was already built.
     */
    public static TmapTiles.TileSource getTopCnBaseTiles() {
        String fileExtension = ".png";
        String urlTemplate = "1.0.0/topCnBase/{0}/{1}/{2}.png";

        // Constructor order: name, template, extension, max zoom 19, min zoom 3, tile size 512,
        // padding 8, expireMs 18000.
        return new TmapTiles.TileSource("Tmap", baseUrl + urlTemplate, fileExtension, 19, 3, 512, 8, 18000);
    }


    public static TmapTiles.TileSource getTopKoContrastTiles() {
        String fileExtension = ".png";
        String urlTemplate = "1.0.0/topKoContrast/{0}/{1}/{2}.png";

        // Same settings as the other 512-pixel layers; only the layer segment of the template
        // differs.
        return new TmapTiles.TileSource("Tmap", baseUrl + urlTemplate, fileExtension, 19, 3, 512, 8, 18000);
    }

    public static TmapTiles.TileSource getTopEnBaseTiles() {
        String fileExtension = ".png";
        String urlTemplate = "1.0.0/topEnBase/{0}/{1}/{2}.png";

        return new TmapTiles.TileSource("Tmap", baseUrl + urlTemplate, fileExtension, 19, 3, 512, 8, 18000);
    }

    public static TmapTiles.TileSource getHdTiles() {
        String fileExtension = ".png";
        String urlTemplate = "1.0.0/hd_tile/{0}/{1}/{2}.png";

        return new TmapTiles.TileSource("Tmap", baseUrl + urlTemplate, fileExtension, 19, 3, 512, 8, 18000);
    }


    public static TmapTiles.TileSource getTopKoBaseSdTiles() {
        String fileExtension = ".png";
        String urlTemplate = "1.0.0/topKoBaseSD/{0}/{1}/{2}.png";

        // Unlike the other layers, this one uses 256-pixel tiles.
        return new TmapTiles.TileSource("Tmap", baseUrl + urlTemplate, fileExtension, 19, 3, 256, 8, 18000);
    }

    /**
     * For example, setBaseUrl("base") stores "base/tms/", so getTopCnBaseTiles() gives the template
     * "base/tms/1.0.0/topCnBase/{0}/{1}/{2}.png".
     */
    public static void setBaseUrl(String baseUrl)
    {
        // A trailing slash in the argument is kept, so setBaseUrl("base/") stores "base//tms/".
        TmapTiles.baseUrl = baseUrl + "/tms/";
    }

    public static class TileSource implements TileProvider {
        // 1 or -1, flips the y axis
        protected int c = 0;
        private String e="";
        /**
         * f holds the joined template given at construction; getTileUrl returns null only when it
         * is null.
         */
        protected String f= "";
        private boolean g=false;
        private int h=0;
        private int i=0;
        private int a;
        private int b;
        /**
         * d is the tile size: 512 for four factories and 256 for topKoBaseSD.
         */
        protected int d;
        /**
         * j is made once per source in the constructor, so each source has its own Projection
         * instance, while the key and flags in Projection are static and shared.
         */
        protected Projection j=null;
        protected String k = "";

        public TileSource(String name, String urlTemplate, String fileExtension, int maxZoom, int minZoom, int tileSize, int padding, int expireMs) {
            // Defaults direction to 0, giving c = 1, and cacheable to true.
            this(name, urlTemplate, fileExtension, maxZoom, minZoom, tileSize, padding, expireMs, 0, true);
        }

        /**
         * Stores each argument in one field; only direction is transformed. For getTopCnBaseTiles
         * this sets a = 19, b = 3, d = 512, h = 8 and i = 18000.
         */
        public TileSource(String name, String urlTemplate, String fileExtension, int maxZoom, int minZoom, int tileSize, int padding, int expireMs, int direction, boolean cacheable) {
            this.a = maxZoom;
            this.d = tileSize;
            this.b = minZoom;
            // Direction 0 maps to 1; any other value maps to -1.
            this.c= direction==0?1:-1;

            this.f=urlTemplate;
            this.g=cacheable;
            this.k = fileExtension;

            this.i=expireMs;
            this.j= new Projection();
            this.e = name;
            this.h=padding;
        }

        @Override
        public Projection getProjection() {
            return j;
        }

        @Override
        public int getDirection() {
            return this.c;
        }

        @Override
        public String getTileUrl(int x, int y, int zoom) {
            if (this.f == null)
                return null;
            // Placeholders take zoom, x, y in that order. Numbers are turned into strings first so
            // MessageFormat adds no digit grouping: zoom 7, x 12345, y 49 gives
            // ".../7/12345/49.png", not "12,345".
            return MessageFormat.format(f, zoom+"", x+"", y+"");
        }

        @Override
        public int getTileSize() {
            return this.d;
        }

        @Override
        public int getMinZoom() {
            return this.b;
        }


        /**
         * Equality and hashCode use only the name e, so all five factory results, all named
         * "Tmap", are equal despite different templates.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            TileSource other = (TileSource) obj;
            if (this.e == null) {
                if (other.e != null)
                    return false;
            } else if (!this.e.equals(other.e))
                return false;
            return true;
        }

        /**
         * Replaces the minimum zoom given at construction.
         */
        @Override
        public void setMinZoom(int minZoom) {
            // Any int is accepted, with no comparison to the maximum zoom.
            this.b = minZoom;
        }


        @Override
        public int getMaxZoom() {
            return a;
        }

        @Override
        public String getFileExtension() {
            return this.k;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            // Starting at 1 and multiplying by 31 gives 31 + name.hashCode(), or 31 for a null
            // name, which matches equals because both read only the name.
            int result = 1;
            result = prime * result + ((this.e == null) ? 0 : this.e.hashCode());

            return result;
        }
    }
}
