/*
 * Forwards each reported message to the held activity's showMessage, passing the text before the
 * message id.
 */
package jp.pridanex.emulator;

public final class EmulatorCallback {
    public final EmulatorActivity activity;

    public EmulatorCallback(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void reportMessage(int messageId, String text) {
        EmulatorActivity.showMessage(this.activity, text, messageId);
    }
}
