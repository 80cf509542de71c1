/*
 * Single-method callback type used for work that is passed around to be run later.
 */
package jp.pridanex.emulator;

public interface Task {
    void run();
}
