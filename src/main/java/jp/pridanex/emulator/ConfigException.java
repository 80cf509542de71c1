/*
 * A message-only IOException subtype, so any handler for IOException also catches it.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class ConfigException extends IOException {
    /** Constructor.
     * @param msg an error message */
    public ConfigException(String msg) {
        super(msg);
    }
}
