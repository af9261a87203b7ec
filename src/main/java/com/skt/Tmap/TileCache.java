/*
 * Two-level tile store. loadTile looks in memory, then in a per-type folder in the cache
 * directory, and otherwise queues a network fetch and returns null. Keys depend only on zoom, x
 * and y, so the type folder is what separates tile kinds on disk. Memory access is synchronized;
 * disk reads and writes are not.
 */
package com.skt.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Tiles kept in memory (at most limit, oldest dropped first) and on disk under the app's cache
 * folder, one folder per tile type. Misses are queued on the loader.
 */
public class TileCache {

    /** MapView raises capacity to the visible tile count and sets limit from it. */
    public int capacity = 2;
    public int limit = 2;
    public TileLoader loader;
    private final Context context;
    private int tileType = 2;
    /**
     * Access order is on, so a get counts as a use and putTile's eviction removes the least
     * recently used key first.
     */
    private final LinkedHashMap<String, Bitmap> memory = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

    public TileCache(Context context, String packageName, TileLoader loader) {
        this.context = context.getApplicationContext();
        this.loader = loader;
    }

    public void setTileType(int tileType) {
        this.tileType = tileType;
    }

    public synchronized void clear() {
        memory.clear();
    }

    public String getTileKey(TileProvider provider, int x, int y, int zoom) {
        return zoom + "_" + x + "_" + y + ".png";
    }

    public synchronized Bitmap getBitmap(String key) {
        return memory.get(key);
    }

    public synchronized void putTile(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
        Iterator<String> eldest = memory.keySet().iterator();
        // At least one tile is kept even when limit is 0 or less. With limit 2 holding A and B,
        // reading A and then putting C drops B.
        while (memory.size() > Math.max(limit, 1) && eldest.hasNext()) {
            eldest.next();
            eldest.remove();
        }
    }

    public void saveTile(String key, Bitmap bitmap) {
        File dir = folder();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Gives the tile from memory or disk; otherwise, when fetch is set, queues it on the loader
     * and gives null (the loader's listener stores it when it arrives).
     */
    public Bitmap loadTile(Object unused, TileProvider provider, int x, int y, int zoom, boolean fetch) {
        String key = getTileKey(provider, x, y, zoom);
        Bitmap bitmap = getBitmap(key);
        if (bitmap != null) {
            return bitmap;
        }
        File file = new File(folder(), key);
        if (file.isFile()) {
            // A file that fails to decode falls through to a fetch instead of being returned.
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                putTile(key, bitmap);
                return bitmap;
            }
        }
        if (fetch && loader != null) {
            loader.enqueue(new TileLoader.TileRequest(provider, zoom, x, y));
        }
        return null;
    }

    private File folder() {
        // setTileType does not clear memory; it only points later disk reads and writes at a
        // different folder.
        return new File(context.getCacheDir(), "tiles_" + tileType);
    }
}
