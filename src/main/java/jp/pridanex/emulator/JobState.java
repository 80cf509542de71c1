/*
 * Possible states of a job, from idle and running to its outcomes.
 */
package jp.pridanex.emulator;

public enum JobState {
    IDLE,
    RUNNING,
    COMPLETED,
    STOPPED,
    UNAVAILABLE,
    FAILED;

    JobState() {
    }
}
