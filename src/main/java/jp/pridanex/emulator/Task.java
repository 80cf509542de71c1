/*
 * Implementers supply execute, a single action with no inputs or outputs.
 * Single-method callback type used for work that is passed around to be run later.
 */
package jp.pridanex.emulator;

/// A task without arguments or result.
public interface Task {
    void execute();
}
