/*
 * Opens a DiskLruCache with app version 1 and one value per entry, so every read and write uses
 * index 0. get hands out that entry's stream inside its own Snapshot, and closing the stream is up
 * to the caller.
 */
package com.calculator.privacy.vault.util.image;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bitmap cache's disk store: one file per key, bounded in bytes. It hands on to DiskLruCache.
 */
public final class DiskCache {
    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskCache open(File directory, long maxSize) throws IOException {
        // maxSize is in bytes; least recently used entries are dropped once the total passes it.
        return new DiskCache(DiskLruCache.open(directory, 1, 1, maxSize));
    }

    /**
     * Null when the key has no readable entry.
     */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new Snapshot(new InputStream[]{snapshot.getInputStream(0)});
    }

    /**
     * Null while another edit of the key is in progress.
     */
    public DiskLruCache.Editor edit(String key) throws IOException {
        // The editor must be committed or aborted before the same key can be edited again.
        return cache.edit(key);
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    public static final class Snapshot {
        /** The entry's file streams; they are FileInputStreams. */
        public final InputStream[] streams;

        Snapshot(InputStream[] streams) {
            this.streams = streams;
        }
    }
}
