/*
 * Progress sink of the first-run setup's folder scan (kind 8): the setup page shows its own
 * busy state, so the folder names read along the way are not shown.
 */
package jp.pridanex.emulator;

public final class ScanCallback implements NetplayMessageSink {
    public final int kind;

    public ScanCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void deliver(long value, String folderName) {
        // The setup page does not list folders while it scans.
    }
}
