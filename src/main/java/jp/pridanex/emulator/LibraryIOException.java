/*
 * An IOException subtype with no message or cause of its own.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class LibraryIOException extends IOException {
}
