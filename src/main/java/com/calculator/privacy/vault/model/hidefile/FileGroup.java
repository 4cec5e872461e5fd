/*
 * Mutable record of one file group, filled by GroupingPresenter when it groups scanned files.
 */
package com.calculator.privacy.vault.model.hidefile;

public final class FileGroup {
    public int count;
    public String name;
    public LocalFile file;
    public String key;

}
