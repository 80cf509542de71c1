/*
 * A unit of work that DeferredCall holds until it hands it to its executor function.
 */
package jp.pridanex.emulator;

public final class PendingTask {
}
