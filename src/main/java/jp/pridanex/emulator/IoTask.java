/*
 * Single-method callback that returns a LookupResult or fails with I/O, algorithm or JSON errors.
 */
package jp.pridanex.emulator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/** Produces a result or fails with a checked exception. */
public interface IoTask {
    LookupResult run() throws IOException, NoSuchAlgorithmException, JSONException;
}
