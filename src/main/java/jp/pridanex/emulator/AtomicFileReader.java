/*
 * Reads and returns one object from an AtomicFile, possibly failing with IOException.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.IOException;

public interface AtomicFileReader {
    Object read(AtomicFile atomicFile) throws IOException;
}
