/*
 * How the emulator core ended a session: its exit code and the core's message (may be empty);
 * EmulatorActivity.finishSession logs it with the session's end reason.
 */
package jp.pridanex.emulator;

public final class ExitInfo {
    public final int code;
    public final String message;

    public ExitInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "exit " + code + (message == null || message.isEmpty() ? "" : " (" + message + ")");
    }
}
