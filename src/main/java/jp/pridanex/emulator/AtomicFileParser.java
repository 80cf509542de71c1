/*
 * Turns an AtomicFile into an object, failing with I/O or JSON errors.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.IOException;

import org.json.JSONException;

public interface AtomicFileParser {
    Object parse(AtomicFile file) throws IOException, JSONException;
}
