/*
 * Keeps the message both in the IOException and in a readable field.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class ApiException extends IOException {
    public final String message;

    public ApiException(final String message) {
        super(message);
        this.message = message;
    }
}
