/*
 * Told by RemoteHost when the set of connected remote controllers or one of them changed; the
 * remote controllers screen registers itself to redraw.
 */
package jp.pridanex.emulator;

public interface ConnectionCallback {
    void notifyChanged();
}
