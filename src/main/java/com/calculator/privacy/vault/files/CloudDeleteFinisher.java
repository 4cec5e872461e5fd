/*
 * Posted to the application handler at the end of a CloudFileDeleter run. It hands the listener
 * the processed items and the status: 0 when every item succeeded, 2 after a decrypt failure.
 */
package com.calculator.privacy.vault.files;

final class CloudDeleteFinisher implements Runnable {
    final CloudFileDeleter deleter;
    final DeleteProgressListener listener;
    final DeleteResult result;

    CloudDeleteFinisher(CloudFileDeleter cloudFileDeleter, DeleteProgressListener deleteProgressListener, DeleteResult deleteResult) {
        this.deleter = cloudFileDeleter;
        this.listener = deleteProgressListener;
        this.result = deleteResult;
    }

    @Override
    public void run() {
        listener.onFinished(result.deletedItems, result.status);
    }
}
