/*
 * Callback that receives a single events.ParsedMessage event.
 */
package jp.pridanex.emulator;

public interface EventCallback {
    void onEvent(events.ParsedMessage event);
}
