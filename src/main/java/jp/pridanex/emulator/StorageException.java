/*
 * An IOException subtype with no extra state, so storage failures can be caught on their own.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class StorageException extends IOException {
}
