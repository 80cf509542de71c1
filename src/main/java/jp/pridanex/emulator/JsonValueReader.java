/*
 * Looks up a string by key; the lookup may throw JSONException.
 */
package jp.pridanex.emulator;

import org.json.JSONException;

public interface JsonValueReader {
    String transform(String text) throws JSONException;
}
