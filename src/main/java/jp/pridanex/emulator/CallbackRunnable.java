/*
 * Runnable that dispatches on a fixed index to one of two ShortcutDelivery actions: 0 calls
 * release, and every other value calls deliverIfReady.
 */
package jp.pridanex.emulator;

public final class CallbackRunnable implements Runnable {
  public final ShortcutDelivery target;
  public final int index;

  public CallbackRunnable(ShortcutDelivery target, int index) {
    this.index = index;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (index) {
      case 0:
        target.release();
        break;
      default:
        target.deliverIfReady();
        break;
    }
  }
}
