/*
 * Writes to the Android log, at error level for level 1 and debug otherwise.
 */
package com.ads.util;

import android.util.Log;

public final class LogUtils {

  public static void log(String category, String message, int level) {
    switch (level) {
      case 1:
        Log.e(category, message);
        break;
      default:
        Log.d(category, message);
    }
  }
}
