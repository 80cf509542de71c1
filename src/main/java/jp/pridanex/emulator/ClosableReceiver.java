/*
 * Abstract broadcast receiver that is also AutoCloseable, with a static default mode of 0.
 */
package jp.pridanex.emulator;

import android.content.BroadcastReceiver;

public abstract class ClosableReceiver extends BroadcastReceiver implements AutoCloseable {

  public static final int DEFAULT_MODE;

  static {
    DEFAULT_MODE = 0;
  }
}
