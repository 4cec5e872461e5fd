/*
 * Asynchronous file listing; both implementations treat the path argument as an album id.
 */
package com.calculator.privacy.vault.files;

public interface FileListLoader {
    void loadFiles(String path, LoadedListener callback);
}
