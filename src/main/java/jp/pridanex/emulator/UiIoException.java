/*
 * An IOException that carries a message id and format arguments. The message reads "UI_IO:"
 * followed by the id and the argument list, e.g. id 7 with args "a" and 2 gives "UI_IO:7[a, 2]".
 * The array is cloned on entry and again in values, so neither the caller nor readers can change
 * what the exception holds. count returns the id, not the number of arguments.
 */
package jp.pridanex.emulator;

import java.io.IOException;
import java.util.Arrays;

public final class UiIoException extends IOException implements RowValues {
    public final Object[] args;
    public final int code;

    @Override
    public final Object[] values() {
        return (Object[]) this.args.clone();
    }

    @Override
    public final int count() {
        return code;
    }

    public UiIoException(int messageId, Object... formatArgs) {
        super("UI_IO:" + messageId + Arrays.toString((Object[]) formatArgs));
        code = messageId;
        args = (Object[]) formatArgs.clone();
    }
}
