/*
 * Implementers supply execute, a single action with no inputs or outputs.
 */
package jp.pridanex.emulator;

/// A task without arguments or result.
public interface Task {
    void execute();
}
