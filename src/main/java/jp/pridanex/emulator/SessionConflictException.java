/*
 * The hub answered a session extension with 409: the same account runs a netplay session from
 * another instance, so this one may not extend it.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class SessionConflictException extends IOException {
    public SessionConflictException() {
        super("session_conflict");
    }
}
