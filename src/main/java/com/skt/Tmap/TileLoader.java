/*
 * Each enqueue adds a request to a deque and submits one task to a single-thread executor. Each
 * task polls the head and fetches it, so tasks and waiting requests pair up one for one, and a
 * task whose request was removed by prepareFrame or shutdown finds nothing and returns. Every
 * polled request reaches the listener, whether it succeeded or not.
 */
package com.skt.Tmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Fetches tiles on one worker thread: GETs the URL the tile provider builds, decodes the image and
 * hands the request back to the listener (on the worker thread).
 */
public class TileLoader {

    public interface TileLoadListener {
        void onTileLoaded(TileRequest request);
    }

    public static class TileRequest {
        public int zoom;
        public int tileX;
        public int tileY;
        public int retryCount;
        /** 0: fetched from the network, to be cached. */
        public int sourceType;
        public boolean clearCache;
        public boolean failed;
        public Bitmap bitmap;
        TileProvider provider;

        TileRequest(TileProvider provider, int zoom, int tileX, int tileY) {
            this.provider = provider;
            this.zoom = zoom;
            this.tileX = tileX;
            this.tileY = tileY;
        }
    }

    /**
     * Shared by callers' threads and the worker; LinkedBlockingDeque allows concurrent add, poll,
     * iteration and clear.
     */
    private final LinkedBlockingDeque<TileRequest> queue = new LinkedBlockingDeque<TileRequest>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile TileLoadListener listener;

    public void setListener(TileLoadListener listener) {
        this.listener = listener;
    }

    /** Queues a request unless the same tile is already waiting. */
    public void enqueue(TileRequest request) {
        // Duplicates are judged by zoom and coordinates only, not by provider, and a duplicate
        // submits no task.
        for (Iterator<TileRequest> it = queue.iterator(); it.hasNext(); ) {
            TileRequest waiting = it.next();
            if (waiting.zoom == request.zoom && waiting.tileX == request.tileX && waiting.tileY == request.tileY) {
                return;
            }
        }
        queue.add(request);
        // After shutdownNow the executor rejects new tasks, so the request is only left in the
        // deque.
        if (!worker.isShutdown()) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    /** Called at the start of every frame: tiles still waiting from earlier frames are dropped, the frame asks again for what it misses. */
    public void prepareFrame() {
        queue.clear();
    }

    public void shutdown() {
        queue.clear();
        worker.shutdownNow();
    }

    private void load() {
        TileRequest request = queue.poll();
        if (request == null) {
            return;
        }
        // Result fields are reset so that values from an earlier use of the same request object do
        // not reach the listener.
        request.failed = false;
        request.bitmap = null;
        request.sourceType = 0;
        HttpURLConnection connection = null;
        try {
            String url = request.provider.getTileUrl(request.tileX, request.tileY, request.zoom);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-200 status leaves bitmap null with failed still false; only an exception, such
            // as a timeout after 10 s, sets failed. An undecodable body also gives a null bitmap.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                request.bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            request.failed = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        TileLoadListener l = listener;
        if (l != null) {
            l.onTileLoaded(request);
        }
    }
}
