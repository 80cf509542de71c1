/*
 * Produces a result and may throw IOException.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public interface IoTask2 {
    Object call() throws IOException;
}
