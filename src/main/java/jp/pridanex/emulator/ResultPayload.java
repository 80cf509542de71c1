/*
 * The outcome of a background request: its value, or the exception that ended it.
 */
package jp.pridanex.emulator;

public final class ResultPayload {
    public final Object value;
    public final Exception error;

    public ResultPayload(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }
}
