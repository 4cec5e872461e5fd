/*
 * Carries no data about which record was added.
 */
package com.calculator.privacy.vault.intrusion;

/**
 * Told on the main thread when a login record is added.
 */
public interface RecordListener {
    void onRecordChanged();
}
