/*
 * The backend refused the stored sign-in (HTTP 401): the session has expired or was revoked, so
 * the work stops until the user signs in again.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class WorkStoppedException extends IOException {
    public WorkStoppedException() {
        super("401");
    }
}
