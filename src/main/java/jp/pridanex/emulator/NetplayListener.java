/*
 * Receives the netplay service's state announcements. The service keeps its listeners (the lobby
 * screen) in a list and calls sessionUpdated on the main thread after each published state.
 */
package jp.pridanex.emulator;

public interface NetplayListener {
    void sessionUpdated();
}
