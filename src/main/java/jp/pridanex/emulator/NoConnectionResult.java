/*
 * Answer to a remote controller's profile request when it ends without a choice: the dialog was
 * cancelled, the device left or the host stopped.
 */
package jp.pridanex.emulator;

public final class NoConnectionResult implements EmptyMarker2 {
    public static final NoConnectionResult INSTANCE = new NoConnectionResult();

    private NoConnectionResult() {
    }
}
