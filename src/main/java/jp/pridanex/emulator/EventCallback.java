/*
 * Callback that receives a single i0.d_2 event.
 */
package jp.pridanex.emulator;

public interface EventCallback {
    void onEvent(i0.d_2 event);
}
