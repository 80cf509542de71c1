/*
 * Thrown when a task cannot take the lock file it runs under (another holder has it, or it
 * cannot be opened).
 */
package jp.pridanex.emulator;

public final class TaskLockException extends TaskException {
    public TaskLockException() {
        super("task lock unavailable");
    }
}
