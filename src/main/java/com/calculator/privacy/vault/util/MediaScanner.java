/*
 * Keeps the system media index in step with file moves. Hiding and restoring a file ask the media
 * scanner to scan that path, while unhiding and deleting hand the hidden path to MediaScanHelper.
 * Scanning opens a MediaScannerConnection whose client walks the path list itself, starting the
 * next scan each time one completes and disconnecting after the last.
 */
package com.calculator.privacy.vault.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner implements FileActionHandler {

    // scans the given paths one after another over a single connection
    private static void scanPaths(final Context context, final String[] paths) {
        final ScanClient client = new ScanClient(paths);
        final MediaScannerConnection connection = new MediaScannerConnection(context, client);
        // Must be set before connect, because onMediaScannerConnected calls into scanNext, which
        // uses this connection.
        client.connection = connection;
        connection.connect();
    }

    private static void scanPath(final Context context, final String path) {
        scanPaths(context, new String[]{path});
    }

    @Override
    public final void hideFile(final Context context, final String path) {
        scanPath(context, path);
    }

    @Override
    public final void unhideFile(final Context context, final String hiddenPath) {
        new MediaScanHelper().removeImageEntry(context, hiddenPath);
    }

    @Override
    public final void restoreFile(final Context context, final String path) {
        scanPath(context, path);
    }

    @Override
    public final void deleteFile(final Context context, final String hiddenPath) {
        new MediaScanHelper().removeVideoEntry(context, hiddenPath);
    }

    static final class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        final String[] paths;
        final String[] mimeTypes;

        MediaScannerConnection connection;

        int index;

        ScanClient(final String[] paths) {
            this.paths = paths;
            this.mimeTypes = null;
        }

        @Override
        public final void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            scanNext();
        }

        /**
         * Called once on connect and once per finished scan. With one path it scans that path; on
         * completion it sees index 1 and disconnects. An empty array disconnects straight away.
         */
        private void scanNext() {
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }

            // mimeTypes is always null here, so the scanner decides each file's type itself.
            final String mimeType = (mimeTypes != null) ? mimeTypes[index] : null;
            connection.scanFile(paths[index], mimeType);
            index++;
        }
    }
}
