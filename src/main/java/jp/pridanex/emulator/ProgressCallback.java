/*
 * A unit of background work for a transfer screen: call runs it off the UI thread and returns its
 * result, which the screen's executor hands to the matching consumer on the UI thread
 * (BackupActivity.runTransfer). Checked exceptions pass through undeclared.
 */
package jp.pridanex.emulator;

public interface ProgressCallback {
    Object call();
}
