/*
 * Path comparison for the game folder lists: two paths name the same folder when their
 * normalized forms (CredentialStore.normalizePath: canonical, else absolute; content URIs as
 * they are) are equal.
 */
package jp.pridanex.emulator;

public final class PathUtils {
    private PathUtils() {
    }

    public static boolean isSamePath(String first, String second) {
        return CredentialStore.normalizePath(first).equals(CredentialStore.normalizePath(second));
    }
}
