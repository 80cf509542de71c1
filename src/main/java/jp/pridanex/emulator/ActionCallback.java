/*
 * A settings change that an UpdateNotifier dialog runs off the UI thread once the user confirms;
 * an exception it throws is shown in the dialog (BackgroundTaskRunnable modes 3 and 4).
 */
package jp.pridanex.emulator;

public interface ActionCallback {
    void run() throws Exception;
}
