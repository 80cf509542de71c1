/*
 * Strategy for turning an AtomicFile into a parsed object, so callers can supply the parsing while
 * handling IOException and JSONException in one place.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.IOException;

import org.json.JSONException;

public interface JsonFileReader {
    public Object read(AtomicFile file) throws IOException, JSONException;
}
