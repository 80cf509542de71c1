/*
 * Answer to a remote controller's profile request: the host user chose to play without a gamer
 * profile. The controller stays connected with no profile signed in.
 */
package jp.pridanex.emulator;

public final class NoCredentials implements EmptyMarker2 {
    public static final NoCredentials INSTANCE = new NoCredentials();

    private NoCredentials() {
    }
}
