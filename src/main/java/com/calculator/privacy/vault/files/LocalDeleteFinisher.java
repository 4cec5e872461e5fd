/*
 * Posted to the application handler at the end of a LocalFileDeleter run. It hands the listener
 * the processed items and the status: 0 when every item succeeded, 2 after a decrypt failure.
 */
package com.calculator.privacy.vault.files;

final class LocalDeleteFinisher implements Runnable {
    final LocalFileDeleter deleter;
    final DeleteProgressListener listener;
    final DeleteResult result;

    LocalDeleteFinisher(LocalFileDeleter localFileDeleter, DeleteProgressListener deleteProgressListener, DeleteResult deleteResult) {
        this.deleter = localFileDeleter;
        this.listener = deleteProgressListener;
        this.result = deleteResult;
    }

    @Override
    public void run() {
        listener.onFinished(result.deletedItems, result.status);
    }
}
