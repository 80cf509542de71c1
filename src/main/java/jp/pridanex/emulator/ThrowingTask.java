/*
 * A task whose run may throw the listed I/O, hashing, task and JSON checked exceptions, so every
 * caller must handle them.
 */
package jp.pridanex.emulator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public interface ThrowingTask {
    void execute() throws IOException, NoSuchAlgorithmException, TaskException, JSONException;
}
