/*
 * A connection that could not be made or answered: notFound when the server says the resource does
 * not exist (for example a GitHub repository that is gone), offline when no network is available.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class NetworkException extends IOException {
    public final boolean notFound;
    public final boolean offline;

    public NetworkException() {
        this(null, false, false);
    }

    public NetworkException(String message, boolean notFound, boolean offline) {
        super(message);
        this.notFound = notFound;
        this.offline = offline;
    }
}
