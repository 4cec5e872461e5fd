/*
 * A plain row holder filled by LoginRecordManager.getRecords. time is in milliseconds from
 * System.currentTimeMillis, and getDate builds a new Date from it on each call.
 */
package com.calculator.privacy.vault.intrusion;

import java.util.Date;

/**
 * One row of loginrecords_table. password is the code typed, "-1" for the sample record or
 * "fingerprint" for a failed fingerprint; path is the photo file, empty when there is none.
 */
public final class LoginRecord {
    public long recordId;
    public String password;
    public String path;
    long time;

    public Date getDate() {
        return new Date(time);
    }
}
