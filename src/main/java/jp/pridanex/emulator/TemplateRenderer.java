/*
 * Turns a URL and a grid of strings into a string; this may throw JSONException.
 */
package jp.pridanex.emulator;

import org.json.JSONException;

public interface TemplateRenderer {
    String render(String URL, String[][] ID) throws JSONException;
}
