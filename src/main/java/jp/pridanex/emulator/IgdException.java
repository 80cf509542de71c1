/*
 * IOException that keeps a numeric IGD code and also puts it in the message.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class IgdException extends IOException {
    public final int code;

    public IgdException(int code) {
        super(StringUtils.concat("IGD ", code));
        this.code = code;
    }
}
