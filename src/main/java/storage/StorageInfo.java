/*
 * Reports free bytes on the internal data directory and the external storage directory through a
 * lazily built, process-wide instance. The first query resolves both directories and builds StatFs
 * objects under the lock. Later queries reuse those objects and re-read the file system only when
 * more than two minutes of uptime have passed since the last refresh. A directory that is missing,
 * or that StatFs rejects, yields a null stat, which reads as zero available bytes and so as low on
 * space.
 */
package storage;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.facebook.common.internal.Throwables;

public class StorageInfo {
    private static StorageInfo instance;

    private volatile StatFs internalStat = null;
    private volatile StatFs externalStat = null;

    private volatile File dataDir;
    private volatile File externalDir;

    /**
     * Volatile flag checked before and after taking the lock, so initialization runs once and
     * later calls skip locking.
     */
    private volatile boolean initialized = false;

    public enum StorageType {
        INTERNAL, EXTERNAL
    }

    private final Lock lock = new ReentrantLock();
    /**
     * Written only while holding lock.
     */
    private long lastRefreshMs;

    private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);

    protected StorageInfo() {
    }

    protected static StatFs createStatFs(final String path) {
        return new StatFs(path);
    }

    private void ensureInitialized() {
        if (!initialized) {
            lock.lock();
            try {
                if (!initialized) {
                    dataDir = Environment.getDataDirectory();
                    externalDir = Environment.getExternalStorageDirectory();
                    refreshStats();

                    initialized = true;
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public static synchronized StorageInfo getInstance() {
        if (instance == null) {
            instance = new StorageInfo();
        }
        return instance;
    }

    private void refreshIfStale() {
        // tryLock lets a caller that finds a refresh in progress skip it and read the current
        // stats instead of waiting.
        if (lock.tryLock()) {
            try {
                if (SystemClock.uptimeMillis() - lastRefreshMs > REFRESH_INTERVAL_MS) {
                    refreshStats();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private void refreshStats() {
        internalStat = updateStat(internalStat, dataDir);
        externalStat = updateStat(externalStat, externalDir);
        lastRefreshMs = SystemClock.uptimeMillis();
    }

    /**
     * Reuses an existing StatFs through restat or creates a new one; IllegalArgumentException
     * gives null, and any other Throwable is rethrown through Throwables.propagate.
     */
    private StatFs updateStat(StatFs stat, final File dir) {
        if (dir == null || !dir.exists()) {
            return null;
        }
        try {
            if (stat == null) {
                stat = createStatFs(dir.getAbsolutePath());
            } else {
                stat.restat(dir.getAbsolutePath());
            }
        } catch (final IllegalArgumentException e) {
            stat = null;
        } catch (final Throwable e) {
            throw Throwables.propagate(e);
        }
        return stat;
    }

    @SuppressLint("DeprecatedMethod")
    public long getAvailableBytes(final StorageType storageType) {
        ensureInitialized();
        refreshIfStale();
        final StatFs stat = (storageType == StorageType.INTERNAL) ? internalStat : externalStat;
        if (stat != null) {
            // Block size times available blocks, using the long variants so that large volumes do
            // not overflow int.
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            return 0L;
        }
    }

    // Returns true when the available space is unknown or below requiredBytes.
    public boolean isLowOnSpace(final StorageType storageType, final long requiredBytes) {
        ensureInitialized();
        final long availableBytes = getAvailableBytes(storageType);
        // Zero covers both a missing stat and a full volume, so a requiredBytes of 0 still reports
        // low when nothing is free.
        return availableBytes <= 0 || availableBytes < requiredBytes;
    }
}
