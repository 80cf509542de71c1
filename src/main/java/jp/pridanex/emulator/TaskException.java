/*
 * A checked failure of a background task that is neither an I/O, hashing nor JSON error.
 */
package jp.pridanex.emulator;

public class TaskException extends Exception {
    public TaskException(String message) {
        super(message);
    }
}
