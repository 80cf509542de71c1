/*
 * An IllegalArgumentException that carries a message id and format arguments for the user, read
 * back through RowValues like UiIoException: count is the id, values the arguments.
 */
package jp.pridanex.emulator;

import java.util.Arrays;

public final class UiArgumentException extends IllegalArgumentException implements RowValues {
    public final int code;
    public final Object[] args;

    public UiArgumentException(int messageId, Object... formatArgs) {
        super("UI_ARG:" + messageId + Arrays.toString(formatArgs));
        this.code = messageId;
        this.args = formatArgs.clone();
    }

    @Override
    public final Object[] values() {
        return args.clone();
    }

    @Override
    public final int count() {
        return code;
    }
}
